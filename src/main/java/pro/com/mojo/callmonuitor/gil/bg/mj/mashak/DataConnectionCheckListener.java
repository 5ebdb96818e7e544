package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.widget.CompoundButton;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;

/** Stores whether MService shows today's data total after it stores new traffic. */
class DataConnectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingUI activity;

    DataConnectionCheckListener(SettingUI activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        UserPrefs.setDataMsg(this.activity.context, isChecked);
    }
}
