/*
 * Runs on the UI thread over the fetched text. Its first line is the version record, and later
 * lines are promos, "#" settings or "//" comments. A newer version triggers the upgrade dialog,
 * and if that dialog is shown, the run ends. Otherwise the lines are walked until the first promo
 * dialog appears. Any exception, such as a line with too few fields or a bad number, ends the run
 * silently.
 */
package app.versioncheck;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PromoProcessor implements Runnable {
  public final Activity activity;
  public final VersionChecker checker;
  public final PackageInfo packageInfo;
  public final String versionData;
  public final String promoData;

  public PromoProcessor(VersionChecker checker,PackageInfo packageInfo,Activity activity,String versionData,String rawFileData) {
    this.checker = checker;
    this.packageInfo = packageInfo;
    this.activity = activity;
    this.versionData = versionData;
    this.promoData = rawFileData;
  }

  @Override
  public void run() {
    try {
      if (checker.latestVersion > packageInfo.versionCode) {
        String appName = versionData.split("\\|")[3];
        String upgradeText = versionData.split("\\|")[4];
        String appPackage = versionData.split("\\|")[1];
        boolean important = versionData.split("\\|")[2].equals("!");
        boolean shown = VersionChecker.showUpgradeDialog(checker, activity, appName, upgradeText, appPackage, important);
        if (shown) {
          Log.v("VersionChecker", "exiting...");
          return;
        }
        
      }
      
      Log.v("VersionChecker", "rawFileData.rowCount="+promoData.split("\n").length);
      // Row 0 is the version record, so promos start at index 1.
      for (int a=1; a<promoData.split("\n").length; a++) {
        String promo = promoData.split("\n")[a];
        Log.v("VersionChecker", "promo = "+promo);
        if (promo.equals("")) continue;
        if (!promo.startsWith("//")) {
          // lines starting with '#' carry a key=value setting for the listener
          if (promo.startsWith("#")) {
            String setting = promo.substring(1);
            if (checker.listener!=null) {
              String key = setting.split("=")[0];
              // Only the text between the first and second "=" becomes the value. A setting
              // without "=" throws into the outer catch and ends the run.
              String value = setting.split("=")[1];
              checker.listener.applySetting(key,value);
            }
          }
          else {
            // promos are only offered for apps that are not installed yet
            String promoPackage = promo.split("\\|")[0];
            boolean appIsInstalled = false;
            try {
              activity.getPackageManager().getApplicationInfo(promoPackage, 0);
              appIsInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {}
            if (!appIsInstalled) {
              // Fields map to the title (6), text (7), button labels (3 to 5), package (0) and
              // interval (1). A flag of "!" or "!!" in field 2 hides the Never button, and only
              // "!!" overrides a stored Never. Example: "pkg|3|!!|..." gives interval 3,
              // allowNever false and overrideNever true.
              boolean exiting = VersionChecker.showPromoDialog(checker, activity, 
                  promo.split("\\|")[6],
                  promo.split("\\|")[7],
                  promo.split("\\|")[3], 
                  promo.split("\\|")[4], 
                  promo.split("\\|")[5], 
                  promo.split("\\|")[0],
                  Integer.parseInt(promo.split("\\|")[1]),
                  promo.split("\\|")[2].charAt(0)!='!',
                  promo.split("\\|")[2].equals("!!"));
              // Breaking here leaves the counters of later promos unchanged, so at most one promo
              // shows per run.
              if (exiting) break;
            }
          }
        }
      }
    }
    catch (Exception e) {}
  }
}
