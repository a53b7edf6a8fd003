// Stand-in for the ad service's SDK, which this build can't fetch: it neither keeps the app id
// nor checks in over the network. Only the members that the app calls.
package com.tapfortap;

import android.content.Context;

public class TapForTap {

	public static void setDefaultAppId(String id) {
	}

	public static void checkIn(Context context) {
	}
}
