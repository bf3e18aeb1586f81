/*
 * Main-thread callbacks from ExternalScanTask: start, per-file progress and final result.
 */
package ralvalio.app.booster.helper;

public interface ScanListener {
    public void onScanStarted();
    public void onResult(FileScanResult result);
    public void onProgress(ScanProgress progress);
}
