package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.TabPagerAdapter;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**A tab based layout showing the calls, sms and data pages in a ViewPager.
 * */
public class MTabLayout extends AppCompatActivity {

	/**TabLayout view,used to give access to 
	 * Material Design Tablayout*/
	private TabLayout tabLayout;

	/**ViewPager view, used to give access to animation of swiping to next view*/
	private ViewPager viewPager;

	/**Pager Adapter holding the pages*/
	TabPagerAdapter pagerAdapter;

	/**initial value for the tablayout*/
	private int selectedTab = 0;

	/**Get the context of this MTabLayout*/
	private Context getThisContext() {
		return this;
	}

	static int tabCount;

	/**
	 * Method which is used to bind views, this method must be called after creating a content view.
	 */
	private void bindViews() {
		tabLayout=(TabLayout)findViewById(R.id.m_tab_tablayout);
		viewPager=(ViewPager)findViewById(R.id.m_tab_vpager);
		setupTabs();
	}

	/**Empty*/
	private void prepareData() {

	}

	/**Empty*/
	private void prepareViews() {

	}

	/**Empty*/
	private void prepareListeners() {

	}

	/**Method to set up the pager and style the tabs, selecting the requested tab*/
	private void setupTabs() {
		setupPager();
		tabLayout.setTabTextColors(ContextCompat.getColor(getThisContext(), R.color.tab_text), ContextCompat.getColor(getThisContext(), R.color.tab_text_select)); //$NON-NLS-1$
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getThisContext(), R.color.tab_text_select));
		// This must follow setupPager so the tabs are created from the pages before icons are set
		// on them.
		tabLayout.setupWithViewPager(viewPager);

		// Any exception while setting icons or selecting the tab is swallowed. The pager still
		// shows, possibly without icons.
		try{
			tabLayout.getTabAt(0).setIcon(R.drawable.fb_call_details); //$NON-NLS-1$
			tabLayout.getTabAt(1).setIcon(R.drawable.fb_sms_details); //$NON-NLS-1$
			tabLayout.getTabAt(2).setIcon(R.drawable.f_data_details); //$NON-NLS-1$

			TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
			// A null tab for the requested index is skipped rather than selected.
			if (tab != null) {
				tab.select();
			}
		}catch(Exception e){
			// do nothing
		}
	}

	/**Method to set the pager adapter and set the pager titles to different tabs*/
	private void setupPager() {
		pagerAdapter=new TabPagerAdapter(getSupportFragmentManager());
		// The order of the pages fixes the tab indices: 0 calls, 1 sms, 2 data. The icons above
		// and TAB_SELECT depend on it.
		pagerAdapter.addFragment(new CallOutFragment(), "Calls");
		pagerAdapter.addFragment(new SmsTab(), "Sms");
		pagerAdapter.addFragment(new DataTrafficFragment(), "Data");
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TabPageListener(this));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_tab_layout);
		// TAB_SELECT defaults to 0. It must be read before bindViews, which applies it through
		// setupTabs.
		selectedTab = getIntent().getIntExtra("TAB_SELECT", 0); //$NON-NLS-1$
		bindViews();
		prepareData();
		prepareViews();
		prepareListeners();
	}



	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MTabLayout", "onResume"); //$NON-NLS-1$
	}

}
