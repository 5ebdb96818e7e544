package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.content.DialogInterface;

/**
 * Answers the exit dialog of the first run: Yes leaves the app, with the home screen under it;
 * Cancel closes the dialog.
 */
class ExitCallback implements DialogInterface.OnClickListener {
    final EditPlanUI activity;

    ExitCallback(EditPlanUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.finishAffinity();
        }
    }
}
