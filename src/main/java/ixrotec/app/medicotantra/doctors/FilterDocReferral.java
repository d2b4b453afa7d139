/*
 * Builds the doctor referral filter, which has two date fields and two either-or choices.
 * DatePanel fills each date field with today and opens its wheels for whichever field was tapped.
 * The choices live in IsReferredByMe and IsDocWise. btnFilter passes the incoming DocID, both date
 * texts and the two flags to DocReferralReports as extras, then finishes this screen. The back key
 * first shuts an open date panel and finishes the screen only when none was open.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Lets the user choose a date range, referred by me / to me and doctor-wise / clinic-wise, then
 * opens DocReferralReports with these as extras.
 */
public class FilterDocReferral extends Activity
{
	Button					btnBack, btnFilter, btnReferredByMe, btnReferredToMe, btnDocWise, btnClinicWise;

	TextView				tvFromDate, tvToDate;

	/**
	 * Both flags start true, so by-me and doctor-wise are sent until the user taps another button;
	 * the radio backgrounds are set only on a tap.
	 */
	boolean					IsReferredByMe	= true, IsDocWise = true;

	// The year wheel runs from ten years back to this year.
	DatePanel				datePanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filterdocreferral);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(FilterDocReferral.this, DocReferralReports.class);
				intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				intent.putExtra("FromDate", tvFromDate.getText().toString());
				intent.putExtra("ToDate", tvToDate.getText().toString());
				intent.putExtra("IsReferredByMe", IsReferredByMe);
				intent.putExtra("IsDocWise", IsDocWise);
				startActivity(intent);
				finish();
			}
		});

		// Two exclusive pairs: referred by me / to me, and doctor-wise / clinic-wise.
		View.OnClickListener pick = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves all four buttons. A tap in the first pair sets
				// IsReferredByMe and any other tap sets IsDocWise. All four backgrounds are then
				// redrawn from the two flags, so each pair shows exactly one button on.
				if (v == btnReferredByMe || v == btnReferredToMe) {
					IsReferredByMe = v == btnReferredByMe;
				} else {
					IsDocWise = v == btnDocWise;
				}
				btnReferredByMe.setBackgroundResource(IsReferredByMe ? R.drawable.radiobtn_on : R.drawable.radiobtn);
				btnReferredToMe.setBackgroundResource(IsReferredByMe ? R.drawable.radiobtn : R.drawable.radiobtn_on);
				btnDocWise.setBackgroundResource(IsDocWise ? R.drawable.radiobtn_on : R.drawable.radiobtn);
				btnClinicWise.setBackgroundResource(IsDocWise ? R.drawable.radiobtn : R.drawable.radiobtn_on);
			}
		};
		btnReferredByMe = (Button) findViewById(R.id.btnReferredByMe);
		btnReferredToMe = (Button) findViewById(R.id.btnReferredToMe);
		btnDocWise = (Button) findViewById(R.id.btnDocWise);
		btnClinicWise = (Button) findViewById(R.id.btnClinicWise);
		for (Button button : new Button[] { btnReferredByMe, btnReferredToMe, btnDocWise, btnClinicWise }) {
			button.setOnClickListener(pick);
		}

		// The panel must be built after setContentView because DatePanel finds its wheels in this
		// layout; from ten years back to this year the year wheel holds eleven years.
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		datePanel = new DatePanel(this, curYear - 10, curYear);
		tvFromDate = datePanel.attach(R.id.tvFromDate);
		tvToDate = datePanel.attach(R.id.tvToDate);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs only when close() reports that no panel was open, so with the panel open a
		// first back press shuts it and a second finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && !datePanel.close()) {
			finish();
		}
		return false;
	}
}
