/*
 * Exercises the copy and delete background tasks on real files in a temporary folder under
 * Robolectric. Each run clears the shared mResult, starts a task with the shared listener, and
 * waits on the condition that onPostExecute has stored the task's result, so tasks here run one at
 * a time. Copy selections are built by select with children listed before their folder, and the
 * same SelectFilesInfo can be run again after a per-entry duplicate choice is set, to see how a
 * name clash resolves. Delete runs are given an activity set up by Robolectric rather than the
 * application.
 */
package com.norbelia.common.io;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.*;

import com.norbelia.common.LibraryHostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IoTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Written only by the listener's onPostExecute and reset to null before each run, so null
     * means the task in flight has not finished.
     */
    private TaskResult mResult;

    /**
     * Listener shared by every task in this class; only the post-execute callback does anything,
     * the start and progress callbacks are ignored.
     */
    private final IOperationEvent mEvent = new IOperationEvent() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(String value) {
        }

        @Override
        public void onPostExecute(TaskResult result) {
            mResult = result;
        }
    };

    /**
     * Copies the entries, the root last, from src to dst.
     */
    private TaskResult copy(SelectFilesInfo info) throws Exception {
        // Must be cleared first, or the wait below would end at once on the result left from the
        // previous run.
        mResult = null;
        new CopyTask(RuntimeEnvironment.getApplication(), info, mEvent).execute();
        // mResult != null is the end-of-task condition because only onPostExecute sets it.
        waitFor(() -> mResult != null);
        return mResult;
    }

    /**
     * Entries become FileInfos in the order given, so each caller decides the order the task sees,
     * here children first and the root folder last.
     */
    private static SelectFilesInfo select(File src, File dst, File... entries) {
        SelectFilesInfo info = new SelectFilesInfo();
        info.setSrcPath(src);
        info.setDestPath(dst);
        for (File f : entries) {
            info.add(new FileInfo(f));
        }
        return info;
    }

    private static String read(File f) throws Exception {
        // Decodes with the platform default charset; every file written in these tests holds ASCII
        // only, so the comparisons don't depend on it.
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void copiesATreeAndNamesASameFolderCopy() throws Exception {
        File src = tmp.newFolder("src");
        File dir = new File(src, "dir");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "a".getBytes());
        Files.write(new File(dir, "sub/b.txt").toPath(), "b".getBytes());
        File dst = tmp.newFolder("dst");
        // Four entries, two of them files: the message counts only files, so b.txt and a.txt give
        // "2 file(s) copied" while dir and sub are not counted.
        TaskResult result = copy(select(src, dst, new File(dir, "sub/b.txt"), new File(dir, "sub"), new File(dir, "a.txt"), dir));
        assertTrue(result.success);
        assertEquals("2 file(s) copied", result.message);
        assertEquals("b", read(new File(dst, "dir/sub/b.txt")));

        File a = new File(dir, "a.txt");
        // Copying a.txt into its own folder inserts "_copy" before the extension, giving
        // a_copy.txt.
        copy(select(dir, dir, a));
        assertEquals("a", read(new File(dir, "a_copy.txt")));
        // With a_copy.txt already taken, the second copy numbers the name instead: a_copy(2).txt.
        copy(select(dir, dir, a));
        assertTrue(new File(dir, "a_copy(2).txt").exists());

        // a folder copied into its own folder is renamed there alone, though its name is in the path too
        File s = new File(src, "s");
        s.mkdir();
        Files.write(new File(s, "x.txt").toPath(), "x".getBytes());
        // Only s is renamed to s_copy; its child x.txt keeps its name inside the renamed folder.
        assertTrue(copy(select(src, src, new File(s, "x.txt"), s)).success);
        assertEquals("x", read(new File(src, "s_copy/x.txt")));
    }

    @Test
    public void aConflictStopsUntilIgnoreRenameOrOverwriteIsChosen() throws Exception {
        File src = tmp.newFolder("src");
        File a = new File(src, "a.txt");
        Files.write(a.toPath(), "new".getBytes());
        File dst = tmp.newFolder("dst");
        File target = new File(dst, "a.txt");
        Files.write(target.toPath(), "old".getBytes());

        SelectFilesInfo info = select(src, dst, a);
        // The first run stops at the clash: it asks for confirmation, reports the existing target
        // and proposes a(2).txt, and leaves the target's "old" content untouched. Unlike a
        // same-folder copy, no "_copy" is added.
        TaskResult result = copy(info);
        assertTrue(result.showCfmDlg);
        assertEquals(target, result.dstFile);
        assertEquals(new File(dst, "a(2).txt"), result.duplicateFile);
        assertEquals("old", read(target));

        // IGNORE skips the clashing entry, so the target still reads "old".
        info.getFileInfos().get(0).duplicateOperType = FileInfo.DuplicateOperType.IGNORE;
        copy(info);
        assertEquals("old", read(target));
        // RENAME writes the source to the name proposed earlier, a(2).txt.
        info.getFileInfos().get(0).duplicateOperType = FileInfo.DuplicateOperType.RENAME;
        copy(info);
        assertEquals("new", read(new File(dst, "a(2).txt")));
        // A fresh selection, so no earlier duplicate choice carries over. OVERWRITE together with
        // isCut replaces the target and removes the source, which makes the copy a move.
        info = select(src, dst, a);
        info.getFileInfos().get(0).duplicateOperType = FileInfo.DuplicateOperType.OVERWRITE;
        info.isCut = true;
        assertTrue(copy(info).success);
        assertEquals("new", read(target));
        assertFalse(a.exists());

        // a clash inside a copied folder is renamed within that folder
        File from = tmp.newFolder("from");
        File d = new File(from, "d");
        d.mkdir();
        Files.write(new File(d, "b.txt").toPath(), "new".getBytes());
        new File(dst, "d").mkdir();
        Files.write(new File(dst, "d/b.txt").toPath(), "old".getBytes());
        // b(2).txt is already taken, so the proposed name skips to b(3).txt.
        Files.write(new File(dst, "d/b(2).txt").toPath(), "old 2".getBytes());
        info = select(from, dst, new File(d, "b.txt"), d);
        info.isSameDirTips = false;
        // The proposed name sits inside dst/d, the copied folder's target, not in dst itself.
        assertEquals(new File(dst, "d/b(3).txt"), copy(info).duplicateFile);
        info.getFileInfos().get(0).duplicateOperType = FileInfo.DuplicateOperType.RENAME;
        copy(info);
        // Renaming to b(3).txt leaves the existing b(2).txt as it was.
        assertEquals("old 2", read(new File(dst, "d/b(2).txt")));
        assertEquals("new", read(new File(dst, "d/b(3).txt")));
    }

    @Test
    public void deleteTaskDeletesRecursivelyAndNamesTheLastFailure() throws Exception {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        File dir = tmp.newFolder("tree");
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/x").createNewFile();
        // Never created, so deleting it fails.
        File gone = new File(tmp.getRoot(), "gone");
        // The failing entry comes first, yet dir is still removed below, so one failure doesn't
        // stop the remaining entries; the result is unsuccessful and its message names the path
        // that failed.
        List<FileInfo> infos = Arrays.asList(new FileInfo(gone), new FileInfo(dir));
        mResult = null;
        new DeleteTask(host, infos, mEvent).execute();
        waitFor(() -> mResult != null);
        assertFalse(dir.exists());
        assertFalse(mResult.success);
        assertEquals("Could not delete " + gone, mResult.message);

        File file = tmp.newFile("f");
        mResult = null;
        new DeleteTask(host, Arrays.asList(new FileInfo(file)), mEvent).execute();
        waitFor(() -> mResult != null);
        // With no failure the message is just "Deleted".
        assertEquals("Deleted", mResult.message);
    }
}
