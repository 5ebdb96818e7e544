/*
 * Loads data usage from a TrafficStore in the background for DataTrafficFragment, behind a
 * progress dialog that cannot be cancelled. onPreExecute() opens the store and shows the dialog.
 * doInBackground() writes the records and total into the fragment's static fields and the
 * application object. onPostExecute() then redraws the fragment and dismisses the dialog.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

class DataTrafficLoadTask extends AsyncTask<Void, Void, Integer> {
    final DataTrafficFragment fragment;


    DataTrafficLoadTask(DataTrafficFragment fragment) {
        this.fragment = fragment;
    }

    private ProgressDialog progressDialog;
    /**
     * Opened in onPreExecute(), then closed and nulled by doInBackground() or, if still open, by
     * onCancelled().
     */
    private TrafficStore dataStore;

    private void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Results go to the fragment's statics first so bindData() reads them; the application
            // object gets the same values for later cache hits.
            DataTrafficFragment.dataRecords = this.dataStore.getDetailsByDate();
            DataTrafficFragment.totalBytes = this.dataStore.getTotalOnRequest();
            DataTrafficFragment.app.setDataRecords(DataTrafficFragment.dataRecords);
            DataTrafficFragment.app.setDataUsage(DataTrafficFragment.totalBytes);
            return 1;
        } catch (Exception e) {
            // Any failure falls through to return null, which onPostExecute() treats as a failed
            // load.
            Logger.logError("DBTask", "-doInBackground " + e.getLocalizedMessage());
        } finally {
            if (this.dataStore != null) {
                this.dataStore.close();
                this.dataStore = null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Only a completed try returns 1; on null only the totals are redrawn and the list is left
        // as it was.
        if (result != null && result == 1) {
            this.fragment.bindData();
        } else {
            this.fragment.showTotals();
        }
        this.dismissDialog();
    }

    /** A cancelled load skips onPostExecute: its dialog goes, and the store closes if the load never ran. */
    @Override
    protected void onCancelled() {
        if (this.dataStore != null) {
            this.dataStore.close();
            this.dataStore = null;
        }
        this.dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.fragment.getContext());
        this.progressDialog.setTitle("Initializing");
        this.progressDialog.setMessage("Please Wait...");
        // The dialog cannot be cancelled. It stays until onPostExecute dismisses it after the view
        // update.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The store is opened on the main thread before the background work starts, and
        // doInBackground closes it.
        this.dataStore = new TrafficStore(this.fragment.getContext());
        this.dataStore.open();
    }
}
