/*
 * Reads the host app's display label through the package manager and returns it as text.
 */
package main.air.com.youpay.util;

import android.content.Context;

public class AppUtils {

    /**
     * @return 宿主应用的名称
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
