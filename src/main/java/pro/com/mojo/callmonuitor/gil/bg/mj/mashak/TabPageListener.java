package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import pro.com.mojo.callmonuitor.gil.bg.mj.utils.PageLifecycle;

/**
 * Tells the page left behind that it paused and the page shown that it resumed, for pages whose
 * view exists.
 */
class TabPageListener extends ViewPager.SimpleOnPageChangeListener {
    final MTabLayout tabs;
    private int current;

    TabPageListener(MTabLayout tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onPageSelected(int position) {
        Fragment old = this.tabs.pagerAdapter.getItem(this.current);
        if (old.getView() != null) {
            ((PageLifecycle) old).onPauseFragment();
        }
        Fragment shown = this.tabs.pagerAdapter.getItem(position);
        if (shown.getView() != null) {
            ((PageLifecycle) shown).onResumeFragment();
        }
        this.current = position;
    }
}
