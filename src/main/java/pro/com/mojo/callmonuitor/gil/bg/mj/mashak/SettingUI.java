/*
 * Runs the settings screen: it binds the header and three toggle buttons, hides the second header
 * button, and sets each toggle from its stored value in UserPrefs. Toggle changes, and clicks on
 * the first header button and on roundOffLabel, go to separate listener objects, each given this
 * activity.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;

public class SettingUI extends Activity {
    /**
     * Set to this activity in onCreate() before loadSettings() reads it.
     */
    Context context;
    CoordinatorLayout rootLayout;
    private Toolbar toolbar;
    private ImageView iconView;
    private TextView titleText;
    private FloatingActionButton aboutFab, hideFab;
    private TextView roundOffLabel;
    private ToggleButton notifyToggle, roundOffToggle, dataConnectionToggle;

    /**
     * Returns the activity as a Context; package-visible, unlike the other helpers.
     */
    final Context self() {
        return this;
    }

    private void bindViews() {
        this.rootLayout = (CoordinatorLayout) this.findViewById(R.id.s_coordinatorLayout);
        this.iconView = (ImageView) this.findViewById(R.id.toolbar_icon);
        this.toolbar = (Toolbar) this.findViewById(R.id.setting_header);
        this.titleText = (TextView) this.findViewById(R.id.toolbar_title);
        this.aboutFab = (FloatingActionButton) this.findViewById(R.id.toolbar_fab1);
        this.hideFab = (FloatingActionButton) this.findViewById(R.id.toolbar_fab2);
        this.roundOffLabel = (TextView) this.findViewById(R.id.s_min_roundoff_label);
        this.notifyToggle = (ToggleButton) this.findViewById(R.id.s_notify_toggleBtn);
        this.roundOffToggle = (ToggleButton) this.findViewById(R.id.s_min_roundoff_toggleBtn);
        this.dataConnectionToggle = (ToggleButton) this.findViewById(R.id.s_msg_data_connection_toggleBtn);

    }

    private void setListeners() {
        this.aboutFab.setOnClickListener(new AboutClickListener(this));
        this.roundOffLabel.setOnClickListener(new RoundOffLabelClickListener(this));
        this.notifyToggle.setOnCheckedChangeListener(new NotifyCheckListener(this));
        // Listeners are set before loadSettings(), so setChecked() there calls a toggle's listener
        // whenever the stored value differs from the toggle's state in the layout.
        this.roundOffToggle.setOnCheckedChangeListener(new RoundOffCheckListener(this));
        this.dataConnectionToggle.setOnCheckedChangeListener(new DataConnectionCheckListener(this));
    }

    private void hideExtraFab() {
        // GONE removes the second header button from the layout, not just from sight.
        this.hideFab.setVisibility(View.GONE);
    }

    private void loadSettings() {
        this.iconView.setImageResource(R.drawable.ic_actio_setting);
        this.titleText.setText(this.getResources().getString(R.string.settings_label));
        // Each toggle shows the value UserPrefs holds for it, read through the context set in
        // onCreate().
        this.notifyToggle.setChecked(UserPrefs.isNotifyFg(this.context));
        this.roundOffToggle.setChecked(UserPrefs.isSecFg(this.context));
        this.dataConnectionToggle.setChecked(UserPrefs.isDataMsg(this.context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_layout);
        this.context = this;
        // Views must be bound before any step below uses them.
        this.bindViews();
        this.setListeners();
        this.hideExtraFab();
        this.loadSettings();
    }

}
