/*
 * Robolectric tests of the app scan and its results screen. TestHost installs fake packages and
 * writes the lists the scan reads. The scan tests run ScanActivity until it starts
 * ScanResultsActivity and then check that intent's extras and the stored status. The results tests
 * build ScanResultsActivity directly from a prepared intent.
 */
package ralvalio.app.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralvalio.app.booster.TestHost.context;
import static ralvalio.app.booster.TestHost.install;
import static ralvalio.app.booster.TestHost.waitUntil;
import static ralvalio.app.booster.TestHost.writeFile;
import static ralvalio.app.booster.TestHost.writeList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ralvalio.app.booster.adapter.AppsListItem;
import ralvalio.app.booster.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppScanTest {


    /** Waits for the scan to end, as a scan left running holds up the app's later tasks. */
    private static Intent resultsOf(ScanActivity scanActivity) throws InterruptedException {
        // The intent slot is a one-element array because the lambda cannot assign a local
        // variable. The loop polls until the activity records a started activity, then returns
        // that intent.
        ShadowActivity scan = shadowOf(scanActivity);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = scan.getNextStartedActivity()) != null);
        return started[0];
    }

    private static Intent scanUntilResults() throws InterruptedException {
        return resultsOf(Robolectric.setupActivity(ScanActivity.class));
    }

    @Test
    public void appScanSendsTheBlacklistedAppsAndTheCacheTotal() throws Exception {
        // Only com.bad.app is listed, so the list should hold one app while the cache total covers
        // every installed app.
        writeList("blacklist_apps.xml", "com.bad.app");
        install("com.bad.app", "Bad", 3000);
        install("com.good.app", "Good", 2000);

        Intent results = scanUntilResults();

        assertEquals(ScanResultsActivity.class.getName(), results.getComponent().getClassName());
        ArrayList<AppsListItem> apps = results.getParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_EXTRA);
        assertEquals(1, apps.size());
        assertEquals("com.bad.app", apps.get(0).getPackageName());
        // 3000 + 2000 = 5000: the good app's cache counts toward the total too.
        assertEquals(5000, results.getLongExtra(ScanActivity.APPS_CACHE_EXTRA, -1));
        // Finding a blacklisted app stores STATUS_ERROR.
        assertEquals("STATUS_ERROR", AppPreferences.getInstance(context()).getStatus());
    }

    @Test
    public void appScanWithNoBlacklistedAppSetsStatusOk() throws Exception {
        writeList("blacklist_apps.xml", "com.other.app");
        install("com.good.app", "Good", 2000);

        Intent results = scanUntilResults();

        assertEquals(0, results.getParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_EXTRA).size());
        assertEquals("STATUS_OK", AppPreferences.getInstance(context()).getStatus());
    }

    @Test
    public void threatsStayShownWhenTheScanIsOverdue() throws Exception {
        // A status read back from storage is a new String, not the literal the scan stored.
        AppPreferences.getInstance(context()).setStatus(new String("STATUS_ERROR"));

        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);

        assertEquals(scan.getString(R.string.status_threat), text(scan, R.id.tv_status_title));
        // This waits for the scan this screen started, so it cannot run past the end of the test.
        resultsOf(scan);
    }

    /**
     * The results screen is built from a hand-made intent that carries the app list and the cache
     * size in the same extras the scan sends.
     */
    private ScanResultsActivity showResults(long cacheSize, AppsListItem... apps) {
        Intent intent = new Intent(context(), ScanResultsActivity.class)
                .putParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_EXTRA, new ArrayList<>(Arrays.asList(apps)))
                .putExtra(ScanActivity.APPS_CACHE_EXTRA, cacheSize);
        return Robolectric.buildActivity(ScanResultsActivity.class, intent).setup().get();
    }

    private static AppsListItem app(String packageName, String label) {
        // Zero sizes and the flag set: each such item counts as a blacklisted app.
        return new AppsListItem(packageName, label, 0, 0, "1.0", false, true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsListTheAppsByLabelAndCleanTheCaches() throws Exception {
        // Only beta and Alpha are installed, so the uninstalled third entry is expected to drop
        // out of the list.
        install("com.beta", "beta", 0);
        install("com.alpha", "Alpha", 0);

        ScanResultsActivity results = showResults(5000000, app("com.beta", "beta"), app("com.alpha", "Alpha"),
                app("com.uninstalled", "Gone"));

        ListView list = results.findViewById(R.id.blackappsList);
        assertEquals(2, list.getAdapter().getCount());
        // The apps go in as beta, Alpha and come out as Alpha, beta, so the list is sorted by
        // label.
        assertEquals("Alpha", ((AppsListItem) list.getAdapter().getItem(0)).getLabel());
        assertEquals("beta", ((AppsListItem) list.getAdapter().getItem(1)).getLabel());
        // A non-zero height and two child rows show that the rows were actually laid out, not
        // merely counted by the adapter.
        assertTrue(list.getHeight() > 0);
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_label)).getText().toString());
        assertEquals(View.GONE, results.findViewById(R.id.tv_nothreats).getVisibility());
        // 5,000,000 bytes divided by 1,048,576 is about 4.77, so the expected "4 MB" means
        // 1024-based units shown without the fraction.
        assertEquals("4 MB", text(results, R.id.tv_totalcache));

        results.findViewById(R.id.ll_deletecache).performClick();
        // Cleaning finishes in the background, so the test polls until the total's text changes to
        // the cleaned message. The wheel must be hidden by then.
        waitUntil(() -> text(results, R.id.tv_totalcache).equals(results.getString(R.string.cache_is_cleaned)));
        assertEquals(View.GONE, results.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void resultsWithoutThreatsShowTheNoThreatsText() {
        ScanResultsActivity results = showResults(0);

        assertEquals(View.VISIBLE, results.findViewById(R.id.tv_nothreats).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.blackappsList).getVisibility());
    }

    /**
     * Writes one string-array whose name is the vulnerability's name. Its items are the lowest
     * SDK, the highest SDK and the description, in that order.
     */
    private static void writeVulnerabilities(int minSdk, int maxSdk) throws Exception {
        writeFile("vulnerabilities.xml", "<resources><string-array name=\"Test hole\"><item>" + minSdk
                + "</item><item>" + maxSdk + "</item><item>Lets apps in</item></string-array></resources>");
    }

    @Test
    public void vulnerabilityCardShowsUntilMarkedFixed() throws Exception {
        writeVulnerabilities(30, 35);
        ScanResultsActivity results = showResults(0);
        View card = results.findViewById(R.id.ll_scanresultsvulns);
        // The card is shown for the 30–35 range and hidden for 36–40, so these tests expect the
        // run's SDK level to fall inside the first range only.
        assertEquals(View.VISIBLE, card.getVisibility());

        card.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog joins the array name and its description as "name: description".
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Test hole: Lets apps in"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, card.getVisibility());
        // The fixed flag is keyed by the array name, so it persists.
        assertTrue(AppPreferences.isVulnerabilityFixed(context(), "Test hole"));
        // A new results screen reads that flag and keeps the card hidden.
        assertEquals(View.GONE, showResults(0).findViewById(R.id.ll_scanresultsvulns).getVisibility());
    }

    @Test
    public void vulnerabilityCardHiddenWithNoneForThisVersion() throws Exception {
        writeVulnerabilities(36, 40);

        assertEquals(View.GONE, showResults(0).findViewById(R.id.ll_scanresultsvulns).getVisibility());
    }
}
