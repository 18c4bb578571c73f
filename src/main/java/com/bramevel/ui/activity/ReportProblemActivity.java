/*
 * Shows a checklist of hotspot problems and a free-text feedback field, and sends the user's
 * report as JSON when Submit is pressed. onCreate rebuilds the hotspot from a JSON string extra.
 * It binds one label and one checkbox per entry of the problem string array by resolving ids named
 * label1, check1 and so on, and it wires the feedback watcher. The mChecked array, kept current by
 * onCheckboxClicked and onRestoreInstanceState, decides together with the feedback text whether
 * Submit is enabled. On submit, getUserHotspotReportJObjectData turns mChecked, the feedback and
 * the hotspot into a one-element JSON array, which is handed to HotspotReportHelper's submit task
 * before the activity finishes.
 */
package com.bramevel.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.ui.R;
import com.bramevel.util.Log;
import com.bramevel.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReportProblemActivity is an activity class used for reporting problems related to hotspot.
 */
public class ReportProblemActivity extends BaseActivity {

	private final String TAG = "HotspotReportActivity";
	private String[] mProblems; // problem array
	private int mNumProblems;

	/**
	 * Parallel to mProblemsChecks: index i is true while checkbox i is ticked, and the same index
	 * picks the mProblemMap key that goes into the report.
	 */
	private boolean[] mChecked; // indicate which checkbox is checked
	private TextView[] mProblemsLabels; // label for each problem listed
	private CheckBox[] mProblemsChecks; // checkboxes for each problem listed
	private EditText mOtherFeedbackEditText;
	/**
	 * True while any problem box is ticked; checkFieldsForEmptyValues reads it so that clearing
	 * the feedback field does not disable Submit while a box is still ticked.
	 */
	private boolean mAnyProblemChecked = false;
	private TextView mTextView;

	private LSHotspot hotspot; // hold hotspot object

	private static final String PROBLEM_NO_HOTSPOT = "no_hotspot_here";
	private static final String PROBLEM_NOT_WORKING = "hotspot_not_working";
	private static final String PROBLEM_WRONG_ADDRESS = "wrong_address";
	private static final String PROBLEM_WRONG_NETWORK = "wrong_network_name";

	// a data structure to map from position to problem type
	private static Map<Integer, String> mProblemMap = new HashMap<Integer, String>();

	static {
		// Keys are checkbox positions, so position 0 (check1) reports no_hotspot_here and position
		// 3 (check4) reports wrong_network_name.
		mProblemMap.put(0, PROBLEM_NO_HOTSPOT);
		mProblemMap.put(1, PROBLEM_NOT_WORKING);
		mProblemMap.put(2, PROBLEM_WRONG_ADDRESS);
		mProblemMap.put(3, PROBLEM_WRONG_NETWORK);
	}

	private Button mSubmitButton;


	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so clearing the text disables Submit again unless a box is
			// ticked.
			checkFieldsForEmptyValues();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Inside onCreate()");

		Intent intent = getIntent();

		if (intent == null) {
			Log.e(TAG, "intent is null");
			finish();
			return;
		}

		setTitle(R.string.ls_report_problem);

		setTitleColor();

		setHomeAsUp(true);

		String jsonStr = intent.getStringExtra("LSHOTSPOT");

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// The hotspot arrives as a JSON string under the LSHOTSPOT extra and is rebuilt with Gson;
		// its fields later fill the report.
		hotspot = gson.fromJson(jsonStr, LSHotspot.class);

		mProblems = getResources().getStringArray(R.array.ls_hotspot_problems);
		mNumProblems = mProblems.length;

		setContentView(R.layout.activity_hotspot_report_problem);


		// initialize all the arrays
		mProblemsLabels = new TextView[mNumProblems];
		mProblemsChecks = new CheckBox[mNumProblems];
		mChecked = new boolean[mNumProblems];

		for (int i = 0; i < mNumProblems; i++) {
			mProblemsLabels[i] = new TextView(this);
			mProblemsChecks[i] = new CheckBox(this);
			mChecked[i] = false;
		}

