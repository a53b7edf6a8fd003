/*
 * Implements a home-screen widget that switches an auto-responder mode on and off. Tapping
 * button_one sends a broadcast back to this provider. onReceive reads the "flag" preference to
 * decide which way to switch, saves or restores the ringer mode when MODIFY_PHONE_STATE is denied,
 * posts or cancels an ongoing notification, and redraws the widget through buildUpdate with main1
 * (on) or main (off). The "global" SharedPreferences file is state shared with
 * CustomBroadcastReceiver, which reads "flag", "critical" and "mess" from it. Removing a widget
 * clears "flag" and cancels the notification.
 */
package com.brisarix.bwid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.widget.RemoteViews;

import com.norlador.acrl.R;

public class ButtonWidget extends AppWidgetProvider
{
	/**
	 * Action of the broadcast that button_one sends; onReceive runs the on/off switch only for
	 * this action.
	 */
	public static String 
	ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	/**
	 * Action set on the intent that opens ClickOneActivity from button_two.
	 */
	public static String
	ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	/**
	 * One id is used to post the notification when switching on and to cancel it when switching
	 * off, in onDisabled and in onDeleted, so a later post replaces an earlier one.
	 */
	private int
	SIMPLE_NOTFICATION_ID = 0;
	/**
	 * CustomBroadcastReceiver opens a preferences file of the same name, so both classes read and
	 * write the same keys.
	 */
	private String 
	PREF_NAME = "global";
	/**
	 * Static because the system may create a new provider instance for each broadcast. A fresh
	 * process starts again at R.layout.main, so each tap first sets it from "flag".
	 */
	private static int
	layoutId = R.layout.main;
	/**
	 * Assigned inside onReceive just before use, so it holds a value only within that call.
	 */
	AudioManager
	mAudio;

