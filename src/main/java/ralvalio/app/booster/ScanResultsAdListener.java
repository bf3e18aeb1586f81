package ralvalio.app.booster;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the results screen's banner.
 */
class ScanResultsAdListener extends AdListener {
    final ScanResultsActivity activity;

    ScanResultsAdListener(ScanResultsActivity activity) {
        this.activity = activity;
    }
}
