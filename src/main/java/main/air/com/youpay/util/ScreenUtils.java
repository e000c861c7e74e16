/*
 * Converts dp to pixels by display density, rounding half up: 3 dp at density 1.5 gives (int)(4.5
 * + 0.5) = 5.
 */
package main.air.com.youpay.util;

import android.content.Context;

public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
