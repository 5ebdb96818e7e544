package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import pro.com.mojo.callmonuitor.R;
import pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.PlanResultListener;
import pro.com.mojo.callmonuitor.gil.bg.mj.task.SavePlanTask;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.ExitDialogBuilder;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.Logger;
import pro.com.mojo.callmonuitor.gil.bg.mj.utils.MojoAppClass;

/**
 *
 * This activity displays the plan settings of the user.
 *
 */
public class EditPlanUI extends Activity implements View.OnClickListener, PlanResultListener {

	/**toolbar on top of the screen*/
	private Toolbar toolbar;

	/**label at center of toolbar*/
	private TextView titleText;

	/**first fab button, hidden on this screen*/
	private FloatingActionButton fabExit;

	/**second fab button, hidden on this screen*/
	private FloatingActionButton fabSave;

	/**Edit text where the user can enter the reset date, generally 1-31*/
	EditText resetInput;

	/**Edit text where the user can enter the threshold call limit*/
	private EditText callInput;

	/**Edit text where the user can enter the threshold sms limit*/
	private EditText smsInput;

	/**Edit text where the user can enter the threshold data limit*/
	private EditText dataInput;

	/**Button to trigger the reset date picker*/
	private ImageButton resetButton;

	/**Button to submit the settings*/
	private Button submitButton;

	/**Button to clear all input fields*/
	private Button clearAllButton;

	/**exit dialog reference object*/
	Dialog exitDialog;

	/**Task to save the plan details*/
	private SavePlanTask saveTask;

	/**Progress dialog to be displayed while evaluating and storing the settings*/
	private ProgressDialog progressDialog;

	/**reference to the application object*/
	private MojoAppClass app;

	/**Method to return the context of this UI*/
	private Context getThisContext() {
		return EditPlanUI.this;
	}

	/**
	 * Method to display the data values fetched from preferences
	 *
	 * @param rDate
	 *            reset date of the plan
	 * @param tCall
	 *            threshold call limit
	 * @param tSms
	 *            threshold text limit
	 * @param tData
	 *            threshold data limit
	 */
	private void showValues(int rDate, int tCall, int tSms, int tData) {
		// Values of 0 or less appear only as a hint and leave the field empty. clearAll relies on
		// this to show "0" hints after blanking the fields.
		if (rDate > 0) {
			resetInput.setText("" + rDate);
		} else {
			resetInput.setHint("" + rDate);
		}

		if (tCall > 0) {
			callInput.setText("" + tCall);
		} else {
			callInput.setHint("" + tCall);
		}

		if (tSms > 0) {
			smsInput.setText("" + tSms);
		} else {
			smsInput.setHint("" + tSms);
		}

		if (tData > 0) {
			dataInput.setText("" + tData);
		} else {
			dataInput.setHint("" + tData);
		}
	}

	/**
	 * Method starts the save task to perform operations in background
	 * @param dateChanged flag to indicate if the date of the plan is changed.
	 */
	private void startSave(boolean dateChanged) {
		// Any earlier save is cancelled and its dialog dismissed first, so at most one task and
		// one progress dialog exist at a time.
		cancelSave();
		dismissProgress();
		progressDialog = new ProgressDialog(getThisContext());
		progressDialog.setTitle(getResources().getString(R.string.dialog_msg_init));
		progressDialog.setMessage(getResources().getString(R.string.dialog_msg_wait));
		// The user cannot cancel the dialog. It is passed to SavePlanTask and is not shown here.
		progressDialog.setCancelable(false);
		saveTask = new SavePlanTask(getThisContext(), EditPlanUI.this, dateChanged, progressDialog);
		saveTask.execute();
	}

	/**
	 * Method to bind views to this class. This method must be called after setContentView() method
	 */
	private void bindViews() {
		toolbar = (Toolbar) findViewById(R.id.e_plan_toolbar);
		titleText = (TextView) findViewById(R.id.toolbar_title);
		fabExit = (FloatingActionButton) findViewById(R.id.toolbar_fab1);
		fabSave = (FloatingActionButton) findViewById(R.id.toolbar_fab2);
		resetInput = (EditText) findViewById(R.id.e_plan_reset_EdtTxt);
		callInput = (EditText) findViewById(R.id.e_plan_call_EdtTxt);
		smsInput = (EditText) findViewById(R.id.e_plan_sms_EdtTxt);
		dataInput = (EditText) findViewById(R.id.e_plan_data_EdtTxt);
		resetButton = (ImageButton) findViewById(R.id.e_plan_reset_ImgBtn);
		submitButton = (Button) findViewById(R.id.e_plan_submit_Btn);
		clearAllButton = (Button) findViewById(R.id.e_plan_clearAll_Btn);
	}

	/**
	 * Method to build the dialog to be displayed when exiting the EditPlanUI
	 * screen
	 */
	private void buildExitDialog() {
		ExitDialogBuilder builder = new ExitDialogBuilder(getThisContext());
		// Built once and reused. onBackPressed builds it on demand if onCreate did not.
		exitDialog = builder.build(
				getResources().getString(R.string.app_name), "Do you want to exit the application", "Yes", "Cancel", new ExitCallback(this));
	}

