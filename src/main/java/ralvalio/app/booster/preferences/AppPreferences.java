package ralvalio.app.booster.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own state, kept in one SharedPreferences file: the scan status that the screens draw,
 * the last scan time, first visits, fixed vulnerabilities and the definitions version.
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";
    private static final float SCAN_OVERDUE_SECONDS = 259200; // 3 days

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = preferences(context);
    }

    /** A light wrapper: the system keeps one SharedPreferences per file, so every instance shares it. */
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True the first time it is asked for a name, false after. */
    public boolean isFirstVisit(String name) {
        String key = "first_visit_" + name;
        boolean first = prefs.getBoolean(key, true);
        if (first)
            prefs.edit().putBoolean(key, false).apply();
        return first;
    }

    /** STATUS_OK, STATUS_WARNING or STATUS_ERROR; a warning until something sets it. */
    public String getStatus() {
        return prefs.getString("status", "STATUS_WARNING");
    }

    public void setStatus(String status) {
        prefs.edit().putString("status", status).apply();
    }

    public void setLastScanTime(long time) {
        prefs.edit().putLong("last_scan_time", time).apply();
    }

    public boolean isNeverScanned() {
        return prefs.getLong("last_scan_time", 0) == 0;
    }

    public boolean isScanOverdue() {
        return isScanDue(SCAN_OVERDUE_SECONDS, prefs);
    }

    /** True when the last scan is that many seconds ago or more, or there was none. */
    public static boolean isScanDue(float seconds, Context context) {
        return isScanDue(seconds, preferences(context));
    }

    private static boolean isScanDue(float seconds, SharedPreferences prefs) {
        long lastScan = prefs.getLong("last_scan_time", 0);
        return System.currentTimeMillis() - lastScan >= (long) (seconds * 1000);
    }

    public static boolean isVulnerabilityFixed(Context context, String id) {
        return preferences(context).getBoolean("vulnerability_fixed_" + id, false);
    }

    public static void setVulnerabilityFixed(Context context, String id) {
        preferences(context).edit().putBoolean("vulnerability_fixed_" + id, true).apply();
    }

    /** The version of the downloaded blacklists, null before any download. */
    public static String getDefinitionsVersion(Context context) {
        return preferences(context).getString("definitions_version", null);
    }

    public static void saveBlacklist(Context context, String version) {
        preferences(context).edit().putString("definitions_version", version).apply();
    }
}
