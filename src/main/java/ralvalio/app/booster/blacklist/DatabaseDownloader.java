/*
 * Updates the blacklist files and reports how much was downloaded, working on the calling thread.
 * checkVersion reads the first line of the server's version resource and compares it with the
 * definitions version stored in AppPreferences. On a difference it calls downloadBlacklist, which
 * fetches blacklist_apps.xml and then blacklist_files.xml through ".part" files renamed when
 * complete, saves the version and returns the total bytes. checkVersion returns that total, -1
 * when a download fails, and 0 when versions match, the response is empty or the version request
 * fails. Android rejects network calls on the main thread, so callers must run this elsewhere.
 */
package ralvalio.app.booster.blacklist;

import android.content.Context;
import android.util.Log;

import ralvalio.app.booster.preferences.AppPreferences;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DatabaseDownloader {

	private String updateUrl = "https://defs-server.example/";
	private String versionPath = "version.html?ref=ralvalio.app.booster";

	private static String logTag = "DB_DOWNLOAD";

	/**
	 * The context supplies private file storage and is passed to AppPreferences.
	 */
	private Context context;

	public DatabaseDownloader(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns the sum of bytes written for both files, or -1 after any IOException.
	 */
	private long downloadBlacklist(String version) {


			// savefile
			try {
				URL appsUrl = new URL(
						updateUrl + "blacklist_apps.xml?ref=ralvalio.app.booster");
				//saving files
				Log.d(logTag, "Downloading DB:Downloader " + appsUrl);
				HttpURLConnection appsConnection = (HttpURLConnection) appsUrl.openConnection();
				appsConnection.setReadTimeout(2000); // 2 segundos
				appsConnection.setConnectTimeout(2000); // 2 segundos
				appsConnection.setRequestMethod("GET");
				appsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 " +
						"( compatible ) ");
				appsConnection.setRequestProperty("Accept",
				"*/*");
				// This is only if we are going to sent/receive something before
				// reading results
				appsConnection.setDoOutput(false);
				// Starts the query
				appsConnection.connect();
				// Counts bytes written so far.
				long appsSize = 0;



				Log.d(logTag,
						"Downloading FILENAME "
								+ "blacklist_apps.xml");


				FileOutputStream outputStream = context.openFileOutput("blacklist_apps.xml.part", Context.MODE_PRIVATE);
				Log.d(logTag,
						"Before Opening downloaded files "
								+ "blacklist_apps.xml");

				// For an error status, getInputStream below throws an IOException, which ends the
				// method with -1.
				Log.d(logTag, "uconn.getResponseCode(); "
						+ appsConnection.getResponseCode());

				InputStream input = appsConnection.getInputStream();
				Log.d(logTag,
						"After Opening downloaded files "
								+ "blacklist_apps.xml");

				byte data[] = new byte[1024];
				int count;
				// Example: a 3000-byte body arrives in reads of at most 1024 bytes, and appsSize
				// ends at 3000.
				while ((count = input.read(data)) > 0) {
					outputStream.write(data, 0, count);
					appsSize += count;
				}

				outputStream.close();

				appsConnection.disconnect();
				// Only a whole download replaces the list
				context.getFileStreamPath("blacklist_apps.xml.part").renameTo(context.getFileStreamPath("blacklist_apps.xml"));



				Log.d(logTag, "Apps file saved: " + "blacklist_apps.xml");

				// Reached only after the apps list has been replaced. If this second download
				// fails, the method returns -1 with the new apps list in place but the old version
				// still stored, so the next check downloads both again.
				URL filesUrl = new URL(
						updateUrl + "blacklist_files.xml?ref=ralvalio.app.booster");
				// saving files
				Log.d(logTag, "Downloading DB: " + filesUrl);
				HttpURLConnection filesConnection = (HttpURLConnection) filesUrl.openConnection();
				filesConnection.setReadTimeout(2000); // 2 segundos
				filesConnection.setConnectTimeout(2000); // 2 segundos
				filesConnection.setRequestMethod("GET");
				// This is only if we are going to sent/receive something before
				// reading results
				filesConnection.setDoOutput(false);
				// Starts the query
				filesConnection.connect();
				long filesSize = 0;



				FileOutputStream filesOutputStream = context.openFileOutput("blacklist_files.xml.part", Context.MODE_PRIVATE);


				InputStream filesInput = filesConnection.getInputStream();

				byte filesData[] = new byte[1024];
				int filesCount;
				while ((filesCount = filesInput.read(filesData)) > 0) {
					filesOutputStream.write(filesData, 0, filesCount);
					filesSize += filesCount;
				}

				filesOutputStream.close();

				filesConnection.disconnect();
				// Only a whole download replaces the list
				context.getFileStreamPath("blacklist_files.xml.part").renameTo(context.getFileStreamPath("blacklist_files.xml"));



				Log.d(logTag, "Files file saved: " + "blacklist_files.xml");
				// Saved only after both files are renamed, which makes a matching version mean
				// both lists came from one completed update.
				AppPreferences.saveBlacklist(context, version);
				// total number of bytes downloaded
				return appsSize + filesSize;

			} catch (IOException e) {
				// -1 lets checkVersion's caller tell a failed download from "no update" (0).
				Log.d("DB_DOWNLOAD", "Error:"+e);
                return -1;
			}
    }


	/**
	 * Result: a positive byte count after an update, 0 when nothing was downloaded, -1 when a
	 * download failed.
	 */
	public Long checkVersion() {
		//url with the latest version info
		URL url = null;
		InputStream data;
		try {
			url = new URL(updateUrl + versionPath);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(2000); // 2 segundos
			conn.setConnectTimeout(2000); // 2 segundos
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 ( compatible ) ");
			conn.setRequestProperty("Accept",
					"*/*");
			data = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(data));
			// Solo necesito leer la primera linea, donde viene la version del server
			String line = in.readLine();
			in.close();
			Log.d(logTag, "Version in server: " + line);
			// Any string difference, newer or older, starts a download; a null line means an empty
			// response and no download.
			if (line != null && !line.equals(AppPreferences.getDefinitionsVersion(context))) {
				// Version diferente, hay que descargar el blacklist
				return downloadBlacklist(line);
			}
		} catch (MalformedURLException e) {
			Log.d(logTag, "Malformed URL: " + url);
		} catch (IOException e) {
			Log.d(logTag, "Error connecting: " + url);
		}
		// Reached when versions match, the response is empty, or the URL or connection fails.
		return 0L;
	}

}
