/*
 * Unit-tests FileController.fillPermission, which copies the permission column from lines of an ls
 * listing into one ERFile. The first test shows that each matched line is removed from the list,
 * so repeated calls step through duplicate names, and that a name with no line leaves permissions
 * null. The second shows that the whole final name must match and that a link printed without a
 * target still matches.
 */
package com.norbelia.fileexplorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norbelia.fileexplorer.dao.ERFile;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileControllerTest {

    @Test
    public void fillPermissionTakesEachLsLineOnce() {
        List<String> ls = new ArrayList<>(Arrays.asList(
                "total 8",
                "-rw-r--r-- 1 root root 5 Dec 16 15:00 a.txt",
                "lrwxrwxrwx 1 root root 5 Dec 16 15:00 link -> a.txt",
                "-rw------- 1 root root 5 Dec 16 15:00 a.txt"));
        ERFile a = new ERFile(new File("/x/a.txt"));
        // The first call takes the earlier a.txt line and removes it, so the second call finds the
        // later one.
        FileController.fillPermission(ls, a);
        assertEquals("-rw-r--r--", a.permissions);
        FileController.fillPermission(ls, a);
        assertEquals("-rw-------", a.permissions);

        // a symlink matches by its own name, not by its target
        ERFile link = new ERFile(new File("/x/link"));
        FileController.fillPermission(ls, link);
        assertEquals("lrwxrwxrwx", link.permissions);
        // Only the header remains, because all three matched lines have been consumed.
        assertEquals(Arrays.asList("total 8"), ls);

        ERFile missing = new ERFile(new File("/x/none"));
        // No line ends in "none", so permissions stays null.
        FileController.fillPermission(ls, missing);
        assertNull(missing.permissions);
    }

    @Test
    public void fillPermissionMatchesTheWholeNameAndLinksWithNoTarget() {
        List<String> ls = new ArrayList<>(Arrays.asList(
                "-rw-r--r-- 1 root root 5 Dec 16 15:00 1log",
                "-rw-rw-rw- 1 root root 5 Dec 16 15:00 my log",
                "lrwxrwxrwx 1 root root 0 Dec 16 15:00 cwd",
                "-rw------- 1 root root 5 Dec 16 15:00 log"));
        ERFile log = new ERFile(new File("/x/log"));
        // "1log" and "my log" also end in "log", but only the line whose whole name is "log" is
        // taken.
        FileController.fillPermission(ls, log);
        assertEquals("-rw-------", log.permissions);

        // ls prints no " -> target" where the link cannot be read
        ERFile cwd = new ERFile(new File("/x/cwd"));
        FileController.fillPermission(ls, cwd);
        assertEquals("lrwxrwxrwx", cwd.permissions);
    }
}
