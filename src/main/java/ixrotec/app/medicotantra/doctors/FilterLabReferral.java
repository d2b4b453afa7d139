/*
 * Builds the lab referral filter, which holds a from and a to date, each filled with today and
 * edited through the shared DatePanel. btnFilter passes the incoming DocID and both date texts to
 * LabReferralReports as extras, then finishes this screen.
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
 * Lets the user choose a date range, then opens LabReferralReports with it as extras.
 */
public class FilterLabReferral extends Activity
{
	Button					btnBack, btnFilter;

	TextView				tvFromDate, tvToDate;

	// The year wheel runs from ten years back to this year.
	DatePanel				datePanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filterlabreferral);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(FilterLabReferral.this, LabReferralReports.class);
				intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				intent.putExtra("FromDate", tvFromDate.getText().toString());
				intent.putExtra("ToDate", tvToDate.getText().toString());
				startActivity(intent);
				finish();
			}
		});

		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// The panel is built after setContentView because it looks up its wheels here; the year
		// range runs from ten years back to this year, eleven entries.
		datePanel = new DatePanel(this, curYear - 10, curYear);
		tvFromDate = datePanel.attach(R.id.tvFromDate);
		tvToDate = datePanel.attach(R.id.tvToDate);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with the panel open only shuts the panel; finish() runs once close()
		// reports that nothing was open.
		if (keyCode == KeyEvent.KEYCODE_BACK && !datePanel.close()) {
			finish();
		}
		return false;
	}
}
