/*
 * Menu screen whose two referral buttons both open Patients in a referral mode, plus a back
 * button. Each one sets the FromWhichButton extra ("ReferDoc" or "ReferLab") that Patients checks
 * when a row is tapped. The DocID saved in preferences, defaulting to 0, is passed along so
 * Patients requests that doctor's list.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import ixrotec.app.medicotantra.config.CommonFunctions;

public class Refer extends Activity implements OnClickListener {

	Button btnReferDoctor, btnReferLab, btnBack;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.refer);

		btnReferDoctor = (Button) this.findViewById(R.id.btnReferDoctor);
		btnReferDoctor.setOnTouchListener(new ButtonHighlighterOnTouchListener(
				btnReferDoctor));
		btnReferDoctor.setOnClickListener(this);

		btnReferLab = (Button) this.findViewById(R.id.btnReferLab);
		btnReferLab.setOnTouchListener(new ButtonHighlighterOnTouchListener(
				btnReferLab));
		btnReferLab.setOnClickListener(this);

		// Back Button
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. The method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return false;
	}

	// On click of different buttons, this event will call
	@Override
	public void onClick(View v) {
		// Only the two referral buttons use this listener, so one of the two cases always sets the
		// target class.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.btnReferDoctor:
			intent.setClass(this, Patients.class);
			intent.putExtra("FromWhichButton", "ReferDoc");
			break;

		case R.id.btnReferLab:
			intent.setClass(this, Patients.class);
			intent.putExtra("FromWhichButton", "ReferLab");
			break;
		}
		// DocID comes from stored preferences with default 0, not from this screen's own extras.
		intent.putExtra("DocID", CommonFunctions.getPreference(this, "DocID",
				0));

		startActivity(intent);
	}
}
