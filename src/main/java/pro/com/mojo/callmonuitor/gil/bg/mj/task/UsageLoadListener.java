package pro.com.mojo.callmonuitor.gil.bg.mj.task;

/**
 * Told on the main thread when a load has put its values into MojoAppClass.
 */
public interface UsageLoadListener {

    void onUsageLoaded();
}
