/*
 * Converts density-independent pixels to physical pixels using the display metrics of the given
 * resources.
 */
package com.lorrora.android.quzufang.widgets.qViewPager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(final Resources res, final int dp) {
		// The cast truncates toward zero, so 3 dp at density 1.5 gives 4, not 4.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

}
