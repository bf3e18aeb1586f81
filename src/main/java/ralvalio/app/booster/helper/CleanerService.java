/*
 * Background service with no UI that runs one scan-then-clean cycle on the shared CacheManager.
 * onStartCommand starts a package scan. onScanCompleted sums the cache sizes of the results and
 * passes the sum to startClean. onCacheCleaned shows a toast and stops the service five seconds
 * later. The service registers itself as the manager's listener on creation and, on destroy,
 * removes itself only if it is still the registered listener.
 */
package ralvalio.app.booster.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import ralvalio.app.booster.R;
import ralvalio.app.booster.adapter.AppsListItem;

import java.util.ArrayList;

public class CleanerService extends Service implements CleanListener {

    private CacheManager cacheManager;

    public CleanerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        cacheManager = CacheManager.getInstance(this.getPackageManager(), getApplicationContext());
        cacheManager.setListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        cacheManager.startScan();
        // START_STICKY asks the system to recreate the service after it is killed, and each new
        // start command begins another scan.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        cacheManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCleanStarted() {

    }

    @Override
    public void onScanCountReady(int count) {

    }

    @Override
    public void onScanProgress(int progress, int total, String currentPackage, long totalSize, int blacklistedCount) {

    }

    @Override
    public void onCacheCleaned(long totalSize) {
        // totalSize is the amount the clear task requested, not a measured amount, and it is 0
        // when the request could not be made.
        String msg = getString(R.string.cache_cleaned) + " (" + Formatter.formatShortFileSize(this, totalSize) + ")";
        Log.d("CleanerService", msg);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        // onCacheCleaned arrives from onPostExecute on the main thread, so this Handler posts the stop
        // to the main looper.
        Handler h = new Handler();
        h.postDelayed(new StopServiceRunnable(this), 5000L);
    }

    @Override
    public void onScanCompleted(ArrayList<AppsListItem> results, long totalSize, int blacklistedCount) {
        // Only items in results are summed, and those exist only for packages whose stats call
        // succeeded; for example, items with cache sizes 1024 and 2048 request a clean of 3072
        // bytes.
        long cacheSize = 0;
        for (AppsListItem res : results) {
            cacheSize += res.getCacheSize();
        }
        cacheManager.startClean(cacheSize);
    }
}
