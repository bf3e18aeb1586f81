/*
 * Runs a scan of installed apps through CacheManager, shows its progress on a ring counter and
 * labels, and then hands the flagged apps and total cache size to ScanResultsActivity. onCreate
 * loads the layout and preferences, sets up both ads, builds the views, records the screen view
 * and starts the scan. The activity registers itself as CacheManager's CleanListener, so the scan
 * callbacks drive the counter and labels. The scanning flag is set when onScanCountReady arrives
 * and cleared on completion or back press, and updateCounter moves the dial only while it is set.
 * On completion the stored status becomes STATUS_OK or STATUS_ERROR, and either a loaded
 * interstitial is shown or openResults launches the results screen and finishes this one.
 */
package ralvalio.app.booster;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.circularcounter.CircularCounter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralvalio.app.booster.adapter.AppsListItem;
import ralvalio.app.booster.helper.CacheManager;
import ralvalio.app.booster.helper.CleanListener;
import ralvalio.app.booster.metrics.UsageMetrics;
import ralvalio.app.booster.preferences.AppPreferences;

import java.util.ArrayList;

public class ScanActivity extends Activity implements CleanListener {

    private CacheManager appScanner = null;                // Scans the installed apps
    private ArrayList<AppsListItem> appsList = new ArrayList<AppsListItem>();  // Apps found by the scan
    boolean scanning = false;                      // True while a scan is running
    /**
     * Intent extra key under which openResults passes the flagged apps; ScanResultsActivity reads
     * the list back through this same constant.
     */
    public static String BLACK_APPS_LIST_EXTRA = "AV_BLACK_APPS_LIST";
    /**
     * Intent extra key for the total cache size in bytes, which ScanResultsActivity reads back
     * with a default of 0.
     */
    public static String APPS_CACHE_EXTRA = "AV_APPS_CACHE";
    /**
     * Extra key whose value trackScreenView compares against SCAN_NOTIF and APP_INSTALLED_NOTIF to
     * tell where the screen was opened from.
     */
    public static String ORIGIN_KEY = "ORIGIN";
    public static String SCAN_NOTIF = "SCAN_NOTIF";
    public static String APP_INSTALLED_NOTIF = "APP_INSTALLED_NOTIF";
    private AppPreferences prefs;                          // Preferences stored locally
    private LinearLayout wrapper;
    private CircularCounter cc;                    // Counter UI, used by scan
    /**
     * Hex colour strings from R.array.colors; initViews reads indices 0 to 3, so the array needs
     * at least four entries.
     */
    private String[] arrayColors;

    private TextView scanElementLabel;
    private TextView appsScannedLabel;
    private TextView appsCacheTotalLabel;
    private TextView threatsLabel;
    private InterstitialAd interstitialAd;

    /** Variables used to display status */
    private ImageView statusImage;
    private TextView statusTitle;
    private TextView statusDesc;

    /**
     * Cache size in bytes from the last onScanCompleted, passed on to openResults.
     */
    long size;
    /**
     * Time in milliseconds of the last user interaction, reported on pause; it stays 0 if the user
     * never touches the screen.
     */
    long lastInteraction = 0;


