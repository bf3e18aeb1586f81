/*
 * Recursively walks a folder tree with commons-io DirectoryWalker and collects each file that the
 * file blacklist checker flags. For each file it checks for cancellation, tests the blacklist,
 * pauses 10 ms, updates the owning scanner's shared ScanProgress and publishes it through the
 * task. A cancel or IOException ends the walk early, and collectFiles still returns the files
 * gathered so far.
 */
package ralvalio.app.booster.helper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;

import ralvalio.app.booster.blacklist.FileBlacklistChecker;

public class FileWalker extends DirectoryWalker<File> {
    final ExternalScanTask task;

    public FileWalker(final ExternalScanTask task) {
        super();
        this.task = task;
    }

    public List<File> collectFiles(File folder) {
        final List<File> results = new ArrayList<>();
        try {
            walk(folder, results);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return results;
    }

    @Override
    protected void handleFile(final File file, final int depth, final Collection<File> results) throws CancelException {
        if (task.isCancelled()) {
            throw new CancelException(file, depth);
        }

        // Only matched files are kept, but every file raises scannedCount below.
        if (FileBlacklistChecker.isFileBlacklisted(CacheScanner.appContext, file)) {
            results.add(file);
            task.owner.progress.matchedCount++;
        }
        try {
            // The pause sets a floor on scan time: 1,000 files take at least 10 seconds.
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
        task.owner.progress.scannedCount++;
        task.owner.progress.path = file.toString();
        task.postProgress(task.owner.progress);
    }


    @Override
    protected void handleCancelled(final File startDirectory, final Collection results, final CancelException cancel) {
    }
}
