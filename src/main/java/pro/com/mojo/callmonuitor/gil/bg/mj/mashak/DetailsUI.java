package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;

/**
 * Generic UI to display the details of a selected item, passed through the intent,
 * in a RecyclerView.
 *
 */
public class DetailsUI extends Activity {

	/**Label displaying the name and number passed through the intent*/
	private TextView titleView;

	/**Label displaying the total and unit passed through the intent*/
	TextView subtitleView;

	/**Recyclerview to display the details of the item selected*/
	RecyclerView recyclerView;

	/**adapter of the recyclerview*/
	RecyclerView.Adapter adapter;

	/**unit appended to the {@link #totalId}, fetched from the intent*/
	String unit = "min";

	/**Name of the item selected, fetched from the intent*/
	private String nameId;

	/**Number of the item selected, fetched from the intent*/
	String numId;

	/**Total of the item selected, fetched from the intent*/
	private String totalId;

	/**Flag to indicate if the passed data is correct*/
	private boolean loaded = false;

	/**
	 * Initialize the views after the content is set.
	 * DO NOT call this method before setContentView()
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.recycle_info1);
		subtitleView = (TextView) findViewById(R.id.recycle_info2);
		recyclerView = (RecyclerView) findViewById(R.id.recycle_view_id);
	}

	/**
	 * Gets the context of this UI**/
	final Context getThisContext() {
		return this;
	}

	/**
	 * Method to load the data to the recycler view
	 * 
	 * @param showProgress
	 *            flag passed to the loading task
	 */
	private void loadData(boolean showProgress) {
		new LoadDetailsTask(this, showProgress).execute();
	}

	/**
	 * Method to set the details of the selected item
	 */
	private void fillViews() {
		// Name and number go on separate lines. onCreate has already made sure both are non-null.
		titleView.setText(nameId + "\n " + numId); //$NON-NLS-1$
		subtitleView.setText(totalId + " " + unit); //$NON-NLS-1$
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_view);

		// The "id" extra replaces the default "min" unit. It is not part of the required-extras
		// check below.
		unit = getIntent().hasExtra("id") ? getIntent().getStringExtra("id") : unit;
		nameId = getIntent().getStringExtra("name_id");
		numId = getIntent().getStringExtra("num_id");
		totalId = getIntent().getStringExtra("total_id");
		Logger.log("DetailsUI", "-onCreate " + numId + " " + totalId);

		// Name, number and total are all required. If any is missing the screen closes with a
		// message, and loaded stays false so onResume starts no load.
		if (nameId == null || numId == null || totalId == null) {
			finish();
			Logger.showToast(getThisContext(), "Invalid data");
		} else {
			bindViews();
			fillViews();
			loaded = true;
		}
	}

	/**
	 * Method to reload the data each time the activity resumes
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (loaded) {
			// Reloads on every resume, so returning to this screen refreshes the list.
			loadData(true);
		}
	}

}
