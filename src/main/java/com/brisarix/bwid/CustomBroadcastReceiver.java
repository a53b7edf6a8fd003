/*
 * Sends an automatic SMS reply to an unanswered caller and logs it, but only while "critical" and
 * "flag" are both true. On each broadcast that meets both conditions, onReceive registers a new
 * TeleListener, stores the caller number from the "incoming_number" extra in phno and sets
 * "oflgg". The listener turns "oflgg" into Flag when the state is RINGING and clears Flag on
 * OFFHOOK, so an answered call gets no reply. On IDLE with Flag set and "flag" still true, it
 * sends "mess" prefixed with "<AutoReply>" to phno and inserts a row into tbln, which
 * ClickOneActivity lists.
 */
package com.brisarix.bwid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomBroadcastReceiver extends BroadcastReceiver {
	private SQLiteDatabase
	db;
	/**
	 * Set only when RINGING is seen while "oflgg" is true; every other state clears it.
	 */
	Boolean
	Flag = false;
	private String
	PREF_NAME = "global";
	/**
	 * Kept so the listener can reach preferences and system services after onReceive has returned.
	 */
	Context
	con;
	SharedPreferences
	settings;
	Boolean
	sflag = false;
	Boolean
	scritical = false;
	/**
	 * "incoming_number" is the standard extra key of the phone state broadcast.
	 */
	String
	phno = "";
	String
	smess = "";
	

	public void onReceive(Context context, Intent intent) {
		con = context;
		settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// True only when the widget found MODIFY_PHONE_STATE denied at its last switch.
		scritical = settings.getBoolean("critical", false);
		if(scritical){
			settings = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			sflag = settings.getBoolean("flag", false);
			if(sflag){
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				TeleListener customPhoneListener = new TeleListener();
				// A new listener is registered on every broadcast. It writes to this receiver's
				// fields, including phno, and stops listening once the phone is idle.
				telephony.listen(customPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);
				phno = intent.getExtras().getString("incoming_number");
				SharedPreferences.Editor editor = settings.edit();
				// Marks that this receiver saw the call; a later RINGING state consumes the mark
				// and sets Flag.
				editor.putBoolean("oflgg", true);
				editor.commit();
			}
		}

	}
	class TeleListener extends PhoneStateListener {
		private static final String TAG = "MyPhoneStateListener";
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			settings = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			scritical = settings.getBoolean("critical", false);
			if(scritical){
				switch (state) {
				// Registering a listener reports the current state at once, so a listener added
				// during ringing sees RINGING first. On IDLE it unregisters itself.
				case TelephonyManager.CALL_STATE_IDLE:
					((TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("oflgg", false);
					editor.commit();
					Log.d(TAG, "idle");
					if(Flag){
						settings = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
						sflag = settings.getBoolean("flag", false);
						if(sflag){
							if(Flag){
								try{
									SmsManager sms = SmsManager.getDefault();
									smess = settings.getString("mess", "I am Busy");
									// divideMessage splits text longer than one SMS into parts,
									// which are then sent as one multipart message.
									ArrayList<String> smstext = sms.divideMessage("<AutoReply>" + smess);
									// With null sent and delivery intents, no send result is
									// reported back.
									sms.sendMultipartTextMessage(phno, null, smstext, null, null);
									
									Calendar c = Calendar.getInstance();
									int iday = c.get(Calendar.DATE);
									int imonth = c.get(Calendar.MONTH);
									int iyear = c.get(Calendar.YEAR);
									int ihour = c.get(Calendar.HOUR_OF_DAY);
									int imin = c.get(Calendar.MINUTE);
									String day = Integer.toString(iday);
									String year = Integer.toString(iyear);
									String hour = Integer.toString(ihour);
									String mins = Integer.toString(imin);
									// Pads minutes to two digits, so hour 9 and minute 5 give
									// "9:05"; the hour is not padded.
									if(imin<10)
										mins = "0"+Integer.toString(imin);
									String time = hour + ":" + mins;
									// Calendar.MONTH is zero-based
									String fulltime = time+"  "+day+"/"+(imonth + 1)+"/"+year;
									smess = settings.getString("mess", "I am Busy");
									String create = "CREATE TABLE IF NOT EXISTS tbln (ID INTEGER PRIMARY KEY, NUMBER TEXT, TIME TEXT, MESS TEXT);";
									// The null ID lets SQLite assign the next row id; the bound
									// arguments keep the number and text out of the SQL string.
									String insert = "INSERT INTO tbln VALUES(null, ?, ?, ?);";
									db = con.openOrCreateDatabase("DBLOG", SQLiteDatabase.CREATE_IF_NECESSARY, null);
									db.execSQL(create);
									db.execSQL(insert, new Object[] { phno, fulltime, smess });	
									
									db.close();
								}
								catch(IllegalArgumentException e){}
								phno = "";
								Flag = false;
							}
							Flag = false;
						}
						Flag = false;
					}
					Flag = false;
					break;	
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Off-hook means the call was answered or placed, so both the mark and Flag
					// are cleared and no reply follows.
					SharedPreferences.Editor editor0 = settings.edit();
					editor0.putBoolean("oflgg", false);
					editor0.commit();
					Flag = false;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Log.d(TAG, "ringing");
					// The mark is cleared as it is consumed, so a second RINGING for the same
					// broadcast does not set Flag again.
					settings = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					sflag = settings.getBoolean("oflgg", false);
					if(sflag){
						Flag = true;
						SharedPreferences.Editor editor1 = settings.edit();
						editor1.putBoolean("oflgg", false);
						editor1.commit();
					}
					break;
				default:
					Flag = false;
					break;
				}
			}
		}

	}
}
