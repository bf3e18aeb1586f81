package ralvalio.app.booster;

import android.view.View;

/**
 * A tap on the counter starts a new scan, unless one is running.
 */
class ScanStartClickListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanStartClickListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.scanning)
            activity.startScan();
    }
}
