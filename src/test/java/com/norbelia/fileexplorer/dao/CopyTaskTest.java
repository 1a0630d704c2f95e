/*
 * Runs CopyTask on real temporary folders and reads its outcome from the MSG_FINISHED message it
 * posts to a handler on the main looper. Each run clears the stored result, sets the task's extra
 * choice (none, overwrite or skip), executes the task and idles the looper until a result arrives.
 * The cases cover numbering copies made in the same folder, merging into an existing folder,
 * resuming a suspended move and the message of a failed copy.
 */
package com.norbelia.fileexplorer.dao;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CopyTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ParentTask.Result mResult;

    /**
     * Only the finish message is kept, and returning true marks every message as handled. The
     * handler runs on the main looper, so mResult changes only while waitFor idles that looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == ParentTask.MSG_FINISHED) {
            mResult = (ParentTask.Result) msg.obj;
        }
        return true;
    });

    private ParentTask.Result run(File src, File dst, CopyTask.Extra extra) throws Exception {
        return run(new CopyTask(RuntimeEnvironment.getApplication(), mHandler,
                Collections.singletonList(new ERFile(src)), dst, false), extra);
    }

    private ParentTask.Result run(CopyTask task, CopyTask.Extra extra) throws Exception {
        // Reset before each run so waitFor cannot stop on the result of an earlier task.
        mResult = null;
        task.extra = extra;
        task.execute();
        waitFor(() -> mResult != null);
        return mResult;
    }

    @Test
    public void copyInTheSameFolderTakesTheLowestFreeNumber() throws Exception {
        File dir = tmp.getRoot();
        for (String name : new String[]{"a", "a-(1)", "a-(3)", ".bashrc", "report-(2).txt"}) {
            new File(dir, name).createNewFile();
        }
        // a, a-(1) and a-(3) already exist, so the copy of a takes the lowest free number, 2, not
        // 4.
        run(new File(dir, "a"), dir, CopyTask.Extra.NONE);
        assertTrue(new File(dir, "a-(2)").exists());
        // A leading dot is not read as an extension, so the number goes after the whole name.
        run(new File(dir, ".bashrc"), dir, CopyTask.Extra.NONE);
        assertTrue(new File(dir, ".bashrc-(1)").exists());
        // The number goes before the extension, and the existing -(2) stays part of the base name,
        // giving report-(2)-(1).txt.
        run(new File(dir, "report-(2).txt"), dir, CopyTask.Extra.NONE);
        assertTrue(new File(dir, "report-(2)-(1).txt").exists());
    }

    @Test
    public void aFolderPastedOverAnExistingOneMergesIntoIt() throws Exception {
        File src = tmp.newFolder("from", "d");
        new File(src, "new.txt").createNewFile();
        File dst = tmp.newFolder("to");
        new File(dst, "d").mkdir();
        new File(dst, "d/old.txt").createNewFile();
        // With no choice given, the clash on folder d stops the task and asks for confirmation.
        // The second run repeats the copy with overwrite.
        assertTrue(run(src, dst, CopyTask.Extra.NONE).showConfirm);
        ParentTask.Result result = run(src, dst, CopyTask.Extra.OVERWRITE);
        assertTrue(result.success);
        // Only new.txt is counted and old.txt survives, so overwriting a folder merges into it
        // instead of replacing it.
        assertEquals("1 file(s) copied", result.message);
        assertTrue(new File(dst, "d/new.txt").exists());
        assertTrue(new File(dst, "d/old.txt").exists());

        // skipping the clashing file still copies the rest of the folder
        for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
            new File(src, name).createNewFile();
        }
        // src.list() has no set order, so any one of new.txt, a.txt, b.txt or c.txt is made to
        // clash. After the skip, d holds old.txt plus those four names, five entries in all.
        new File(dst, "d/" + src.list()[0]).createNewFile();
        assertTrue(run(src, dst, CopyTask.Extra.SKIP).success);
        assertEquals(5, new File(dst, "d").list().length);
    }

    @Test
    public void aMoveResumedAfterAClashMovesOnlyWhatIsLeft() throws Exception {
        File from = tmp.newFolder("from");
        File dst = tmp.newFolder("to");
        new File(from, "a.txt").createNewFile();
        new File(from, "b.txt").createNewFile();
        new File(dst, "a.txt").createNewFile();
        ParentTask.Result clash = run(new CopyTask(RuntimeEnvironment.getApplication(), mHandler,
                Arrays.asList(new ERFile(from, "a.txt"), new ERFile(from, "b.txt")), dst, true), CopyTask.Extra.NONE);
        assertTrue(clash.showConfirm);
        // The suspended task from the clash is run again with overwrite. Both files must then be
        // moved, leaving the source folder empty.
        ParentTask.Result result = run((CopyTask) clash.suspendTask, CopyTask.Extra.OVERWRITE);
        assertTrue(result.message, result.success);
        assertEquals(0, from.list().length);
        assertTrue(new File(dst, "b.txt").exists());
    }

    @Test
    public void aFailedCopyGivesTheReason() throws Exception {
        File missing = new File(tmp.getRoot(), "gone.txt");
        ParentTask.Result result = run(missing, tmp.newFolder("to"), CopyTask.Extra.NONE);
        assertFalse(result.success);
        // The message wraps the source path and, in parentheses, the text of the exception raised
        // when the missing file is opened.
        assertEquals("Copy failed: " + missing + "(" + missing + " (No such file or directory))", result.message);
    }
}
