package ralvalio.app.booster;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the scan screen's banner.
 */
class ScanAdLeaveListener extends AdListener {
    final ScanActivity activity;

    ScanAdLeaveListener(ScanActivity activity) {
        this.activity = activity;
    }
}
