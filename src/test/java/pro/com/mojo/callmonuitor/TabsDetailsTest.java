/*
 * Tests the tab screen's calls, SMS and data pages and the per-number details screen, all against
 * the calls and SMS seeded in setUp under a plan that began five days ago. tabs opens MTabLayout
 * on a given tab, page finds a fragment's view by its class, and list forces a layout so that the
 * RecyclerView creates its rows before they are read. Other tests add data through TrafficStore or
 * the monitoring service and check that the pages reload after a pause, after a plan change or
 * after being destroyed mid-load.
 */
package pro.com.mojo.callmonuitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.UsageRecord;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.DataTrafficFragment;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.DetailsUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.EditPlanUI;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.MTabLayout;
import pro.com.mojo.callmonuitor.gil.bg.mj.mashak.SmsTab;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DateUtils;
import pro.com.mojo.callmonuitor.receiver.MService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.com.mojo.callmonuitor.Device.DAY;
import static pro.com.mojo.callmonuitor.Device.app;
import static pro.com.mojo.callmonuitor.Device.idle;
import static pro.com.mojo.callmonuitor.Device.text;

/** The calls, SMS and data tabs and the details screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsDetailsTest {
    private Device device;

    @Before
    public void setUp() {
        // Alice's two calls (125 s and 30 s) and Bob's 600 s call lie inside the plan, and Bob's
        // number has no contact, so it shows as Unknown.
        device = new Device().contact("Alice", "5550100")
                .call("555-0100", null, 2 * DAY, 125)
                .call("5550100", null, 3 * DAY, 30)
                .call("5550200", "Bob", DAY, 600)
                .sms(1, "5550100", DAY).sms(2, "5550200", 2 * DAY).sms(3, "5550200", DAY);
        Device.plan(Device.dayOf(System.currentTimeMillis() - 5 * DAY), 100, 50, 1000);
    }

    private MTabLayout tabs(int tab) {
        // TAB_SELECT picks the opening tab: 0 calls, 1 SMS, 2 data.
        MTabLayout tabs = Robolectric.buildActivity(MTabLayout.class, new Intent().putExtra("TAB_SELECT", tab)).setup().visible().get();
        idle();
        return tabs;
    }

    /**
     * Fails with a clear message if no fragment of that class is attached, rather than returning
     * null.
     */
    private View page(MTabLayout tabs, Class<?> type) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static RecyclerView list(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_id);
        // A RecyclerView adds its row views only during layout; a measure spec of 0 is
        // UNSPECIFIED, and the 1000 by 2000 layout leaves room for every row in these tests.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String row(View page, int index) {
        RecyclerView list = list(page);
        // Each row is rendered as "name = value" so that a single assert checks both cells.
        return text(list.getChildAt(index), R.id.row_name) + " = " + text(list.getChildAt(index), R.id.row_value);
    }

    @Test
    public void callsTabListsNumbersHighestFirstAndARowOpensItsDetails() {
        MTabLayout tabs = tabs(0);
        View calls = page(tabs, pro.com.mojo.callmonuitor.gil.bg.mj.mashak.CallOutFragment.class);
        // The total is 3 + 1 + 10 = 14 minutes, and rows are sorted highest first, so Bob's 10
        // come before Alice's 4.
        assertEquals("14", text(calls, R.id.recycle_info2));
        assertEquals("Unknown\n5550200 = 10 min", row(calls, 0));
        assertEquals("Alice\n5550100 = 4 min", row(calls, 1));

        ((RecyclerView) calls.findViewById(R.id.recycle_view_id)).getChildAt(1).performClick();
        Intent details = shadowOf(tabs).getNextStartedActivity();
        DetailsUI screen = Robolectric.buildActivity(DetailsUI.class, details).setup().visible().get();
        idle();
        assertEquals("4 min", text(screen, R.id.recycle_info2));
        // The root view is passed so that row() finds the list anywhere on the details screen.
        View list = screen.findViewById(R.id.recycle_view_id).getRootView();
        // Alice's details give one row per day: 125 s two days ago is 3 minutes, and 30 s three
        // days ago is 1.
        assertEquals(DateUtils.formatDate(System.currentTimeMillis() - 2 * DAY) + " = 3", row(list, 0));
        assertEquals(DateUtils.formatDate(System.currentTimeMillis() - 3 * DAY) + " = 1", row(list, 1));
    }

    @Test
    public void smsTabListsNumbersWithThePlanTotal() {
        MTabLayout tabs = tabs(1);
        assertEquals(1, ((TabLayout) tabs.findViewById(R.id.m_tab_tablayout)).getSelectedTabPosition());
        View sms = page(tabs, SmsTab.class);
        // Three SMS were seeded, two of them to Bob, so his row comes first.
        assertEquals("3", text(sms, R.id.recycle_info2));
        assertEquals("Unknown\n5550200 = 2 SMS", row(sms, 0));
        assertEquals("Alice\n5550100 = 1 SMS", row(sms, 1));

        ((RecyclerView) sms.findViewById(R.id.recycle_view_id)).getChildAt(0).performClick();
        DetailsUI screen = Robolectric.buildActivity(DetailsUI.class, shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
        idle();
        assertEquals("2 SMS", text(screen, R.id.recycle_info2));
    }

    /** A day of data two days ago, inside the plan. */
    private static UsageRecord storeData() {
        TrafficStore store = new TrafficStore(app());
        store.open();
        UsageRecord record = new UsageRecord();
        record.setDateLong(System.currentTimeMillis() - 2 * DAY);
        record.setTransmit(2500000000L);
        record.setReceive(1000000000L);
        // The test's own records use 13, the value that Logger gives anything dated after the plan
        // start.
        record.setExcludeStatus(13);
        store.insertData(record);
        store.close();
        return record;
    }

    @Test
    public void dataTabShowsDaysAndATotalAboveTwoGigabytes() {
        UsageRecord record = storeData();
        MTabLayout tabs = tabs(2);
        View data = page(tabs, DataTrafficFragment.class);
        // 2.5e9 + 1e9 = 3.5e9 bytes, which is 3.26 GB, beyond the 32-bit int range.
        assertEquals("3.26 GB", text(data, R.id.recycle_info2));
        assertEquals(DateUtils.formatDate(record.getDateLong()) + " = 3.26GB", row(data, 0));
    }

    @Test
    public void pausedTabsShowTheSmsAndDataTheServiceStoredWhenResumed() {
        ShadowTrafficStats.setMobileRxBytes(100000000);
        // Starting the service records the current mobile counter: 100 000 000 bytes / 1024^2 =
        // 95.37 MB.
        Robolectric.buildService(MService.class).create().startCommand(0, 1);
        idle();
        ActivityController<MTabLayout> controller = Robolectric.buildActivity(MTabLayout.class, new Intent().putExtra("TAB_SELECT", 1)).setup().visible();
        idle();
        assertEquals("95.37 MB", text(page(controller.get(), DataTrafficFragment.class), R.id.recycle_info2));
        controller.pause().stop();
        device.sms(4, "5550100", 1000);
        // The change notification stands in for the SMS provider announcing a new message while
        // the tabs are stopped.
        app().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        ShadowTrafficStats.setMobileRxBytes(600000000);
        // Advances the main looper by a minute so that delayed work posted to it runs while the
        // tabs are stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        controller.restart().resume();
        idle();
        assertEquals("4", text(page(controller.get(), SmsTab.class), R.id.recycle_info2));
        // The page must show the new counter, 600 000 000 / 1024^2 = 572.2 MB, rather than 95.37
        // MB plus that figure.
        assertEquals("572.2 MB", text(page(controller.get(), DataTrafficFragment.class), R.id.recycle_info2));
    }

    @Test
    public void aResetDayThatLeavesNothingInThePlanEmptiesTheCallAndDataLists() {
        storeData();
        ActivityController<MTabLayout> controller = Robolectric.buildActivity(MTabLayout.class, new Intent().putExtra("TAB_SELECT", 1)).setup().visible();
        idle();
        // The calls page holds two numbers, and the data page holds the one stored day.
        assertEquals(2, list(page(controller.get(), pro.com.mojo.callmonuitor.gil.bg.mj.mashak.CallOutFragment.class)).getChildCount());
        assertEquals(1, list(page(controller.get(), DataTrafficFragment.class)).getChildCount());
        controller.pause().stop();
        // The plan now starts today, after every stored call and the stored data.
        EditPlanUI plan = Robolectric.buildActivity(EditPlanUI.class).setup().get();
        ((EditText) plan.findViewById(R.id.e_plan_reset_EdtTxt)).setText("" + Device.dayOf(System.currentTimeMillis()));
        plan.findViewById(R.id.e_plan_submit_Btn).performClick();
        idle();

        controller.restart().resume();
        idle();
        View calls = page(controller.get(), pro.com.mojo.callmonuitor.gil.bg.mj.mashak.CallOutFragment.class);
        assertEquals("0", text(calls, R.id.recycle_info2));
        assertEquals(0, list(calls).getChildCount());
        // With the plan starting today, the calls from 1 to 3 days ago and the data from 2 days
        // ago all fall before it.
        assertEquals(0, list(page(controller.get(), DataTrafficFragment.class)).getChildCount());
    }

    @Test
    public void leavingTheTabsWhileTheirListsLoadDropsTheLoads() {
        List<Runnable> loads = new ArrayList<>();
        // Holds each AsyncTask instead of running it, so the loads finish only after the activity
        // is gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(MTabLayout.class, new Intent().putExtra("TAB_SELECT", 1)).setup().pause().stop().destroy();
        loads.forEach(Runnable::run);
        idle();
        // Loads that finish after destroy must leave no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailsWithoutExtrasCloseWithAMessage() {
        DetailsUI screen = Robolectric.buildActivity(DetailsUI.class).setup().get();
        // Started without extras, the details screen closes at once and shows the message as a
        // toast.
        assertTrue(screen.isFinishing());
        assertEquals("Invalid data", ShadowToast.getTextOfLatestToast());
    }
}
