// Stand-in for the ad service's SDK, which this build can't fetch: it keeps the app id and
// does no network check-in. Only the members that the app calls.
package com.tapfortap;

import android.content.Context;

public class TapForTap {
	static String appId;

	public static void setDefaultAppId(String id) {
		appId = id;
	}

	public static void checkIn(Context context) {
	}
}
