package ralvalio.app.booster;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the file scan's results once the interstitial shown at its end is closed.
 */
class ScanFilesAdListener extends AdListener {
    final ScanFilesActivity activity;

    ScanFilesAdListener(ScanFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.showResultsLayout();
    }
}
