/*
 * Receives the result of a call log load for CallOutFragment: a non-null list is saved to the
 * application object and to the fragment, then bound; a null list only redraws the count, which
 * keeps its earlier value.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import java.util.ArrayList;

import pro.com.mojo.callmonuitor.gil.bg.mj.task.CallLogLoadListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

class CallOutLoadCallback implements CallLogLoadListener {
    final CallOutFragment fragment;

    CallOutLoadCallback(CallOutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCallsLoaded(ArrayList records, int callCount) {
        if (records != null) {
            // onDestroy() may have cleared the shared static, so it is read again through the
            // fragment's activity.
            if (CallOutFragment.app == null) {
                CallOutFragment.app = (MojoAppClass) fragment.activity.getApplicationContext();
            }
            CallOutFragment.app.setCallRecords(records);
            CallOutFragment.app.setCallCount(callCount);
            this.fragment.callRecords = records;
            this.fragment.callCount = callCount;
            this.fragment.bindData();
        } else {
            this.fragment.showCount();
        }
    }
}
