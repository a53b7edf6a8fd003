/*
 * Opens textActivity, taps a preset reply and saves it. It checks that the choice fills the edit
 * field, is stored under mess in the "global" preferences and closes the screen.
 */
package com.brisarix.bwid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.norlador.acrl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reply-text screen. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

	@Test
	public void presetTappedThenSavedBecomesTheMessage() {
		textActivity activity = Robolectric.buildActivity(textActivity.class).setup().get();
		ListView list = activity.getListView();
		// Six presets are listed; position 1 is the driving message checked below.
		assertEquals(6, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		EditText field = activity.findViewById(R.id.txtFieldId);
		assertEquals("I am Driving now call you later", field.getText().toString());

		activity.findViewById(R.id.button_save).performClick();
		assertEquals("I am Driving now call you later",
				activity.getSharedPreferences("global", Context.MODE_PRIVATE).getString("mess", null));
		// Saving calls finish, which isFinishing reports even though the lifecycle has not moved
		// on.
		assertTrue(activity.isFinishing());
	}
}
