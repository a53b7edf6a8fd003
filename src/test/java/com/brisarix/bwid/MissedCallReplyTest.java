/*
 * Sends phone-state broadcasts to the receivers declared in the app's manifest and checks when a
 * reply SMS is sent and logged. PhoneHostRunner lets the test's PhoneStandIn be installed as the
 * telephony service, so requests to silence the ringer or end the call are counted. A call is a
 * RINGING broadcast followed by call-state changes pushed through ShadowTelephonyManager, which
 * passes them on to listeners registered with TelephonyManager. With critical true the call is
 * left ringing and never ended; with critical false the receiver silences and ends it.
 */
package com.brisarix.bwid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

/** A missed call gets the reply text, from the receivers the manifest declares. */
@RunWith(PhoneHostRunner.class)
public class MissedCallReplyTest {
	private static final String CALLER = "5550101";
	/**
	 * With the "<AutoReply>" prefix the text runs past 160 characters, so sending has to split it
	 * and take the multipart path.
	 */
	private static final String MESS = "In a meeting until six, I will call you back as soon as it ends. "
			+ "If it is urgent please send me a text and I will step out of the room to answer it. Thanks.";

	/** Stand-in for the phone's telephony service: records what was asked of it. */
	static class PhoneStandIn implements ITelephony {
		/**
		 * Count how many times the receivers silenced the ringer and ended a call, so tests can
		 * compare the counts with what each mode should do.
		 */
		int silenced, ended;

		public void silenceRinger() {
			silenced++;
		}

		public boolean endCall() {
			ended++;
			return true;
		}
	}

	private Application app;
	private ShadowTelephonyManager phone;
	private ShadowSmsManager sms;
	private PhoneStandIn service = new PhoneStandIn();

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		phone = shadowOf(app.getSystemService(TelephonyManager.class));
		sms = Shadow.extract(SmsManager.getDefault());
		// Clears any earlier send, so the null check in assertNoReply only reflects the current
		// test.
		sms.clearLastSentMultipartTextMessageParams();
		// Makes TelephonyManager return the counting service as its ITelephony; noService resets
		// it so no other test inherits it.
		TelephonyManager.setupITelephonyForTest(service);
	}

	@After
	public void noService() {
		TelephonyManager.setupITelephonyForTest(null);
	}

	private void mode(boolean critical, boolean flag) {
		app.getSharedPreferences("global", Context.MODE_PRIVATE).edit().putBoolean("critical", critical)
				.putBoolean("flag", flag).putString("mess", MESS).commit();
	}

	private void call(String number, int... states) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra("incoming_number", number));
		// Lets the receivers handle the ringing broadcast and register for state changes before
		// any state is pushed.
		shadowOf(Looper.getMainLooper()).idle();
		for (int state : states) {
			// States reach the listeners in order. RINGING then IDLE with no OFFHOOK in between is
			// a missed call; OFFHOOK in between means the call was answered.
			phone.setCallState(state, number);
		}
	}

	private void assertRepliedOnce() {
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals(CALLER, sent.getDestinationAddress());
		// More than one part, and the parts joined back together equal the prefixed text, proves
		// the message was split without losing or changing characters.
		assertTrue(sent.getParts().size() > 1);
		assertEquals("<AutoReply>" + MESS, String.join("", sent.getParts()));

		SQLiteDatabase db = app.openOrCreateDatabase("DBLOG", Context.MODE_PRIVATE, null);
		Cursor logged = db.rawQuery("SELECT NUMBER, TIME, MESS FROM tbln", null);
		assertEquals(1, logged.getCount());
		logged.moveToFirst();
		assertEquals(CALLER, logged.getString(0));
		// The time column looks like "9:05  16/12/2026": hour without a leading zero, two-digit
		// minutes, two spaces, day/month/four-digit year.
		assertTrue(logged.getString(1).matches("\\d+:\\d\\d  \\d+/\\d+/\\d{4}"));
		assertEquals(MESS, logged.getString(2));
		db.close();
	}

	private void assertNoReply() {
		assertNull(sms.getLastSentMultipartTextMessageParams());
		// A missing database file means nothing was logged at all, not even an empty table.
		assertFalse(app.getDatabasePath("DBLOG").exists());
	}

	@Test
	public void missedCallGetsReplyWhenCritical() {
		mode(true, true);
		call(CALLER, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE);
		assertRepliedOnce();
		assertEquals(0, service.ended);
	}

	@Test
	public void missedCallIsEndedAndGetsReplyWithPermission() {
		mode(false, true);
		call(CALLER, TelephonyManager.CALL_STATE_RINGING);
		assertEquals(1, service.silenced);
		assertEquals(1, service.ended);
		// The reply is held back until the line goes IDLE, even after the receiver has already
		// ended the call.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, CALLER);
		assertRepliedOnce();
	}

	@Test
	public void missedCallIsRepliedWithoutTheTelephonyService() {
		// Without a telephony service the call cannot be ended, but the missed call must still get
		// a reply.
		TelephonyManager.setupITelephonyForTest(null);
		mode(false, true);
		call(CALLER, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE);
		assertRepliedOnce();
	}

	@Test
	public void withheldCallerIsEndedWithoutReply() {
		mode(false, true);
		// A withheld (null) number is still ended, but it gets no SMS and no log entry.
		call(null, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, service.ended);
		assertNoReply();
	}

	@Test
	public void eachCallerGetsTheirOwnReply() {
		for (boolean critical : new boolean[] { true, false }) {
			mode(critical, true);
			// The phone makes new receivers for each broadcast, where this host keeps one of each.
			Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
					.putExtra("incoming_number", "5550199");
			// A fresh pair of receivers first sees a different caller ring. The later call from
			// CALLER must then be answered to CALLER, not to 5550199.
			new CustomBroadcastReceiver().onReceive(app, ringing);
			new PhoneCallReceiver().onReceive(app, ringing);
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "5550199");
			call(CALLER, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE);
			assertEquals(CALLER, sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		}
		// Only the round with critical false ends calls, one for each of its two callers, which
		// gives 2.
		assertEquals(2, service.ended);
	}

	@Test
	public void answeredCallGetsNoReply() {
		for (boolean critical : new boolean[] { true, false }) {
			mode(critical, true);
			// OFFHOOK between RINGING and IDLE marks the call as answered in both modes.
			call(CALLER, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
					TelephonyManager.CALL_STATE_IDLE);
			assertNoReply();
		}
	}

	@Test
	public void modeOffGetsNoReply() {
		for (boolean critical : new boolean[] { true, false }) {
			mode(critical, false);
			call(CALLER, TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE);
			assertNoReply();
		}
		assertEquals(0, service.ended);
	}
}
