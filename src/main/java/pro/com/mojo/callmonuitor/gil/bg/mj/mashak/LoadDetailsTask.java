/*
 * Fills DetailsUI with the per-day breakdown for one number. onPreExecute may show a progress
 * dialog. doInBackground reads the call store or the SMS store, chosen by the activity's unit, for
 * its numId. onPostExecute closes the dialog and, if a group came back, sets a non-removable
 * ContactAdapter on the list and the group title plus unit as the subtitle.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactAdapter;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.ItemGroup;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.CallOutgoingDatabase;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.SentSmsStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**
 * Loads the per-day minutes (unit "min") or sent SMS of DetailsUI's number into its list, and
 * the group total into its subtitle.
 */
class LoadDetailsTask extends AsyncTask<Void, Void, ItemGroup> {
    final DetailsUI activity;
    private final boolean showProgress;
    private ProgressDialog progressDialog;

    LoadDetailsTask(DetailsUI activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        // Without showProgress no dialog is created, and the null field tells onPostExecute there
        // is nothing to dismiss.
        if (this.showProgress) {
            this.progressDialog = ProgressDialog.show(this.activity, null, "Please Wait...");
        }
    }

    @Override
    protected ItemGroup doInBackground(Void... params) {
        try {
            // Only the exact unit "min" reads calls; "SMS", which CallLogAdapter sets for kind 2,
            // or any other value reads the SMS store.
            if ("min".equals(this.activity.unit)) {
                CallOutgoingDatabase calls = new CallOutgoingDatabase(this.activity);
                calls.open();
                // The inner finally closes the store even when the query throws; the outer catch
                // then logs the error and returns null.
                try {
                    return calls.getCallDurationOfNumber(this.activity.numId, true);
                } finally {
                    calls.close();
                }
            }
            SentSmsStore sms = new SentSmsStore(this.activity);
            sms.open();
            try {
                return sms.getSmsDetails(this.activity.numId, true);
            } finally {
                sms.close();
            }
        } catch (Exception e) {
            Logger.logError("LoadDetailsTask", "-doInBackground " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ItemGroup group) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        // After a failed load, the list and subtitle keep whatever they showed before.
        if (group != null) {
            this.activity.adapter = new ContactAdapter(this.activity, group.getItems(), false, null);
            this.activity.recyclerView.setAdapter(this.activity.adapter);
            this.activity.subtitleView.setText(group.getTitle() + " " + this.activity.unit);
        }
    }
}
