package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.widget.CompoundButton;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * Stores whether call minutes are summed from seconds (on) or from each call's rounded minutes
 * (off), and flags the call page for a reload.
 */
class RoundOffCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingUI activity;

    RoundOffCheckListener(SettingUI activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        UserPrefs.setSecFg(this.activity.context, isChecked);
        ((MojoAppClass) this.activity.getApplicationContext()).setCallReloadNeeded(true);
    }
}
