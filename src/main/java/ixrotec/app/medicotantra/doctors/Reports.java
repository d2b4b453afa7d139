/*
 * Menu screen that opens one of four report screens, each launched with the doctor's stored DocID.
 * Each of the four report buttons sends its clicks to onClick, whose switch picks the target
 * screen; the Medical Reports path also marks the origin with a FromWhichButton extra. Back,
 * either the button or the key, just finishes the screen.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ixrotec.app.medicotantra.config.CommonFunctions;

public class Reports extends Activity implements View.OnClickListener {
	Button btnMedicalReports, btnDocReferral, btnLabReferral,
			btnAppointmentReports, btnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.docreports);

		btnMedicalReports = (Button) findViewById(R.id.btnMedicalReports);
		btnMedicalReports.setOnTouchListener(new ButtonHighlighterOnTouchListener(btnMedicalReports));
		btnMedicalReports.setOnClickListener(this);

		btnDocReferral = (Button) findViewById(R.id.btnDocReferral);
		btnDocReferral.setOnTouchListener(new ButtonHighlighterOnTouchListener(btnDocReferral));
		btnDocReferral.setOnClickListener(this);

		btnLabReferral = (Button) findViewById(R.id.btnLabReferral);
		btnLabReferral.setOnTouchListener(new ButtonHighlighterOnTouchListener(btnLabReferral));
		btnLabReferral.setOnClickListener(this);

		btnAppointmentReports = (Button) findViewById(R.id.btnAppointmentReports);
		btnAppointmentReports.setOnTouchListener(new ButtonHighlighterOnTouchListener(btnAppointmentReports));
		btnAppointmentReports.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Back closes the screen; false is returned for every key, so no key event is reported as
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Only the four report buttons use this listener, so the switch always sets a target class
	 * before the shared DocID extra is added.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnMedicalReports:
			intent.setClass(this, Patients.class);
			// Patients is shared with other flows, and this extra tells it the request came from
			// Medical Reports.
			intent.putExtra("FromWhichButton", "MedicalReports");
			break;
		case R.id.btnDocReferral:
			intent.setClass(this, FilterDocReferral.class);
			break;
		case R.id.btnLabReferral:
			intent.setClass(this, FilterLabReferral.class);
			break;
		case R.id.btnAppointmentReports:
			intent.setClass(this, FilterAppointment.class);
			break;
		}
		// DocID comes from the saved preferences, with 0 passed as the fallback argument.
		intent.putExtra("DocID",CommonFunctions.getPreference(this, "DocID", 0));
		startActivity(intent);
	}
}
