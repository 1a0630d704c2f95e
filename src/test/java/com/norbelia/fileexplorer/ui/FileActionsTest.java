/*
 * Drives MainActivity's file actions through its UI under Robolectric. The actions covered are
 * adding a file or folder from the options menu, the long-press popup with its copy, delete,
 * rename, properties and share items, and the rename checks of FileController called directly.
 * Each test starts the activity in a fresh sample folder and checks the outcome through dialogs,
 * popup menus, toasts, the clipboard, started intents and the files on disk. The helpers items,
 * add and longPress hold the dialog and popup steps that several tests repeat.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;

import com.norbelia.fileexplorer.ERApplication;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mDir;

    @Before
    public void setUp() throws Exception {
        // A new sample folder per test, so no test sees another's changes. The assertions below
        // expect it to hold a 5-byte b.txt and a folder named a_dir.
        mDir = sampleFolder(tmp, "files");
    }

    /**
     * Collects the text of every entry in the list of the dialog the activity shows. The cast
     * throws ClassCastException if that dialog is not an AlertDialog.
     */
    private static String[] items(MainActivity activity) {
        ListView list = ((AlertDialog) dialog(activity)).getListView();
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getAdapter().getItem(i).toString();
        }
        return items;
    }

    /**
     * Runs the whole add flow: it opens the add option, checks the two choices, picks which (0 for
     * File, 1 for Folder), checks the hint that matches, types name and confirms. It asserts
     * nothing about the result, so callers check the toast and the disk themselves.
     */
    private static void add(MainActivity activity, int which, String name) throws InterruptedException {
        clickOption(activity, R.id.mnu_file_add);
        assertArrayEquals(new String[]{"File", "Folder"}, items(activity));
        tapDialogItem(activity, which);
        assertEquals(which == 0 ? "File name" : "Folder name", input(activity).getHint().toString());
        input(activity).setText(name);
        press(activity, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addCreatesAFileOrAFolderOrSaysWhyNot() throws Exception {
        MainActivity activity = startIn(mDir);
        add(activity, 1, "new_dir");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(mDir, "new_dir").isDirectory());
        add(activity, 0, "new.txt");
        assertTrue(new File(mDir, "new.txt").isFile());
        // b.txt already exists in the sample folder, so adding it is refused with a toast naming
        // the file.
        add(activity, 0, "b.txt");
        assertEquals("Failed, b.txt already exists", ShadowToast.getTextOfLatestToast());
        // An empty name gets its own message instead of creating anything.
        add(activity, 0, "");
        assertEquals("Failed, The name cannot be empty", ShadowToast.getTextOfLatestToast());
        // The toast and the disk change before the list does, so the test waits for new.txt to be
        // listed before checking new_dir.
        waitFor(() -> BrowseTest.titles(activity).contains("new.txt"));
        assertTrue(BrowseTest.titles(activity).contains("new_dir"));
    }

    /**
     * Long-clicks the row with this title and returns whatever popupMenu reports next. When no new
     * popup opens, popupMenu still returns the previous one, and the ".." check below relies on
     * that.
     */
    private static Menu longPress(MainActivity activity, String title) throws InterruptedException {
        row(activity, title).performLongClick();
        // The condition is always true, so this waitFor call only places a pause between the long
        // click and reading the popup.
        waitFor(() -> true);
        return popupMenu();
    }

    @Test
    public void longPressGivesTheFileOrFolderMenuAndNoneForUp() throws Exception {
        MainActivity activity = startIn(mDir);
        Menu file = longPress(activity, "b.txt");
        // A file's menu has six items with share among them, and a folder's menu has five items
        // with no share.
        assertEquals(6, file.size());
        assertNotNull(file.findItem(R.id.mnu_file_share));
        Menu folder = longPress(activity, "a_dir");
        assertEquals(5, folder.size());
        assertNull(folder.findItem(R.id.mnu_file_share));
        // Long-pressing the up row opens no menu, so the latest popup is still the folder menu
        // from the step before.
        longPress(activity, "..");
        assertSame(folder, popupMenu());

        // Copy only marks files as held by the application. Delete first asks for confirmation and
        // states the count, here one item.
        longPress(activity, "b.txt").performIdentifierAction(R.id.mnu_file_copy, 0);
        waitFor(() -> true);
        assertTrue(((ERApplication) RuntimeEnvironment.getApplication()).holdCopyFiles());
        longPress(activity, "a_dir").performIdentifierAction(R.id.mnu_file_delete, 0);
        waitFor(() -> true);
        assertEquals("Delete 1 item(s)?", ((android.widget.TextView) dialog(activity).findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void renameStartsFromTheNameAndRenames() throws Exception {
        MainActivity activity = startIn(mDir);
        // Rename opens an input already filled with the current name.
        longPress(activity, "b.txt").performIdentifierAction(R.id.mnu_file_rename, 0);
        waitFor(() -> true);
        assertEquals("b.txt", input(activity).getText().toString());
        input(activity).setText("c.txt");
        press(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(mDir, "c.txt").exists());
        // The file is renamed on disk at once but the list updates later, so the test waits for
        // c.txt before checking that b.txt is gone.
        waitFor(() -> BrowseTest.titles(activity).contains("c.txt"));
        assertFalse(BrowseTest.titles(activity).contains("b.txt"));
    }

    @Test
    public void propertiesListNamePathAndSizeAndCopyALine() throws Exception {
        MainActivity activity = startIn(mDir);
        longPress(activity, "b.txt").performIdentifierAction(R.id.mnu_file_property, 0);
        waitFor(() -> true);
        // One line per property. The path line holds the parent folder, and "5 B" is the size of
        // the 5-byte sample b.txt.
        assertArrayEquals(new String[]{"Name: b.txt (file)", "Path: " + mDir, "Size: 5 B"}, items(activity));
        // Tapping entry 1, the path line, copies that whole line to the clipboard and confirms
        // with a toast.
        tapDialogItem(activity, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Path: " + mDir, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard: Path: " + mDir, ShadowToast.getTextOfLatestToast());

        longPress(activity, "a_dir").performIdentifierAction(R.id.mnu_file_property, 0);
        waitFor(() -> true);
        // A folder gets only the name and path lines, with no size line.
        assertArrayEquals(new String[]{"Name: a_dir (folder)", "Path: " + mDir}, items(activity));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        // Registers an activity for ACTION_CHOOSER in the shadow package manager, so the share
        // action has somewhere to resolve.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName chooser = new ComponentName("android", "android.Chooser");
        shadowOf(pm).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(chooser, filter);
        MainActivity activity = startIn(mDir);
        longPress(activity, "b.txt").performIdentifierAction(R.id.mnu_file_share, 0);
        // Share starts a chooser that wraps an ACTION_SEND intent. The stream is a FileProvider
        // content URI rather than a file path, and the text names the file.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("Share with", started.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(activity, "com.norbelia.common.fileprovider", new File(mDir, "b.txt")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Shared from File Explorer: b.txt", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void renameRefusesAnEmptyOrTakenName() {
        // Calls FileController with no activity. rename returns a message string, and when it
        // refuses, the original file stays in place.
        FileController controller = new FileController(RuntimeEnvironment.getApplication(), mDir);
        File b = new File(mDir, "b.txt");
        assertEquals("The name cannot be empty", controller.rename(b, ""));
        assertEquals("a_dir already exists", controller.rename(b, "a_dir"));
        assertTrue(b.exists());
    }
}
