package ralvalio.app.booster;

import android.view.View;

/**
 * Takes taps on the spinner and does nothing with them.
 */
class NoOpClickListener implements View.OnClickListener {
    final ScanFilesActivity activity;

    NoOpClickListener(ScanFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
