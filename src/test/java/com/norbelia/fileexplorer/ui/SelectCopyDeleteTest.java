/*
 * Robolectric tests drive the file browser's row checkboxes, select-all toggle and button bar
 * through the select, copy, move, paste, name-clash and delete flows on a temporary folder, then
 * check both the visible list and the files on disk. Each test starts the activity in the folder
 * built by setUp and taps views through the shared test helpers. Listing and file work are awaited
 * with waitFor before any assertion. Copy and move need the order select, then copy or move, then
 * optionally open another folder, then paste. The held files are queried through the application
 * object and survive a change of folder. The latest ShadowToast text is the main signal of how an
 * operation ended.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SelectCopyDeleteTest {
    /**
     * Each test gets a fresh directory that is removed afterwards, so files copied, moved or
     * deleted in one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mDir;

    @Before
    public void setUp() throws Exception {
        // The tests below rely on this sample holding b.txt with the five-byte content "hello" and
        // a folder a_dir.
        mDir = sampleFolder(tmp, "files");
        // Putting in.txt inside a_dir lets a test detect that a_dir was opened by waiting for that
        // title. It also makes deleting a_dir remove a folder that is not empty.
        new File(mDir, "a_dir/in.txt").createNewFile();
    }

    private static void check(MainActivity activity, String title) throws InterruptedException {
        // Taps the row's checkbox rather than the row, because clicking a folder row opens that
        // folder instead of selecting it.
        click(row(activity, title).findViewById(android.R.id.checkbox));
    }

    private static boolean shown(MainActivity activity, int id) {
        // Anything other than VISIBLE, whether INVISIBLE or GONE, counts as not shown.
        return folderView(activity, id).getVisibility() == View.VISIBLE;
    }

    private static void waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static List<String> titles(MainActivity activity) {
        // The returned titles include the ".." up entry, so an emptied folder still lists one
        // title.
        return BrowseTest.titles(activity);
    }

    @Test
    public void checkboxesAndSelectAllDriveTheButtonBar() throws Exception {
        MainActivity activity = startIn(mDir);
        assertFalse(shown(activity, R.id.button_bar));
        // The up entry's checkbox is invisible, so ".." can never be selected.
        assertEquals(View.INVISIBLE, row(activity, "..").findViewById(android.R.id.checkbox).getVisibility());

        check(activity, "b.txt");
        assertTrue(shown(activity, R.id.button_bar));
        for (int id : new int[]{R.id.toggle_select, R.id.tv_delete_file, R.id.tv_copy_file, R.id.tv_move_file}) {
            assertTrue(shown(activity, id));
        }
        // Paste and cancel stay hidden until copy or move has been pressed.
        assertFalse(shown(activity, R.id.tv_paste_file));
        assertFalse(shown(activity, R.id.tv_cancel));
        // The summary text appears only after a wait. One checked 5-byte file then yields "1
        // files, 0 folders, 0 hidden, 5 B".
        waitFor(() -> state(activity).startsWith("Selected"));
        assertTrue(state(activity), state(activity).startsWith("Selected: 1 files, 0 folders, 0 hidden, 5 B"));

        ToggleButton all = folderView(activity, R.id.toggle_select);
        // Select-all checks every row except the up entry.
        click(all);
        for (ERFile f : adapter(activity).getItems()) {
            assertTrue(f.isUpDir() || f.checked);
        }
        // Unchecking one row clears the select-all toggle, and checking it again with all other
        // rows checked sets the toggle back on.
        check(activity, "a_dir");
        assertFalse(all.isChecked());
        check(activity, "a_dir");
        assertTrue(all.isChecked());
        // A second press of select-all unchecks every row, and with nothing selected the bar
        // hides.
        click(all);
        for (ERFile f : adapter(activity).getItems()) {
            assertFalse(f.checked);
        }
        assertFalse(shown(activity, R.id.button_bar));
    }

    @Test
    public void copyHoldsTheFilesAcrossFoldersAndPastes() throws Exception {
        MainActivity activity = startIn(mDir);
        check(activity, "b.txt");
        // After copy the bar switches to paste and cancel and hides copy.
        click(folderView(activity, R.id.tv_copy_file));
        assertTrue(shown(activity, R.id.tv_paste_file));
        assertTrue(shown(activity, R.id.tv_cancel));
        assertFalse(shown(activity, R.id.tv_copy_file));

        // Opening another folder keeps the held files, so paste is still offered there.
        click(row(activity, "a_dir"));
        waitFor(() -> titles(activity).contains("in.txt"));
        assertTrue(shown(activity, R.id.tv_paste_file));
        click(folderView(activity, R.id.tv_paste_file));
        waitForToast();
        assertEquals("1 file(s) copied", ShadowToast.getTextOfLatestToast());
        waitFor(() -> titles(activity).contains("b.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(mDir, "a_dir/b.txt").toPath())));
        // Copying leaves the source in place; after a paste the bar hides.
        assertTrue(new File(mDir, "b.txt").exists());
        assertFalse(shown(activity, R.id.button_bar));
    }

    @Test
    public void moveRemovesTheSourceRefusesItsOwnPathAndCancelDropsTheFiles() throws Exception {
        MainActivity activity = startIn(mDir);
        // The application object holds the copied or moved files between folders, and
        // holdCopyFiles reports whether any are held.
        ERApplication app = (ERApplication) RuntimeEnvironment.getApplication();
        check(activity, "b.txt");
        click(folderView(activity, R.id.tv_move_file));
        // Cancel drops the held files and takes paste away again.
        click(folderView(activity, R.id.tv_cancel));
        assertFalse(app.holdCopyFiles());
        assertFalse(shown(activity, R.id.tv_paste_file));

        click(folderView(activity, R.id.tv_move_file));
        // Pasting a move into the folder it came from fails, because source and target are the
        // same path. The toast gives the path, then the reason in brackets.
        click(folderView(activity, R.id.tv_paste_file));
        waitForToast();
        assertEquals("Move failed: " + new File(mDir, "b.txt") + "(Cannot move a file onto itself)",
                ShadowToast.getTextOfLatestToast());
        // Clears the failure toast so the next waitForToast waits for the new result instead of
        // returning at once.
        ShadowToast.reset();

        // b.txt stays selected
        click(folderView(activity, R.id.tv_move_file));
        click(row(activity, "a_dir"));
        waitFor(() -> titles(activity).contains("in.txt"));
        click(folderView(activity, R.id.tv_paste_file));
        waitForToast();
        assertEquals("1 file(s) moved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(mDir, "a_dir/b.txt").exists());
        // The move removes the source and leaves the file in a_dir.
        assertFalse(new File(mDir, "b.txt").exists());
    }

    @Test
    public void copyIntoTheSameFolderNumbersTheName() throws Exception {
        MainActivity activity = startIn(mDir);
        check(activity, "b.txt");
        click(folderView(activity, R.id.tv_copy_file));
        click(folderView(activity, R.id.tv_paste_file));
        // Pasting a copy into its own folder does not fail. The copy gets a numbered name, so
        // b.txt becomes b-(1).txt with the same content.
        waitFor(() -> titles(activity).contains("b-(1).txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(mDir, "b-(1).txt").toPath())));
    }

    /**
     * Copies b.txt and c.txt into a_dir, which already has a b.txt, and answers the Copy dialog.
     */
    private void pasteOverExisting(int whichButton) throws Exception {
        // Writing "old" into a_dir/b.txt makes b.txt clash. The empty c.txt has no counterpart in
        // a_dir.
        Files.write(new File(mDir, "a_dir/b.txt").toPath(), "old".getBytes());
        new File(mDir, "c.txt").createNewFile();
        MainActivity activity = startIn(mDir);
        check(activity, "b.txt");
        check(activity, "c.txt");
        click(folderView(activity, R.id.tv_copy_file));
        click(row(activity, "a_dir"));
        waitFor(() -> titles(activity).contains("in.txt"));
        click(folderView(activity, R.id.tv_paste_file));
        // Waits until the current dialog is the AlertDialog titled Copy, the clash prompt.
        waitFor(() -> dialog(activity) instanceof AlertDialog && "Copy".equals(titleOf(activity)));
        assertEquals("b.txt already exists", ((TextView) dialog(activity).findViewById(android.R.id.message)).getText().toString());
        press(activity, whichButton);
        // Cancel shows no toast, so for the negative button the wait ends at once. For the other
        // buttons it waits for the result toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || whichButton == DialogInterface.BUTTON_NEGATIVE);
    }

    private static String titleOf(MainActivity activity) {
        TextView title = dialog(activity).findViewById(R.id.alertTitle);
        // Returns null when the dialog has no title view, so the comparisons with "Copy" and
        // "Delete" fail instead of throwing.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void nameClashOverwriteReplacesTheTarget() throws Exception {
        pasteOverExisting(DialogInterface.BUTTON_POSITIVE);
        // Overwrite counts both files as copied, and the clashing target now holds the source's
        // "hello".
        assertEquals("2 file(s) copied", ShadowToast.getTextOfLatestToast());
        assertEquals("hello", new String(Files.readAllBytes(new File(mDir, "a_dir/b.txt").toPath())));
    }

    @Test
    public void nameClashSkipKeepsTheTarget() throws Exception {
        pasteOverExisting(DialogInterface.BUTTON_NEUTRAL);
        // Skip reports both files as skipped, including c.txt, which had no clash, and the target
        // keeps "old".
        assertEquals("0 file(s) copied,2 skipped", ShadowToast.getTextOfLatestToast());
        assertEquals("old", new String(Files.readAllBytes(new File(mDir, "a_dir/b.txt").toPath())));
    }

    @Test
    public void nameClashCancelWritesNothing() throws Exception {
        pasteOverExisting(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the clash prompt leaves no toast and no write.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("old", new String(Files.readAllBytes(new File(mDir, "a_dir/b.txt").toPath())));
    }

    @Test
    public void deleteConfirmsThenDeletesFoldersWithTheirContents() throws Exception {
        MainActivity activity = startIn(mDir);
        click(folderView(activity, R.id.tv_delete_file));
        assertEquals("Please select files first", ShadowToast.getTextOfLatestToast());
        // With nothing selected, delete only shows a toast. The expression yields null unless a
        // Delete dialog opened, so assertNull proves none did.
        assertNull(dialog(activity) instanceof AlertDialog && "Delete".equals(titleOf(activity)) ? "dialog" : null);

        check(activity, "b.txt");
        check(activity, "a_dir");
        click(folderView(activity, R.id.tv_delete_file));
        // The prompt counts each selected entry once, whether it is a file or a folder.
        assertEquals("Delete 2 item(s)?", ((TextView) dialog(activity).findViewById(android.R.id.message)).getText().toString());
        press(activity, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The folder goes together with the in.txt inside it.
        assertFalse(new File(mDir, "a_dir").exists());
        assertFalse(new File(mDir, "b.txt").exists());
        // The list reloads until only the up entry is left.
        waitFor(() -> titles(activity).size() == 1);
        assertEquals(List.of(".."), titles(activity));
    }

    @Test
    public void deleteReportsTheEntryThatCouldNotBeDeleted() throws Exception {
        MainActivity activity = startIn(mDir);
        check(activity, "b.txt");
        click(folderView(activity, R.id.tv_delete_file));
        // Removing b.txt after the prompt opens but before it is confirmed makes the delete fail.
        // The error toast then names that path.
        new File(mDir, "b.txt").delete();
        press(activity, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Could"));
        assertEquals("Could not delete " + new File(mDir, "b.txt"), ShadowToast.getTextOfLatestToast());
    }
}
