/*
 * Handles the "Never" button of a promo dialog by storing -1 under clickedSuggestPromo_<promoId>
 * and reporting NO to the listener if one is set.
 */
package app.versioncheck;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.versioncheck.ResultListener.Choice;

public class PromoDeclineListener implements DialogInterface.OnClickListener {
  public final VersionChecker checker;
  public final SharedPreferences prefs;
  public final String promoId;

  public PromoDeclineListener (VersionChecker checker,SharedPreferences prefs,String promoId) {
    this.checker = checker;
    this.prefs = prefs;
    this.promoId = promoId;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    SharedPreferences.Editor edit = prefs.edit();
    // While this -1 is stored, showPromoDialog skips this package, unless the promo line's flag is
    // "!!".
    edit.putInt("clickedSuggestPromo_"+promoId,-1);
    edit.commit();
    if (checker.listener!=null) checker.listener.onChoice(Choice.NO);
  }
}