	/**
	 * Always builds R.layout.main, whatever "flag" holds. It wires three buttons: button_one
	 * broadcasts ACTION_WIDGET_RECEIVER back to this class, button_two opens ClickOneActivity and
	 * button_mid opens textActivity.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.main);	

		Intent configIntent=new Intent(context,ClickOneActivity.class);
		Intent configIntent1=new Intent(context,textActivity.class);
		configIntent.setAction(ACTION_WIDGET_CONFIGURE);

		Intent active=new Intent(context,ButtonWidget.class);
		active.setAction(ButtonWidget.ACTION_WIDGET_RECEIVER);		
		active.putExtra("msg", "Message for Button 1");
		// With request code 0 and flags 0, the system reuses an existing PendingIntent that
		// matches an equal Intent. The two activity PendingIntents stay distinct because their
		// target classes differ.
		PendingIntent actionPendingIntent=PendingIntent.getBroadcast(context, 0, active, 0);
		PendingIntent configPendingIntent=PendingIntent.getActivity(context, 0, configIntent, 0);
		PendingIntent configPendingIntent1=PendingIntent.getActivity(context, 0, configIntent1, 0);
		remoteViews.setOnClickPendingIntent(R.id.button_one, actionPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.button_two, configPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.button_mid, configPendingIntent1);
		// Pushes the same views to every id passed in.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

	}

	/**
	 * The deleted broadcast is handled here and calls onDeleted directly. Only the other branch
	 * calls super.onReceive.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) 
		{
			// If the extra is missing, the id falls back to INVALID_APPWIDGET_ID and onDeleted is
			// skipped.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
			{
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} 
		else 
		{

			// Only the button_one broadcast switches the mode. Other actions, such as the periodic
			// update, go straight to super.onReceive, which dispatches them to onUpdate and the
			// other callbacks.
			if (intent.getAction().equals(ButtonWidget.ACTION_WIDGET_RECEIVER)) 
			{
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);	
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
				Notification noty = new Notification(R.drawable.icon1, "Qs Auto Call Responder Activated", System.currentTimeMillis()); 
				// An ongoing notification stays until nm.cancel removes it in the switch-off path
				// or in the removal callbacks.
				noty.flags |= Notification.FLAG_ONGOING_EVENT;				
				noty.setLatestEventInfo(context, "Qs Auto Call Responder", "Active", contentIntent);
				RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notif);
				noty.contentView = contentView;
				// The stored flag, not the static field, decides the direction. For example, flag
				// false gives layoutId main, and the next check then takes the switch-on branch.
				layoutId = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("flag", false) ? R.layout.main1 : R.layout.main;
				if(layoutId == R.layout.main){
					layoutId = R.layout.main1;
					SharedPreferences	settings;
					SharedPreferences.Editor
					editor;	
					settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();		
					editor.putBoolean("flag", true);
					mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);				
					// "critical" is true only when this permission is denied, and
					// CustomBroadcastReceiver acts only when it is true. The current ringer mode
					// is saved as exactly one true value among the three keys.
					if(context.checkCallingOrSelfPermission("android.permission.MODIFY_PHONE_STATE") == PackageManager.PERMISSION_DENIED){
						editor.putBoolean("critical", true);
						// A ringer mode outside these three cases writes none of the keys and
						// leaves their earlier values in place.
						switch (mAudio.getRingerMode()) {
						case AudioManager.RINGER_MODE_NORMAL:
							editor.putBoolean("normal", true);
							editor.putBoolean("silent", false);
							editor.putBoolean("vibrate", false);
							break;
						case AudioManager.RINGER_MODE_SILENT:
							editor.putBoolean("silent", true);
							editor.putBoolean("vibrate", false);
							editor.putBoolean("normal", false);
							break;
						case AudioManager.RINGER_MODE_VIBRATE:
							editor.putBoolean("vibrate", true);
							editor.putBoolean("silent", false);
							editor.putBoolean("normal", false);							
							break;
						}
						// The ringer is silenced only after its mode is saved, so the saved value
						// is the mode from before switching on.
						mAudio.setRingerMode(AudioManager.RINGER_MODE_SILENT);							

					}
					else{
						editor.putBoolean("critical", false);
					}
					// commit writes synchronously, so "flag" is already true when the notification
					// and the redraw follow.
					editor.commit();
					nm.notify(SIMPLE_NOTFICATION_ID, noty); 
					buildUpdate(context,R.layout.main1);	
				}
				else{
					// Switch-off branch: this mirrors the switch-on branch in reverse.
					layoutId = R.layout.main;
					SharedPreferences	settings;
					SharedPreferences.Editor
					editor;								
					settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					editor = settings.edit();		
					editor.putBoolean("flag", false);
					// The reply text is reset to the default each time the mode is switched off;
					// CustomBroadcastReceiver reads "mess" with the same default.
					editor.putString("mess", "I am Busy");
					if(context.checkCallingOrSelfPermission("android.permission.MODIFY_PHONE_STATE") == PackageManager.PERMISSION_DENIED){
						editor.putBoolean("critical", true);		
						mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);											
						// The editor's pending writes are not applied before commit, so these
						// reads return the modes saved at switch-on. Silent wins over vibrate, and
						// vibrate over normal. If none is true, the ringer is left as it is.
						settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
						Boolean silentOn = settings.getBoolean("silent", false);
						Boolean vibrateOn = settings.getBoolean("vibrate", false);
						Boolean normalOn = settings.getBoolean("normal", false);
						if(silentOn){
							mAudio.setRingerMode(AudioManager.RINGER_MODE_SILENT);							
						}
						else if(vibrateOn){
							mAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);							
						}
						else if(normalOn){
							mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);												
						}
						// After restoring, the saved modes are cleared in the same commit as
						// "flag".
						editor.putBoolean("silent", false);
						editor.putBoolean("vibrate", false);
						editor.putBoolean("normal", false);	

					}
					else{
						editor.putBoolean("critical", false);
					}
					editor.commit();	
					nm.cancel(SIMPLE_NOTFICATION_ID);
					buildUpdate(context,R.layout.main);	
				}
			}

			super.onReceive(context, intent);
		}
	}

	/**
	 * The pushed RemoteViews replaces the whole widget view, so the three click bindings from
	 * onUpdate are built again on the chosen layout. The update goes to every instance of this
	 * provider through its ComponentName.
	 */
	public static void buildUpdate(Context context, int layoutId) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutId);
		Intent configIntent=new Intent(context,ClickOneActivity.class);
		configIntent.setAction(ACTION_WIDGET_CONFIGURE);
		Intent configIntent1=new Intent(context,textActivity.class);	
		Intent active=new Intent(context,ButtonWidget.class);
		active.setAction(ButtonWidget.ACTION_WIDGET_RECEIVER);		
		active.putExtra("msg", "Message for Button 1");
		PendingIntent actionPendingIntent=PendingIntent.getBroadcast(context, 0, active, 0);
		PendingIntent configPendingIntent=PendingIntent.getActivity(context, 0, configIntent, 0);
		PendingIntent configPendingIntent1=PendingIntent.getActivity(context, 0, configIntent1, 0);
		updateViews.setOnClickPendingIntent(R.id.button_one, actionPendingIntent);
		updateViews.setOnClickPendingIntent(R.id.button_two, configPendingIntent);
		updateViews.setOnClickPendingIntent(R.id.button_mid, configPendingIntent1);


		ComponentName thisWidget = new ComponentName(context, ButtonWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, updateViews);
	}

	/**
	 * Runs when the last instance is removed: it cancels the notification and stores "flag" as
	 * false.
	 */
	@Override
	public void onDisabled(Context context) 
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 		
		nm.cancel(SIMPLE_NOTFICATION_ID);
		SharedPreferences	settings;
		SharedPreferences.Editor
		editor;	
		settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean("flag", false);
		editor.commit();		
	}

	/**
	 * Does the same cleanup for each removal, so removing one of several widgets also switches the
	 * mode off.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 		
		nm.cancel(SIMPLE_NOTFICATION_ID);
		SharedPreferences	settings;
		SharedPreferences.Editor
		editor;	
		settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean("flag", false);		
		editor.commit();

	}



}
