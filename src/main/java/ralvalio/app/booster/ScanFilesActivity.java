/*
 * Runs a file scan through CacheScanner, showing a spinning wheel with live counts, and then swaps
 * to a results panel. onCreate loads the layout and preferences, sets up the banner and
 * interstitial ads, builds the views, records the screen view and starts the scan with this
 * activity as the ScanListener. onScanStarted switches to the progress layout and starts the
 * wheel; onProgress refreshes the file and match counts; onResult stops the wheel and shows either
 * a loaded interstitial or the results layout. The scanning flag follows these callbacks and is
 * also cleared on back press, which cancels the scanner.
 */
package ralvalio.app.booster;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralvalio.app.booster.helper.CacheScanner;
import ralvalio.app.booster.helper.FileScanResult;
import ralvalio.app.booster.helper.ProgressWheel;
import ralvalio.app.booster.helper.ScanListener;
import ralvalio.app.booster.helper.ScanProgress;
import ralvalio.app.booster.metrics.UsageMetrics;
import ralvalio.app.booster.preferences.AppPreferences;

public class ScanFilesActivity extends Activity implements ScanListener {

    private boolean scanning = false;                      // True while a scan is running
    public static String BLACK_APPS_LIST_EXTRA = "AV_BLACK_APPS_LIST";
    public static String APPS_CACHE_EXTRA = "AV_APPS_CACHE";
    private AppPreferences prefs;                          // Preferences stored locally
    private LinearLayout scanLayout;
    private LinearLayout progressLayout;
    private LinearLayout resultsLayout;
    /**
     * Wheel that spins from onScanStarted until onResult.
     */
    private ProgressWheel spinner;

    private TextView scanElementLabel;
    private TextView filesScannedLabel;
    private TextView threatsLabel;
    private InterstitialAd interstitialAd;

    /** Variables used to display status */
    private ImageView statusImage;
    private TextView statusTitle;
    private TextView statusDesc;

    private ImageView backButton;
    private CacheScanner fileScanner = null;
    /**
     * Time in milliseconds of the last user interaction, sent with the pause metric; it stays 0
     * until the user touches the screen.
     */
    long lastInteraction = 0;

