/*
 * Posts a reminder to run a scan when one is due. onStartCommand reads the notification toggle and
 * the chosen interval label from the default preferences. It maps the label to a number of days
 * through two parallel resource arrays, converts that to seconds and asks
 * AppPreferences.isScanDue. If a scan is due, it posts notification ID 0, which opens ScanActivity
 * with the SCAN_NOTIF origin. START_NOT_STICKY means the system does not recreate the service
 * after killing it.
 */
package ralvalio.app.booster.av.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import ralvalio.app.booster.R;
import ralvalio.app.booster.ScanActivity;
import ralvalio.app.booster.preferences.AppPreferences;

import java.util.Arrays;

public class UpdateNotificationService extends Service {

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("all")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        final Context context = this.getApplicationContext();
        Resources res = this.getResources();

        // The arrays are parallel: label i in pref_notif_intervals goes with value i (in days) in
        // pref_notif_time_interval_values.
        String[] scanIntervals = res
                .getStringArray(R.array.pref_notif_intervals);
        int[] scanIntervalValues = res
                .getIntArray(R.array.pref_notif_time_interval_values);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        //si la notificacion  esta esncedida
        if (sp.getBoolean("pref_notification", true)) {

            // The preference stores the label text, not the number, so its position in the label
            // array selects the value. A missing preference uses "" and yields -1.
            int index = Arrays.asList(scanIntervals).indexOf(
                    sp.getString("pref_notificationInterval", ""));
            float scanInterval;
            if (index == -1) {
                // 3 days × 24 × 60 × 60 = 259200 seconds.
                scanInterval = 259200; // 3 days
            } else {
                // Example: a value of 7 gives 7 × 24 × 60 × 60 = 604800 seconds. The product is
                // computed as an int before being stored in the float.
                scanInterval = scanIntervalValues[index] * 24 * 60 * 60;
            }

            if (AppPreferences.isScanDue(scanInterval, context)) {
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(context,
                        ScanActivity.class);

                notificationIntent.putExtra(ScanActivity.ORIGIN_KEY,
                        ScanActivity.SCAN_NOTIF);
                Notification notification;
                // Notification.Builder.build() exists only from Jelly Bean (API 16), so older
                // versions use the Notification constructor.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification(
                            R.drawable.ic_launcher,
                            getResources().getString(
                                    R.string.notifscan_first_text),
                            System.currentTimeMillis());
                } else {
                    Uri ringtoneUri = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Notification.Builder builder = new Notification.Builder(context);
                    notification = builder.setContentText(getResources().getString(R.string.notifscan_first_text)).setSmallIcon(R.drawable.ic_launcher).setSound(ringtoneUri).setWhen(System.currentTimeMillis()).build();

                }
                // With CLEAR_TOP and SINGLE_TOP, an existing ScanActivity on top of its task is
                // reused and receives the intent rather than a new instance being started.
                // FLAG_UPDATE_CURRENT on the pending intent below replaces the extras of an
                // existing pending intent with request code 0.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                //creaiotn de la notificacio
                PendingIntent pending = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                final Builder notBuilder = new Builder(context);
                notBuilder.setAutoCancel(true);
                notBuilder.setTicker(getResources()
                        .getString(R.string.notifscan_first_text));
                notBuilder.setContentTitle(res
                        .getString(R.string.notifscan_title));
                // String.format puts the notifinstall_title text into the placeholder of the
                // notifscan_message string.
                notBuilder.setContentText(String.format(getResources()
                                .getString(R.string.notifscan_message),
                        getResources().getString(R.string.notifinstall_title)));
                notBuilder.setSmallIcon(R.drawable.ic_launcher);
                notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notBuilder.setContentIntent(pending);
                // Ongoing together with auto-cancel: the reminder cannot be swiped away but
                // disappears when tapped.
                notBuilder.setOngoing(true);
                notBuilder.build();
                Notification not = notBuilder.getNotification();

                // ID 0 differs from the install receiver's ID 1, so both can be shown at once.
                // Posting again replaces the earlier reminder.
                final int NOTIFY_ID = 0; // ID of notification

                notificationManager.notify(NOTIFY_ID, not);
            }
        }

        return START_NOT_STICKY;
    }
}
