package ralvalio.app.booster;

import android.view.View;

/**
 * A tap on the delete-cache area cleans the app caches, unless cleaning is running.
 */
class ScanResultsClickListener implements View.OnClickListener {
    final ScanResultsActivity activity;

    ScanResultsClickListener(ScanResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.cleaning)
            activity.appScanner.startClean(activity.cacheSize);
    }
}
