/*
 * Every overload ends in one multiply by the display density and a rounding; they differ only in
 * argument order.
 */
package com.common.apptools;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels, rounded to the nearest pixel.
 */
public class SizeUtil {

    private SizeUtil() {
    }

    public static int dp2px(float dp, Context context) {
        // E.g. 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dp2px(dp, context);
    }

    public static int dip2px(float dp, Context context) {
        return dp2px(dp, context);
    }
}
