package ralvalio.app.booster.helper;

import ralvalio.app.booster.adapter.AppsListItem;

import java.util.ArrayList;

/**
 * The scan task drives onScanStart, onProgress and onScanComplete; the clear task drives onStart
 * and onCleaned. All arrive on the main thread.
 */
public interface CleanListener {
    public void onStart();
    public void onScanStart(int packagesCount);
    public void onProgress(int progress, int total, String currentPackage, long totalSize, int cleanedCount);
    public void onCleaned(long totalSize);
    public void onScanComplete(ArrayList<AppsListItem> results, long totalSize, int cleanedCount);

}