		// find out the resource Id of TextView and CheckBox
		int ResourseId;
		// Ids are resolved by name, so the layout must hold label1..labelN and check1..checkN to
		// match the length of the problem array; four problems need label1-label4 and
		// check1-check4.
		for (int i = 0; i < mNumProblems; i++) {
			String textViewId = "label" + (i + 1);
			String checkBoxId = "check" + (i + 1);

			int resId = getResources().getIdentifier(textViewId, "id", getPackageName());
			ResourseId = getResources().getIdentifier(checkBoxId, "id", getPackageName());
			mProblemsLabels[i] = (TextView) findViewById(resId);
			mProblemsChecks[i] = (CheckBox) findViewById(ResourseId);
		}

		// get the match drawable ID to set default styles
		Resources mResource = getResources();
		// The drawable id is looked up in the platform's own resources under the android package,
		// not in the app's resources.
		int identifier = mResource.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		for (int i = 0; i < mProblems.length; i++) {
			mProblemsChecks[i].setButtonDrawable(identifier);
		}

		mOtherFeedbackEditText = (EditText) findViewById(R.id.feedback);
		mTextView = findViewById(R.id.description);
		mTextView.setText(String.format(getString(R.string.ls_message1), LSCore.getProductName()));
		// Add Text Change Listener to EditText
		mOtherFeedbackEditText.addTextChangedListener(mTextWatcher);
		// Must run before the listener below is set, because checkFieldsForEmptyValues is what
		// assigns mSubmitButton.
		checkFieldsForEmptyValues();

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// get other feedback text
				String feedBackText = mOtherFeedbackEditText.getText().toString().replace("\n", ".").trim();

				Log.d(TAG, "The problem boxes are checked: " + Arrays.toString(mChecked));
				Log.d(TAG, "The feedback text is: " + feedBackText);

				// submit the problems the user reported
				HotspotReportHelper helper = new HotspotReportHelper(getApplicationContext());

				// Passes the report JSON and the string "true" to the submit task; finish runs
				// right after the task is started.
				helper.new HotspotReportSubmitTask().execute(getUserHotspotReportJObjectData(), "true");

