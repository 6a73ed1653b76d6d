/*
 * Closes the dialog given at construction whenever the view it is set on is clicked.
 */
package app.magnifier;

import android.app.Dialog;
import android.view.View;

import com.fendeto.magnifier.magnilite.MagnifierMain;

public class DialogDismissListener implements View.OnClickListener{

    public final Dialog dialog;

    public DialogDismissListener(final MagnifierMain main, final Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        dialog.dismiss();
    }
}
