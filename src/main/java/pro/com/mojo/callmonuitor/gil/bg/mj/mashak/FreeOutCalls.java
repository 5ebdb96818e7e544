package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactAdapter;
import pro.com.mojo.callmonuitor.gil.bg.mj.adapter.ContactPickListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.DialogFactory;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 * This activity displays the outgoing calls to free numbers and lets the user
 * add numbers from the recent calls or from the contacts.
 * 
 */
public class FreeOutCalls extends AppCompatActivity implements View.OnClickListener {

	/**reference to application object*/
	MojoAppClass app;

	/**custom dialog object reference*/
	DialogFactory dialogFactory;

	/**toolbar on top of the screen*/
	private Toolbar toolbar;

	/**icon displayed in the toolbar*/
	private ImageView icon;

	/**label at middle of the toolbar*/
	private TextView titleView;

	/**button to load {@link Intent} to {@link pro.com.mojo.callmonuitor.gil.bg.mj.mashak.AboutUsUI}*/
	private FloatingActionButton fabAbout;

	/**button to load {@link Intent} to {@link pro.com.mojo.callmonuitor.gil.bg.mj.mashak.SettingUI}*/
	private FloatingActionButton fabSettings;

	/**Recycle view used to display the details*/
	RecyclerView recyclerView;

	/**Button to add numbers from the recent calls*/
	private Button addRecentButton;

	/**Button to add numbers from the contacts*/
	private Button addContactsButton;

	/**dialog reference object*/
	Dialog dialog;

	/**adapter of the recycle view*/
	ContactAdapter adapter;

	/**list of loaded items*/
	ArrayList itemList;

	/**map of loaded items*/
	TreeMap itemMap;

	/**Index of the item selected*/
	private int selectedIndex = -1;

	/**Listener to pick contacts from the recent phone calls*/
	ContactPickListener recentListener = new RecentContactsListener(this);

	/**Listener to pick contacts from the contact list*/
	ContactPickListener contactsListener = new ContactsListener(this);

	/**
	 * Method to start the {@link pro.com.mojo.callmonuitor.gil.bg.mj.mashak.LoadCallsTask}
	 * 
	 * @param index
	 *            code of the load to perform
	 */
	private void loadCalls(int index) {
		new LoadCallsTask(this, index).execute();
	}

	/**
	 * Method to start the {@link pro.com.mojo.callmonuitor.gil.bg.mj.mashak.LoadCallsTask}
	 * for a single item
	 * 
	 * @param i
	 *            code of the load to perform
	 * @param obj
	 *            {@link pro.com.mojo.callmonuitor.gil.bg.mj.data.NameValue} object representing the data
	 */
	void loadContact(int i, NameValue obj) {
		// Same load as loadCalls, but it also carries the picked entry.
		new LoadCallsTask(this, i, obj).execute();
	}

	/**
	 * Method to obtain the context of this UI
	 * 
	 * @return the context of this UI
	 */
	final Context getThisContext() {
		return this;
	}

	/**
	 * Method to bind views. This method must be called after calling <b>setContentView()</b> to set the UI
	 */
	private void bindViews() {
		icon = (ImageView) findViewById(R.id.toolbar_icon);
		toolbar = (Toolbar) findViewById(R.id.free_calls_toolbar);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		fabAbout = (FloatingActionButton) findViewById(R.id.toolbar_fab1);
		fabSettings = (FloatingActionButton) findViewById(R.id.toolbar_fab2);
		recyclerView = (RecyclerView) findViewById(R.id.EX_recycle_view);
		addRecentButton = (Button) findViewById(R.id.EX_add_fromRecentContactsBtn);
		addContactsButton = (Button) findViewById(R.id.EX_add_fromContactsBtn);
	}

	/**
	 * Method to set the header texts and images to the UI
	 */
	private void setupHeader() {
		icon.setImageResource(R.drawable.fb_free_call);
		titleView.setText(getResources().getString(R.string.ex_title));
	}

	/**
	 * Method to load data when this activity is called, just after the creation of this activity
	 */
	private void loadInitial() {
		loadDefault();
	}

	/**
	 * Method to set listener to buttons
	 */
	private void setListeners() {
		fabAbout.setOnClickListener(this);
		fabSettings.setOnClickListener(this);
		addRecentButton.setOnClickListener(this);
		addContactsButton.setOnClickListener(this);
	}

	/**
	 * Method to start the default load of the calls to free numbers
	 */
	private void loadDefault() {
		// LIST is the default load. onClick uses RECENT for the recent-calls button, and CONTACTS
		// for contacts when none are loaded yet.
		loadCalls(LoadCallsTask.LIST);
	}

	/**
	 * Method to dismiss dialog if not null
	 */
	final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.EX_add_fromRecentContactsBtn:
			loadCalls(LoadCallsTask.RECENT);
			break;
		case R.id.EX_add_fromContactsBtn:
			if (app == null) {
				app = (MojoAppClass) getApplicationContext();
			}
			// When the application holds no contacts yet, a load is started instead of opening the
			// picker, and the current status is logged.
			if (app.getContacts() == null) {
				Logger.log("FreeOutCalls", "EX_add_fromContactsBtn " + app.getContactsStatus());
				loadCalls(LoadCallsTask.CONTACTS);
			} else {
				dialogFactory = new DialogFactory(getThisContext());
				// The previous dialog is dismissed before the new one is stored. That way only one
				// list dialog is held and onDestroy can close it.
				dismissDialog();
				dialog = dialogFactory.buildListDialog("Contacts", app.getContacts(), contactsListener);
				dialog.show();
			}
			break;
		case R.id.toolbar_fab1:
			// About and settings are started without finishing, so back returns to this screen.
			startActivity(new Intent(getThisContext(), AboutUsUI.class));
			break;
		case R.id.toolbar_fab2:
			startActivity(new Intent(getThisContext(), SettingUI.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_number_layout);
		app = (MojoAppClass) getApplicationContext();
		bindViews();
		// The initial load starts before the header and listeners are set. It needs only the views
		// already bound.
		loadInitial();
		setupHeader();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the list dialog from outliving the activity window.
		dismissDialog();
	}

}
