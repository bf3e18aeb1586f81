package ralvalio.app.booster.helper;

import java.io.File;
import java.util.List;

/**
 * Outcome of one external storage scan: the blacklisted files found and how many files were seen.
 */
public class FileScanResult {
    public final boolean success;
    public final String error;
    public final List<File> file;
    public final int scannedCount;

    public FileScanResult(boolean success, String message, List<File> files, int scannedCount) {
        this.success = success;
        this.error = message;
        this.file = files;
        this.scannedCount = scannedCount;
    }
}
