/*
 * Every helper writes to a private preferences file named "usage_metrics". Counters are keyed by
 * event and activity class, while the timestamps and the scan flag each overwrite a single value.
 */
package ralvalio.app.booster.metrics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Usage figures of the screens, kept in the app's own SharedPreferences for metrics. Nothing is
 * sent anywhere.
 */
public class UsageMetrics {
    private static final String PREFS_NAME = "usage_metrics";

    private static SharedPreferences metrics(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Adds one to the count kept under the event and the context's class name. */
    private static void count(Context context, String event) {
        // For example, "paused" from ScanActivity becomes the key "paused_ScanActivity". Each
        // activity class gets its own counter, and so do same-named classes from different
        // packages.
        String key = event + "_" + context.getClass().getSimpleName();
        SharedPreferences prefs = metrics(context);
        // The read and the write are separate steps. apply() stores asynchronously, so two counts
        // made in quick succession may read the same old value.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    public static void trackActivityCreated(Context context) {
        count(context, "created");
    }

    public static void trackActivityResumed(Context context) {
        count(context, "resumed");
    }

    public static void trackActivityPaused(Context context, long lastInteraction) {
        count(context, "paused");
        // Only the latest interaction time per activity class is kept, and each pause overwrites
        // it.
        metrics(context).edit().putLong("last_interaction_" + context.getClass().getSimpleName(), lastInteraction).apply();
    }

    public static void trackBackPressed(Context context) {
        count(context, "back_pressed");
    }

    public static void trackInterstitialRequest(Context context) {
        count(context, "interstitial_requested");
    }

    public static void setInterstitialShownAt(long time, Context context) {
        metrics(context).edit().putLong("interstitial_shown_at", time).apply();
    }

    public static void setScanFinished(boolean finished, Context context) {
        metrics(context).edit().putBoolean("scan_finished", finished).apply();
    }
}
