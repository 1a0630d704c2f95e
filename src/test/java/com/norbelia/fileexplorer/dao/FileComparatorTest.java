/*
 * Sorts a fixed set of entries with FileComparator by date and by name, forward and reversed, and
 * again with the folders-first setting off. The helper creates each file or folder in a temporary
 * folder with a given modification time, and results are compared by title after sorting. The
 * entry built from the name .0002 with the two-argument constructor appears in the expected lists
 * as "..", which always sorts first.
 */
package com.norbelia.fileexplorer.dao;

import static org.junit.Assert.assertEquals;

import com.norbelia.fileexplorer.ERApplication;
import com.norbelia.fileexplorer.SettingHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileComparatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ERFile make(String name, boolean dir, long modified) throws Exception {
        File f = new File(tmp.getRoot(), name);
        if (dir) {
            f.mkdir();
        } else {
            f.createNewFile();
        }
        // Times are in milliseconds and at least a second apart, except that dir and a.txt share
        // 1000 s. The others are .h.txt at 2000 s, b.txt at 3000 s and .hdir at 5000 s.
        f.setLastModified(modified);
        return new ERFile(f);
    }

    private List<String> sorted(FileComparator cmp, List<ERFile> files) {
        List<ERFile> list = new ArrayList<>(files);
        list.sort(cmp);
        List<String> names = new ArrayList<>();
        for (ERFile f : list) {
            names.add(f.getTitle());
        }
        return names;
    }

    private List<ERFile> files() throws Exception {
        return Arrays.asList(
                make("b.txt", false, 3000_000L), make("a.txt", false, 1000_000L), make(".h.txt", false, 2000_000L),
                make("dir", true, 1000_000L), make(".hdir", true, 5000_000L), new ERFile(tmp.getRoot(), ".0002"));
    }

    @Test
    public void upEntryThenFoldersThenHiddenThenTheKey() throws Exception {
        List<ERFile> files = files();

        FileComparator byDate = new FileComparator(FileComparator.SORT_BY_DATE, true);
        // Within each group the newest comes first: .hdir (5000 s) before dir (1000 s), and b.txt
        // (3000 s) before a.txt (1000 s). The hidden .h.txt leads the files even though b.txt is
        // newer.
        assertEquals(Arrays.asList("..", ".hdir", "dir", ".h.txt", "b.txt", "a.txt"), sorted(byDate, files));
        // reversed flips the order within each group only
        assertEquals(Arrays.asList("..", ".hdir", "dir", ".h.txt", "a.txt", "b.txt"), sorted(byDate.reversed(FileComparator.SORT_BY_DATE), files));

        FileComparator byName = new FileComparator(FileComparator.SORT_BY_FILE_NAME, true);
        // By name, the up entry, the folders and the hidden file keep their places, and only a.txt
        // and b.txt come in ascending order.
        assertEquals(Arrays.asList("..", ".hdir", "dir", ".h.txt", "a.txt", "b.txt"), sorted(byName, files));
        assertEquals(Arrays.asList("..", ".hdir", "dir", ".h.txt", "b.txt", "a.txt"), sorted(byName.reversed(FileComparator.SORT_BY_FILE_NAME), files));
    }

    @Test
    public void withoutFoldersFirstFoldersSortAmongTheFiles() throws Exception {
        // The setting is changed before the comparator is built. With folders mixed in, dir ties
        // a.txt at 1000 s and lands after it, while .hdir stays first as a hidden entry.
        ERApplication.PREF.setBoolean(SettingHelper.KEY_FOLDER_FIRST, false);
        assertEquals(Arrays.asList("..", ".hdir", ".h.txt", "b.txt", "a.txt", "dir"),
                sorted(new FileComparator(FileComparator.SORT_BY_DATE, true), files()));
    }
}
