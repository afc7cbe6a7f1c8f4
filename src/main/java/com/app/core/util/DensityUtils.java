/*
 * Converts density-independent pixels to pixels by scaling with the screen dpi over the 160 dpi
 * baseline; for example, 10 dp on a 320 dpi screen gives 20 px.
 */
package com.app.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {
	public static float dpToPx(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}
}
