package pro.com.mojo.callmonuitor.gil.bg.mj.utils;

/**
 * A pager page that is told when it becomes the shown page and when it stops being it.
 */
public interface PageLifecycle {

    void onResumeFragment();

    void onPauseFragment();
}
