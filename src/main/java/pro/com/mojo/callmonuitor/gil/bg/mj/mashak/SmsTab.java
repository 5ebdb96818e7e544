/*
 * Shows the sent-SMS page in the tab pager: a fixed summary label, the SMS total, and one
 * CallLogAdapter row per number. setUpUi either starts a kind-2 CallLogLoadTask, when MojoAppClass
 * flags a reload or holds no records, or shows the cached records and count. onCallsLoaded stores
 * loaded values into that cache before showing them. setUpUi runs on view creation, on resume
 * after a pause, and when the pager selects the page; a running task is released and cancelled
 * before a new one starts and on destroy.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.PageLifecycle;

/**
 * Sent SMS page: SMS grouped by number with the plan total. Like the call page it reuses the
 * records cached in MojoAppClass until new SMS are flagged.
 */
public class SmsTab extends Fragment implements PageLifecycle, CallLogLoadListener {
    private TextView summaryText, detailText;
    private RecyclerView recyclerView;
    private CallLogLoadTask loadTask;
    private boolean wasPaused;

    private MojoAppClass app() {
        return (MojoAppClass) this.getActivity().getApplicationContext();
    }

    private void setUpUi() {
        // The flag is cleared before the load starts, and cancelLoad drops any earlier task, so
        // only the newest task's result reaches the page.
        if (app().isSmsReloadNeeded() || app().getSmsRecords() == null) {
            app().setSmsReloadNeeded(false);
            this.cancelLoad();
            this.loadTask = new CallLogLoadTask(getActivity(), this, 2);
            this.loadTask.execute();
        } else {
            this.showRecords(app().getSmsRecords(), app().getSmsUsage());
        }
    }

    private void showRecords(ArrayList records, int smsCount) {
        this.summaryText.setText(this.getResources().getString(R.string.SMS_total));
        this.detailText.setText(smsCount + "");
        // A null record list, which arrives after a failed load, is shown as an empty list instead
        // of being passed to the adapter.
        this.recyclerView.setAdapter(new CallLogAdapter(this.getContext(), records == null ? new ArrayList() : records, 2));
    }

    private void cancelLoad() {
        if (this.loadTask != null) {
            // Dropping the listener first means the old task cannot deliver its result to this
            // fragment, even if it finishes.
            this.loadTask.release();
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    public void onCallsLoaded(ArrayList records, int smsCount) {
        // Cached in MojoAppClass so later visits reuse them until the reload flag is set again.
        app().setSmsRecords(records);
        app().setSmsUsage(smsCount);
        this.showRecords(records, smsCount);
    }

    @Override
    public void onResumeFragment() {
        this.setUpUi();
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycle_view, container, false);
        this.summaryText = (TextView) rootView.findViewById(R.id.recycle_info1);
        this.detailText = (TextView) rootView.findViewById(R.id.recycle_info2);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_id);
        this.setUpUi();
        // Cleared after the first setUpUi, so the onResume that follows view creation does not
        // start a second load.
        this.wasPaused = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // As on the call page: reload after a pause, the first show was set up with the view.
        if (wasPaused) {
            this.setUpUi();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.wasPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.cancelLoad();
    }
}