    /* Track the activity for Analytics */
    private void trackScreenView() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        Tracker tracker = GoogleAnalytics.getInstance(this)
                .newTracker(this.getResources().getString(R.string.analytics_tracking_id));
        // The first-visit check is keyed on this class's simple name, while the screen names sent
        // are fixed strings.
        tracker.setScreenName(preferences.isFirstVisit(getClassName()) ? "First Time ScanFilesResultActivity screen" : "ScanFilesResultActivity screen");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
    /* The class name used for Analytics tracking of current activity */
    private String getClassName() {
        return ScanFilesActivity.class.getSimpleName();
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
        adView.setAdListener(new ScanFilesAdLeaveListener(this));
    }
    private void initViews() {
        scanLayout = (LinearLayout) this.findViewById(R.id.scan_layout);
        statusImage = (ImageView) this.findViewById(R.id.iv_status);
        statusTitle = (TextView) this.findViewById(R.id.tv_status_title);
        statusDesc = (TextView) this.findViewById(R.id.tv_status_desc);

        // These two layouts are swapped by onScanStarted, onResult and showResultsLayout: one
        // holds the wheel and counts, the other the finished view.
        progressLayout = (LinearLayout) this.findViewById(R.id.ll_progresswheel);
        resultsLayout = (LinearLayout) this.findViewById(R.id.ll_results);

        // The back button is visible only in the finished state; onScanStarted hides it and
        // showResultsLayout shows it again.
        backButton = (ImageView) this.findViewById(R.id.iv_btnback);
        backButton.setOnClickListener(new ScanFilesClickListener(this));
        /** Show a warning when a scan is overdue, unless threats were found */
        if (prefs.isScanOverdue() && !prefs.getStatus().equals("STATUS_ERROR"))
            prefs.setStatus("STATUS_WARNING");

        // Runs after the overdue check so the view shows the possibly updated status.
        updateStatusView();

        spinner = (ProgressWheel) this.findViewById(R.id.pw_spinner);
        spinner.setOnClickListener(new NoOpClickListener(this));

        // Text for scanelement
        scanElementLabel = (TextView) findViewById(R.id.tv_scanelement);
        // Text for number of files scanned
        filesScannedLabel = (TextView) findViewById(R.id.tv_appsscannedof);
        // Text for threats
        threatsLabel = (TextView) findViewById(R.id.tv_threats);

        // Labels start at 0 until onProgress replaces them.
        scanElementLabel.setText("0");
        filesScannedLabel.setText("0");
        threatsLabel.setText("0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsageMetrics.trackActivityCreated(this);
        // Get the layout
        setContentView(R.layout.activity_scanfiles);

        // prefs must be set before initViews, which reads the status and overdue flags from it.
        prefs = AppPreferences.getInstance(this);

        // Setup Banner Ad
        setupBannerAd();
        // The interstitial starts loading now so that it may be ready by the time onResult checks
        // it.
        setupInterstitial();

        initViews();
        // Track screen view for Analytics
        trackScreenView();
        // startScan runs only while no scan is flagged as running.
        if (!scanning)
            startScan();
    }

    /* Start the actual scanner */
    private void startScan() {
        // The listener is set before startScan(), so onScanStarted and later callbacks arrive here.
        fileScanner = CacheScanner.getInstance(this);
        fileScanner.setListener(this);
        fileScanner.startScan();
    }

    /**
     * Switches to the finished state, reversing the visibility changes made in onScanStarted.
     */
    final void showResultsLayout() {
        progressLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    private void updateStatusView() {
        String currentStatus = prefs.getStatus();
        // The colour is cleared first; the drawable set in each branch then replaces the
        // background.
        scanLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources resources = this.getResources();
        // Any status other than STATUS_OK or STATUS_WARNING, including an unknown value, gets the
        // threat look.
        if (currentStatus.equals("STATUS_OK")) {
            scanLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
            statusImage.setImageDrawable(resources.getDrawable(R.drawable.ic_status_ok));
            statusTitle.setText(resources.getString(R.string.status_ok));
            statusDesc.setText(resources.getString(R.string.no_threats_found));
        } else if (currentStatus.equals("STATUS_WARNING")) {
            scanLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
            statusImage.setImageDrawable(resources.getDrawable(R.drawable.ic_status_warning));
            statusTitle.setText(resources.getString(R.string.status_warning));
            // If the warning came from neither a first run nor an overdue scan, the description
            // keeps whatever text it already had.
            if (prefs.isNeverScanned())
                statusDesc.setText(resources.getString(R.string.never_scanned));
            else if (prefs.isScanOverdue())
                statusDesc.setText(resources.getString(R.string.long_time_since_last_scan));
        } else {
            scanLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
            statusImage.setImageDrawable(resources.getDrawable(R.drawable.ic_status_threat));
            statusTitle.setText(resources.getString(R.string.status_threat));
            statusDesc.setText(resources.getString(R.string.status_threats_found));
        }
    }

    private void setupInterstitial() {
        // A new interstitial is built and requested on each create; onResult shows it only if
        // loading has finished by then.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adRequestBuilder.addTestDevice("BF1AAC523B45F7616AE099865B369F85");

        AdRequest adRequest = adRequestBuilder.build();
        UsageMetrics.trackInterstitialRequest(this);
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new ScanFilesAdListener(this));
    }

    @Override
    public void onScanStarted() {
        // The flag is set here, when the scanner reports it has begun, rather than in startScan.
        scanning = true;
        backButton.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        spinner.startSpinning();
    }

    @Override
    public void onResult(FileScanResult result) {
        // Cleared whether or not the scan succeeded; the outcome changes only the log line, which
        // names the file on success and the error otherwise.
        scanning = false;
        if (result.success)
            Log.d("FILESCAN", "file: " + result.file.toString());
        else
            Log.d("FILESCAN", "ERROR SCANNING " + result.error);
        // The final count replaces the last progress value, and the path label is emptied.
        String filesScanned = Integer.toString(result.scannedCount);
        filesScannedLabel.setText(filesScanned);
        scanElementLabel.setText("");
        this.spinner.stopSpinning();
        // When the interstitial is not ready the results panel appears at once; otherwise only the
        // ad is shown from here.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            UsageMetrics.setInterstitialShownAt(System.currentTimeMillis(), this);
        } else
            showResultsLayout();
    }

    @Override
    public void onProgress(ScanProgress progress) {
        // The path label changes only when the count is a multiple of 16, as at 0, 16 and 32,
        // while both counts update on every call.
        if (progress.scannedCount % 16 == 0)
            scanElementLabel.setText(progress.path);
        String filesScanned = Integer.toString(progress.scannedCount);
        String threats = Integer.toString(progress.matchedCount);
        filesScannedLabel.setText(filesScanned);
        threatsLabel.setText(threats);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the flag is then cleared and the scanner that startScan
        // assigned in onCreate is cancelled.
        super.onBackPressed();
        scanning = false;
        fileScanner.cancel();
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
        lastInteraction = System.currentTimeMillis();
        super.onUserInteraction();
    }

    @Override
    public void onResume() {
        super.onResume();
        UsageMetrics.trackActivityResumed(this);
    }

}
