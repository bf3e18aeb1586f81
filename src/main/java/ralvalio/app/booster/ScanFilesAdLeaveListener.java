package ralvalio.app.booster;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the file scan screen's banner.
 */
class ScanFilesAdLeaveListener extends AdListener {
    final ScanFilesActivity activity;

    ScanFilesAdLeaveListener(ScanFilesActivity activity) {
        this.activity = activity;
    }
}
