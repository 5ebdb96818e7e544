/*
 * Runs the home screen, which shows call, SMS and data usage beside the plan limits and has
 * buttons that open the other screens. onCreate() binds the views and click listeners and opens
 * the plan editor on first use. While UserPrefs.isOneTime() is false, each onResume() starts a
 * UsageLoadTask with the HomeLoadListener built on this activity, starts an AppDataLoadTask when
 * no contacts are loaded, and starts MService. updateStats() reads the usage counters from the
 * shared application object and writes every text and progress bar from them, so those counters
 * must be filled before it runs. All clicks go through onClick(), which also collapses the button
 * menu.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.AppDataLoadTask;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.UsageLoadListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.UsageLoadTask;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DateUtils;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.receiver.MService;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * Home Screen:
 */
public class MapuHomeUI extends AppCompatActivity implements View.OnClickListener {
    /**
     * Returns the activity as a Context for the calls below that need one.
     */
    private Context self() {
        return this;
    }

    private Toolbar toolbar;
    private android.support.design.widget.FloatingActionButton aboutFab, settingsFab;
    private ProgressBar callProgress, smsProgress, dataProgress;
    private TextView callStatusText, smsStatusText, dataStatusText;
    private TextView callTodayText, smsTodayText, dataTodayText;
    private TextView callRemainingText, smsRemainingText,dataRemainingText;
    private TextView daysLeftText, callPlanText, smsPlanText, dataPlanText, monthlyResetText;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton editPlanFab, callFab, freeCallFab, smsFab;
    /**
     * Set in onCreate(); ensureAppData() reads it again only if it is null.
     */
    private MojoAppClass app;
    /**
     * The running usage load, if any; a new load or onDestroy() cancels it first.
     */
    private UsageLoadTask loadTask;
    /**
     * Created with this activity and handed to each UsageLoadTask.
     */
    UsageLoadListener loadListener = new HomeLoadListener(this);

    /*
    * value plus unit, a two-letter unit drawn smaller
    */
    private SpannableString formatUsage(NameValue nv) {
        // Name and value are joined in that order, so the value is always the tail of the text.
        final String originalText = nv.getName() + nv.getValue();
        final SpannableString smallSpan = new SpannableString(originalText);
        // Only a value of exactly two characters is drawn at 60% size; for example a
        // four-character name and a two-character value give a six-character text with the span
        // over indices 4 to 6. Any other value length leaves the text unstyled.
        if (nv.getValue().length() == 2) {
            smallSpan.setSpan(new RelativeSizeSpan(0.6f), originalText.length() - 2, originalText.length(), 0);
        }
        return smallSpan;
    }

    private void openEditPlanIfNeeded() {
        // While the first-use flag is set, the plan editor opens on each create and onResume()
        // skips all loading.
        if (UserPrefs.isOneTime(self())) {
            openEditPlan();
        }
    }

    private void openEditPlan() {
        startActivity(new Intent(self(), EditPlanUI.class));
    }

    private void bindTopViews() {
        toolbar = (Toolbar) this.findViewById(R.id.home_toolbar);
        this.aboutFab = (android.support.design.widget.FloatingActionButton) this.findViewById(R.id.toolbar_fab1);
        this.settingsFab = (android.support.design.widget.FloatingActionButton) this.findViewById(R.id.toolbar_fab2);
        this.callProgress = (ProgressBar) this.findViewById(R.id.mapu_callProgressBar);
        this.smsProgress = (ProgressBar) this.findViewById(R.id.mapu_smsProgressBar);
        this.dataProgress = (ProgressBar) this.findViewById(R.id.mapu_dataProgressBar);
        this.callStatusText = (TextView) this.findViewById(R.id.mapu_call_status_TxtVw);
        this.smsStatusText = (TextView) this.findViewById(R.id.mapu_sms_status_TxtVw);
        this.dataStatusText = (TextView) this.findViewById(R.id.mapu_data_status_TxtVw);
        this.callTodayText = (TextView) this.findViewById(R.id.mapu_call_todaysTxtVw);
        this.smsTodayText = (TextView) this.findViewById(R.id.mapu_sms_todaysTxtVw);
        this.dataTodayText = (TextView) this.findViewById(R.id.mapu_data_todaysTxtVw);
        this.callRemainingText = (TextView) this.findViewById(R.id.mapu_call_RemainingTxtVw);
        this.smsRemainingText = (TextView) this.findViewById(R.id.mapu_sms_RemainingTxtVw);
        this.dataRemainingText = (TextView) this.findViewById(R.id.mapu_data_RemainingTxtVw);
        this.daysLeftText = (TextView) this.findViewById(R.id.mapu_daysLeftValue_TxtVw);
        this.callPlanText  = (TextView) this.findViewById(R.id.mapu_call_plan_value_TxtVw);
        this.smsPlanText  = (TextView) this.findViewById(R.id.mapu_sms_plan_value_TxtVw);
        this.dataPlanText  = (TextView) this.findViewById(R.id.mapu_data_plan_value_TxtVw);
        this.monthlyResetText = (TextView) this.findViewById(R.id.mapu_monthly_plan_reset_details);
    }

