/*
 * Rejects incoming calls and texts the caller a saved busy message, steered by the "global"
 * preferences: "critical" switches everything off, "flag" switches rejection and reply on, and
 * "mess" holds the text. onReceive reads these settings, keeps the caller's number and fetches the
 * telephony service, then registers a TeleListener. The listener is an inner class, so it shares
 * those fields with the receiver. RINGING ends the call and arms a reply, OFFHOOK cancels it, and
 * IDLE sends the armed reply, logs it to the DBLOG database and unregisters the listener.
 */
package com.brisarix.bwid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PhoneCallReceiver extends BroadcastReceiver {
	private static final String TAG = "Phone call";
	private ITelephony telephonyService;
	int callcount = 1;
	/**
	 * Armed by the first RINGING and cleared by OFFHOOK, by any other state and after each IDLE;
	 * the IDLE branch sends an SMS only while this is true.
	 */
	boolean replypending = false;
	boolean callans = false;
	List<HashMap<String, String>> fillMaps2 = new ArrayList<HashMap<String, String>>();
	String from[] = { "id", "num", "time", "mess" };
	private SQLiteDatabase db;
	SharedPreferences settings;
	private String PREF_NAME = "global";
	boolean sflag = false;
	/**
	 * Stays empty, or becomes null, when the broadcast carries no number, and IDLE then sends
	 * nothing.
	 */
	String sphno = "";
	public Context con;
	String smess;
	/**
	 * Reset to true by each onReceive; the first RINGING uses it up, so later RINGING events in
	 * the same call cannot re-arm a reply.
	 */
	boolean firstcallstate = true;
	Boolean  scritical=true;

	@Override
	public void onReceive(Context context, Intent intent) {
		settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Checked before con is set or any listener is registered, so a critical setting leaves
		// this broadcast with no effect at all.
		scritical = settings.getBoolean("critical", false);
		if(scritical)
			return;
		con = context;
		sflag = settings.getBoolean("flag", false);
		smess = settings.getString("mess", "I am Busy");
		scritical = settings.getBoolean("critical", false);
		

		 {

			if (sflag) {
				Log.v(TAG, "Receving....");

				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				TeleListener customPhoneListener = new TeleListener();
				telephony.listen(customPhoneListener,
						PhoneStateListener.LISTEN_CALL_STATE);
				// "incoming_number" is the TelephonyManager extra key for the caller's number, so
				// getString returns null if the extra is absent.
				sphno = intent.getExtras().getString("incoming_number");
				try {
					// ITelephony is hidden, so it is fetched through reflection
					Class c = Class.forName(telephony.getClass().getName());
					Method m = c.getDeclaredMethod("getITelephony");
					m.setAccessible(true);
					telephonyService = (ITelephony) m.invoke(telephony);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Must be true before the listener's first RINGING arrives, or no reply is armed.
				firstcallstate = true;
			}

		}
	}

	class TeleListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Read again on every state change, so turning critical on during a call stops
			// rejecting and replying from the next state onward.
			scritical = settings.getBoolean("critical", false);
			if(scritical)
				return;
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// The call is over, so this broadcast's listener stops; the next call registers its own.
				((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
				firstcallstate = false;
				sflag = settings.getBoolean("flag", false);
				smess = settings.getString("mess", "I am Busy");
				// Replies only after a RINGING with no OFFHOOK in between, so answered calls get
				// no text, and only to a caller whose number came with the broadcast.
				if (sflag && replypending && !TextUtils.isEmpty(sphno)) {
					SmsManager sms = SmsManager.getDefault();
					smess = settings.getString("mess", "I am Busy");

					// The "<AutoReply>" prefix goes before the saved text, and divideMessage
					// splits the result into SMS-sized parts for the multipart send; the null
					// intents mean no sent or delivered callback.
					ArrayList<String> smstext = sms.divideMessage("<AutoReply>" + smess);

					sms.sendMultipartTextMessage(sphno, null, smstext, null,
							null);

					Calendar cal = Calendar.getInstance();
					int dd, mm1, yy, hh, mm2;
					dd = cal.get(Calendar.DATE);
					mm1 = cal.get(Calendar.MONTH);
					yy = cal.get(Calendar.YEAR);
					hh = cal.get(Calendar.HOUR_OF_DAY);
					mm2 = cal.get(Calendar.MINUTE);
					// For example, hour 9, minute 5, DATE 3 and MONTH 0 give "9:05  3/1/" followed
					// by the year; minutes are zero-padded but hours, days and months are not.
					String mins = Integer.toString(mm2);
					if (mm2 < 10) {
						mins = "0" + Integer.toString(mm2);
					}
					String time = "";
					// Calendar.MONTH counts from zero, so it is raised by one for display.
					mm1++;
					time = Integer.toString(hh) + ":" + mins;
					String date = Integer.toString(dd) + "/"
							+ Integer.toString(mm1) + "/" + Integer.toString(yy);
					time = time + "  " + date;

					smess = settings.getString("mess", "I am Busy");
					String create = "CREATE TABLE IF NOT EXISTS tbln (ID INTEGER PRIMARY KEY, NUMBER TEXT, TIME TEXT, MESS TEXT);";
					// A null ID lets SQLite assign the next row id; number and message are
					// escaped, while time holds only digits and separators and is quoted directly.
					String insert = "INSERT INTO tbln VALUES(null, "
							+ DatabaseUtils.sqlEscapeString(sphno)
							+ ", '" + time + "', "
							+ DatabaseUtils.sqlEscapeString(smess) + ");";
					db = con
							.openOrCreateDatabase("DBLOG", Context.MODE_PRIVATE, null);
					// The table is created when missing, so the insert also works on a fresh
					// database.
					db.execSQL(create);
					db.execSQL(insert);
					db.close();
					replypending = false;

				}
				// Cleared on every path, so a later IDLE with no new RINGING sends nothing.
				replypending = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				sflag = settings.getBoolean("flag", false);
				// The service is null when the lookup in onReceive failed; the reply still follows.
				if (sflag && telephonyService != null) {
					telephonyService.silenceRinger();
					telephonyService.endCall();
				}

				if (firstcallstate) {
					replypending = true;
					firstcallstate = false;
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				firstcallstate = false;
				// An answered or outgoing call cancels the pending reply.
				replypending = false;
				callans = true;
			
				break;

			default:
				replypending = false;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
