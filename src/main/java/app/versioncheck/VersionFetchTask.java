/*
 * Runs on a timer thread to fetch the remote text and parse the latest version from its first
 * line. It then hands everything to PromoProcessor on the UI thread, since dialogs must be built
 * there. Missing package info or an unparseable version ends the run without any UI.
 */
package app.versioncheck;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fendeto.magnifier.mirror.Mirror;

import java.util.TimerTask;

public class VersionFetchTask extends TimerTask {
  public final VersionChecker checker;
  public final Activity activity;

  public VersionFetchTask(VersionChecker checker,Activity activity) {
    this.checker = checker;
    this.activity = activity;
  }

  @Override
  public void run() {
    PackageInfo pInfo;
    String rawFileData;
    String versionData;
    try {
      pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      
      // The host is derived from the package name: every "com." is removed and dots become
      // underscores. So "com.example.app" gives "example_app" before the suffix.
      String versionUrl = "http://"+activity.getPackageName().replace("com.","").replace(".","_")+".3";
      Log.v("VersionChecker", "Reading data from "+versionUrl);
      rawFileData = Mirror.fetchText(versionUrl);
      versionData = rawFileData.split("\n")[0];
      
      Log.v("VersionChecker", "Data from server = "+versionData);
    } catch (PackageManager.NameNotFoundException e) {
      return;
    }
    try {
      checker.latestVersion = Integer.parseInt(versionData.split("\\|")[0]);
      
      Log.v("VersionChecker", "Latest version = "+checker.latestVersion);
      Log.v("VersionChecker", "Current version = "+pInfo.versionCode);
      
      activity.runOnUiThread(new PromoProcessor(checker,pInfo,activity,versionData,rawFileData));
    } catch (Exception e) {}
  }
}
