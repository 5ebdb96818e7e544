package pro.com.mojo.callmonuitor.gil.bg.mj.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.SentSmsStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**
 * Applies a saved plan to the stores. On the first run it imports the last 30 days of calls, the
 * sent SMS and the older app's traffic, stores the data counters' baseline and clears the
 * first-run flag; when the reset day changed later it marks stored calls, SMS and traffic counted
 * (13) or excluded (25) for the new plan start.
 * The result, 1 on success, goes to the listener.
 */
public class SavePlanTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private final PlanResultListener listener;
    private final boolean dateChanged;
    private final ProgressDialog progressDialog;

    public SavePlanTask(Context context, PlanResultListener listener, boolean dateChanged, ProgressDialog progressDialog) {
        this.context = context;
        this.listener = listener;
        this.dateChanged = dateChanged;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        CallOutgoingDatabase calls = new CallOutgoingDatabase(context);
        SentSmsStore sms = new SentSmsStore(context);
        TrafficStore traffic = new TrafficStore(context);
        try {
            calls.open();
            sms.open();
            traffic.open();
            if (UserPrefs.isOneTime(context)) {
                calls.importLast30Days();
                sms.syncSentList();
                traffic.copyFromOld();
                UserPrefs.setLatestSyncTime(context, System.currentTimeMillis());
                // The data counters at setup are the baseline: MService counts only what follows.
                UserPrefs.setDataTransmitTotal(context, TrafficStats.getMobileTxBytes());
                UserPrefs.setDataReceiveTotal(context, TrafficStats.getMobileRxBytes());
                UserPrefs.setOneTime(context, false);
            } else if (dateChanged) {
                calls.markExpiredCalls();
                calls.restoreCurrentCalls();
                sms.updateStatusBeforePlanDate();
                sms.updateStatusOnPlanDate();
                traffic.resetStatusBeforePlanDate();
                traffic.markStatusAfterPlanDate();
            }
            return 1;
        } catch (Exception e) {
            Logger.logError("SavePlanTask", "-doInBackground " + e.getLocalizedMessage());
            return 0;
        } finally {
            calls.close();
            sms.close();
            traffic.close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        progressDialog.dismiss();
        listener.onTaskResult(result);
    }
}