    /* Updates the counter with the scan progress */
    private void updateCounter(int x, int y) {
        // Percentage of apps done: x of 3 and y of 12 give 0.25 * 100 = 25, so the three rings get
        // 25, 50 and 75. The float cast avoids integer division, which would give 0 for every x
        // below y. With x and y both 0 the quotient is NaN and Math.round returns 0.
        int progress = Math.round((float)x/y * 100);
        try {
            // Progress is ignored before onScanCountReady sets scanning and after completion or
            // back press clears it; any error thrown by the counter is swallowed, so a failed
            // update cannot interrupt the progress callback.
            if (cc != null && scanning)
                cc.setValues(progress, progress*2, progress*3);
        } catch (Throwable t) {
            return;
        }
    }
    /* Track the activity for Analytics */
    private void trackScreenView() {
        prefs = AppPreferences.getInstance(this);
        Tracker tracker = GoogleAnalytics.getInstance(this)
                .newTracker(this.getResources().getString(R.string.analytics_tracking_id));
        // The screen name carries a "First Time" prefix when the preferences report a first visit
        // for this class name.
        tracker.setScreenName(prefs.isFirstVisit(getClassName()) ? "First Time " + getClassName() + " screen" : getClassName() + " screen");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // A plain open sends one hit; an open from either notification, matched case-insensitively
        // on the ORIGIN extra, sends a second hit named after that notification. A missing bundle
        // or extra leaves origin empty, which matches neither.
        Bundle bundle = getIntent().getExtras();
        String origin = "";
        if (bundle != null)
            origin = bundle.getString(ORIGIN_KEY, "");
        if (origin.equalsIgnoreCase(SCAN_NOTIF)) {
            tracker.setScreenName(SCAN_NOTIF);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
        else if (origin.equalsIgnoreCase(APP_INSTALLED_NOTIF)) {
            tracker.setScreenName(APP_INSTALLED_NOTIF);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Marks the scan finished in the metrics and starts the results screen with only the flagged
     * apps: 40 scanned apps of which 2 are flagged give a list of 2.
     */
    final void openResults(long cacheSize) {
        UsageMetrics.setScanFinished(true, this);
        Intent intent = new Intent().setClass(getBaseContext(),
                ScanResultsActivity.class);
        ArrayList<AppsListItem> blacklistedApps = new ArrayList<AppsListItem>();
        for (int i=0; i<appsList.size(); i++) {
            AppsListItem app = appsList.get(i);
            if (app.isFlagged())
                blacklistedApps.add(app);
        }
        intent.putParcelableArrayListExtra(BLACK_APPS_LIST_EXTRA,
                blacklistedApps);
        // Stored as a long, matching the getLongExtra call that reads it in ScanResultsActivity.
        intent.putExtra(APPS_CACHE_EXTRA, cacheSize);
        startActivity(intent);
        // Finishing takes the scan screen off the back stack, so going back from the results does
        // not return here and start another scan.
        finish();
    }
    /* The class name used for Analytics tracking of current activity */
    private String getClassName() {
        return ScanActivity.class.getSimpleName();
    }


    /** Sets up the ad */
    private void setupBannerAd() {
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.scan_adView);
        // Requests are marked as test requests on the emulator and on one listed device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new ScanAdLeaveListener(this));
    }
    private void initViews() {
        wrapper = (LinearLayout) this.findViewById(R.id.scan_layout);
        statusImage = (ImageView) this.findViewById(R.id.iv_status);
        statusTitle = (TextView) this.findViewById(R.id.tv_status_title);
        statusDesc = (TextView) this.findViewById(R.id.tv_status_desc);

        /** Show a warning when a scan is overdue, unless threats were found */
        if (prefs.isScanOverdue() && !prefs.getStatus().equals("STATUS_ERROR"))
            prefs.setStatus("STATUS_WARNING");

        // Runs after the overdue check so the view shows the possibly updated status.
        updateStatusView();

        Resources resources = this.getResources();
        arrayColors = resources.getStringArray(R.array.colors);
        // pull CircularCounter from layout, modify needed params
        cc = (CircularCounter) findViewById(R.id.meter);
        // Ring widths come from dimension resources, ring colours from the first three colour
        // entries and the background from the fourth.
        cc.setFirstWidth(resources.getDimension(R.dimen.first)).setFirstColor(Color.parseColor(arrayColors[0]))
                .setSecondWidth(resources.getDimension(R.dimen.second)).setSecondColor(Color.parseColor(arrayColors[1]))
                .setThirdWidth(resources.getDimension(R.dimen.third)).setThirdColor(Color.parseColor(arrayColors[2]))
                .setBackgroundColor(Color.parseColor(arrayColors[3]));
        cc.setOnClickListener(new ScanStartClickListener(this));

        // Text for scanelement
        scanElementLabel = (TextView) findViewById(R.id.tv_scanelement);
        // Text for number of apps scanned out of total apps
        appsScannedLabel = (TextView) findViewById(R.id.tv_appsscannedof);
        // Text for total cache
        appsCacheTotalLabel = (TextView) findViewById(R.id.tv_appscachetotal);
        // Text for threats
        threatsLabel = (TextView) findViewById(R.id.tv_threats);

        // Placeholders shown until the first onScanProgress call fills them.
        scanElementLabel.setText("");
        appsScannedLabel.setText("-- / --");
        appsCacheTotalLabel.setText("--");
        threatsLabel.setText("0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsageMetrics.trackActivityCreated(this);
        // Get the layout
        setContentView(R.layout.activity_scan);

        // prefs must be set before initViews, which reads the status and overdue flags from it.
        prefs = AppPreferences.getInstance(this);

        // Setup Banner Ad
        setupBannerAd();
        // The interstitial starts loading now so that it may be ready by the time onScanCompleted
        // checks it.
        setupInterstitial();

        initViews();
        // Track screen view for Analytics
        trackScreenView();
        // startScan runs only while no scan is flagged as running.
        if (!scanning)
            startScan();
    }

    /* Start the actual scanner */
    final void startScan() {

        // This activity is set as listener before startScan(), so the callbacks below receive the
        // results.
        appScanner = CacheManager.getInstance(this.getPackageManager(), this);
        appScanner.setListener(this);
        appScanner.startScan();
    }

    private void updateStatusView() {
        String currentStatus = prefs.getStatus();
        // The colour is cleared first; the drawable set in each branch then replaces the
        // background.
        wrapper.setBackgroundColor(Color.TRANSPARENT);
        Resources resources = this.getResources();
        // Any status other than STATUS_OK or STATUS_WARNING, including an unknown value, gets the
        // threat look.
        if (currentStatus.equals("STATUS_OK")) {
            wrapper.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
            statusImage.setImageDrawable(resources.getDrawable(R.drawable.ic_status_ok));
            statusTitle.setText(resources.getString(R.string.status_ok));
            statusDesc.setText(resources.getString(R.string.no_threats_found));
        } else if (currentStatus.equals("STATUS_WARNING")) {
            wrapper.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
            statusImage.setImageDrawable(resources.getDrawable(R.drawable.ic_status_warning));
            statusTitle.setText(resources.getString(R.string.status_warning));
            // If the warning came from neither a first run nor an overdue scan, the description
            // keeps whatever text it already had.
            if (prefs.isNeverScanned())
                statusDesc.setText(resources.getString(R.string.never_scanned));
            else if (prefs.isScanOverdue())
                statusDesc.setText(resources.getString(R.string.long_time_since_last_scan));
        } else {
            wrapper.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
            statusImage.setImageDrawable(resources.getDrawable(R.drawable.ic_status_threat));
            statusTitle.setText(resources.getString(R.string.status_threat));
            statusDesc.setText(resources.getString(R.string.status_threats_found));
        }
    }

    private void setupInterstitial() {
        // A new interstitial is built and requested on each create; onScanCompleted shows it only
        // if loading has finished by then.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest adRequest = adRequestBuilder.build();
        UsageMetrics.trackInterstitialRequest(this);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new ScanAdListener(this));
    }

    /**
     * No action; this screen only scans and does not clean.
     */
    @Override
    public void onCleanStarted() {

    }

    @Override
    public void onScanCountReady(int count) {
        // scanning turns true only once the count arrives, so earlier
        // progress does not move the counter.
        scanning = true;
    }

    @Override
    public void onScanProgress(int total, int totalMax, String name, long totalSize, int totalBlacklisted) {
        // The counter moves only while scanning is set, but the labels update on every call.
        this.updateCounter(total, totalMax);
        scanElementLabel.setText(name);
        appsScannedLabel.setText(Integer.toString(total)+" / "+Integer.toString(totalMax));
        // Bytes to whole megabytes, truncated: 15,728,640 bytes is 15 MB and turns the label
        // orange, while 10.9 MB shows 10 and keeps its colour.
        int sizeMb = (int)(totalSize / (1024 * 1024));
        appsCacheTotalLabel.setText(Integer.toString(sizeMb)+" MB");
        if (sizeMb > 10)
            appsCacheTotalLabel.setTextColor(getResources().getColor(R.color.textorangecolor));
        // The threats label keeps its initial 0 and colour until a blacklisted app is reported;
        // neither label's colour is reset during the scan once changed.
        if (totalBlacklisted > 0) {
            threatsLabel.setTextColor(getResources().getColor(R.color.textlightredcolor));
            threatsLabel.setText(Integer.toString(totalBlacklisted));
        }


    }

    @Override
    public void onCacheCleaned(long cacheSize) {
        // Shows a toast with the freed size formatted in a short human-readable unit.
        Toast.makeText(this, this.getString(R.string.cache_cleaned) + " ("+ Formatter.formatShortFileSize(this, cacheSize) +")", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onScanCompleted(ArrayList<AppsListItem> foundApps, long cacheSize,
                                int blacklistedCount) {
        // Replaces the list so that openResults filters the apps from this scan.
        appsList = foundApps;
        scanElementLabel.setText("");
        size = cacheSize;
        // Any blacklisted app found sets the error status, otherwise OK. The next status view
        // reads this value.
        if (blacklistedCount > 0)
            prefs.setStatus("STATUS_ERROR");
        else
            prefs.setStatus("STATUS_OK");
        // Cleared before the ad or results appear so that any later progress call no longer moves
        // the counter.
        scanning = false;
        // When the interstitial is not ready the results open at once; otherwise only the ad is
        // shown from here.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            UsageMetrics.setInterstitialShownAt(System.currentTimeMillis(), this);
        }
        else
            openResults(size);
        // Still runs after openResults, because finish only schedules the end of the activity.
        prefs.setLastScanTime(System.currentTimeMillis());
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity; the flag is then cleared so updateCounter ignores late
        // progress, and the scanner that startScan assigned in onCreate is cancelled.
        super.onBackPressed();
        scanning = false;
        appScanner.cancel();
        UsageMetrics.trackBackPressed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the last interaction time, or 0 if there was none.
        UsageMetrics.trackActivityPaused(this, lastInteraction);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        lastInteraction = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        UsageMetrics.trackActivityResumed(this);
    }

}
