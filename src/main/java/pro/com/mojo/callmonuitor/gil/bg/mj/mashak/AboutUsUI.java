package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import pro.com.mojo.callmonuitor.R;

/**
 * The UI for the about screen.
 *
 */
public class AboutUsUI extends Activity implements View.OnClickListener {

	/**toolbar on top of the screen*/
	private Toolbar toolbar;

	/**Fab button that is hidden on this screen*/
	private FloatingActionButton homeFab;

	/**Fab button used to navigating to the settings activity*/
	private FloatingActionButton settingsFab;

	/**TextView button to start share dialog*/
	private TextView shareLabel;

	/**TextView showing the version*/
	private TextView apkValue;

	/**TextView button to navigate to the UI showing the credits*/
	private TextView creditsLabel;

	/**
	 * Method to bind views, must be called only after <b>setContentView()</b> method is called
	 */
	private void initViews() {
		// Must run after setContentView, or every lookup returns null and the calls that follow
		// fail.
		toolbar = (Toolbar) findViewById(R.id.about_toolbar);
		homeFab = (FloatingActionButton) findViewById(R.id.toolbar_fab1);
		settingsFab = (FloatingActionButton) findViewById(R.id.toolbar_fab2);
		shareLabel = (TextView) findViewById(R.id.about_share_label);
		apkValue = (TextView) findViewById(R.id.about_apk_value);
		creditsLabel = (TextView) findViewById(R.id.about_credits_label);
	}

	/**
	 * Method to set listeners to different widgets . Especially used for buttons and layouts
	 */
	private void setListeners() {
		settingsFab.setOnClickListener(this);
		shareLabel.setOnClickListener(this);
		creditsLabel.setOnClickListener(this);
	}

	/**
	 * Method to hide the first fab button
	 */
	private void hideFab() {
		// homeFab gets no listener, so it is hidden rather than left as a dead button.
		homeFab.setVisibility(View.GONE);
	}

	/**
	 * Method to display the app version in a label widget
	 */
	private void showVersion() {
		// The version shown is a fixed literal, not read from the package, so it changes only when
		// this text is edited.
		apkValue.setText("1.3");
	}

	/**Method to return the context of this UI
	 * @return the context of this UI*/
	private Context getThisContext() {
		return this;
	}

	/**Method to start sharing the app*/
	private void shareApp() {
		// The store link is built from the running package name, so it follows the application id
		// without further edits.
		String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName(); //$NON-NLS-1$
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain"); //$NON-NLS-1$
		i.putExtra(Intent.EXTRA_SUBJECT, "Subject Here"); //$NON-NLS-1$
		i.putExtra(Intent.EXTRA_TEXT, url);
		// The chooser lets the user pick the target app each time, with its title taken from
		// resources.
		startActivity(Intent.createChooser(i, getResources().getString(R.string.about_share_using)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.toolbar_fab2:
			startActivity(new Intent(getThisContext(), SettingUI.class));
			// Finishing here drops this screen from the back stack, so back from settings does not
			// return to About. Credits, below, keeps it.
			finish();
			break;
		case R.id.about_share_label:
			shareApp();
			break;
		case R.id.about_credits_label:
			startActivity(new Intent(getThisContext(), CreditsUI.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initViews();
		setListeners();
		hideFab();
		showVersion();
	}

}
