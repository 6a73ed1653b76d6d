package app.versioncheck;

public interface ResultListener {
  public enum Choice {YES,NO,SKIP,NEVER };
}
