/*
 * Handles the positive button of the upgrade dialog. It stores 1 under
 * clickedSuggestUpgrade_<latestVersion>, reports YES to the listener if one is set, and opens the
 * store page for the package taken from field 1 of the version record.
 */
package app.versioncheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.versioncheck.ResultListener.Choice;

public class UpgradeClickListener implements DialogInterface.OnClickListener {
  public final VersionChecker checker;
  public final SharedPreferences prefs;
  public final Activity activity;
  public final String appPackage;

  public UpgradeClickListener(VersionChecker checker,SharedPreferences prefs,Activity activity,String appPackage) {
    this.checker = checker;
    this.prefs = prefs;
    this.activity = activity;
    this.appPackage = appPackage;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt("clickedSuggestUpgrade_"+checker.latestVersion,1);
    // commit writes synchronously, so the flag is saved before the store Activity takes over.
    edit.commit();
    if (checker.listener!=null) checker.listener.onChoice(Choice.YES);
    activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appPackage)));
  }
}
