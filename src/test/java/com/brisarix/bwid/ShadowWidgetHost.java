/*
 * An AppWidgetManager shadow that passes the provider-wide update on to the per-id update that
 * ShadowAppWidgetManager already implements.
 */
package com.brisarix.bwid;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host gap: ShadowAppWidgetManager ignores updateAppWidget(ComponentName, RemoteViews). Like the
 * home screen, this applies the views to every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// getAppWidgetIds returns the ids bound to the provider; if there are none, the array is
		// empty and nothing is applied.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
