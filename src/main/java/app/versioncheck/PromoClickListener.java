/*
 * Handles the positive button of a promo dialog. It records a 1 under
 * clickedSuggestPromo_<promoId> in the shared preferences, reports YES to the checker's listener
 * if one is set, and then opens the store page for the promoted package.
 */
package app.versioncheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.versioncheck.ResultListener.Choice;

public class PromoClickListener implements DialogInterface.OnClickListener {
  public final VersionChecker checker;
  public final SharedPreferences prefs;
  public final String promoId;
  public final Activity activity;

  public PromoClickListener (VersionChecker checker,SharedPreferences prefs,String promoId,Activity activity) {
    this.checker = checker;
    this.prefs = prefs;
    this.promoId = promoId;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt("clickedSuggestPromo_"+promoId,1);
    edit.commit();
    if (checker.listener!=null) checker.listener.onChoice(Choice.YES);
    
    // Uses checker.promoName, which showPromoDialog sets to the same package it passes in as
    // promoId.
    activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+checker.promoName)));
  }
}
