package ralvalio.app.booster;

import android.view.View;

/**
 * The back arrow closes the file scan screen.
 */
class ScanFilesClickListener implements View.OnClickListener {
    final ScanFilesActivity activity;

    ScanFilesClickListener(ScanFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
