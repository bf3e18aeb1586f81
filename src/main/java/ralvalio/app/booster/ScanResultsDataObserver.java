package ralvalio.app.booster;

import android.database.DataSetObserver;

/**
 * Redraws the results background when the listed apps change.
 */
class ScanResultsDataObserver extends DataSetObserver {
    final ScanResultsActivity activity;

    ScanResultsDataObserver(ScanResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        activity.updateBackground();
    }
}
