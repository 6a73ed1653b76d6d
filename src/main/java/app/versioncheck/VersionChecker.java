/*
 * Holds the state shared by the fetch task, the processor and the dialog listeners, and builds the
 * upgrade and promo dialogs. Both dialog methods keep per-key counters in the default shared
 * preferences and use them to decide whether to show. Each returns true when a dialog was shown,
 * so the caller stops. The dialogs are not cancelable, so the user must press a button, and every
 * button reports to listener if one is set.
 */
package app.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import app.versioncheck.ResultListener.Choice;

public class VersionChecker {
  /**
   * Package of the last promo shown; PromoClickListener reads it to build the store link.
   */
  public String promoName;
  
  /**
   * Set by VersionFetchTask before PromoProcessor runs. It keys the upgrade counter and the
   * upgrade flag, so each new version starts counting from zero.
   */
  public int latestVersion = 0;
  /**
   * Optional; every caller checks it for null before use.
   */
  public ResultListener listener = null;

  public static boolean showUpgradeDialog(VersionChecker checker,final Activity activity,String appName,String upgradeText,final String appPackage,boolean important) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor edit = prefs.edit();
    
    // The counter is bumped on every call. Example: calls 1, 6 and 11 leave a remainder of 1 when
    // divided by 5, so a non-important upgrade shows only on those checks.
    int counter = prefs.getInt("counter_"+checker.latestVersion,0) + 1;
    edit.putInt("counter_"+checker.latestVersion,counter);
    edit.commit();
    Log.v("VersionChecker","counter = "+prefs.getInt("counter_"+checker.latestVersion,0));
    Log.v("VersionChecker","important = "+important);
    
    // the upgrade is suggested on every fifth check unless it is important
    if (important || prefs.getInt("counter_"+checker.latestVersion,0)%5==1) {
      
      Log.v("VersionChecker","Suggesting upgrade (package="+appPackage+"...");
    
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(appName);
         alertDialog.setCancelable(false);
        alertDialog.setMessage(upgradeText.replace("^","\n"))
                .setPositiveButton(android.R.string.yes,new UpgradeClickListener(checker,prefs,activity,appPackage))
                .setNeutralButton(android.R.string.no,checker.new DismissListener());
        
        alertDialog.create().show();
        return true;
    }
    return false;
  }
  
  public static boolean showPromoDialog(VersionChecker checker,final Activity activity,String appName,String promoText,String positiveButton,String neutralButton,String negativeButton,final String appPackage,int intervals,boolean allowNever,boolean overrideNever) {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    Log.v("VersionChecker","counter_"+appPackage+" = "+prefs.getInt("counter_"+appPackage,0));
    Log.v("VersionChecker","intervals = "+intervals);
    Log.v("VersionChecker","allowNever = "+allowNever);
    Log.v("VersionChecker","overrideNever = "+overrideNever);
    // Uses the count from before this call's increment. Example with intervals 3: counts 0, 1 and
    // 2 are skipped and 3, 6 and 9 show, so the first promo appears on the fourth check. An
    // interval of 0 throws ArithmeticException, which PromoProcessor catches.
    boolean dontShow = (prefs.getInt("counter_"+appPackage,0)%intervals!=0) || (prefs.getInt("counter_"+appPackage,0)==0);
    
    SharedPreferences.Editor edit = prefs.edit();
    // The counter advances even when the promo is skipped or blocked by Never.
    edit.putInt("counter_"+appPackage,prefs.getInt("counter_"+appPackage,0)+1);
    edit.commit();
    
    // A -1 stored by PromoDeclineListener blocks the promo unless overrideNever is set.
    if (!dontShow && (overrideNever || prefs.getInt("clickedSuggestPromo_"+appPackage,0)!=-1)) {
      
      Log.v("VersionChecker","Suggesting promo (package="+appPackage+"...");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(appName);
        alertDialog.setCancelable(false);
        // promo text may be a page to show instead of plain text
        if (promoText.startsWith("http")) {
          WebView wv = new WebView(activity);
          wv.loadUrl(promoText);
          alertDialog.setView(wv);
        }
        else {
          alertDialog.setMessage(promoText.replace("^","\n"));
        }
        // Empty labels fall back to the system yes and no strings, and an empty negative label
        // falls back to "Never".
        alertDialog
                .setPositiveButton(positiveButton.equals("")?activity.getResources().getString(android.R.string.yes):positiveButton,new PromoClickListener(checker,prefs,appPackage,activity))
                .setNeutralButton(neutralButton.equals("")?activity.getResources().getString(android.R.string.no):neutralButton,checker.new DeclineListener());
        if (allowNever) {
          alertDialog.setNegativeButton(negativeButton.equals("")?"Never":negativeButton,new PromoDeclineListener(checker,prefs,appPackage));
        }
        checker.promoName = appPackage;
        
        alertDialog.create().show();
        return true;
    }
    return false;
  }

  public class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (listener!=null) listener.onChoice(Choice.NO);
    }
  }

  /**
   * Has the same effect as DismissListener; it is used for the promo dialog's neutral button.
   */
  public class DeclineListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (listener!=null) listener.onChoice(Choice.NO);
    }
  }
}
