/*
 * Singleton that runs an ExternalScanTask over external storage and shares state with it: the task
 * reads listener and writes progress and scanning. Every scan reuses and mutates the same
 * ScanProgress, and its counts are reset when each scan starts.
 */
package ralvalio.app.booster.helper;

import android.content.Context;
import android.os.AsyncTask;

public class CacheScanner {
    private static CacheScanner instance;
    static Context appContext;
    boolean scanning = false;

    private AsyncTask scanTask = null;

    ScanListener listener = null;
    ScanProgress progress = new ScanProgress("", 0, 0);


    private CacheScanner() {
    }

    public static CacheScanner getInstance(Context ctx) {
        CacheScanner.appContext = ctx;
        if (instance == null) {
            instance = new CacheScanner();
        }
        return instance;
    }

    public void startScan() {
        scanning = true;
        scanTask = new ExternalScanTask(this).execute(null, null);
    }


    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        listener = null;
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

}
