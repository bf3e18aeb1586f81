/*
 * Calling finish() removes the results screen from the back stack, so the user lands on the screen
 * below it.
 */
package ralvalio.app.booster;

import android.view.View;

/**
 * The back button closes the results.
 */
class ScanResultsBackListener implements View.OnClickListener {
    final ScanResultsActivity activity;

    ScanResultsBackListener(ScanResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