    private void setHeaderListeners() {
        this.aboutFab.setOnClickListener(this);
        // Both toolbar buttons share onClick(), which tells them apart by view id.
        this.settingsFab.setOnClickListener(this);
    }

    private void setupFabMenu() {
        this.fabMenu = (FloatingActionsMenu) this.findViewById(R.id.mapu_fab_menu);
        this.editPlanFab = (FloatingActionButton) this.findViewById(R.id.mapu_fab_edit_plan);
        this.callFab = (FloatingActionButton) this.findViewById(R.id.mapu_fab_call);
        this.freeCallFab = (FloatingActionButton) this.findViewById(R.id.mapu_fab_free_call);
        this.smsFab = (FloatingActionButton) this.findViewById(R.id.mapu_fab_sms);
        this.editPlanFab.setOnClickListener(this);
        this.callFab.setOnClickListener(this);
        this.freeCallFab.setOnClickListener(this);
        // The four menu buttons also go to onClick(), after which the menu collapses.
        this.smsFab.setOnClickListener(this);
    }
    final void updateStats(){
        // Values come from the application object as the last load stored them; nothing is loaded
        // here.
        final int calls = app.getCallUsage();
        final int msgs = app.getSmsUsage();
        final long dataSizeInBytes = app.getDataUsage();

        // Converted once and used for both the remaining data and its percentage below.
        final double dataBytes = Logger.convertBytes(dataSizeInBytes);
        this.callStatusText.setText(calls + getResources().getString(R.string.minute));
        this.smsStatusText.setText(msgs + getResources().getString(R.string.message));
        // Byte counts go through Logger.formatBytes() and then formatUsage(), so a two-character
        // value from the formatter is drawn smaller.
        this.dataStatusText.setText(formatUsage(Logger.formatBytes(dataSizeInBytes)));

        this.callTodayText.setText(app.getTodayCalls() + "");
        this.smsTodayText.setText(app.getTodaySms() + "");
        this.dataTodayText.setText(formatUsage(Logger.formatBytes(app.getTodayData())));

        // Remaining amounts are computed by Logger from the usage read above, each through the
        // activity's context.
        this.callRemainingText.setText(String.valueOf(Logger.getRemainingCalls(self(), calls)));
        this.smsRemainingText.setText(String.valueOf(Logger.getRemainingSms(self(), msgs)));
        this.dataRemainingText.setText(formatUsage(Logger.formatDataSize(Logger.getRemainingData(self(), dataBytes))));

        this.daysLeftText.setText(String.valueOf(DateUtils.getDaysLeft(self(), DateUtils.fromMillis(0L))));

        // Plan limits are read straight from UserPrefs and shown with the same string resources as
        // the usage figures.
        this.callPlanText.setText(String.valueOf(UserPrefs.getThresholdCalls(self())) + " " + getResources().getString(R.string.minute));
        this.smsPlanText.setText(String.valueOf(UserPrefs.getThresholdSms(self())) + " " + getResources().getString(R.string.message));
        this.dataPlanText.setText(formatUsage(Logger.formatDataSize(UserPrefs.getThresholdData(self()))));
        this.monthlyResetText.setText(buildMonthlyResetText());

        // Percentages set both the bar color and the bar fill.
        final int callPercentage = Logger.getCallPercent(self(), calls);
        final int smsPercentage = Logger.getSmsPercent(self(), msgs);

        // The converted data value is cast to int before the percentage is taken, which drops any
        // fraction.
        final int mobileDataPercentage = Logger.getDataPercent(self(), (int) dataBytes);
        //update call progress bar display
        if (callPercentage <= 40) {
            this.callProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_green));
        } else if (callPercentage > 40 && callPercentage <= 65) {
            this.callProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_orange));
        } else {
            this.callProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_red));
        }
        //update sms progress bar display
        if (smsPercentage <= 40) {
            this.smsProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_green));
        } else if (smsPercentage > 40 && smsPercentage <= 65) {
            this.smsProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_orange));
        } else {
            this.smsProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_red));
        }
        //update internet progress bar display
        if (mobileDataPercentage <= 40) {
            this.dataProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_green));
        } else if (mobileDataPercentage > 40 && mobileDataPercentage <= 65) {
            this.dataProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_orange));
        } else {
            this.dataProgress.setProgressDrawable(android.support.v4.content.ContextCompat.getDrawable(self(), R.drawable.progress_red));
        }
        //update all progress bars to the specified amounts
        this.callProgress.setProgress(callPercentage);
        this.smsProgress.setProgress(smsPercentage);
        this.dataProgress.setProgress(mobileDataPercentage);
    }

    private String buildMonthlyResetText() {
        int day = UserPrefs.getCyclePeriod(self());
        // Day 3, for example, gives 3, then the suffix Logger.getOrdinalSuffix() returns for 3,
        // then the fixed text.
        return day + Logger.getOrdinalSuffix(day) + " monthly reset.";
    }

    private void collapseFabMenu() {
        // Collapses only an open menu; clicks on the toolbar buttons pass through here too.
        if (this.fabMenu.isExpanded()) {
            this.fabMenu.collapse();
        }
    }

    private void startUsageLoad() {
        // Any earlier load is cancelled first, so its onPostExecute() does not run after the new
        // one starts.
        cancelUsageLoad();
        this.loadTask = new UsageLoadTask(self(), this.loadListener);
        this.loadTask.execute();
    }

    private void ensureAppData() {
        if (app == null) {
            app = (MojoAppClass) this.getApplicationContext();
        }
        // Contacts are loaded with no listener and only while none are held; each resume checks
        // again.
        if (app.getContacts() == null) {
            new AppDataLoadTask(self(), null).execute();
        }
    }

    private void cancelUsageLoad() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    //handle button clicks generally:
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_fab1:
                this.startActivity(new Intent(self(), AboutUsUI.class));
                break;
            case R.id.toolbar_fab2:
                this.startActivity(new Intent(self(), SettingUI.class));
                break;
            case R.id.mapu_fab_call:
                // The call and SMS buttons open MTabLayout with TAB_SELECT set to 0 and 1
                // respectively.
                this.startActivity(new Intent(self(), MTabLayout.class).putExtra("TAB_SELECT", 0));
                break;
            case R.id.mapu_fab_sms:
                this.startActivity(new Intent(self(), MTabLayout.class).putExtra("TAB_SELECT", 1));
                break;
            case R.id.mapu_fab_free_call:
                this.startActivity(new Intent(self(), FreeOutCalls.class));
                break;
            case R.id.mapu_fab_edit_plan:
                openEditPlan();
                break;
            default:
                break;
        }
        this.collapseFabMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mapu_layout);
        this.app = (MojoAppClass) this.getApplicationContext();
        this.app.setHomeOpened(true);
        // Runs before the views are bound; the editor opens on top, and this activity still
        // finishes its setup.
        this.openEditPlanIfNeeded();
        this.bindTopViews();
        this.setHeaderListeners();
        this.setupFabMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled load skips onPostExecute(), so it does not report after the activity is
        // gone.
        this.cancelUsageLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is loaded and the service is not started until the first-use flag is cleared.
        if (!UserPrefs.isOneTime(self())) {
            this.startUsageLoad();
            this.ensureAppData();
            this.startService(new Intent(self(), MService.class));
        }
    }


}