				finish();
			}
		});

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// keep the tracking array in step with the restored checkbox views
		for (int i = 0; i < mNumProblems; i++) {
			// Restored checkboxes keep their checked state, but mChecked is the fresh array built
			// in onCreate, so the state is copied back here. This pass can enable Submit but never
			// disables it.
			mChecked[i] = mProblemsChecks[i].isChecked();
			if (mChecked[i]) {
				mAnyProblemChecked = true;
				mSubmitButton.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The OnCheckedChangeListener for each checkbox when clicked
	 *
	 * @param view checkbox
	 */
	public void onCheckboxClicked(View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		int id = view.getId();
		// Maps view ids check1..check4 to mChecked indices 0..3; any other id leaves mChecked
		// unchanged.
		if (id == R.id.check1) {
			if (checked) {
				Log.d(TAG, "checkbox 1 is checked");
				mChecked[0] = true;
			} else { // not checked
				Log.d(TAG, "checkbox 1 is unchecked");
				mChecked[0] = false;
			}
		} else if (id == R.id.check2) {
			if (checked) {
				Log.d(TAG, "checkbox 2 is checked");
				mChecked[1] = true;
			} else { // not checked
				Log.d(TAG, "checkbox 2 is unchecked");
				mChecked[1] = false;
			}
		} else if (id == R.id.check3) {
			if (checked) {
				Log.d(TAG, "checkbox 3 is checked");
				mChecked[2] = true;
			} else { // not checked
				Log.d(TAG, "checkbox 3 is unchecked");
				mChecked[2] = false;
			}
		} else if (id == R.id.check4) {
			if (checked) {
				Log.d(TAG, "checkbox 4 is checked");
				mChecked[3] = true;
			} else { // not checked
				Log.d(TAG, "checkbox 4 is unchecked");
				mChecked[3] = false;
			}
		}

		//If Problem type is checked or feedback description is filled(only), then Submit button would be enabled
		for (int i = 0; i < mChecked.length; i++) {
			// Each pass first clears the flag and sets Submit from whether the feedback is
			// non-empty; a ticked box then overrides both and breaks. After the loop, Submit is on
			// if any box is ticked or the feedback has text. For example, all boxes clear with
			// feedback "x" leaves it enabled.
			mAnyProblemChecked = false;
			mSubmitButton.setEnabled(!StringUtil.isNullOrEmpty(mOtherFeedbackEditText.getText().toString()));
			if (mChecked[i]) {
				mAnyProblemChecked = true;
				mSubmitButton.setEnabled(true);
				break;
			}
		}

	}


	/**
	 * Builds the request body as a JSON array holding one object, with a new random UUID on each
	 * call. Example: boxes 1 and 3 ticked with feedback "slow\nbusy" give ProblemType
	 * ["no_hotspot_here","wrong_address"] and Feedback "slow.busy".
	 */
	private String getUserHotspotReportJObjectData() {
		JSONArray parentJArray = new JSONArray();
		JSONObject jObject = new JSONObject();

		// Sub Json Array for all the problem types the user checked
		JSONArray jArray = new JSONArray();
		String feedBackText = mOtherFeedbackEditText.getText().toString().replace("\n", ".").trim();

		for (int i = 0; i < mChecked.length; i++) {
			if (mChecked[i]) {
				jArray.put(mProblemMap.get(i));
			}
		}
		// Json object which holds all the fields
		try {
			// A hotspot without a UID is sent with UID " " plus a Snapshot of its descriptive
			// fields; a hotspot with a UID is sent without a snapshot.
			if (StringUtil.isNullOrEmpty(hotspot.getUid())) {
				jObject.put("UID", " ");
				jObject.put("Snapshot", getSnapshotJObject());
			} else {
				jObject.put("UID", hotspot.getUid());
			}
			jObject.put("ProblemType", jArray);
			jObject.put("Feedback", feedBackText);
			jObject.put("Platform", "Android");
			jObject.put("Latitude", hotspot.getLatitude());
			jObject.put("Longitude", hotspot.getLongitude());
			jObject.put("InProcess", false);
			jObject.put("UUID", UUID.randomUUID().toString());
			// Added last inside the try, so if any put throws, the object is dropped and the
			// method returns "[]".
			parentJArray.put(jObject);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		Log.d(TAG, "parentJArray.toString() = " + parentJArray.toString());
		return parentJArray.toString();
	}

	/**
	 * Collects the hotspot's location and site fields into one object; if a JSONException occurs,
	 * the fields put before it are kept.
	 */
	private JSONObject getSnapshotJObject() {
		JSONObject snapshot = new JSONObject();
		try {
			snapshot.put("SSID", hotspot.getSsid());
			snapshot.put("Latitude", hotspot.getLatitude());
			snapshot.put("Longitude", hotspot.getLongitude());
			snapshot.put("Region", hotspot.getRegion());
			snapshot.put("Country", hotspot.getCountry());
			snapshot.put("State", hotspot.getState());
			snapshot.put("City", hotspot.getCity());
			snapshot.put("SiteAddress", hotspot.getSiteAddress());
			snapshot.put("SiteName", hotspot.getSiteName());
			snapshot.put("SiteType", hotspot.getSiteType());
			snapshot.put("MediaAccessType", hotspot.getMediaAccessType());
			snapshot.put("ProviderName", hotspot.getProviderName());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		return snapshot;
	}

	/**
	 * Enables Submit when the feedback field has text or mAnyProblemChecked is set. It also looks
	 * up mSubmitButton and installs the submit listener, and it runs both from onCreate and after
	 * each text edit.
	 */
	void checkFieldsForEmptyValues() {

		mSubmitButton = findViewById(R.id.submit);
		if (StringUtil.isNullOrEmpty(mOtherFeedbackEditText.getText().toString()) && !mAnyProblemChecked) {
			mSubmitButton.setEnabled(false);
		} else {
			mSubmitButton.setEnabled(true);
		}
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// get other feedback text
				String feedBackText = mOtherFeedbackEditText.getText().toString().replace("\n", ".").trim();

				Log.d(TAG, "The problem boxes are checked: " + Arrays.toString(mChecked));
				Log.d(TAG, "The feedback text is: " + feedBackText);

				// submit the problems the user reported
				HotspotReportHelper helper = new HotspotReportHelper(getApplicationContext());

				helper.new HotspotReportSubmitTask().execute(getUserHotspotReportJObjectData(), "true");

				finish();
			}
		});
	}
}
