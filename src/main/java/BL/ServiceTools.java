/*
 * Checks whether a service of the given class is in the list of running services that
 * ActivityManager reports.
 */
package BL;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceTools {

    private static String LOG_TAG = ServiceTools.class.getName();

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match is on the fully qualified class name, so classes with the same simple name
            // in other packages do not count.
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }
}
