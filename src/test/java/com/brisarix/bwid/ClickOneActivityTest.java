/*
 * Tests the reply-log screen ClickOneActivity against a DBLOG database that the test writes
 * directly, plus a content provider registered for the "com.android.contacts" authority that knows
 * one number. Log rows are read through the list adapter's row views. Tapping a row opens an
 * AlertDialog whose positive button starts a call to the number stored in that row. The last test
 * only checks that both screens inflate the ad view class into R.id.webview.
 */
package com.brisarix.bwid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlador.acrl.R;
import com.tapfortap.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reply log, a log entry and the ad view on both screens. */
@RunWith(RobolectricTestRunner.class)
public class ClickOneActivityTest {

	/** Stand-in for the phone's contacts provider: answers a phone lookup from a small book. */
	public static class ContactsStandIn extends ContentProvider {
		/**
		 * The one number the provider recognises and the name it returns for it; both are set in
		 * contacts() after registration.
		 */
		String number, name;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// RowBuilder.add by column name skips any column that is not in the caller's
			// projection, so whatever subset the app asks for gets filled.
			MatrixCursor cursor = new MatrixCursor(projection);
			// A phone lookup URI ends with the number being looked up. Any other number gets an
			// empty cursor, so row 1 shows the raw "5550202" instead of a name.
			if (uri.getLastPathSegment().equals(number)) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(PhoneLookup._ID, 1).add(PhoneLookup.NUMBER, number).add(PhoneLookup.DISPLAY_NAME, name);
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void contacts() {
		// setupContentProvider creates the provider and registers it under the contacts authority,
		// so the app's PhoneLookup queries reach it.
		ContactsStandIn book = Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
		book.number = "5550101";
		book.name = "Doe, Anna";
	}

	private void logReplies() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("DBLOG", Context.MODE_PRIVATE, null);
		// Uses the same database, table and column names the app reads. Passing null for ID lets
		// SQLite assign 1 and 2, and the first cell of row 0 shows that 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS tbln (ID INTEGER PRIMARY KEY, NUMBER TEXT, TIME TEXT, MESS TEXT);");
		db.execSQL("INSERT INTO tbln VALUES(null, ?, ?, ?);", new Object[] { "5550101", "9:05  16/12/2026", "I am at work" });
		db.execSQL("INSERT INTO tbln VALUES(null, ?, ?, ?);", new Object[] { "5550202", "18:40  16/12/2026", "Mobile is charging" });
		db.close();
	}

	private String cell(ListView list, int position, int id) {
		// Asks the adapter for a fresh row view instead of a laid-out child, so rows can be read
		// without measuring or laying out the ListView.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void logListsRepliesAndClearEmptiesIt() {
		logReplies();
		ClickOneActivity activity = Robolectric.buildActivity(ClickOneActivity.class).setup().get();
		ListView list = activity.getListView();

		assertEquals(2, list.getCount());
		// texttt1 holds the row ID, texttt2 the contact name if the lookup matched or the number
		// otherwise, texttt3 the time and texttt4 the sent text.
		assertEquals("1", cell(list, 0, R.id.texttt1));
		assertEquals("Doe, Anna", cell(list, 0, R.id.texttt2));
		assertEquals("9:05  16/12/2026", cell(list, 0, R.id.texttt3));
		assertEquals("I am at work", cell(list, 0, R.id.texttt4));
		assertEquals("5550202", cell(list, 1, R.id.texttt2));

		activity.findViewById(R.id.button_clear).performClick();
		assertEquals(0, activity.getListView().getCount());
	}

	@Test
	public void logWithoutTableOpensEmpty() {
		ClickOneActivity activity = Robolectric.buildActivity(ClickOneActivity.class).setup().get();
		// No table has been created in this test, so the activity must cope with a missing tbln
		// and show an empty list.
		assertEquals(0, activity.getListView().getCount());
	}

	@Test
	public void tappedEntryShowsItAndCallsTheStoredNumber() {
		logReplies();
		ClickOneActivity activity = Robolectric.buildActivity(ClickOneActivity.class).setup().get();
		activity.getListView().performItemClick(null, 0, 0);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Caller:\n\tDoe, Anna\n\nTime:\n\t9:05  16/12/2026\n\nSMS Sent:\n\tI am at work",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The call uses the stored number from the row, not the name found by the lookup.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
		assertFalse(dialog.isShowing());

		activity.getListView().performItemClick(null, 1, 1);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The earlier call intent was already taken off the queue at the getNextStartedActivity
		// call above, so null here means the negative button started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bothScreensShowTheAdView() {
		ClickOneActivity log = Robolectric.buildActivity(ClickOneActivity.class).setup().get();
		textActivity text = Robolectric.buildActivity(textActivity.class).setup().get();
		assertTrue(log.findViewById(R.id.webview) instanceof AdView);
		assertTrue(text.findViewById(R.id.webview) instanceof AdView);
	}
}
