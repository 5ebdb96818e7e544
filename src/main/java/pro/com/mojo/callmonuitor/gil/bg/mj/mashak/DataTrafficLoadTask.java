package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import pro.com.mojo.callmonuitor.gil.bg.mj.database.TrafficStore;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**
 * Reads per-date traffic and the total from TrafficStore into the fragment's static fields and the
 * app cache, then refreshes the fragment on the main thread.
 */
class DataTrafficLoadTask extends AsyncTask {
    final DataTrafficFragment fragment;


    DataTrafficLoadTask(DataTrafficFragment fragment) {
        this.fragment = fragment;
    }

    private ProgressDialog progressDialog;
    private TrafficStore dataStore;

    private void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Returns 1 on success and null on any exception. The store opened in onPreExecute is closed
     * here in every case.
     */
    protected Integer loadInBackground(Void... params) {
        try {
            DataTrafficFragment.dataRecords = this.dataStore.getDetailsByDate();
            DataTrafficFragment.totalBytes = this.dataStore.getTotalOnRequest();
            DataTrafficFragment.app.setDataRecords(DataTrafficFragment.dataRecords);
            DataTrafficFragment.app.setDataUsage(DataTrafficFragment.totalBytes);
            return 1;
        } catch (Exception e) {
            Logger.logError("DBTask", "-doInBackground " + e.getLocalizedMessage());
        } finally {
            if (this.dataStore != null) {
                this.dataStore.close();
                this.dataStore = null;
            }
        }
        return null;
    }

    protected void onLoaded(Integer result) {
        super.onPostExecute(result);
        // Only a result of 1 rebinds the list. Otherwise only the totals are redrawn.
        if (result != null && result == 1) {
            this.fragment.bindData();
        } else {
            this.fragment.showTotals();
        }
        this.dismissDialog();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The shown callers always pass a Void[], so this cast holds.
        return this.loadInBackground((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.onLoaded((Integer) o);
    }

    /** A cancelled load skips onLoaded: its dialog goes, and the store closes if the load never ran. */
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
        // The dialog cannot be cancelled. It stays until onLoaded dismisses it after the view
        // update.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The store is opened on the main thread before the background work starts, and
        // loadInBackground closes it.
        this.dataStore = new TrafficStore(this.fragment.getContext());
        this.dataStore.open();
    }
}
