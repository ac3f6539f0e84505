/*
 * Stand-in for android.support.v4.app.ActivityCompat (Android support library). The support-v4 r7
 * jar on the classpath has an older ActivityCompat without these two methods; this class takes its
 * place and delegates to the framework API (API 23+).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * The support class gives false below API 23 instead.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
