/*
 * Drives the plan screen (EditPlanUI) and the home dashboard (MapuHomeUI) through Robolectric
 * against a Device fixture that seeds contacts, call-log rows and sent SMS. setUp seeds the calls
 * and one SMS, and each test then either walks the first run (home opens the plan screen, fill
 * submits it, home is resumed) or calls Device.plan to save a plan directly. Tests read the
 * screens through Device.text and the stored totals through Device.storedCallMinutes. Numbers are
 * seeded in mixed formats so that the import must normalise them before matching Alice's contact.
 */
package pro.com.mojo.callmonuitor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.AboutUsUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.EditPlanUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.FreeOutCalls;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.MTabLayout;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.MapuHomeUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.SettingUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.com.mojo.callmonuitor.Device.DAY;
import static pro.com.mojo.callmonuitor.Device.app;
import static pro.com.mojo.callmonuitor.Device.idle;
import static pro.com.mojo.callmonuitor.Device.text;

/** First-run plan setup, editing the plan later and the home dashboard. */
@RunWith(RobolectricTestRunner.class)
public class PlanHomeTest {
    private Device device;
    /**
     * Day of month five days ago, so the plan starts at that day's midnight: the calls 2 days ago
     * and 1 s ago fall inside it and Bob's call 10 days ago falls outside.
     */
    private final int resetDay = Device.dayOf(System.currentTimeMillis() - 5 * DAY);

    @Before
    public void setUp() {
        // The third argument of call and sms is how far back the entry lies, in milliseconds, and
        // the fourth argument of call is its duration in seconds; "555-0100" and "555 0100" must
        // both resolve to Alice.
        device = new Device().contact("Alice", "5550100")
                .call("555-0100", null, 2 * DAY, 125)
                .call("5550200", "Bob", 10 * DAY, 30)
                .call("5550100", null, 1000, 61)
                .sms(1, "555 0100", DAY);
    }

    /**
     * setup() runs create, start and resume, so the screen's views are filled before the test
     * touches them.
     */
    private EditPlanUI planScreen(Intent intent) {
        return Robolectric.buildActivity(EditPlanUI.class, intent).setup().get();
    }

    /**
     * Fills all four fields and submits through the button, so validation runs exactly as it does
     * for a tap.
     */
    private void fill(EditPlanUI plan, String reset, String calls, String sms, String data) {
        ((EditText) plan.findViewById(R.id.e_plan_reset_EdtTxt)).setText(reset);
        ((EditText) plan.findViewById(R.id.e_plan_call_EdtTxt)).setText(calls);
        ((EditText) plan.findViewById(R.id.e_plan_sms_EdtTxt)).setText(sms);
        ((EditText) plan.findViewById(R.id.e_plan_data_EdtTxt)).setText(data);
        plan.findViewById(R.id.e_plan_submit_Btn).performClick();
        // Drains the main looper so that dialogs, toasts and finish() posted by the submit take
        // effect before the caller asserts.
        idle();
    }

