/*
 * Checks that the preference helpers keep their values. The library PreferenceHelper is written
 * through one instance and read back through a second. The app-side helpers (the dao
 * PreferenceHelper, the shared SettingHelper from ERApplication.PREF, PrefHelper and
 * TXSharedPreferences) each store and return their settings, including their defaults and
 * fallbacks. Every helper is built on the same Robolectric application.
 */
package com.norbelia.common;

import static org.junit.Assert.*;

import android.app.Application;

import com.norbelia.common.data.TXSharedPreferences;
import com.norbelia.common.io.IOUtils;
import com.norbelia.fileexplorer.ERApplication;
import com.norbelia.fileexplorer.SettingHelper;
import com.norbelia.fileexplorer.business.PrefHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every helper in these tests is built on this application, so they all read and write the
     * same preference storage.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void libraryHelperKeepsEachType() {
        PreferenceHelper pref = new PreferenceHelper(mApp);
        // The setters are joined with &&, so the assertion fails if any of them returns false, and
        // the setters after that one are not run.
        assertTrue(pref.setBoolean("b", true) && pref.setInt("i", 3) && pref.setLong("l", 4L) && pref.setString("s", "x"));
        // A second instance reads the values back, which shows they were stored and are not just
        // held in the first object.
        PreferenceHelper again = new PreferenceHelper(mApp);
        assertTrue(again.getBoolean("b", false));
        assertEquals(3, again.getInt("i", 0));
        assertEquals(4L, again.getLong("l", 0));
        assertEquals("x", again.getString("s", null));
    }

    @Test
    public void appHelpersKeepTheirSettings() throws Exception {
        com.norbelia.fileexplorer.dao.PreferenceHelper pref = new com.norbelia.fileexplorer.dao.PreferenceHelper(mApp);
        // 3 is the value expected before anything has been set.
        assertEquals(3, pref.getSplashShowTime(mApp));
        pref.setSplashShowTime(mApp, 5);
        pref.setSortState("name");
        pref.setNotShowAppPromote("org.x", true);
        pref.setDrawerGroupExpandedMask(6);
        assertEquals(5, pref.getSplashShowTime(mApp));
        assertEquals("name", pref.getSortState());
        assertTrue(pref.isNotShowAppPromote("org.x"));
        assertFalse(pref.isNotShowAppPromote("org.y"));
        assertEquals(6, pref.getDrawerGroupExpandedMask());

        SettingHelper settings = ERApplication.PREF;
        File kept = tmp.newFolder("kept");
        // Neither gone nor deeper is created, and the test expects getHomePath to return kept, the
        // deepest folder on the stored path that exists.
        settings.setHomePath(new File(kept, "gone/deeper"));
        assertEquals(kept, settings.getHomePath());
        settings.setNavigationPosition(2);
        assertEquals(2, settings.getNavigationPosition());

        PrefHelper old = new PrefHelper(mApp);
        assertEquals(IOUtils.StoreType.ROOT, old.getDefaultHomePath());
        old.setDefaultHomePath(IOUtils.StoreType.EXT_SDCARD);
        assertEquals(IOUtils.StoreType.EXT_SDCARD, old.getDefaultHomePath());
        // The test expects DATA not to be kept as the default home: reading back after storing it
        // gives ROOT.
        old.setDefaultHomePath(IOUtils.StoreType.DATA);
        assertEquals(IOUtils.StoreType.ROOT, old.getDefaultHomePath());

        TXSharedPreferences tx = TXSharedPreferences.getDefault(mApp);
        assertFalse(tx.isDarkTheme());
        // The value is written through the generic setter under the dao helper's KEY_THEME, and a
        // fresh getDefault then reports the dark theme.
        tx.setBoolean(com.norbelia.fileexplorer.dao.PreferenceHelper.KEY_THEME, true);
        assertTrue(TXSharedPreferences.getDefault(mApp).isDarkTheme());
    }
}
