/*
 * Robolectric tests of what runs outside the scans. These cover the launcher screen, the
 * definitions update against a local server, the install check and its threat dialog, the boot and
 * reminder services, and the cache cleaner. Most tests observe effects through shadows: started
 * intents, posted notifications, toasts and alarms.
 */
package ralvalio.app.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvalio.app.booster.TestHost.context;
import static ralvalio.app.booster.TestHost.install;
import static ralvalio.app.booster.TestHost.serveDefinitions;
import static ralvalio.app.booster.TestHost.stopServing;
import static ralvalio.app.booster.TestHost.waitUntil;
import static ralvalio.app.booster.TestHost.writeList;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import host.DefinitionsServer;
import ralvalio.app.booster.av.receivers.InstallServiceReceiver;
import ralvalio.app.booster.av.receivers.UpdateNotificationReceiver;
import ralvalio.app.booster.av.services.GetServerVirusDefsService;
import ralvalio.app.booster.av.services.UpdateNotificationService;
import ralvalio.app.booster.helper.CleanerService;
import ralvalio.app.booster.preferences.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The served definition files go in this folder, which is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ShadowApplication app() {
        return shadowOf((Application) context());
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * The shadow returns the notification posted under this id, or null when none is posted.
     */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static String notificationText(int id) {
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void launcherStartsMainActivityWhoseButtonsStartWhatTheyName() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), className(launcher));
        // Setting up the launcher copies the bundled lists on this first visit and schedules the
        // reminder alarm, and the next assertions check both.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(new File(main.getFilesDir(), "blacklist_apps.xml").exists());
        assertTrue(new File(main.getFilesDir(), "vulnerabilities.xml").exists());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(UpdateNotificationReceiver.class.getName(),
                className(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()));

        main.findViewById(R.id.btn_scan_apps).performClick();
        // getNextStartedActivity consumes the queue, so each click is checked against its own
        // intent.
        assertEquals(ScanActivity.class.getName(), className(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.btn_scan_files).performClick();
        assertEquals(ScanFilesActivity.class.getName(), className(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.btn_clean_caches).performClick();
        assertEquals(CleanerService.class.getName(), className(shadowOf(main).getNextStartedService()));
    }

    @Test
    public void updateButtonSaysTheDefinitionsWereUpdated() throws Exception {
        // The server offers version "7" and two empty lists. No version is stored yet, so the
        // update is expected to report bytes written, not up to date.
        Files.writeString(folder.getRoot().toPath().resolve("version.html"), "7");
        Files.writeString(folder.getRoot().toPath().resolve("blacklist_apps.xml"), "<resources/>");
        Files.writeString(folder.getRoot().toPath().resolve("blacklist_files.xml"), "<resources/>");
        DefinitionsServer server = serveDefinitions(folder.getRoot());
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            main.findViewById(R.id.btn_update_definitions).performClick();
            // The task posts its toast after a background download, so the test polls until a
            // toast exists.
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(main.getString(R.string.definitions_updated), ShadowToast.getTextOfLatestToast());
        } finally {
            stopServing(server);
        }
    }

    /** Robolectric registers the manifest's receivers without their data schemes, so this calls it directly. */
    private static void broadcastInstall(String packageName) {
        new InstallServiceReceiver().onReceive(context(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void installCheckTellsSafeAppsFromBlacklistedOnes() throws Exception {
        writeList("blacklist_apps.xml", "com.bad.app");
        install("com.good.app", "Good", 0);
        install("com.bad.app", "Bad", 0);

        broadcastInstall("com.good.app");
        // Both outcomes post under notification id 1. For a safe app the check is only on the
        // ending, and no activity is started.
        assertTrue(notificationText(1).endsWith("package:com.good.app is safe"));
        assertNull(app().getNextStartedActivity());

        broadcastInstall("com.bad.app");
        assertEquals("package:com.bad.app is malicious", notificationText(1));
        assertEquals("STATUS_ERROR", AppPreferences.getInstance(context()).getStatus());
        // A blacklisted install starts the threat dialog. Building the dialog from that same
        // intent carries the package name over in its extra.
        Intent dialog = app().getNextStartedActivity();
        assertEquals(ThreatDialogActivity.class.getName(), className(dialog));

        ThreatDialogActivity threat = Robolectric.buildActivity(ThreatDialogActivity.class, dialog).setup().get();
        threat.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(threat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall prompt receives the same "package:" URI form that the install broadcast
        // used.
        assertEquals("package:com.bad.app", uninstall.getDataString());
    }

    private static void runReminder() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(UpdateNotificationService.class).create().startCommand(0, 1);
    }

    @Test
    public void reminderIsPostedOnlyWhenAScanIsDue() {
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast starts the reminder service first and then the definitions service.
        assertEquals(UpdateNotificationService.class.getName(), className(app().getNextStartedService()));
        assertEquals(GetServerVirusDefsService.class.getName(), className(app().getNextStartedService()));

        runReminder();
        // No scan has been recorded, so the first run posts reminder 0. Its tap intent opens the
        // scan and marks it as coming from the notification.
        Intent opened = shadowOf(notification(0).contentIntent).getSavedIntent();
        assertEquals(ScanActivity.class.getName(), className(opened));
        assertEquals(ScanActivity.SCAN_NOTIF, opened.getStringExtra(ScanActivity.ORIGIN_KEY));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notifications lets the null check below reflect only the second run.
        manager.cancelAll();
        // 2 days is 172,800,000 ms. Under the default interval a scan that old is expected not to
        // be due.
        AppPreferences.getInstance(context()).setLastScanTime(System.currentTimeMillis() - Duration.ofDays(2).toMillis());
        runReminder();
        assertNull(notification(0));

        // commit() writes synchronously, so the next run already sees Daily, and two days is past
        // a one-day interval.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("pref_notificationInterval", "Daily").commit();
        runReminder();
        assertTrue(notification(0) != null);
    }

    @Test
    public void cleanerServiceCleansShowsTheSizeAndStops() throws Exception {
        install("com.cached.app", "Cached", 2048);

        ServiceController<CleanerService> cleaner = Robolectric.buildService(CleanerService.class).create().startCommand(0, 1);
        // Cleaning runs off the main thread, so the test waits for its toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // 2048 bytes is 2048 / 1024 = 2.0, shown as "2.0 kB".
        assertEquals(context().getString(R.string.cache_cleaned) + " (2.0 kB)", ShadowToast.getTextOfLatestToast());
        // Advancing the clock by five seconds lets the service's posted stop run, which
        // isStoppedBySelf then confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(cleaner.get()).isStoppedBySelf());
    }
}
