/*
 * Shows the auto-reply log kept in table "tbln" of database "DBLOG", which CustomBroadcastReceiver
 * writes, and lets the user clear it or call a logged caller back. onCreate reads every row into
 * fillMaps and binds them through an adapt adapter, using the from/to key-to-view pairs. When
 * contactExists finds a contact for a caller number, the contact's name replaces that number. The
 * clear button drops the table and empties the list. Tapping a row reads its map, looks up the raw
 * number by id in the database, and shows a dialog whose Call button starts a call.
 */
package com.brisarix.bwid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tapfortap.AdView;
import com.tapfortap.TapForTap;
import com.norlador.acrl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClickOneActivity extends ListActivity {	
	/**
	 * Each operation reopens the database and closes it afterwards.
	 */
	private SQLiteDatabase 
	db;
	Cursor cur;
	adapt adapter;
	Button 
	btn;
	static List<HashMap<String, String>>
	fill = new ArrayList<HashMap<String, String>>();
	/**
	 * Paired with to by position: "id" goes to texttt1, "num" to texttt2, "time" to texttt3 and
	 * "mess" to texttt4.
	 */
	String[]
	from = { "id", "num", "time", "mess" };
	int[] 
	       to = { R.id.texttt1,R.id.texttt2, R.id.texttt3, R.id.texttt4 };
	List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * contactExists writes the matched display name here, and the caller reads it right after a
	 * true result.
	 */
	String
	pop="";
	AdView ad;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);	
		TapForTap.setDefaultAppId("YOUR_TAPFORTAP_APP_ID");
		TapForTap.checkIn(this);
		ad = findViewById(R.id.webview);
		ad.loadAds();
		try{
			// CREATE_IF_NECESSARY creates the database file but not the table. Until
			// CustomBroadcastReceiver logs a first reply, or after a clear, the query throws and
			// the catch leaves the list without an adapter.
			db = openOrCreateDatabase("DBLOG", SQLiteDatabase.CREATE_IF_NECESSARY, null);	
			cur = db.query("tbln", null, null, null, null, null, null);
			HashMap<String, String> map;

			cur.moveToFirst();
			while (cur.isAfterLast() == false) {
				map = new HashMap<String, String>();
				String dates = "";
				String times ="";
				// Columns are read by position in the order ID, NUMBER, TIME, MESS. TIME is stored
				// as "H:MM", two spaces, then day/month/year.
				times = cur.getString(2);
				int j = 0;
				// Stops at the first space, which the stored time format always has after the
				// minutes.
				while (times.charAt(j) != ' ') {
					dates = dates + times;
					j++;
				}		


				map.put("id", cur.getString(0));
				// Only the shown "num" value becomes the contact name; a row click fetches the raw
				// number again by id.
				if(contactExists(this, cur.getString(1)))
					map.put("num", pop);
				else
					map.put("num", cur.getString(1));
				map.put("time", cur.getString(2));
				map.put("mess", cur.getString(3));
				fillMaps.add(map);

				cur.moveToNext();
			}
			// The rows are copied into maps first, so the cursor and database can be closed before
			// the adapter is built.
			cur.close();
			db.close();
			adapt adapter = new adapt(this, fillMaps, R.layout.gridauto, from, to);
			setListAdapter(adapter);
		}
		catch(Exception e){
			e.printStackTrace();
			if(db != null && db.isOpen())
				db.close();
		}
		btn = findViewById(R.id.button_clear);
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				try{	
					// OPEN_READWRITE does not create the file. If the file is absent, this throws,
					// the catch runs and the list stays as it is.
					db = openOrCreateDatabase("DBLOG", SQLiteDatabase.OPEN_READWRITE,
							null);
					// Drops the table entirely; CustomBroadcastReceiver's CREATE TABLE IF NOT
					// EXISTS makes it again at the next logged reply.
					String drop = "DROP TABLE tbln;";
					db.execSQL(drop);
					db.close();
					fillMaps.clear();
					adapt adapter = new adapt(ClickOneActivity.this, fillMaps, R.layout.gridauto, from,
							to);
					setListAdapter(adapter);
				}
				catch(Exception e){
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The clicked item is a map, walked in its toString form "{k=v, k=v, ...}".
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The item is the HashMap added to fillMaps in onCreate.
		Object o = this.getListAdapter().getItem(position);
		String keyword = o.toString();
		String cid = "", cno = "", mess = "", time ="";
		String realno = "";
		String chas = "";
		// Walks backward from the character before the closing '}' to the last '=', collecting the
		// last value in HashMap order. The map's "mess" value later replaces it.
		for (int i = keyword.length() - 2;;) {
			if (keyword.charAt(i) != '=') {
				chas = chas + keyword.charAt(i--);
			} else
				break;
		}
		mess = new StringBuffer(chas).reverse().toString();
		boolean ind = false;
		// Counts commas across the whole string. The dialog is built when the third comma is
		// reached, which every four-key row has, and each nested loop then breaks out in turn.
		int count = 0, i = 0;
		while (true) {			
			if (keyword.charAt(i) == ',') {
				ind = false;
				count++;
				i = count;				
				while (true) {					
					if (keyword.charAt(i) == ',') {
						ind = false;
						count++;
						i = count;
						while (true) {
							if (keyword.charAt(i) == ',') {
								// A contact name or message may hold ',' or '=', which the walk splits on,
								// so the fields are taken from the map itself.
								Map<?, ?> row = (Map<?, ?>) o;
								cid = (String) row.get("id");
								cno = (String) row.get("num");
								time = (String) row.get("time");
								mess = (String) row.get("mess");

								db = openOrCreateDatabase("DBLOG", SQLiteDatabase.OPEN_READWRITE,
										null);
								// Scans every row and compares its ID, as text, with cid. The last
								// match wins, and realno stays "" if no row matches.
								cur = db.query("tbln", null, null, null, null, null, null);
								cur.moveToFirst();


								while (cur.isAfterLast() == false) {									
									String zed = Integer.toString(cur.getInt(0));
									if(zed.equalsIgnoreCase(cid)){
										realno = cur.getString(1);
									}
									cur.moveToNext();
								}
								cur.close();
								db.close();
								// Copied into a final local so the anonymous listener can read it.
								final String ccno = realno; 
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage("Caller:\n\t" + cno
										+ "\n\nTime:\n\t" + time + "\n\nSMS Sent:\n\t" + mess)
										.setCancelable(false)
										.setPositiveButton("Call",
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												String number = "tel:"+ccno;
												 
												// ACTION_CALL places the call directly rather than
												// opening the dialer; for example, "tel:" plus the
												// stored number.
												Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse(number));
												startActivity(callIntent);			
												dialog.cancel();
											}
										})
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
								break;
							} else if (ind) {
								time = time + keyword.charAt(i);
							}
							if (keyword.charAt(i) == '=') {
								ind = true;
							}
							i++;
						}
						break;
					} else if (ind) {
						cno = cno + keyword.charAt(i);
					}
					if (keyword.charAt(i) == '=') {
						ind = true;
					}
					count++;
					i++;
				}
				break;
			} else if (ind) {
				cid = cid + keyword.charAt(i);
			}
			if (keyword.charAt(i) == '=') {
				ind = true;
			}
			count++;
			i++;
		}

	}
	/**
	 * PhoneLookup's filter URI matches the number against contacts; the number is encoded so
	 * characters such as '+' or '#' survive as a path segment. On the first match, the display
	 * name from projection index 2 is stored in pop. The finally block closes the cursor on both
	 * return paths.
	 */
	public boolean contactExists(Context context, String number) {
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
		try{
			if (cur.moveToFirst()) {				
				pop = cur.getString(2);
				return true;				
			}
		}finally{
			if(cur != null)
				cur.close();
		}

		return false;
	}
}
