/*
 * Each test starts from a plan saved with a reset day five days back, one old call and one old
 * sent SMS, and mobile counters already at 400000000 bytes sent and 600000000 received; then
 * MService starts. Tests change the Device tables and notify the resolver, or set the traffic
 * counters and advance the main looper by a minute. They then check the app's stores and the
 * latest toast.
 */
package pro.com.mojo.callmonuitor;

import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.SentSmsStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.receiver.MService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pro.com.mojo.callmonuitor.Device.DAY;
import static pro.com.mojo.callmonuitor.Device.app;
import static pro.com.mojo.callmonuitor.Device.idle;

/** The background monitor stores new calls, sent SMS and mobile data. */
@RunWith(RobolectricTestRunner.class)
public class MServiceTest {
    private Device device;

    @Before
    public void setUp() {
        // Alice's 60-second call from two days ago is stored by the plan as one minute, and the
        // sent SMS has id 1.
        device = new Device().contact("Alice", "5550100").call("5550100", null, 2 * DAY, 60).sms(1, "5550100", DAY);
        // Data used since the phone booted, before the plan was set up.
        ShadowTrafficStats.setMobileTxBytes(400000000);
        ShadowTrafficStats.setMobileRxBytes(600000000);
        Device.plan(Device.dayOf(System.currentTimeMillis() - 5 * DAY), 100, 50, 1000);
        UserPrefs.setLatestSyncTime(app(), System.currentTimeMillis() - 60000);
        // idle then runs the first traffic sample that onStartCommand posted.
        Robolectric.buildService(MService.class).create().startCommand(0, 1);
        idle();
    }

    private static void changed(Uri uri) {
        // Notifying the change queues the observers' callbacks on the main looper, and idle runs
        // the sync.
        app().getContentResolver().notifyChange(uri, null);
        idle();
    }

    private static long todayData() {
        TrafficStore store = new TrafficStore(app());
        store.open();
        try {
            return store.getTodayTotal();
        } finally {
            store.close();
        }
    }

    @Test
    public void aNewOutgoingCallIsStoredAndShownWhenNotificationsAreOn() {
        // A number with a space, 125 seconds long: 3 rounded-up minutes plus the plan's 1 makes 4.
        // The toast shows the number without its space and takes the name Alice from contacts.
        device.call("555 0100", null, 1000, 125);
        changed(CallLog.Calls.CONTENT_URI);
        assertEquals(4, Device.storedCallMinutes());
        assertEquals("Alice (5550100): 2 min 5 sec", ShadowToast.getTextOfLatestToast());

        UserPrefs.setNotifyFg(app(), false);
        ShadowToast.reset();
        UserPrefs.setLatestSyncTime(app(), System.currentTimeMillis() - 60000);
        // 30 seconds rounds up to one more minute, 5 in all, and no toast appears because
        // notifications are off.
        device.call("5550100", null, 500, 30);
        changed(CallLog.Calls.CONTENT_URI);
        assertEquals(5, Device.storedCallMinutes());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSentSmsCountsOnceHoweverOftenTheProviderChanges() {
        device.sms(7, "5550100", 1000);
        // Two notifications, one of them for a child URI, yet message 7 counts once; with message
        // 1 from setup that makes 2.
        changed(Uri.parse("content://sms"));
        changed(Uri.parse("content://sms/inbox"));
        SentSmsStore store = new SentSmsStore(app());
        store.open();
        assertEquals(2, store.getTotalSmsOnReq());
        store.close();
    }

    @Test
    public void onlyTrafficAfterPlanSetupLandsInTodaysRow() {
        // The first sample ran at start: the counters present at setup are not counted.
        assertEquals(0, todayData());
        UserPrefs.setDataMsg(app(), true);
        // 1000 more bytes sent and 2000 more received: today's row holds 3000, shown as 3000 /
        // 1024 = 2.93 KB.
        ShadowTrafficStats.setMobileTxBytes(400001000);
        ShadowTrafficStats.setMobileRxBytes(600002000);
        // idleFor moves the paused clock one minute, so the reposted sampler runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(3000, todayData());
        assertEquals("Mobile data today: 2.93 KB", ShadowToast.getTextOfLatestToast());

        // 500 and 600 more make 1100, so the row totals 4100.
        ShadowTrafficStats.setMobileTxBytes(400001500);
        ShadowTrafficStats.setMobileRxBytes(600002600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(4100, todayData());

        // Counters below the stored ones: the device restarted and all of it is new.
        ShadowTrafficStats.setMobileTxBytes(100);
        ShadowTrafficStats.setMobileRxBytes(0);
        // The sent counter, 100, is below the stored 400001500, so all 100 bytes count. The
        // received counter, 0, is below too but adds nothing, giving 4200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(4200, todayData());
    }
}
