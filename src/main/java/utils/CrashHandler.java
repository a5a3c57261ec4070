/*
 * Wraps whichever default handler existed when it was constructed. Creating several in turn chains
 * them, each logging before passing the exception on.
 */
package utils;

import android.app.Activity;
import android.util.Log;

/** Logs an uncaught exception with the screen it happened on, then hands it to the previous handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Used only for its class name in the log.
     */
    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught in " + activity.getClass().getSimpleName(), throwable);
        // With no earlier handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
