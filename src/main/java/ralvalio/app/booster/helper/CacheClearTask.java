package ralvalio.app.booster.helper;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

/**
 * Takes the requested byte count as its single parameter and returns the same value, or 0 when
 * the system could not be asked to free the space.
 */
class CacheClearTask extends AsyncTask<Long, Long, Long> {
    final CacheManager owner;

    CacheClearTask(CacheManager cacheManager) {
        this.owner = cacheManager;
    }

    @Override
    protected void onPreExecute() {

        if (owner.listener != null) {
            owner.listener.onCleanStarted();
        }
    }

    protected Long clearCache(Long... params) {

        final CountDownLatch latch = new CountDownLatch(1);
        // The lookup found no such method on this platform
        if (owner.freeStorageMethod == null)
            return 0L;
        File dataDirectory = Environment.getDataDirectory();
        StatFs stat = new StatFs(dataDirectory.getAbsolutePath());
        try {
            // Fixed three-second pause before the request is made.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Ask for more free space than is available so the system trims app caches
            owner.freeStorageMethod.invoke(owner.packageManager, 2 * params[0] + ((long) stat.getFreeBlocks()) * stat.getBlockSize(), new PackageRemoveObserver(this, latch));
            // Blocks until the observer counts down; if invoke throws, the wait is skipped.
            latch.await();

        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 0L;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return 0L;
        }

        // Once asked, reports the requested size, not the space actually freed.
        return params[0];
    }

    protected void onClearFinished(Long totalSize) {

        if (owner.listener != null) {
            owner.listener.onCacheCleaned(totalSize);
        }
        owner.cleaning = false;
    }


    @Override
    protected Long doInBackground(Long... params) {
        return clearCache(params);
    }

    @Override
    protected void onPostExecute(Long totalSize) {
        onClearFinished(totalSize);
    }
}
