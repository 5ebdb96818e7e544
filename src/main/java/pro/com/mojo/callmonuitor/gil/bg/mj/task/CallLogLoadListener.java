package pro.com.mojo.callmonuitor.gil.bg.mj.task;

import java.util.ArrayList;

/**
 * Receives the grouped records (null when the load failed, or when no SMS is counted; calls then
 * come as an empty list) and the plan total.
 */
public interface CallLogLoadListener {

    void onCallsLoaded(ArrayList records, int callCount);
}
