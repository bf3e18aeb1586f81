package ralvalio.app.booster;

import com.google.android.gms.ads.AdListener;

/**
 * Opens the results once the interstitial shown at the end of the scan is closed.
 */
class ScanAdListener extends AdListener {
    final ScanActivity activity;

    ScanAdListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        activity.openResults(activity.size);
    }
}
