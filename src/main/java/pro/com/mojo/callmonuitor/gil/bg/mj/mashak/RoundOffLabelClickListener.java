/*
 * When clicked, shows the settings_roundoff_info text in a long Snackbar attached to SettingUI's
 * rootLayout; no setting is stored.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.support.design.widget.Snackbar;
import android.view.View;

import pro.com.mojo.callmonuitor.R;

/**
 * Explains the minute round-off setting in a Snackbar.
 */
class RoundOffLabelClickListener implements View.OnClickListener {
    final SettingUI activity;

    RoundOffLabelClickListener(SettingUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Snackbar.make(this.activity.rootLayout, R.string.settings_roundoff_info, Snackbar.LENGTH_LONG).show();
    }
}
