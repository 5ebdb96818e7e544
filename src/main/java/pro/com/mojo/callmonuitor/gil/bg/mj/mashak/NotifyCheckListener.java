/*
 * Writes each change of the SettingUI switch it is attached to straight to UserPrefs.setNotifyFg
 * with the activity's context, so the stored flag follows the switch without a separate save step.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.widget.CompoundButton;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;

/** Stores whether MService shows a message after each outgoing call. */
class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingUI activity;

    NotifyCheckListener(SettingUI activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        UserPrefs.setNotifyFg(this.activity.context, isChecked);
    }
}
