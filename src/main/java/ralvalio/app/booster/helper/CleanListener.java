package ralvalio.app.booster.helper;

import ralvalio.app.booster.adapter.AppsListItem;

import java.util.ArrayList;

/**
 * The scan task drives onScanCountReady, onScanProgress and onScanCompleted; the clear task drives
 * onCleanStarted and onCacheCleaned. All arrive on the main thread.
 */
public interface CleanListener {
    public void onCleanStarted();
    public void onScanCountReady(int packagesCount);
    public void onScanProgress(int progress, int total, String currentPackage, long totalSize, int blacklistedCount);
    public void onCacheCleaned(long totalSize);
    public void onScanCompleted(ArrayList<AppsListItem> results, long totalSize, int blacklistedCount);

}
