/*
 * Checks what happens when a file row is clicked. A file whose extension has a MIME type is sent
 * in an ACTION_VIEW intent with a content URI, and if no activity can view it a toast says so. An
 * unmapped extension first asks which type to open the file as. addViewer registers one viewing
 * activity for a MIME type pattern in the shadow package manager. The last test calls
 * EasyFile.getMIME directly.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.norbelia.common.model.EasyFile;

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
public class OpenFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mDir;

    @Before
    public void setUp() throws Exception {
        // Only txt is mapped, so notes.txt has type text/plain and data.qqq has no type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        mDir = tmp.newFolder("docs");
        new File(mDir, "notes.txt").createNewFile();
        new File(mDir, "data.qqq").createNewFile();
    }

    private static void addViewer(String mimeType) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        shadowOf(pm).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(mimeType);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void knownTypeIsViewedThroughTheFileProvider() throws Exception {
        addViewer("text/plain");
        MainActivity activity = startIn(mDir);
        row(activity, "notes.txt").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.norbelia.common.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/docs/notes.txt"));
        // The view intent must grant read permission on the content URI to whichever app opens it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withNoViewerAToastSaysSo() throws Exception {
        // No viewer is registered in this test, so nothing starts and the toast is the only
        // result.
        MainActivity activity = startIn(mDir);
        row(activity, "notes.txt").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No application can do this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownTypeIsOpenedAsTheChosenType() throws Exception {
        addViewer("audio/*");
        MainActivity activity = startIn(mDir);
        row(activity, "data.qqq").performClick();
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) dialog(activity);
        assertEquals("Audio", dialog.getListView().getAdapter().getItem(1).toString());
        tapDialogItem(activity, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", view.getType());
        assertTrue(view.getData().getPath().endsWith("/docs/data.qqq"));
    }

    @Test
    public void mimeComesFromTheExtensionWhateverItsCase() {
        assertEquals("text/plain", new EasyFile("/a/B.TXT").getMIME());
        assertEquals("*/*", new EasyFile("/a/README").getMIME());
        assertEquals("*/*", new EasyFile("/a/b.qqq").getMIME());
    }
}
