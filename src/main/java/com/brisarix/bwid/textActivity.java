/*
 * Lets the user pick or type the auto-reply text. A list of preset messages is shown, and tapping
 * one copies it into the text field. The save button stores the field as "mess" in the "global"
 * preferences, where the call receiver reads it, and then closes the screen. An ad view is also
 * loaded when the screen starts.
 */
package com.brisarix.bwid;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tapfortap.AdView;
import com.tapfortap.TapForTap;
import com.norlador.acrl.R;

public class textActivity extends ListActivity {

	EditText txtMessage;
	Button btn;
	private String PREF_NAME = "global";
	AdView adView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure);

		TapForTap.setDefaultAppId("YOUR_TAPFORTAP_APP_ID");
		TapForTap.checkIn(this);

		adView = findViewById(R.id.webview);

		adView.loadAds();

		txtMessage = findViewById(R.id.txtFieldId);
		btn = findViewById(R.id.button_save);
		
		String[] list = { "I am Busy now call you later",
				"I am Driving now call you later",
				"I am in Meeting call you later", "I am Sleeping call you later",
				"I am at work", "Mobile is charging" };
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list));

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String smess = txtMessage.getText().toString();
				SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("mess", smess);
				// commit writes synchronously before finish closes the screen, so the next call
				// already reads the new text.
				editor.commit();
				finish();
			}
		});

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// This only fills the field, and nothing is stored until the save button is pressed.
		txtMessage.setText(getListAdapter().getItem(position).toString());
	}

}
