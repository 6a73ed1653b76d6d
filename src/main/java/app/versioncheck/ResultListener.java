/*
 * Receives "#key=value" settings from the fetched data and each dialog button choice.
 */
package app.versioncheck;

public interface ResultListener {
  public enum Choice {YES,NO,SKIP,NEVER };

  void applySetting(String attribute, String value);

  void onChoice(Choice choice);
}
