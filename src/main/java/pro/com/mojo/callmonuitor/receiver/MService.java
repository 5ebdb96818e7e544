/*
 * Runs as a started service whose first onStartCommand creates one Handler and attaches two
 * content observers and a repeating sampler to it. A call-log change stores the newest outgoing
 * call, passing in the excluded numbers. A change to the SMS provider stores any new sent
 * messages. Every minute the mobile byte counters are compared with totals kept in UserPrefs, and
 * the difference is stored as a dated usage record. onDestroy removes the sampler and both
 * observers.
 */
package pro.com.mojo.callmonuitor.receiver;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;

import pro.com.mojo.callmonuitor.gil.bg.mj.data.UsageRecord;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallExcludeDao;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.SentSmsStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**
 * Background monitor started by the home screen. It stores each new outgoing call and sent SMS
 * as the call log and the SMS provider change, and samples the mobile data counters every minute.
 */
public class MService extends Service {

    private static final String TAG = "MService";
    /**
     * One minute between traffic samples; the first sample runs as soon as the service starts.
     */
    private static final long SAMPLE_MILLIS = 60000L;

    private Handler handler;
    private ContentObserver callObserver, smsObserver;

    /**
     * Reposts itself after each sample, so sampling goes on until onDestroy removes it from the
     * handler.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sampleTraffic();
            handler.postDelayed(this, SAMPLE_MILLIS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null handler marks the first start. Later start commands skip this block, so the
        // observers and the sampler are never registered twice, which would run every sync twice.
        if (handler == null) {
            handler = new Handler();
            callObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    syncLatestCall();
                }
            };
            smsObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    syncSentSms();
                }
            };
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callObserver);
            getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
            handler.post(sampler);
        }
        return START_STICKY;
    }

    /** Stores the newest outgoing call and, when notifications are on, shows its summary. */
    void syncLatestCall() {
        CallExcludeDao excludeDao = new CallExcludeDao(this);
        CallOutgoingDatabase calls = new CallOutgoingDatabase(this);
        String summary;
        try {
            excludeDao.open();
            calls.open();
            summary = calls.syncLatestCallOut(excludeDao.getExcludedNumbers());
            // Recorded only when the sync returned without throwing.
            UserPrefs.setLatestSyncTime(this, System.currentTimeMillis());
        } catch (Exception e) {
            Logger.logError(TAG, "-syncLatestCall " + e.getLocalizedMessage());
            // On failure no toast is shown, and the finally block still closes both stores before
            // the method returns.
            return;
        } finally {
            excludeDao.close();
            calls.close();
        }
        if (summary != null && UserPrefs.isNotifyFg(this)) {
            Logger.showToast(this, summary);
        }
    }

    void syncSentSms() {
        SentSmsStore sms = new SentSmsStore(this);
        sms.open();
        try {
            sms.checkAndInsert();
        } finally {
            sms.close();
        }
    }

    /**
     * Stores the growth of the mobile data counters since the last sample. A counter below the
     * stored one means the device restarted, so all of it is new.
     */
    void sampleTraffic() {
        long transmit = TrafficStats.getMobileTxBytes();
        long receive = TrafficStats.getMobileRxBytes();
        long lastTransmit = UserPrefs.getDataTransmitTotal(this);
        long lastReceive = UserPrefs.getDataReceiveTotal(this);
        // Example: with 400000000 stored and the counter now at 400001000, 1000 bytes are new.
        // After a restart the counter reads 100, which is below the stored value, so all 100
        // count.
        long newTransmit = transmit < lastTransmit ? transmit : transmit - lastTransmit;
        long newReceive = receive < lastReceive ? receive : receive - lastReceive;
        // The raw counters are stored even when nothing new was used, so the next sample measures
        // from this point.
        UserPrefs.setDataTransmitTotal(this, transmit);
        UserPrefs.setDataReceiveTotal(this, receive);
        // A minute with no new traffic writes no record.
        if (newTransmit + newReceive <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        UsageRecord record = new UsageRecord();
        record.setDateLong(now);
        record.setTransmit(newTransmit);
        record.setReceive(newReceive);
        // Compares now with the plan start to mark the record as counted or excluded.
        record.setExcludeStatus(Logger.getExcludeStatus(this, now));
        TrafficStore traffic = new TrafficStore(this);
        traffic.open();
        try {
            traffic.saveTraffic(record);
            if (UserPrefs.isDataMsg(this)) {
                // The toast shows the day's stored total, not only this sample.
                Logger.showToast(this, "Mobile data today: " + Logger.toText(Logger.formatBytes(traffic.getTodayTotal())));
            }
        } finally {
            traffic.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // The handler is null when the service never got a start command, and then nothing was
            // registered.
            handler.removeCallbacks(sampler);
            getContentResolver().unregisterContentObserver(callObserver);
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
