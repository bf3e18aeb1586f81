/*
 * Checks a file's bare name, without its directory, for an exact match in blacklist_files.xml,
 * reread on each call.
 */
package ralvalio.app.booster.blacklist;

import android.content.Context;

import java.io.File;
import java.util.List;

public class FileBlacklistChecker {

	public static boolean isFileBlacklisted(Context context, File file) {
		List<String> maliciousFiles = BlacklistStorage.loadList(context,
				"blacklist_files.xml");
		String name = file.getName();
		return maliciousFiles.contains(name);
	}
}
