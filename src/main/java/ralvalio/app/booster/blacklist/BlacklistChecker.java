/*
 * Checks a package name for an exact match in blacklist_apps.xml, reread on each call; a read
 * failure yields an empty list.
 */
package ralvalio.app.booster.blacklist;

import android.content.Context;

import java.util.List;

public class BlacklistChecker {

	public static boolean isBlacklisted(Context context, String packageName) {
		List<String> malicious = BlacklistStorage.loadList(context,
				"blacklist_apps.xml");
		return malicious.contains(packageName);
	}

}
