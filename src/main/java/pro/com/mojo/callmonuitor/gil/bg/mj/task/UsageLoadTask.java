/*
 * Refreshes the usage figures the home screen shows. In the background it stores new outgoing
 * calls, given the excluded numbers, and new sent SMS, then records the sync time. It then writes
 * the plan totals and today's totals of calls, SMS and data into MojoAppClass. The four stores are
 * opened in that order and all closed in finally, and onPostExecute tells the listener whatever
 * the result.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.task;

import android.content.Context;
import android.os.AsyncTask;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallExcludeDao;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.SentSmsStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * The on-request load of the home screen: stores new outgoing calls and sent SMS, then reads the
 * plan and today's totals of calls, SMS and data into MojoAppClass and tells the listener.
 */
public class UsageLoadTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private final UsageLoadListener listener;

    public UsageLoadTask(Context context, UsageLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        MojoAppClass app = (MojoAppClass) context.getApplicationContext();
        CallExcludeDao excludeDao = new CallExcludeDao(context);
        CallOutgoingDatabase calls = new CallOutgoingDatabase(context);
        SentSmsStore sms = new SentSmsStore(context);
        TrafficStore traffic = new TrafficStore(context);
        try {
            excludeDao.open();
            calls.open();
            // The excluded numbers go to the call sync, which is why the exclude store is opened
            // before it.
            calls.syncCallOutList(excludeDao.getExcludedNumbers());
            // The sync time is written only after the call sync returns; if that sync throws, the
            // stored time stays as it was.
            UserPrefs.setLatestSyncTime(context, System.currentTimeMillis());
            app.setCallCount(calls.getTotalCallDuration());
            app.setTodayCalls(calls.getTodayCallDuration());

            sms.open();
            sms.syncSentList();
            app.setSmsUsage(sms.getTotalSmsOnReq());
            app.setTodaySms(sms.getTodaySmsCount());

            traffic.open();
            app.setDataUsage(traffic.getTotalOnRequest());
            app.setTodayData(traffic.getTodayTotal());
            // Returns 1 only when every step passed; an exception at any step returns 0, and the
            // MojoAppClass values set before that step stay.
            return 1;
        } catch (Exception e) {
            Logger.logError("UsageLoadTask", "-doInBackground " + e.getLocalizedMessage());
            return 0;
        } finally {
            excludeDao.close();
            calls.close();
            sms.close();
            traffic.close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Called for 0 as well, so the listener reads whatever MojoAppClass holds, including
        // values left from before a failed step.
        listener.onUsageLoaded();
    }
}
