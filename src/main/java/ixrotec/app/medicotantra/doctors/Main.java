/*
 * Home screen. Each of its eleven menu buttons gets a touch listener and the shared click handler,
 * which starts the matching screen with the DocID this activity was given. A receiver for the
 * "CLOSE_ALL" action finishes this activity; it is registered in onCreate and unregistered in
 * onDestroy. The back key never finishes the screen directly. It asks for confirmation, and OK
 * sends "CLOSE_ALL", which reaches this activity through that receiver.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ixrotec.app.medicotantra.config.Logger;

/**
 * Home screen: one button a screen, each passing on the DocID where the screen reads it.
 */
public class Main extends Activity implements View.OnClickListener {
	BroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// The receiver stays registered for the life of the activity and is removed in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);

		for (int id : new int[] { R.id.btnMyProfile, R.id.btnMyClinic, R.id.btnPatients, R.id.btnAppointment,
				R.id.btnAddAppointment, R.id.btnToken, R.id.btnCommunication, R.id.btnMedicalReports, R.id.btnRefer,
				R.id.btnReferFriends, R.id.btnSettings }) {
			Button button = (Button) findViewById(id);
			button.setOnTouchListener(new ButtonHighlighterOnTouchListener(button));
			button.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		// DocID is put into every intent before the switch, so each screen gets it; Patients is
		// the only case that also adds FromWhichButton.
		intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
		switch (v.getId()) {
		case R.id.btnMyProfile:
			intent.setClass(this, Profile.class);
			break;
		case R.id.btnMyClinic:
			intent.setClass(this, Clinics.class);
			break;
		case R.id.btnPatients:
			intent.setClass(this, Patients.class);
			intent.putExtra("FromWhichButton", "Patients");
			break;
		case R.id.btnAppointment:
			intent.setClass(this, Appointments.class);
			break;
		case R.id.btnAddAppointment:
			intent.setClass(this, AddAppointment.class);
			break;
		case R.id.btnToken:
			intent.setClass(this, AppointmentsToken.class);
			break;
		case R.id.btnCommunication:
			intent.setClass(this, Communication.class);
			break;
		case R.id.btnMedicalReports:
			intent.setClass(this, Reports.class);
			break;
		case R.id.btnRefer:
			intent.setClass(this, Refer.class);
			break;
		case R.id.btnReferFriends:
			intent.setClass(this, ReferDoc2.class);
			break;
		case R.id.btnSettings:
			intent.setClass(this, Settings.class);
			break;
		}
		// Every id given this listener in onCreate has a case, so the intent always carries a
		// target class here.
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		try {
			// The try keeps a failed unregister from skipping super.onDestroy; the error is only
			// logged.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Logger.debugE("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key whether or not the user later confirms, so the
			// screen stays until the broadcast arrives.
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.quitprompt))
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.quit))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK broadcasts CLOSE_ALL rather than calling finish, so this activity closes
					// through its own receiver; Cancel has a null listener and only dismisses.
					sendBroadcast(new Intent("CLOSE_ALL"));
				}
			})
			.setNegativeButton(getString(R.string.cancel), null)
			.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
