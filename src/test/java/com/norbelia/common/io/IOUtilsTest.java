/*
 * Checks the IOUtils helpers on temporary folders. traversingFile is tested with suffix, hidden
 * and recursion switches, then copying, the empty-folder check and deletion. Storage figures come
 * from block counts registered with ShadowStatFs, with an unmounted state and the fallback to
 * primary storage when there is no separate card. Space is checked against the temporary root's
 * own totals. traverse turns the collected files into paths relative to the walked folder and
 * keeps them in a sorted set, so comparisons ignore order and the random temporary location.
 */
package com.norbelia.common.io;

import static org.junit.Assert.*;

import android.os.Environment;

import com.norbelia.common.model.Space;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class IOUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Set<String> traverse(File dir, String suffix, boolean hidden, boolean recur) {
        List<File> files = new ArrayList<>();
        new IOUtils().traversingFile(dir.getPath(), suffix, hidden, recur, files);
        Set<String> names = new TreeSet<>();
        for (File f : files) {
            names.add(dir.toPath().relativize(f.toPath()).toString());
        }
        return names;
    }

    @Test
    public void traversingFollowsSuffixHiddenAndRecursionRules() throws Exception {
        File dir = tmp.newFolder("walk");
        for (String name : new String[]{"a.jpg", "b.txt", ".h.jpg", "sub/c.jpg", ".hsub/d.jpg"}) {
            // The parent folders sub and .hsub are created first, because createNewFile fails when
            // the parent is missing.
            new File(dir, name).getParentFile().mkdirs();
            new File(dir, name).createNewFile();
        }
        // With hidden false, the hidden file .h.jpg is still listed, but the hidden folder .hsub
        // is not entered; with hidden true, .hsub/d.jpg is added.
        assertEquals(Set.of("a.jpg", ".h.jpg", "sub/c.jpg"), traverse(dir, ".jpg", false, true));
        assertEquals(Set.of("a.jpg", ".h.jpg", "sub/c.jpg", ".hsub/d.jpg"), traverse(dir, ".jpg", true, true));
        // A null suffix matches every name, and without recursion only top-level files are listed;
        // the folders sub and .hsub themselves never appear.
        assertEquals(Set.of("a.jpg", ".h.jpg", "b.txt"), traverse(dir, null, false, false));
        // A folder that does not exist gives an empty result and no exception.
        assertEquals(Set.of(), traverse(new File(dir, "none"), null, false, true));
    }

    @Test
    public void copyCheckAndDelete() throws Exception {
        File src = tmp.newFolder("src");
        File a = new File(src, "a.txt");
        Files.write(a.toPath(), "abc".getBytes());
        File dst = tmp.newFolder("dst");
        assertTrue(IOUtils.isDirEmpty(dst));
        // The missing first source makes fileCopy return false, but a.txt is still copied, so one
        // failed entry does not stop the rest.
        assertFalse(IOUtils.fileCopy(new File[]{new File(src, "missing"), a}, dst.getPath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(dst, "a.txt").toPath())));
        assertFalse(IOUtils.isDirEmpty(dst));
        // isDirEmpty is expected to return false for a plain file.
        assertFalse(IOUtils.isDirEmpty(a));

        new File(src, "sub/deep").mkdirs();
        new File(src, "sub/deep/x").createNewFile();
        // The entries are a file, a folder holding a nested file and a path that does not exist.
        // The expected return is 1, and a must be gone afterwards.
        assertEquals(1, IOUtils.proccessDeleteFile(new File[]{a, new File(src, "sub"), new File(src, "none")}));
        assertFalse(a.exists());
        assertTrue(IOUtils.deleteFolderAndSubDir(src));
        assertFalse(src.exists());
    }

    @Test
    public void storageInfoAndSpace() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sdcard = Environment.getExternalStorageDirectory();
        // The arguments are 100 blocks in total, 40 free and 30 available. With the 4096-byte
        // blocks the test multiplies by, the used size is (100 - 30) * 4096, computed from the
        // available blocks rather than the free ones.
        ShadowStatFs.registerStats(sdcard, 100, 40, 30);
        StorageInfo info = IOUtils.getStorageInfo(IOUtils.StoreType.SDCARD);
        assertTrue(info.isMount);
        assertEquals(100L * 4096, info.totalSize);
        assertEquals(30L * 4096, info.availableSize);
        assertEquals(70L * 4096, info.usedSize);
        // no separate card: the primary storage stands in
        assertEquals(sdcard, IOUtils.getExtSDCardInfo().storagePath);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Once the storage is unmounted, the same fallback reports isMount as false.
        assertFalse(IOUtils.getExtSDCardInfo().isMount);

        Space space = Space.getSpace(tmp.getRoot());
        assertEquals(tmp.getRoot().getTotalSpace(), (long) space.second);
        // The used space is expected to equal second minus first, where second is the folder's
        // total space.
        assertEquals(space.second - space.first, space.getUsed());
    }
}
