/*
 * Shows the outcome of an app scan: the flagged apps and total cache size passed from
 * ScanActivity, a card for known vulnerabilities not yet fixed, and a control to clean the cache.
 * onCreate drops apps whose icon can no longer be loaded, sets up the banner ad and analytics,
 * then builds the results view, checks vulnerabilities and wires the back button. The activity
 * registers as CacheManager's CleanListener in showResults and removes itself in onDestroy; of its
 * callbacks only onCleanStarted and onCacheCleaned act, switching the delete control to a spinning
 * wheel and then to a cleaned message. The background follows the stored status, and the
 * vulnerability card is rechecked on every resume.
 */
package ralvalio.app.booster;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralvalio.app.booster.adapter.AppsListItem;
import ralvalio.app.booster.adapter.AppsListAdapter;
import ralvalio.app.booster.helper.CacheManager;
import ralvalio.app.booster.helper.CleanListener;
import ralvalio.app.booster.helper.ProgressWheel;
import ralvalio.app.booster.metrics.UsageMetrics;
import ralvalio.app.booster.preferences.AppPreferences;
import ralvalio.app.booster.blacklist.BlacklistStorage;
import ralvalio.app.booster.blacklist.Vulnerability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanResultsActivity extends Activity implements CleanListener {
	private TextView noThreatsView;  // Textview shown when no threats found
    private TextView totalCacheView;
    private ImageView deleteCacheButton;
    private ImageView vulnsInfoButton;
    private LinearLayout vulnerabilitiesLayout;
	private ListView resultsList; // ListView on which cache results would be shown after scan
	/**
	 * Created only when there are apps to show; stays null for an empty list.
	 */
	AppsListAdapter resultsAdapter = null;
	private LinearLayout vulnsLayout; // Shown while some known vulnerabilities are not fixed
	private LinearLayout deleteCacheLayout;
	CacheManager appScanner;
    private ProgressWheel progressWheel;

    /**
     * Cache size in bytes read from the intent, 0 when the extra is absent.
     */
    long cacheSize;
    AppPreferences statusPrefs;
    /**
     * True between onCleanStarted and onCacheCleaned.
     */
    boolean cleaning;

	private void showResults(ArrayList<AppsListItem> foundApps) {
        // Looked up before updateBackground, which paints this layout.
        vulnerabilitiesLayout = (LinearLayout) this.findViewById(R.id.vulnerabilities_layout);
        updateBackground();
		// Setup views
		resultsList = (ListView) this.findViewById(R.id.blackappsList);
        noThreatsView = (TextView) this.findViewById(R.id.tv_nothreats);
        totalCacheView = (TextView) this.findViewById(R.id.tv_totalcache);
        deleteCacheButton = (ImageView) this.findViewById(R.id.iv_deletecache);
        vulnsInfoButton = (ImageView) this.findViewById(R.id.iv_vulnsinfo);
		vulnsLayout = (LinearLayout) findViewById(R.id.ll_scanresultsvulns);
        LinearLayout vulnsButton = (LinearLayout) findViewById(R.id.ll_vulns);
		// The card stays hidden until checkVulnerabilities decides, after showResults returns.
		vulnsLayout.setVisibility(View.GONE);
		// Registers for clean callbacks before the delete control gets its click listener.
		listenToCacheManager();
        deleteCacheLayout  = (LinearLayout) this.findViewById(R.id.ll_deletecache);
        deleteCacheLayout.setOnClickListener(new ScanResultsClickListener(this));
        vulnsLayout.setVisibility(View.GONE);
        // Bytes to whole megabytes, truncated: 52,428,800 bytes gives 50 MB, and anything under
        // 1,048,576 bytes shows 0 MB.
        int totalCache = (int)(cacheSize / (1024 * 1024));
        totalCacheView.setText(Integer.toString(totalCache) + " MB");
		// listener for vulnsLayoutButton and vulnsInfoButton
		vulnsButton.setOnClickListener(new ResultsVulnerabilityOpenListener(this));
		vulnsLayout.setOnClickListener(new ResultsVulnerabilityButtonListener(this));
		vulnsInfoButton.setOnClickListener(new ResultsVulnerabilityCardListener(this));
		// If result is 0, show textview, else show result list
		if (foundApps.size() == 0) {
			resultsList.setVisibility(View.GONE);
            noThreatsView.setVisibility(View.VISIBLE);
        } else {
            noThreatsView.setVisibility(View.GONE);
			resultsList.setVisibility(View.VISIBLE);
			resultsAdapter = new AppsListAdapter(this);
			resultsAdapter
					.registerDataSetObserver(new ScanResultsDataObserver(this));
			resultsList.setAdapter(resultsAdapter);
			// Sorts foundApps in place before handing it to the adapter, so the adapter receives
			// the ordered list.
			sortAndShow(foundApps);
            updateBackground();
		}
        // onCleanStarted and onCacheCleaned use this wheel, so clean callbacks need showResults to
        // have run first.
        progressWheel  = (ProgressWheel) this.findViewById(R.id.progress_wheel);
	}
	// Setup analytics
	private void trackScreenView() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        Tracker tracker = GoogleAnalytics.getInstance(this)
                .newTracker(this.getResources().getString(R.string.analytics_tracking_id));
        // The first-visit check is keyed on this class's simple name, while the screen names sent
        // are fixed strings.
        tracker.setScreenName(preferences.isFirstVisit(getClassName()) ? "First Time ScanResultActivity screen" : "ScanResultActivity screen");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
    private String getClassName() {
        return ScanResultsActivity.class.getSimpleName();
    }

	private void sortAndShow(ArrayList<AppsListItem> foundApps) {
        // Ordering comes from AppsListItemComparator; resultsAdapter must already exist, which
        // showResults ensures before calling here.
        Collections.sort(foundApps, new AppsListItemComparator(this));
        resultsAdapter.setItems(foundApps);
	}

    /** Sets up the ad */
    private void setupBannerAd() {
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.scanresults_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("BF1AAC523B45F7616AE099865B369F85")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new ScanResultsAdListener(this));
    }
	private void listenToCacheManager() {
        // The listener set here is removed again in onDestroy.
        appScanner = CacheManager.getInstance(this.getPackageManager(), this);
        appScanner.setListener(this);
	}

    final void updateBackground() {
        String currentStatus = statusPrefs.getStatus();
        // The colour is cleared first; any status other than OK or WARNING then gets the error
        // background.
        vulnerabilitiesLayout.setBackgroundColor(Color.TRANSPARENT);
        Resources resources = this.getResources();
        if (currentStatus.equals("STATUS_OK"))
            vulnerabilitiesLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_normal));
        else if (currentStatus.equals("STATUS_WARNING"))
            vulnerabilitiesLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_warning));
        else
            vulnerabilitiesLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_error));
    }
    private boolean checkVulnerabilities() {
        boolean res = false;
        // Loads the vulnerability entries from vulnerabilities.xml for the device's SDK level,
        // then counts how many are marked fixed by id.
        List<Vulnerability> vulnerabilitiesList = BlacklistStorage.loadEntries(this, "vulnerabilities.xml", Build.VERSION.SDK_INT);
        int totalVulns = 0;
        int fixedVulns = 0;
        for (int i=0; i<vulnerabilitiesList.size(); i++) {
            Vulnerability vuln = vulnerabilitiesList.get(i);
            totalVulns++;
            if (AppPreferences.isVulnerabilityFixed(this, vuln.getId()))
                fixedVulns++;
        }
        // All fixed, including an empty list where 0 equals 0, hides the card and returns true; 3
        // entries with 2 fixed show the card and return false.
        if (totalVulns == fixedVulns) {
            vulnsLayout.setVisibility(View.GONE);
            res = true;
        } else
            vulnsLayout.setVisibility(View.VISIBLE);
        return res;
    }
	
	// Setup the back Button on ScanResults
	private void setupBackButton() {
        // Repeats the lookup already done in showResults.
        vulnerabilitiesLayout = (LinearLayout) this.findViewById(R.id.vulnerabilities_layout);
		Button backBtn = (Button) findViewById(R.id.btn_back);
		// Grey glow of radius 5 with no offset.
		backBtn.setShadowLayer(5, 0, 0, Color.parseColor("#A8A8A8"));
		backBtn.setOnClickListener(new ScanResultsBackListener(this));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsageMetrics.trackActivityCreated(this);
        // Get the Layouts
        this.setContentView(R.layout.activity_sresults);

        // Set before showResults, whose updateBackground reads the status from it.
        statusPrefs = AppPreferences.getInstance(this);

        ArrayList<AppsListItem> foundApps = this.getIntent().getParcelableArrayListExtra(ScanActivity.BLACK_APPS_LIST_EXTRA);
        // The size is used only for display, converted in showResults.
        cacheSize = this.getIntent().getLongExtra(ScanActivity.APPS_CACHE_EXTRA, 0);
        ArrayList<AppsListItem> validApps = new ArrayList<AppsListItem>();
        for (int i=0; i<foundApps.size(); i++) {
            AppsListItem app = foundApps.get(i);
            try {
                // An app whose package can no longer be found, for example one removed after the
                // scan, throws here and is left out of validApps.
                Drawable icon = this.getPackageManager().getApplicationIcon(app.getPackageName());
                app.setIcon(icon);
                validApps.add(app);
            } catch (PackageManager.NameNotFoundException nnfex) {

            }
        }

        // Setup Banner Ad
        setupBannerAd();

        // Track screen view for Analytics
        trackScreenView();

        // Order matters: showResults assigns vulnsLayout, which checkVulnerabilities then shows or
        // hides.
        showResults(validApps);
        checkVulnerabilities();
        setupBackButton();
    }

    @Override
    protected void onResume() {
        // Rechecked on every resume so that changes to the fixed flags since the last check update
        // the card.
        checkVulnerabilities();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown; appScanner was assigned in showResults during onCreate.
        appScanner.removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onCleanStarted() {
        // Hides the delete control and shows the spinning wheel until onCacheCleaned.
        cleaning = true;
        deleteCacheLayout.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
    }

    @Override
    public void onScanCountReady(int count) {

    }

    @Override
    public void onScanProgress(int scannedPackages, int totalPackages, String scannedName, long cacheSize, int malwareCount) {

    }

    @Override
    public void onCacheCleaned(long cacheSize) {
        // The wheel is hidden and the delete layout returns without its button, showing the
        // cleaned message at a smaller size instead of the megabyte total.
        progressWheel.setVisibility(View.GONE);
        deleteCacheLayout.setVisibility(View.VISIBLE);
        deleteCacheButton.setVisibility(View.GONE);
        totalCacheView.setTextSize(16);
        totalCacheView.setText(getResources().getString(R.string.cache_is_cleaned));
        progressWheel.stopSpinning();
        cleaning = false;

    }

    @Override
    public void onScanCompleted(ArrayList<AppsListItem> foundApps, long cacheSize, int blacklistedCount) {

    }

}