    @Test
    public void firstRunImportsTheLast30DaysAndHomeShowsTheTotals() {
        ActivityController<MapuHomeUI> home = Robolectric.buildActivity(MapuHomeUI.class).setup();
        // On the first run home must start the plan screen itself; a null here would mean home
        // skipped the setup.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(EditPlanUI.class.getName(), next.getComponent().getClassName());

        EditPlanUI plan = planScreen(next);
        fill(plan, "" + resetDay, "100", "50", "1000");
        assertTrue(plan.isFinishing());
        // Saving a valid plan clears the first-run flag, which is what stops home redirecting
        // again on resume.
        assertFalse(UserPrefs.isOneTime(app()));

        // Pausing and resuming the same controller makes home reload with the plan that was just
        // saved.
        home.pause().resume();
        idle();
        MapuHomeUI screen = home.get();
        // 125 s -> 3 min and 61 s -> 2 min after the plan start; Bob's call is older.
        assertEquals("5min", text(screen, R.id.mapu_call_status_TxtVw));
        // Only the 61 s call from 1 s ago is today's, and it rounds up to 2 started minutes.
        assertEquals("2", text(screen, R.id.mapu_call_todaysTxtVw));
        // Remaining is the plan minus usage: 100 - 5 = 95; for SMS it is 50 - 1 = 49.
        assertEquals("95", text(screen, R.id.mapu_call_RemainingTxtVw));
        assertEquals("100 min", text(screen, R.id.mapu_call_plan_value_TxtVw));
        assertEquals("1SMS", text(screen, R.id.mapu_sms_status_TxtVw));
        assertEquals("49", text(screen, R.id.mapu_sms_RemainingTxtVw));
        assertEquals("0B", text(screen, R.id.mapu_data_status_TxtVw));
        assertEquals("1000MB", text(screen, R.id.mapu_data_plan_value_TxtVw));
        assertEquals(resetDay + Logger.getOrdinalSuffix(resetDay) + " monthly reset.", text(screen, R.id.mapu_monthly_plan_reset_details));
        // The progress is the percentage of the plan used: 5 min of 100 gives 5.
        assertEquals(5, ((android.widget.ProgressBar) screen.findViewById(R.id.mapu_callProgressBar)).getProgress());
        // Finishing the first run is expected to start the monitoring service.
        assertEquals("pro.com.mojo.callmonuitor.receiver.MService", shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theOlderAppsDataIsCopiedWithItsFullByteCounts() {
        // Writes a row in the column layout of the older app's table, which home is expected to
        // copy into its own store.
        ContentValues row = new ContentValues();
        row.put("mj_dataDateLong", System.currentTimeMillis() - 1000);
        // 3 000 000 000 exceeds the 32-bit int range, so a byte count truncated to int would not
        // give 3.73GB.
        row.put("mj_DataTransmit", 3000000000L);
        row.put("mj_DataReceive", 1000000000L);
        row.put("mj_dataType", 0);
        row.put("mj_DataExcludeStatus", 13);
        device.db.insert("dataTrafficMojo", null, row);
        Device.plan(resetDay, 100, 50, 1000);
        MapuHomeUI home = Robolectric.buildActivity(MapuHomeUI.class).setup().get();
        idle();
        // (3e9 + 1e9) bytes / 1024^3 = 3.725, shown as 3.73GB; the same row also counts as
        // today's, since it is only 1 s old.
        assertEquals("3.73GB", text(home, R.id.mapu_data_status_TxtVw));
        assertEquals("3.73GB", text(home, R.id.mapu_data_todaysTxtVw));
    }

    @Test
    public void aMalformedCallOrSmsRowFailsItsImportAndLeavesTheStoresUsable() {
        ContentValues call = new ContentValues();
        call.put("number", "5550300");
        call.put("date", System.currentTimeMillis() - DAY);
        // A non-numeric duration, and a non-numeric date on the SMS row, are meant to make each
        // import fail.
        call.put("duration", "1m");
        call.put("type", CallLog.Calls.OUTGOING_TYPE);
        device.db.insert("calls", null, call);
        ContentValues sms = new ContentValues();
        sms.put("_id", 2);
        sms.put("address", "5550300");
        sms.put("date", "yesterday");
        device.db.insert("sent", null, sms);
        Device.plan(resetDay, 100, 50, 1000);

        // Each import is rolled back whole, and the stores open again for the home screen.
        assertEquals(0, Device.storedCallMinutes());
        // Even setUp's well-formed calls are missing from the totals, because a failed import
        // keeps none of its rows.
        MapuHomeUI home = Robolectric.buildActivity(MapuHomeUI.class).setup().get();
        idle();
        assertEquals("0min", text(home, R.id.mapu_call_status_TxtVw));
        assertEquals("0SMS", text(home, R.id.mapu_sms_status_TxtVw));
    }

    @Test
    public void aChangedResetDayRecountsTheStoredCalls() {
        Device.plan(resetDay, 100, 50, 1000);
        // 125 s and 61 s round up to 3 + 2 minutes.
        assertEquals(5, Device.storedCallMinutes());

        EditPlanUI plan = planScreen(null);
        assertEquals("" + resetDay, text(plan, R.id.e_plan_reset_EdtTxt));
        // A reset day fifteen days back moves the plan start before Bob's call 10 days ago.
        fill(plan, "" + Device.dayOf(System.currentTimeMillis() - 15 * DAY), "100", "50", "1000");
        assertTrue(plan.isFinishing());
        // The app-wide flag tells the other screens to reload their call totals after the change.
        assertTrue(app().isCallReloadNeeded());
        // Bob's 30 s call now lies inside the plan.
        assertEquals(6, Device.storedCallMinutes());

        // Moving the reset day back again drops Bob's call, so the recount also works downwards.
        fill(planScreen(null), "" + resetDay, "100", "50", "1000");
        assertEquals(5, Device.storedCallMinutes());
    }

    @Test
    public void mistakesInThePlanSaveNothing() {
        EditPlanUI plan = planScreen(null);
        // Day 32 is outside 1 to 31, so the field shows an error and the screen stays open.
        fill(plan, "32", "100", "50", "1000");
        assertNotNull(((EditText) plan.findViewById(R.id.e_plan_reset_EdtTxt)).getError());
        assertFalse(plan.isFinishing());

        // An empty limit shows the settings warning dialog instead of saving.
        fill(plan, "10", "", "50", "1000");
        assertEquals(app().getString(R.string.msg_settings_warning), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(plan.isFinishing());
        assertTrue(UserPrefs.isOneTime(app()));
        // 30 is the cycle period before any plan is saved, so nothing was written by the failed
        // attempts.
        assertEquals(30, UserPrefs.getCyclePeriod(app()));

        // An empty reset day is accepted with a toast about the default date, and the stored
        // period stays at 30.
        fill(plan, "", "100", "50", "1000");
        assertEquals(app().getString(R.string.msg_settings_default_date_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(plan.isFinishing());
        assertEquals(30, UserPrefs.getCyclePeriod(app()));
    }

    @Test
    public void planScreenButtonsAndBackOnTheFirstRun() {
        EditPlanUI plan = planScreen(null);
        // The image button opens a number-picker dialog; its positive button copies the chosen day
        // into the reset field and dismisses the dialog.
        plan.findViewById(R.id.e_plan_reset_ImgBtn).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.num_picker)).setValue(12);
        picker.findViewById(R.id.num_pic_positive_btn).performClick();
        assertEquals("12", text(plan, R.id.e_plan_reset_EdtTxt));
        assertFalse(picker.isShowing());

        // Clear all empties the fields; only the calls field is checked here.
        plan.findViewById(R.id.e_plan_clearAll_Btn).performClick();
        assertEquals("", text(plan, R.id.e_plan_call_EdtTxt));

        // On the first run back does not close the screen; it asks for confirmation, and only the
        // positive button finishes the screen.
        plan.onBackPressed();
        assertFalse(plan.isFinishing());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(plan.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Device.plan(resetDay, 100, 50, 1000);
        MapuHomeUI home = Robolectric.buildActivity(MapuHomeUI.class).setup().get();
        // Pairs each home button id with the activity it must start; both the calls and the SMS
        // buttons lead to the tab screen.
        Object[][] buttons = {{R.id.toolbar_fab1, AboutUsUI.class}, {R.id.toolbar_fab2, SettingUI.class},
                {R.id.mapu_fab_call, MTabLayout.class}, {R.id.mapu_fab_sms, MTabLayout.class},
                {R.id.mapu_fab_free_call, FreeOutCalls.class}, {R.id.mapu_fab_edit_plan, EditPlanUI.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            // The SMS button must also select tab 1; getIntExtra falls back to 0, so a missing
            // extra fails this check.
            if (button[0].equals(R.id.mapu_fab_sms)) {
                assertEquals(1, started.getIntExtra("TAB_SELECT", 0));
            }
        }
    }
}
