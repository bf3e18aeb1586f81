/*
 * Walks external storage on a background thread, collecting the files that FileWalker finds on the
 * file blacklist. It reports to the owning CacheScanner's listener on the main thread:
 * onScanStarted before the walk, onProgress as files are handled and onResult at the end. It
 * resets the owner's shared ScanProgress counts and later copies the scanned count into the
 * FileScanResult.
 */
package ralvalio.app.booster.helper;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.List;

class ExternalScanTask extends AsyncTask<String, ScanProgress, FileScanResult> {
    final CacheScanner owner;

    private FileWalker walker = null;

    ExternalScanTask(CacheScanner cacheScanner) {
        this.owner = cacheScanner;
    }

    @Override
    protected void onPreExecute() {
        if (owner.listener != null) {
            owner.listener.onScanStarted();
        }
    }

    protected FileScanResult scanExternalStorage(String... params) {
        owner.progress.scannedCount = 0;
        owner.progress.matchedCount = 0;

        boolean success = false;
        String message = "";
        List<File> files = null;

        // The walk runs only when storage is mounted; otherwise the result is unsuccessful, with a
        // null file list and a count of 0.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The error text is set first so that a walk that throws leaves it in the result; "ok"
            // is set only after collectFiles returns.
            message = "Scan error";

            try {
                walker = new FileWalker(this);
                files = walker.collectFiles(Environment.getExternalStorageDirectory());

                success = true;
                message = "ok";
            } catch (Exception e) {
                success = false;
            }
        } else {
            message = "External storage not available";
        }

        return new FileScanResult(success, message, files, owner.progress.scannedCount);
    }

    protected void onScanResult(FileScanResult result) {
        if (owner.listener != null) {
            owner.listener.onResult(result);
        }
        owner.scanning = false;
    }

    protected void onScanProgress(ScanProgress... progress) {
        if (owner.listener != null) {
            // FileWalker always publishes the one shared ScanProgress, so by the time this runs it
            // may already hold later values.
            owner.listener.onProgress(progress[0]);
        }

    }

    /**
     * publishProgress is protected in AsyncTask, so FileWalker, which is in another package's
     * class hierarchy, reaches it through this wrapper.
     */
    void postProgress(ScanProgress... progress) {
        publishProgress(progress);
    }

    @Override
    protected FileScanResult doInBackground(String... params) {
        return scanExternalStorage(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(FileScanResult result) {
        onScanResult(result);
    }

    @Override
    protected void onProgressUpdate(ScanProgress... progress) {
        onScanProgress(progress);
    }
}
