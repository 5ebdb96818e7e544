package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Activity;
import android.os.Bundle;

import pro.com.mojo.callmonuitor.R;

/**
 * The UI to display the resource credits to the users. This can be accessed from
 * the {@link pro.com.mojo.callmonuitor.gil.bg.mj.mashak.AboutUsUI}
 *
 */
public class CreditsUI extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows a static layout only. No views are bound and no listeners are set.
		setContentView(R.layout.credits_layout);
	}

}
