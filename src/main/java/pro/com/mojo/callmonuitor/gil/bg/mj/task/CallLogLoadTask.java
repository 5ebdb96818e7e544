package pro.com.mojo.callmonuitor.gil.bg.mj.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.SentSmsStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**
 * Reads the plan's records grouped by number and their total: kind 1 outgoing call minutes, kind 2
 * sent SMS. The listener gets them on the main thread unless release() dropped it.
 */
public class CallLogLoadTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private CallLogLoadListener listener;
    private final int kind;
    private ArrayList records;

    public CallLogLoadTask(Context context, CallLogLoadListener listener, int kind) {
        this.context = context;
        this.listener = listener;
        this.kind = kind;
    }

    public void release() {
        listener = null;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            if (kind == 1) {
                CallOutgoingDatabase calls = new CallOutgoingDatabase(context);
                calls.open();
                try {
                    // Nothing counted is an empty list; null stays the sign of a failed load.
                    records = calls.getCallDetailsGroupedByNumber();
                    if (records == null) {
                        records = new ArrayList();
                    }
                    return calls.getTotalCallDuration();
                } finally {
                    calls.close();
                }
            }
            SentSmsStore sms = new SentSmsStore(context);
            sms.open();
            try {
                records = sms.getSmsDetailsGroupedByNumber();
                return sms.getTotalSmsOnReq();
            } finally {
                sms.close();
            }
        } catch (Exception e) {
            Logger.logError("CallLogLoadTask", "-doInBackground " + e.getLocalizedMessage());
            records = null;
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer total) {
        if (listener != null) {
            listener.onCallsLoaded(records, total);
        }
    }
}
