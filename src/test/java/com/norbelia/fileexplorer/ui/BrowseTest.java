/*
 * Drives MainActivity through TestHelper against a temporary storage volume holding b.txt, the
 * empty a_dir, and the hidden .hidden and .hdir. Each test starts the activity in that volume from
 * the drawer. It then reads the shown folder's adapter titles, row views and bottom line, or
 * clicks rows and presses back and waits for the listing to change. Settings are written to the
 * default shared preferences before startIn, so they are in place when the activity starts. The
 * cases cover the drawer and back, row summaries and counts, hidden entries, ordering, moving
 * between folders, and reloads after changes made outside the app.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.TextView;

import com.norbelia.common.view.TXAdView;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.SettingHelper;
import com.norbelia.fileexplorer.dao.ERFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mVolume;

    @Before
    public void setUp() throws Exception {
        mVolume = sampleFolder(tmp, "volume");
        new File(mVolume, ".hidden").createNewFile();
        new File(mVolume, ".hdir").mkdir();
    }

    /**
     * Returns the titles of the shown folder's entries, up entry included. A null item list counts
     * as empty, so waitFor conditions can call this before the load ends.
     */
    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        List<ERFile> items = adapter(activity).getItems();
        for (ERFile f : items != null ? items : new ArrayList<ERFile>()) {
            titles.add(f.getTitle());
        }
        return titles;
    }

    @Test
    public void drawerOpensAVolumeOnceClosedAndBackClosesTheDrawerFirst() throws Exception {
        MainActivity activity = startIn(mVolume);
        MenuItem item = drawerItem(activity, "volume");
        // The volume's drawer item uses the sdcard icon and is the checked one, while Local is
        // not.
        assertEquals(R.drawable.ic_sdcard, shadowOf(item.getIcon()).getCreatedFromResId());
        assertTrue(item.isChecked());
        assertFalse(drawerItem(activity, "Local").isChecked());
        // Index 0 is the up entry, so the first real entry at index 1 shows which folder is
        // listed.
        assertEquals(mVolume, adapter(activity).getItems().get(1).getParentFile());

        DrawerLayout drawer = activity.findViewById(R.id.view_drawer);
        NavigationView nav = activity.findViewById(R.id.navigation);
        drawer.openDrawer(nav, false);
        // Back with the drawer open must close the drawer and leave the activity running.
        activity.onBackPressed();
        waitForDrawerClosed(activity);
        assertFalse(drawer.isDrawerOpen(nav));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listingShowsUpEntryFoldersFirstRowsAndBottomLine() throws Exception {
        MainActivity activity = startIn(mVolume);
        assertEquals(List.of("..", "a_dir", "b.txt"), titles(activity));
        // The first row view is the banner, so entry rows start one view down even though the
        // adapter's first item is "..".
        assertTrue(list(activity).getChildAt(0) instanceof TXAdView);

        String file = ((TextView) row(activity, "b.txt").findViewById(android.R.id.summary)).getText().toString();
        // A file's summary is its modification time, a comma and its size (5 B for "hello"), then
        // its permissions on a second line starting with -rw. A folder's summary has no size and
        // its permissions start with drwx.
        assertTrue(file, file.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d, 5 B\n-rw.*"));
        String folder = ((TextView) row(activity, "a_dir").findViewById(android.R.id.summary)).getText().toString();
        assertTrue(folder, folder.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\ndrwx.*"));
        assertEquals("Parent folder", ((TextView) row(activity, "..").findViewById(android.R.id.summary)).getText().toString());
        // The total is b.txt's 5 bytes plus whatever length the file system reports for the empty
        // folder. Totals of 1024 or more are shown in KB with one decimal. With hidden files off,
        // .hidden and .hdir are left out of every count.
        long total = 5 + new File(mVolume, "a_dir").length();
        assertEquals("1 files, 1 folders, 0 hidden, " + (total < 1024 ? total + " B" : String.format("%.1f KB", total / 1024.0)) + ", R/W",
                state(activity));
    }

    @Test
    public void showHiddenSettingListsAndCountsDotEntries() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingHelper.KEY_SHOW_HIDDEN_FILE, true).commit();
        MainActivity activity = startIn(mVolume);
        assertTrue(titles(activity).containsAll(List.of(".hidden", ".hdir")));
        // Shown hidden entries join every count: 2 files (b.txt, .hidden), 2 folders (a_dir,
        // .hdir) and 2 hidden.
        assertTrue(state(activity), state(activity).startsWith("2 files, 2 folders, 2 hidden"));
    }

    @Test
    public void foldersFirstOffSortsFoldersAmongTheFiles() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingHelper.KEY_FOLDER_FIRST, false).commit();
        // a_dir is made far older than the just-created b.txt. With folders mixed among the files,
        // it sorts after b.txt.
        new File(mVolume, "a_dir").setLastModified(1_000_000_000L);
        MainActivity activity = startIn(mVolume);
        assertEquals(List.of("..", "b.txt", "a_dir"), titles(activity));
    }

    @Test
    public void folderOpensOnTopAndBackOrUpReturns() throws Exception {
        new File(mVolume, "a_dir/inner.txt").createNewFile();
        MainActivity activity = startIn(mVolume);
        // Clicking a folder row opens that folder on top of the current one, and waitFor polls
        // until its contents appear.
        row(activity, "a_dir").performClick();
        waitFor(() -> titles(activity).contains("inner.txt"));
        assertEquals(List.of("..", "inner.txt"), titles(activity));

        // Back pops the inner folder and shows the volume listing again.
        activity.onBackPressed();
        waitFor(() -> titles(activity).contains("b.txt"));
        assertEquals(List.of("..", "a_dir", "b.txt"), titles(activity));

        row(activity, "a_dir").performClick();
        waitFor(() -> titles(activity).contains("inner.txt"));
        // In a pushed folder, the up entry returns the same way back does.
        row(activity, "..").performClick();
        waitFor(() -> titles(activity).contains("b.txt"));
        assertEquals(List.of("..", "a_dir", "b.txt"), titles(activity));

        // with nothing to pop, ".." opens the parent in place
        row(activity, "..").performClick();
        // The volume's parent is the temporary root, which holds the folder named volume, so that
        // title marks the new listing.
        waitFor(() -> titles(activity).contains("volume"));
        assertEquals(mVolume.getParentFile(), adapter(activity).getItems().get(1).getParentFile());
    }

    @Test
    public void aFolderThatCannotBeListedShowsOnlyTheUpEntry() throws Exception {
        File inner = new File(mVolume, "a_dir/inner.txt");
        inner.createNewFile();
        MainActivity activity = startIn(mVolume);
        click(row(activity, "a_dir"));
        waitFor(() -> titles(activity).contains("inner.txt"));
        // removed from outside: the reload can no longer list it
        inner.delete();
        // File.delete removes only empty folders, which is why inner.txt is deleted first.
        new File(mVolume, "a_dir").delete();
        waitFor(() -> titles(activity).equals(List.of("..")));
        assertEquals(List.of(".."), titles(activity));
    }

    @Test
    public void changesFromOutsideReloadAndDeletingTheFolderPopsIt() throws Exception {
        MainActivity activity = startIn(mVolume);
        row(activity, "a_dir").performClick();
        // a_dir starts empty, so its listing is only the up entry.
        waitFor(() -> titles(activity).equals(List.of("..")));
        assertEquals(List.of(".."), titles(activity));

        File made = new File(mVolume, "a_dir/made.txt");
        // The file is created outside the app, and the listing must reload with no action in the
        // UI. The rename that follows must be picked up the same way.
        made.createNewFile();
        waitFor(() -> titles(activity).contains("made.txt"));
        assertEquals(List.of("..", "made.txt"), titles(activity));
        made.renameTo(new File(mVolume, "a_dir/renamed.txt"));
        waitFor(() -> titles(activity).contains("renamed.txt"));
        assertEquals(List.of("..", "renamed.txt"), titles(activity));

        // the kernel reports DELETE_SELF when the shown folder itself goes
        FileListFragment list = (FileListFragment) shownFolder(activity).getChildFragmentManager().getFragments().get(0);
        // The folder's FileObserver sits in the list fragment's controller. Firing its event
        // directly with a null path must pop the folder and bring back the volume listing.
        FileObserver observer = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mController"), "mFileObserver");
        observer.onEvent(FileObserver.DELETE_SELF, null);
        waitFor(() -> titles(activity).contains("b.txt"));
        assertEquals(List.of("..", "a_dir", "b.txt"), titles(activity));
    }
}
