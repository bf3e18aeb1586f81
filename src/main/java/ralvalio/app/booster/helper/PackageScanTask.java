/*
 * Measures the cache size of each installed application through the reflected getPackageSizeInfo
 * call. onPreExecute loads the package list on the main thread and resets the owner's totals.
 * doInBackground issues one asynchronous request per package and waits on a latch sized to the
 * package count. Each PackageStatsObserver callback adds to the shared result list and the owner's
 * totals, publishes progress and counts the latch down. The finished list goes to the listener's
 * onScanCompleted together with the totals.
 */
package ralvalio.app.booster.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import ralvalio.app.booster.adapter.AppsListItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class PackageScanTask extends AsyncTask<Void, Integer, ArrayList<AppsListItem>> {
    final CacheManager owner;
    private List<ApplicationInfo> packages;
    /**
     * Number of callbacks received so far; observers increment it under the results lock and
     * publish it as progress.
     */
    int scanned = 0;

    PackageScanTask(CacheManager cacheManager) {
        this.owner = cacheManager;
    }

    @Override
    protected void onPreExecute() {
        packages = owner.packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA);
        owner.totalSize = 0;
        owner.blacklistedCount = 0;
        if (owner.listener != null) {
            owner.listener.onScanCountReady(packages.size());
        }
    }

    protected ArrayList<AppsListItem> scanInstalledPackages(Void... params) {
        final ArrayList<AppsListItem> result = new ArrayList<AppsListItem>();

        // The latch needs one count-down per package, from either the observer's callback or the
        // InvocationTargetException branch below; a missing count-down would block the await
        // forever.
        final CountDownLatch latch = new CountDownLatch(packages.size());

        try {
            for (ApplicationInfo appInfo : packages) {
                // Spread the requests over about 25 seconds, at most 100 ms apart
                long delay = (long) (25000.0F / packages.size());
                // With 500 packages the delay is 50 ms; with 100 packages it would be 250 ms,
                // which is capped to 100, so the loop takes about 10 seconds.
                if (delay > 100) {
                    delay = 100;
                }
                Thread.sleep(delay);
                try {
                    owner.packageSizeMethod.invoke(owner.packageManager, appInfo.packageName, new PackageStatsObserver(this, result, latch));
                } catch (InvocationTargetException e) {
                    // No callback will come for this package
                    e.printStackTrace();
                    latch.countDown();
                }
            }
            // Waits for every callback; an interrupt skips the wait and returns whatever results
            // have arrived.
            latch.await();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void onScanFinished(ArrayList<AppsListItem> results) {

        if (owner.listener != null) {
            owner.listener.onScanCompleted(results, owner.totalSize, owner.blacklistedCount);
        }
        owner.scanning = false;
    }

    protected void onScanProgress(Integer... progress) {
        if (owner.listener != null) {
            // total is the installed-package count, while progress[0] is the number of callbacks
            // so far.
            owner.listener.onScanProgress(progress[0], packages.size(), owner.currentPackage, owner.totalSize, owner.blacklistedCount);
        }
    }

    void postProgress(Integer... progress) {
        publishProgress(progress);
    }

    @Override
    protected ArrayList<AppsListItem> doInBackground(Void... params) {
        return scanInstalledPackages(params);
    }

    @Override
    protected void onPostExecute(ArrayList<AppsListItem> results) {
        onScanFinished(results);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        onScanProgress(progress);
    }
}
