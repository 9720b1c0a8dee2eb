/*
 * Static logging helpers that write to the Android log under the single fixed TAG. Activity and
 * fragment method calls are formatted into info messages, and debug output is written only when
 * DebugFlags reports that debugging is on.
 */
package stopwatch.util;

import android.util.Log;

import com.bravovex.stopwatch.activities.ActivityDefault;

import settings.DebugFlags;
import fragments.TrackedFragment;

public abstract class StopwatchLog {

    private static final String TAG = "SIMPLE_STOPWATCH";

    public static void logActivityMethod(final ActivityDefault activity, final String loggedMethod) {
        // For example, a screen named Main with the method onResume gives "Activity 'Main' method
        // called 'onResume'".
        final String msg = "Activity '" + activity.getScreenName() + "' method called '" + loggedMethod + "'";
        info(TAG, msg);
    }

    public static void logFragmentMethod(final TrackedFragment fragment, final String loggedMethod) {
        final String msg = "Fragment '" + fragment.getFragmentName() + "' method called '" + loggedMethod + "'";
        info(TAG, msg);
    }

    public static void debug(final String tag, final String message) {
        // When debugging is off, the message is dropped, and it is built by the caller either way.
        if (isDebugEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static void info(final String tag, final String message) {
        Log.i(TAG, message);
    }

    public static void error(final String tag, final String message, final Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static boolean isDebugEnabled() {
        return DebugFlags.isDebugEnabled();
    }

}
