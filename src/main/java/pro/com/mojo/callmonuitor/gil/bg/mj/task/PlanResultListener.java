package pro.com.mojo.callmonuitor.gil.bg.mj.task;

/**
 * Receives the result of SavePlanTask; 1 means the plan was stored.
 */
public interface PlanResultListener {

    void onTaskResult(int postExecuteRes);
}
