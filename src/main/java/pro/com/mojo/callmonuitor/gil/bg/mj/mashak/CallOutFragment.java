/*
 * Shows the outgoing call list and its total count in a RecyclerView, and caches both on the
 * shared application object. setUpUi() runs on creation, on a resume that follows onPause(), and
 * on each onResumeFragment() call. It either binds the cached records or starts a CallLogLoadTask.
 * That task reports to a CallOutLoadCallback, which writes the new records to the application
 * object and to this fragment's fields, then calls bindData(). Only one load task is kept: a new
 * load or onDestroy() cancels the one before it.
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
import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.CallLogAdapter;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.CallLogLoadListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.CallLogLoadTask;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.PageLifecycle;

public class CallOutFragment extends android.support.v4.app.Fragment implements PageLifecycle {
    private View rootView;
    private TextView summaryText, detailText;
    /**
     * Package-visible so CallOutLoadCallback can reach the application context through it; set in
     * onCreateView().
     */
    Activity activity;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static and shared with CallOutLoadCallback. onDestroy() sets it to null, so every user reads it
     * again from the context when it is null.
     */
    static MojoAppClass app;
    /**
     * Records on screen, shared with CallOutLoadCallback; startLoad() sets it to null while a load
     * runs.
     */
    ArrayList callRecords;
    int callCount;
    private boolean wasPaused;
    private CallLogLoadTask loadTask;
    /**
     * Created with the fragment and holding it, so every load started here reports back to this
     * instance.
     */
    CallLogLoadListener loadCallback = new CallOutLoadCallback(this);

    private void setUpUi() {
        Logger.log("CallOutFragment", "setUpUI");
        if (app == null) {
            app = (MojoAppClass) this.getActivity().getApplicationContext();
        }
        this.callRecords = app.getCallRecords();
        this.callCount = app.getCallUsage();
        // The cache is used only when no reload is asked for and both the list and the count are
        // non-empty; for example five cached records with a count of 0 still start a load.
        if (!app.isCallReloadNeeded() && this.callRecords != null && this.callRecords.size() >= 1 && callCount >= 1) {
            this.bindData();
        } else {
            this.startLoad();
            // The flag is cleared as soon as the load starts, so the next setup uses the cache
            // once the callback has filled it.
            app.setCallReloadNeeded(false);
        }
    }

    private void initRecycler() {
        this.summaryText = (TextView) this.rootView.findViewById(R.id.recycle_info1);
        this.detailText = (TextView) this.rootView.findViewById(R.id.recycle_info2);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycle_view_id);
        this.recyclerView.setHasFixedSize(true);
        // Uses the activity set in onCreateView(), which runs this before setUpUi() so the views
        // exist when data is bound.
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    final void showCount() {
        this.summaryText.setText(this.getResources().getString(R.string.COG_total));
        // Shows callCount as read from the cache or the last load; a load that returns no records
        // leaves the earlier value.
        this.detailText.setText(this.callCount + "");
    }

    private void startLoad() {
        this.callRecords = null;
        this.cancelLoad();
        this.loadTask = new CallLogLoadTask(getActivity(), this.loadCallback, 1);
        this.loadTask.execute();
    }

    final void bindData() {
        this.showCount();
        // Non-empty records get a new adapter every time. With no records, an earlier list is
        // replaced by an empty one; with no adapter yet, nothing is set on the list.
        if (this.callRecords != null && this.callRecords.size() > 0) {
            this.adapter = new CallLogAdapter(this.getContext(), this.callRecords, 3);
            this.recyclerView.setAdapter(this.adapter);
        } else if (this.adapter != null) {
            this.callRecords = new ArrayList();
            this.adapter = new CallLogAdapter(this.getContext(), this.callRecords, 3);
            this.recyclerView.setAdapter(this.adapter);
        }

    }

    private void cancelLoad() {
        if (this.loadTask != null) {
            this.loadTask.release();
            this.loadTask.cancel(true);
            // The reference is dropped so a second call, or the one in onDestroy(), finds nothing
            // to cancel.
            this.loadTask = null;
        }
    }

    @Override
    public void onResumeFragment() {
        Logger.log("CallOutFragment", "onResumeFragment");
        this.setUpUi();

    }

    @Override
    public void onPauseFragment() {
        Logger.log("CallOutFragment", "onPauseFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.recycle_view, container, false);
        this.activity = this.getActivity();
        app = (MojoAppClass) this.activity.getApplicationContext();
        this.initRecycler();
        this.setUpUi();
        // Cleared after the first setup so onResume() does not repeat it until onPause() has run.
        this.wasPaused = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            this.setUpUi();
        }
    }

    @Override
    public void onPause() {
        Logger.log("CallOutFragment", "onPause");
        super.onPause();
        // Lets the next onResume() run setUpUi() again.
        this.wasPaused = true;
    }

    @Override
    public void onDestroy() {
        Logger.log("CallOutFragment", "onDestroy");
        super.onDestroy();
        // The running load is cancelled before the fields it fills are cleared.
        this.cancelLoad();
        this.callRecords = null;
        app = null;
        this.callCount = 0;

    }

}
