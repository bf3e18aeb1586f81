/*
 * CacheScanner keeps one mutable instance, which each scan resets and FileWalker updates in place
 * for every file.
 */
package ralvalio.app.booster.helper;

public class ScanProgress {
    public String path;
    public int scannedCount;
    public int matchedCount;

    public ScanProgress(String path, int scannedCount, int matchedCount) {
        this.path = path;
        this.scannedCount = scannedCount;
        this.matchedCount = matchedCount;
    }
}
