/*
 * Checks the upgrade helpers. Version strings are parsed into AppVersion and compared.
 * shouldUpdate is tried against the test activity's version and the LocalStorage values it leaves.
 * FileDownloadService.download must start a service only for a complete DownloadConfig.
 */
package opt.android.sdks.upgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.lorrora.android.quzufang.AppTestRunner;
import com.lorrora.android.quzufang.TestSupport;
import com.lorrora.android.quzufang.tools.SystemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import opt.android.utils.LocalStorage;

/** The upgrade package's rules: version comparison, when to update, and which downloads start. */
@RunWith(AppTestRunner.class)
public class UpgUtilsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Parses both sides with getVersionCode first, so the cases below use the same parsing as the
     * app.
     */
    private static int compare(String left, String right) {
        return UpgUtils.compare(UpgUtils.getVersionCode(left), UpgUtils.getVersionCode(right));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Missing parts count as zero and parts compare as numbers, so 1.10 beats 1.9. A
        // non-numeric part is dropped, "" gives 1.0.0, and a null side is the smaller.
        assertEquals(0, compare("1.2", "1.2.0"));
        assertEquals(-1, compare("1.2", "1.2.1"));
        assertEquals(1, compare("1.10", "1.9"));
        assertEquals("1.3", new AppVersion("1.x.3").getString());
        assertEquals("1.0.0", UpgUtils.getVersionCode("").getString());
        assertEquals(-1, UpgUtils.compare(null, new AppVersion("1")));
        assertEquals(1, UpgUtils.compare(new AppVersion("1"), null));
        assertTrue(SystemInfo.needUpdate("1.2", "1.2.1"));
        assertFalse(SystemInfo.needUpdate("1.3", "1.2.1"));
    }

    @Test
    public void shouldUpdateOnlyToNewerVersionAndRemembersTheInstalledOne() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed version behaves as 1.0.0 here, so an equal or older version is not offered
        // whatever the boolean.
        assertFalse(UpgUtils.shouldUpdate(act, "1.0", true));
        assertFalse(UpgUtils.shouldUpdate(act, "0.9.9", false));
        assertTrue(UpgUtils.shouldUpdate(act, "1.0.1", true));
        assertNull(UpgUtils.getIgnoredVersion(act));
        // After this call key_last_ignored_version holds "1.0.0", while after the call with true
        // getIgnoredVersion was still null.
        assertTrue(UpgUtils.shouldUpdate(act, "1.0.1", false));
        assertEquals("1.0.0", LocalStorage.getIntance(act).getItem("key_last_ignored_version"));
        // a version the user ignored is not offered again within three days; a newer one is
        UpgUtils.saveIgnoredVersion(act, "1.0.1");
        assertFalse(UpgUtils.shouldUpdate(act, "1.0.1", false));
        assertTrue(UpgUtils.shouldUpdate(act, "1.0.2", false));
    }

    @Test
    public void downloadWithInvalidConfigStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // A null config, an empty directory or an empty URL each start nothing; only a config with
        // both set starts a service.
        FileDownloadService.download(app, null);
        FileDownloadService.download(app, new DownloadConfig("", "http://service.rental.example/download/a.apk"));
        FileDownloadService.download(app, new DownloadConfig(app.getCacheDir().getPath(), ""));
        assertNull(shadowOf(app).getNextStartedService());
        FileDownloadService.download(app, new DownloadConfig(app.getCacheDir().getPath(), "http://service.rental.example/download/a.apk"));
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
