/*
 * A SimpleAdapter that adds nothing, and its constructor passes every argument straight to
 * SimpleAdapter.
 */
package com.brisarix.bwid;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class adapt extends SimpleAdapter {

	public adapt(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

	}

}