	/**
	 * Method to set listeners to the required views
	 */
	private void setListeners() {
		clearAllButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	/**
	 * Method to load the plan values from the {@link pro.com.mojo.callmonuitor.gil.bg.mj.database.UserPrefs}
	 */
	private void loadPlan() {
		titleText.setText(getResources().getString(R.string.ePlan_label));

		showValues(UserPrefs.getCyclePeriod(getThisContext()), UserPrefs.getThresholdCalls(getThisContext()), UserPrefs.getThresholdSms(getThisContext()),
				UserPrefs.getThresholdData(getThisContext()));
	}

	/**
	 * Method to hide the fabs, to be called just after the content is set
	 */
	private void hideFabs() {
		fabExit.setVisibility(View.GONE);
		fabSave.setVisibility(View.GONE);
	}

	/**
	 * Method to display NumberPicker dialog to pick the reset date of the plan
	 */
	private void showDayPicker() {
		final Dialog dialog = new Dialog(getThisContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.number_picker);

		final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.num_picker);
		// Days run from 1 to 31 with wrapping, so scrolling past 31 returns to 1.
		picker.setMinValue(1);
		picker.setMaxValue(31);
		picker.setWrapSelectorWheel(true);

		TextView titleView = (TextView) dialog.findViewById(R.id.num_pic_title);
		TextView infoView = (TextView) dialog.findViewById(R.id.num_pic_info);
		Button noButton = (Button) dialog.findViewById(R.id.num_pic_negative_btn);
		Button yesButton = (Button) dialog.findViewById(R.id.num_pic_positive_btn);

		yesButton.setText(getResources().getString(R.string.settings_date_positive));
		titleView.setText(getResources().getString(R.string.settings_date_title));
		infoView.setText(getResources().getString(R.string.settings_date_info));
		noButton.setOnClickListener(new CancelDayListener(this, dialog));
		yesButton.setOnClickListener(new PickDayListener(this, picker, dialog));
		dialog.show();
	}

	/**
	 * Method to validate the entered values and submit the plan to the background threads
	 */
	private void submitPlan() {
		boolean dateChanged = false;
		String r = resetInput.getText().toString();
		String c = callInput.getText().toString();
		String s = smsInput.getText().toString();
		String d = dataInput.getText().toString();
		boolean someoneWrong = false;

		// An empty reset day falls back to 30 with a warning instead of blocking the submit.
		if (r.isEmpty() || r.length() == 0) {
			Logger.showToast(getThisContext(), getResources().getString(R.string.msg_settings_default_date_warning));
			r = "30";
		}

		// A day outside 1-31 blanks the field, marks it with an error and stops the submit. Nothing
		// is saved in that case.
		if (Integer.valueOf(r) > 31 || Integer.valueOf(r) < 1) {
			resetInput.setText(getResources().getString(R.string.C_blank));
			resetInput.setError(getResources().getString(R.string.msg_settings_date_error));
		} else {
			// Empty limits become "0" so the parsing below does not fail on them. Any empty limit
			// still blocks saving. For example, reset 15 with calls left blank shows the warning
			// and writes nothing.
			if (c.isEmpty() || c.length() == 0) {
				c = "0";
				someoneWrong = true;
			}

			if (s.isEmpty() || s.length() == 0) {
				s = "0";
				someoneWrong = true;
			}
			if (d.isEmpty() || d.length() == 0) {
				d = "0";
				someoneWrong = true;
			}
			int rDate = Integer.valueOf(r);
			int tCall = Integer.valueOf(c);
			int tSms = Integer.valueOf(s);
			int tData = Integer.valueOf(d);

			// Compared before the new period is stored, so dateChanged reflects the value saved
			// before this submit.
			if (rDate != UserPrefs.getCyclePeriod(getThisContext())) {
				dateChanged = true;
			}
			if (someoneWrong) {
				Logger.showAlert(getThisContext(), getResources().getString(R.string.msg_settings_warning));
			} else {
				// Preferences are written before the task starts, so the task sees the new plan.
				// The three reload flags on the application object are raised in the same step.
				UserPrefs.setCyclePeriod(getThisContext(), rDate);
				UserPrefs.setThresholdCalls(getThisContext(), tCall);
				UserPrefs.setThresholdSms(getThisContext(), tSms);
				UserPrefs.setThresholdData(getThisContext(), tData);

				app = (MojoAppClass) getThisContext().getApplicationContext();
				app.setCallReloadNeeded(true);
				app.setSmsReloadNeeded(true);
				app.setDataReloadNeeded(true);

				startSave(dateChanged);

			}
		}
	}

	/**
	 * Method to clear all input fields
	 */
	private void clearAll() {
		resetInput.setText(getResources().getString(R.string.C_blank));
		callInput.setText(getResources().getString(R.string.C_blank));
		smsInput.setText(getResources().getString(R.string.C_blank));
		dataInput.setText(getResources().getString(R.string.C_blank));
		showValues(0, 0, 0, 0);
	}

	/**
	 * Method to cancel the save task
	 */
	private void cancelSave() {
		// Cancels with interruption and clears the field, so a later startSave starts from a clean
		// state.
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
	}

	/**
	 * Method to dismiss the progress dialog
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Callback from the save task
	 */
	@Override
	public void onTaskResult(int postExecuteRes) {
		// Only a result of 1 closes the screen. Any other result leaves it open so the user can
		// try again.
		if (postExecuteRes == 1) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// While the first-run flag is set, back shows an alert and the exit dialog instead of
		// finishing.
		if (UserPrefs.isOneTime(getThisContext())) {
			Logger.showAlert(getThisContext(), "Please submit the details");
			if (exitDialog == null) {
				buildExitDialog();
			}
			exitDialog.show();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.e_plan_clearAll_Btn:
			clearAll();
			break;
		case R.id.e_plan_submit_Btn:
			submitPlan();
			break;
		case R.id.e_plan_reset_ImgBtn:
			showDayPicker();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_plan_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views are bound before listeners are set and the plan is loaded, because both use them.
		bindViews();
		setListeners();
		loadPlan();
		hideFabs();

		if (UserPrefs.isOneTime(getThisContext())) {
			// this is the first time - > this activity should not exit on back
			// pressed
			buildExitDialog();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task and dismissing the dialog here keeps the dialog window from
		// outliving the activity.
		cancelSave();
		dismissProgress();
	}

}
