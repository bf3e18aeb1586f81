/*
 * Checks newly installed packages against the downloaded app blacklist and reports the result as a
 * notification. For an install or added broadcast, and only while the "pref_installCheck" setting
 * is on, onReceive posts an ongoing "scanning" notification and pauses for two seconds. It then
 * looks up the package and tests its name with BlacklistChecker, and posts a result notification
 * under the same ID so it replaces the scanning one. A blacklisted package sets the error status,
 * opens ThreatDialogActivity and leaves an ongoing warning; any other package gets a dismissible
 * "safe" notice. Removal broadcasts are ignored.
 */
package ralvalio.app.booster.av.receivers;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import ralvalio.app.booster.MainActivity;
import ralvalio.app.booster.R;
import ralvalio.app.booster.ScanActivity;
import ralvalio.app.booster.ThreatDialogActivity;
import ralvalio.app.booster.blacklist.BlacklistChecker;
import ralvalio.app.booster.preferences.AppPreferences;

/**
 * The fields hold working values for one broadcast and are reassigned inside onReceive. scanIntent
 * first targets ScanActivity for the progress notification, then ThreatDialogActivity or
 * MainActivity for the result.
 */
public class InstallServiceReceiver extends BroadcastReceiver {

    String message;
    Intent scanIntent;
    String appPath;
    private AppPreferences statusManager;
    PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        statusManager = AppPreferences.getInstance(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of true means installs are checked unless the user has turned the setting
        // off.
        boolean check = sp.getBoolean("pref_installCheck", true);

        // For package broadcasts the data is a "package:" URI, so app reads like
        // "package:com.example.game". That full text, prefix included, is what appears in the
        // notification messages.
        String app = intent.getData().toString();
        String action = intent.getAction();

        // A removed package needs no scan, so this branch does nothing.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            //uninstalliere
        } else if (action.equals(Intent.ACTION_PACKAGE_INSTALL) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            //installiere

            if (check) {

                scanIntent = new Intent(context, ScanActivity.class);
                // The origin extra lets ScanActivity know it was opened from the install
                // notification.
                scanIntent.putExtra(ScanActivity.ORIGIN_KEY, ScanActivity.APP_INSTALLED_NOTIF);

                Resources resources = context.getResources();
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                final Builder notBuilder = new Builder(context);
                pendingIntent = PendingIntent.getActivity(context, 0,
                        scanIntent, 0);

                notBuilder.setAutoCancel(false);
                notBuilder.setTicker(resources.getString(R.string.notifinstall_scanning) + " " + app);
                notBuilder.setContentTitle(resources.getString(R.string.notifinstall_title));
                notBuilder.setContentText(resources.getString(R.string.notifinstall_scanning) + " " + app);
                notBuilder.setSmallIcon(R.drawable.ic_launcher);
                notBuilder.setContentIntent(pendingIntent);
                // Ongoing, so the user cannot swipe the progress notice away while the check is
                // pending.
                notBuilder.setOngoing(true);
                notBuilder.build();
                Notification not = notBuilder.getNotification();

                // ID 1 is shared by the progress and result notifications, so each result replaces
                // the scanning notice in place. UpdateNotificationService uses ID 0, so its
                // reminder is not overwritten.
                final int NOTIFY_ID = 1; // ID of notification
                mNotificationManager.notify(NOTIFY_ID, not);

                // Blocks the calling thread for two seconds; the scanning notification stays
                // visible during that time.
                SystemClock.sleep(2000);
                try {
                    // Example: "package:com.example.game" has its last ':' at index 7, so
                    // substring(8) gives "com.example.game". With no colon, lastIndexOf returns -1
                    // and the whole string is kept.
                    PackageManager packageManager = context.getPackageManager();
                    // get rid of "package:"
                    String packageName = app.substring(app.lastIndexOf(":") + 1);
                    // Throws NameNotFoundException if the package is not installed; the catch
                    // below then removes the scanning notification.
                    ApplicationInfo applicationInformation = packageManager
                            .getApplicationInfo(packageName, 0);

                    // sourceDir is the file path of the installed APK.
                    appPath = applicationInformation.sourceDir;
                    // The name must match an entry of blacklist_apps.xml exactly; the list is
                    // reread from private storage on each call.
                    if (BlacklistChecker.isBlacklisted(context, packageName)) {
                        statusManager.setStatus("STATUS_ERROR");
                        scanIntent = new Intent(context, ThreatDialogActivity.class);
                        // Starting an activity from a receiver's context requires NEW_TASK because
                        // there is no calling activity task.
                        scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        scanIntent.putExtra("EXTRA_PCK_NAME", packageName);
                        context.startActivity(scanIntent);

                        // Tapping the warning opens MainActivity rather than the scan screen.
                        scanIntent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, 0,
                                scanIntent, 0);

                        final Builder resultBuilder = new Builder(context);
                        resultBuilder.setAutoCancel(true);

                        message = app
                                + " "
                                + resources
                                .getString(R.string.notifinstall_is_malicious);
                        resultBuilder.setTicker(message);
                        resultBuilder.setContentTitle(resources
                                .getString(R.string.notifinstall_title));
                        resultBuilder.setContentText(message);
                        resultBuilder.setSmallIcon(R.drawable.ic_launcher);
                        resultBuilder.setContentIntent(pendingIntent);
                        // Ongoing keeps the warning from being swiped away; auto-cancel still
                        // removes it once it is tapped.
                        resultBuilder.setOngoing(true);
                        resultBuilder.build();
                        Notification resultNotification = resultBuilder.getNotification();

                        // Same ID as the scanning notice, so the warning takes its place.
                        mNotificationManager.notify(NOTIFY_ID, resultNotification);

                    } else {
                        scanIntent = new Intent(context, MainActivity.class);
                        pendingIntent = PendingIntent.getActivity(context, 0,
                                scanIntent, 0);

                        final Builder resultBuilder = new Builder(context);

                        // Example text: "<scan completed> \npackage:com.example.game <is safe>",
                        // with the line break after the first string.
                        message = resources.getString(R.string.notifinstall_scan_completed) + " \n" + app + " "
                                + resources.getString(R.string.notifinstall_is_safe);
                        resultBuilder.setAutoCancel(true);
                        resultBuilder.setTicker(message);
                        resultBuilder.setContentTitle(resources.getString(R.string.notifinstall_title));
                        resultBuilder.setContentText(message);
                        resultBuilder.setSmallIcon(R.drawable.ic_launcher);
                        resultBuilder.setContentIntent(pendingIntent);
                        // Not ongoing, so unlike the warning this notice can be dismissed by
                        // swiping.
                        resultBuilder.setOngoing(false);
                        resultBuilder.build();
                        Notification resultNotification = resultBuilder.getNotification();
                        mNotificationManager.notify(NOTIFY_ID, resultNotification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a missing package, removes the scanning notice so it
                    // does not stay ongoing with no result.
                    mNotificationManager.cancel(NOTIFY_ID);
                }
            }
        }
    }
}
