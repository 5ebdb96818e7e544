/*
 * Closes EditPlanUI's day dialog and leaves the reset field unchanged, unlike PickDayListener,
 * which writes the picked day first.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Dialog;
import android.view.View;

class CancelDayListener implements View.OnClickListener {
    final EditPlanUI activity;
    final Dialog dialog;

    CancelDayListener(EditPlanUI activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
