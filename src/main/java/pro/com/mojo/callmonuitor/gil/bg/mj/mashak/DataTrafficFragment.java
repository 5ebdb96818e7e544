/*
 * Shows data usage records and their total byte count in a RecyclerView. The records and total are
 * static fields shared with DataTrafficLoadTask. That task fills them from the traffic store in
 * the background, copies them to the application object, then calls bindData() or showTotals()
 * here. loadUsage() binds the cached values from the application object or starts a new task.
 * onCreateView() sets the reload flag first, so each created view loads afresh.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactAdapter;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.PageLifecycle;

public class DataTrafficFragment extends android.support.v4.app.Fragment implements PageLifecycle {
    private View rootView;
    private TextView summaryText, detailText;
    private Activity activity;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    static MojoAppClass app;
    /**
     * Written by DataTrafficLoadTask on its background thread and read by bindData() afterwards.
     */
    static ArrayList dataRecords;
    /**
     * Total usage in bytes; formatted for display by Logger.formatBytes().
     */
    static long totalBytes;
    private boolean wasPaused;
    private DataTrafficLoadTask loadTask;

    private void loadUsage() {
        Logger.log("DataTrafficFragment", "setUpUI");
        if (app == null) {
            app = (MojoAppClass) this.getActivity().getApplicationContext();
        }
        dataRecords = app.getDataRecords();
        totalBytes = app.getDataUsage();
        // Cached values are bound only when no reload is asked for and both the list and the total
        // are non-empty; a total of 0 bytes always starts a load.
        if (!app.isDataReloadNeeded() && dataRecords != null && dataRecords.size() >= 1 && totalBytes >= 1) {
            this.bindData();
        } else {
            this.startLoad();
            // Clearing the flag right after starting means the next loadUsage() reuses what the
            // task stores.
            app.setDataReloadNeeded(false);
        }
    }

    private void initRecycler() {
        this.summaryText = (TextView) this.rootView.findViewById(R.id.recycle_info1);
        this.detailText = (TextView) this.rootView.findViewById(R.id.recycle_info2);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycle_view_id);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    final void showTotals() {
        this.summaryText.setText(this.getResources().getString(R.string.SS_total));
        // Shows whatever total is in the static field, so after a failed load it is the value read
        // from the cache.
        this.detailText.setText(Logger.toText(Logger.formatBytes(totalBytes)));
    }

    private void startLoad() {
        // Records are cleared before the load. If the load fails, the task only redraws the
        // totals. A load still running is cancelled, so only one runs.
        dataRecords = null;
        this.cancelLoad();
        this.loadTask = new DataTrafficLoadTask(this);
        this.loadTask.execute();
    }

    private void cancelLoad() {
        if (this.loadTask != null) {
            // Cancelling runs the task's onCancelled() instead of onPostExecute(), so a cancelled
            // load does not redraw the views.
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    public void onResumeFragment() {
        Logger.log("DataTrafficFragment", "onResumeFragment");
        this.loadUsage();
    }

    @Override
    public void onPauseFragment() {
        Logger.log("DataTrafficFragment", "onPauseFragment");
    }

    final void bindData() {
        this.showTotals();
        // Same rule as the call list: a fresh adapter for non-empty records, and an empty list
        // only when an adapter was set before.
        if (dataRecords != null && dataRecords.size() > 0) {
            this.adapter = new ContactAdapter(this.getContext(), dataRecords, false, null);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.adapter != null) {
            dataRecords = new ArrayList();
            this.adapter = new ContactAdapter(this.getContext(), dataRecords, false, null);
            this.recyclerView.setAdapter(this.adapter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.recycle_view, container, false);
        this.activity = this.getActivity();
        app = (MojoAppClass) this.activity.getApplicationContext();
        // Forces loadUsage() below to start a load instead of binding cached values.
        app.setDataReloadNeeded(true);
        this.initRecycler();
        this.loadUsage();
        wasPaused = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after onPause() has set wasPaused, so the first show does not load twice.
        if (wasPaused) {
            this.loadUsage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.wasPaused = true;
    }

    @Override
    public void onDestroy() {
        Logger.log("DataTrafficFragment", "onDestroy");
        super.onDestroy();
        this.cancelLoad();
        dataRecords = null;
        // The statics belong to the class, so clearing them here also clears them for any other
        // instance of this fragment.
        app = null;
        totalBytes = 0;
    }

}
