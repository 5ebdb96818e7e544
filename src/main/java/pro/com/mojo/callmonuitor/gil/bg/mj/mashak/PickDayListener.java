package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Puts the day picked in the day dialog into the reset field and closes the dialog.
 */
class PickDayListener implements View.OnClickListener {
    final EditPlanUI activity;
    final NumberPicker picker;
    final Dialog dialog;

    PickDayListener(EditPlanUI activity, NumberPicker picker, Dialog dialog) {
        this.activity = activity;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.activity.resetInput.setText(String.valueOf(this.picker.getValue()));
        this.dialog.dismiss();
    }
}
