/*
 * Calls updateStats on the home screen once a usage load has put its values into MojoAppClass.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import pro.com.mojo.callmonuitor.gil.bg.mj.task.UsageLoadListener;

class HomeLoadListener implements UsageLoadListener {
    final MapuHomeUI home;

    HomeLoadListener(MapuHomeUI home) {
        this.home = home;
    }

    @Override
    public void onUsageLoaded() {
        this.home.updateStats();
    }
}
