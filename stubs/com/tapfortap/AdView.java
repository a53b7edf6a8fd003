// Stand-in for the ad service's banner view: a plain view usable from a layout that loads
// no ads. Only the members that the app calls.
package com.tapfortap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAds() {
	}
}
