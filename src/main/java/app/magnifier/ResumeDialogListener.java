/*
 * Dismisses the freeze dialog given at construction, which returns the user to the live camera
 * preview behind it.
 */
package app.magnifier;

import android.app.Dialog;
import android.view.View;

import com.fendeto.magnifier.magnilite.cameraActivity;

public class ResumeDialogListener implements View.OnClickListener{

    public final Dialog dialog;

    public ResumeDialogListener(final cameraActivity activity, final Dialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(View view){
        dialog.dismiss();
    }
}
