/*
 * Drives the ButtonWidget provider through Robolectric the way a home screen would. Each test
 * places one widget from R.layout.main, then taps its buttons or sends widget broadcasts and
 * checks the results. tap and send both idle the main looper afterwards, so the broadcasts and
 * activity starts they cause are handled before any assertion runs. The widget and the tests share
 * state through three things: the "global" shared preferences (flag, critical, normal, mess), the
 * AudioManager ringer mode and the notification with id 0.
 */
package com.brisarix.bwid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;

import com.norlador.acrl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The home-screen widget, placed and tapped as the home screen does. */
@RunWith(RobolectricTestRunner.class)
public class ButtonWidgetTest {
	private Application app;
	private ShadowAppWidgetManager host;
	private AudioManager audio;
	private NotificationManager notifications;
	private SharedPreferences prefs;
	private int widgetId;

	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		host = shadowOf(AppWidgetManager.getInstance(app));
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		prefs = app.getSharedPreferences("global", Context.MODE_PRIVATE);
		// createWidget binds a new widget id to the provider and inflates the layout, so button()
		// has real views to find from the first test step on.
		widgetId = host.createWidget(ButtonWidget.class, R.layout.main);
	}

	private Button button(int id) {
		// Looks the button up in the views as last applied to this widget id, so text read after a
		// tap shows the widget's latest update.
		return host.getViewFor(widgetId).findViewById(id);
	}

	private void tap(int id) {
		button(id).performClick();
		// performClick fires the button's PendingIntent, which only queues work, so idling the
		// main looper delivers the resulting broadcast or activity start before the caller checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void send(String action) {
		// The explicit component makes sure only ButtonWidget receives the action, and the widget
		// id is attached the way the home screen supplies it.
		Intent intent = new Intent(action).setComponent(new ComponentName(app, ButtonWidget.class));
		app.sendBroadcast(intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void placedWidgetShowsMainAndItsButtonsLeadOn() {
		assertEquals("OFF", button(R.id.button_one).getText().toString());

		tap(R.id.button_two);
		assertEquals(ClickOneActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(R.id.button_mid);
		assertEquals(textActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(R.id.button_one);
		// The first recorded broadcast is the one button_one's pending intent fires: the action
		// "ActionReceiverWidget" addressed back to ButtonWidget itself.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("ActionReceiverWidget", sent.getAction());
		assertEquals(ButtonWidget.class.getName(), sent.getComponent().getClassName());
	}

	@Test
	public void turningOnSilencesAndNotifies() {
		tap(R.id.button_one);

		// Turning the mode on must set all three preference flags together, and other components
		// read them later.
		assertTrue(prefs.getBoolean("flag", false));
		assertTrue(prefs.getBoolean("critical", false));
		assertTrue(prefs.getBoolean("normal", false));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// Notification id 0 is the ongoing status notification that turning off must cancel again.
		Notification posted = shadowOf(notifications).getNotification(0);
		assertEquals(R.drawable.icon1, posted.icon);
		assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.layout.notif, posted.contentView.getLayoutId());
		assertEquals("ON", button(R.id.button_one).getText().toString());
	}

	@Test
	public void turningOffRestoresTheRinger() {
		tap(R.id.button_one);
		prefs.edit().putString("mess", "At the dentist").commit();
		tap(R.id.button_one);

		assertFalse(prefs.getBoolean("flag", true));
		assertEquals("I am Busy", prefs.getString("mess", null));
		assertFalse(prefs.getBoolean("normal", true));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertNull(shadowOf(notifications).getNotification(0));
		assertEquals("OFF", button(R.id.button_one).getText().toString());
	}

	@Test
	public void turningOffAfterAProcessRestartStillTurnsOff() {
		tap(R.id.button_one);
		// The process restarts while the mode is on.
		ReflectionHelpers.setStaticField(ButtonWidget.class, "layoutId", R.layout.main);
		tap(R.id.button_one);

		assertFalse(prefs.getBoolean("flag", true));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void removingTheWidgetTurnsTheModeOff() {
		tap(R.id.button_one);
		// DELETED for this id must cancel the notification and clear flag. Then flag is forced
		// back on to show that DISABLED clears it separately.
		send(AppWidgetManager.ACTION_APPWIDGET_DELETED);
		assertNull(shadowOf(notifications).getNotification(0));
		assertFalse(prefs.getBoolean("flag", true));

		prefs.edit().putBoolean("flag", true).commit();
		send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		assertFalse(prefs.getBoolean("flag", true));
	}

	@Test
	public void withModifyPhoneStateTheRingerIsLeftAlone() {
		// With MODIFY_PHONE_STATE granted, the mode still turns on, but critical is stored false
		// and the ringer is not touched.
		shadowOf(app).grantPermissions("android.permission.MODIFY_PHONE_STATE");
		tap(R.id.button_one);

		assertTrue(prefs.getBoolean("flag", false));
		assertFalse(prefs.getBoolean("critical", true));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void eachSavedRingerModeComesBack() {
		for (int mode : new int[] { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
				AudioManager.RINGER_MODE_NORMAL }) {
			audio.setRingerMode(mode);
			tap(R.id.button_one);
			// The ringer is moved away from the saved mode before turning off (VIBRATE goes to
			// NORMAL, the others go to VIBRATE), so the assertion proves a restore happened.
			// Example: saved SILENT, tap on, set VIBRATE, tap off, expect SILENT.
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE == mode
					? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);
			tap(R.id.button_one);
			assertEquals(mode, audio.getRingerMode());
		}
	}
}
