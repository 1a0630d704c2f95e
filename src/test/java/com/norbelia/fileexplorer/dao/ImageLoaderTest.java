/*
 * Checks that ImageLoader returns the ic_picture placeholder at once and later hands its callback
 * a bitmap decoded from the file. The png extension is registered with the shadow MimeTypeMap
 * first. A test icon from the test resources is copied into a temporary photo.png.
 */
package com.norbelia.fileexplorer.dao;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.MimeTypeMap;

import com.norbelia.fileexplorer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Drawable mLoaded;

    @Test
    public void placeholderAtOnceThenTheThumbnail() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File png = tmp.newFile("photo.png");
        try (InputStream in = getClass().getResourceAsStream("/icon-test.png")) {
            Files.write(png.toPath(), in.readAllBytes());
        }
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        Drawable placeholder = loader.loadImage(new ERFile(png), (drawable, f) -> mLoaded = drawable);
        assertEquals(R.drawable.ic_picture, shadowOf(placeholder).getCreatedFromResId());
        // The callback arrives from background work, so the looper is idled until it has stored
        // the drawable.
        waitFor(() -> mLoaded != null);
        // The shadow bitmap records the path it was decoded from, which ties the delivered
        // drawable to this file.
        assertEquals(png.getPath(), shadowOf(((BitmapDrawable) mLoaded).getBitmap()).getCreatedFromPath());
    }
}
