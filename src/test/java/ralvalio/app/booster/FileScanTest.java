/*
 * Robolectric tests of the file scan. Each test sets the external storage state and fills the
 * storage, then waits until the results layout becomes visible. It then reads the scanned and
 * threat counters and checks that the progress is hidden and the back arrow is shown.
 */
package ralvalio.app.booster;

import static org.junit.Assert.assertEquals;
import static ralvalio.app.booster.TestHost.waitUntil;
import static ralvalio.app.booster.TestHost.writeList;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileScanTest {

    private static ScanFilesActivity scanUntilResults() throws InterruptedException {
        ScanFilesActivity scan = Robolectric.setupActivity(ScanFilesActivity.class);
        View results = scan.findViewById(R.id.ll_results);
        // The scan ends in the background, so the test polls the results layout's visibility
        // rather than checking once.
        waitUntil(() -> results.getVisibility() == View.VISIBLE);
        return scan;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fileScanCountsTheFilesAndTheThreats() throws Exception {
        // Marking the storage as mounted lets the scan reach its directory walk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // The test creates one directory and three files, and only the three files are expected in
        // the scanned count.
        new File(storage, "Download").mkdirs();
        new File(storage, "photo.jpg").createNewFile();
        new File(storage, "Download/notes.txt").createNewFile();
        new File(storage, "Download/eicar.com").createNewFile();
        // eicar.com matches by file name, so the copy inside Download counts as the one threat.
        writeList("blacklist_files.xml", "eicar.com");

        ScanFilesActivity scan = scanUntilResults();

        assertEquals("3", text(scan, R.id.tv_appsscannedof));
        assertEquals("1", text(scan, R.id.tv_threats));
        assertEquals(View.GONE, scan.findViewById(R.id.ll_progresswheel).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.iv_btnback).getVisibility());
    }

    @Test
    public void fileScanWithoutStorageEndsThroughItsErrorPath() throws Exception {
        // Removed storage makes the scan fail. It is still expected to show the results, with zero
        // files scanned and the back arrow available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        ScanFilesActivity scan = scanUntilResults();

        assertEquals("0", text(scan, R.id.tv_appsscannedof));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.iv_btnback).getVisibility());
    }
}
