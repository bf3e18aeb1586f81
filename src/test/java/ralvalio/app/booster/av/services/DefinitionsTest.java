package ralvalio.app.booster.av.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralvalio.app.booster.TestHost.context;
import static ralvalio.app.booster.TestHost.serveDefinitions;
import static ralvalio.app.booster.TestHost.stopServing;
import static ralvalio.app.booster.TestHost.writeList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.DefinitionsServer;
import ralvalio.app.booster.blacklist.BlacklistChecker;
import ralvalio.app.booster.blacklist.BlacklistStorage;
import ralvalio.app.booster.blacklist.DatabaseDownloader;
import ralvalio.app.booster.blacklist.Vulnerability;
import ralvalio.app.booster.helper.ResourceXmlParser;
import ralvalio.app.booster.helper.StringListParser;
import ralvalio.app.booster.preferences.AppPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefinitionsTest {
    /**
     * Bodies the server hands out. The download tests expect them saved unchanged, and their
     * lengths add up to the downloader's count.
     */
    private static final String APPS = "<resources><string-array name=\"apps\"><item>com.new.threat</item></string-array></resources>";
    private static final String FILES = "<resources><string-array name=\"files\"><item>dropper.apk</item></string-array></resources>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DefinitionsServer server;

    @Before
    public void startServer() throws Exception {
        // Only the first line is the version. The trailing line lets the tests check that the
        // saved version is "2" and not the whole body.
        Files.writeString(folder.getRoot().toPath().resolve("version.html"), "2\nnotes");
        Files.writeString(folder.getRoot().toPath().resolve("blacklist_apps.xml"), APPS);
        Files.writeString(folder.getRoot().toPath().resolve("blacklist_files.xml"), FILES);
        server = serveDefinitions(folder.getRoot());
        // The local list is written before any test body runs, and it names a different package
        // than the served list.
        writeList("blacklist_apps.xml", "com.old.threat");
    }

    @After
    public void stopServer() throws Exception {
        // Besides closing the socket, this clears the https proxy properties that serveDefinitions
        // set.
        stopServing(server);
    }

    private static InputStream xml(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String saved(String name) throws Exception {
        return new String(Files.readAllBytes(new File(context().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void stringListParserReadsEveryItem() throws Exception {
        // The padded second item shows that items come back trimmed.
        assertEquals(Arrays.asList("a.b", "c.d"), new StringListParser().parse(xml(
                "<resources><string-array name=\"x\"><item>a.b</item><item> c.d </item></string-array></resources>")));
    }

    @Test
    public void resourceXmlParserKeepsTheEntriesWhoseRangeHoldsTheVersion() throws Exception {
        // Each array holds a low bound, a high bound and a description. Both bounds count, so 20
        // falls only in low, 21 falls only in high, and 31 is past both.
        String ranges = "<resources><string-array name=\"low\"><item>10</item><item>20</item><item>d1</item></string-array>"
                + "<string-array name=\"high\"><item>21</item><item>30</item><item>d2</item></string-array></resources>";

        List<Vulnerability> at20 = new ResourceXmlParser().parseRanges(xml(ranges), 20);
        List<Vulnerability> at21 = new ResourceXmlParser().parseRanges(xml(ranges), 21);

        assertEquals(1, at20.size());
        assertEquals("low", at20.get(0).getId());
        assertEquals("high", at21.get(0).getId());
        assertEquals("d2", at21.get(0).getDescription());
        assertTrue(new ResourceXmlParser().parseRanges(xml(ranges), 31).isEmpty());
    }

    @Test
    public void downloaderReplacesTheListsOnlyForANewVersion() throws Exception {
        DatabaseDownloader downloader = new DatabaseDownloader(context());

        // A new version returns the combined length of the two downloaded bodies. The repeat call,
        // with version 2 already stored, downloads nothing and returns 0.
        assertEquals(APPS.length() + FILES.length(), downloader.checkVersion().longValue());
        assertEquals(APPS, saved("blacklist_apps.xml"));
        assertEquals(FILES, saved("blacklist_files.xml"));
        assertEquals("2", AppPreferences.getDefinitionsVersion(context()));
        assertTrue(BlacklistChecker.isBlacklisted(context(), "com.new.threat"));

        assertEquals(0, downloader.checkVersion().longValue());
    }

    @Test
    public void serviceReplacesTheListsForANewVersion() throws Exception {
        // This is called directly on the test thread, so its work is done when it returns and no
        // waiting is needed.
        Robolectric.setupService(GetServerVirusDefsService.class).onHandleIntent(null);

        assertEquals(APPS, saved("blacklist_apps.xml"));
        assertEquals(FILES, saved("blacklist_files.xml"));
        assertEquals("2", AppPreferences.getDefinitionsVersion(context()));
    }

    @Test
    public void badAnswersLeaveTheListsAndVersionAsTheyWere() throws Exception {
        // The server reads its files on each request, so rewriting them mid-test changes the next
        // answer. An empty version makes the downloader return 0.
        Files.writeString(folder.getRoot().toPath().resolve("version.html"), "");
        assertEquals(0, new DatabaseDownloader(context()).checkVersion().longValue());
        Robolectric.setupService(GetServerVirusDefsService.class).onHandleIntent(null);

        Files.writeString(folder.getRoot().toPath().resolve("version.html"), "2");
        // A missing list is answered with 404 and an empty body, and the downloader then returns
        // -1.
        Files.delete(folder.getRoot().toPath().resolve("blacklist_apps.xml"));
        assertEquals(-1, new DatabaseDownloader(context()).checkVersion().longValue());
        Robolectric.setupService(GetServerVirusDefsService.class).onHandleIntent(null);

        assertTrue(BlacklistChecker.isBlacklisted(context(), "com.old.threat"));
        assertFalse(new File(context().getFilesDir(), "blacklist_files.xml").exists());
        assertEquals(null, AppPreferences.getDefinitionsVersion(context()));
    }

    @Test
    public void noServerLeavesTheListsAndVersionAsTheyWere() throws Exception {
        // Only the socket closes and the proxy properties stay set, so requests go to a closed
        // port and fail to connect.
        server.stop();

        assertEquals(0, new DatabaseDownloader(context()).checkVersion().longValue());
        Robolectric.setupService(GetServerVirusDefsService.class).onHandleIntent(null);

        assertTrue(BlacklistChecker.isBlacklisted(context(), "com.old.threat"));
        assertFalse(new File(context().getFilesDir(), "blacklist_files.xml").exists());
        assertEquals(null, AppPreferences.getDefinitionsVersion(context()));
    }
}
