/*
 * Checks the icon each row shows in MainActivity. This means a drawable resource per folder or
 * file type, alpha 100 for the hidden and up rows, album art for an mp3 carrying an embedded
 * image, and a decoded thumbnail for a PNG under native graphics. The fixtures are built in a
 * temporary folder, with writeMp3 producing a bare mp3 and mp3agic tagging a copy with the png()
 * image. Both tests poll with waitFor until the icons they check are set, and only then assert.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.SettingHelper;
import com.norbelia.fileexplorer.dao.ERFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

/**
 * A 2400dp-tall screen, so that the RecyclerView, which creates views only for rows that fit, has
 * a row view for each of the sixteen entries the first test inspects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class IconTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
     */
    static void writeMp3(File file) throws Exception {
        // Each frame is zeros after its four header bytes, so ten frames make a 4170-byte file
        // that Mp3File then reads.
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 10; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                out.write(frame);
            }
        }
    }

    /**
     * Reads icon-test.png from the test classpath. If the resource is missing, getResourceAsStream
     * returns null and readAllBytes throws NullPointerException.
     */
    static byte[] png() throws Exception {
        try (InputStream in = IconTest.class.getResourceAsStream("/icon-test.png")) {
            return in.readAllBytes();
        }
    }

    private static Drawable icon(MainActivity activity, String title) {
        return ((ImageView) row(activity, title).findViewById(android.R.id.icon)).getDrawable();
    }

    private static int resId(MainActivity activity, String title) {
        // Returns the drawable resource id Robolectric recorded when the icon was created, so
        // icons can be compared by resource.
        return shadowOf(icon(activity, title)).getCreatedFromResId();
    }

    @Test
    public void eachKindOfEntryGetsItsIcon() throws Exception {
        // Turns on showing hidden files so that .hidden_folder gets a row to check.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingHelper.KEY_SHOW_HIDDEN_FILE, true).commit();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // Maps only these three extensions in the shadow MimeTypeMap and leaves the other fixture
        // extensions unmapped.
        shadowOf(mime).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(mime).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        shadowOf(mime).addExtensionMimeTypeMapping("mp4", "video/mp4");
        File dir = tmp.newFolder("icons");
        new File(dir, "folder").mkdir();
        new File(dir, ".hidden_folder").mkdir();
        File song = new File(dir, "plain.mp3");
        writeMp3(song);
        // Saves a copy with an ID3v2.4 tag whose album image is the test PNG as art.mp3, leaving
        // plain.mp3 untagged.
        Mp3File mp3 = new Mp3File(song.getPath());
        ID3v24Tag tag = new ID3v24Tag();
        tag.setAlbumImage(png(), "image/png");
        mp3.setId3v2Tag(tag);
        mp3.save(new File(dir, "art.mp3").getPath());
        // Each of these files holds three arbitrary bytes, so the expected icons depend only on
        // name and type, not content.
        for (String name : new String[]{"clip.mp4", "app.apk", "book.pdf", "a.doc", "b.xls", "c.ppt", "d.zip",
                "e.rar", "f.cab", "notes.xyz", "README"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1, 2, 3});
        }

        MainActivity activity = startIn(dir);
        String[] titles = {"..", "folder", ".hidden_folder", "art.mp3", "plain.mp3", "clip.mp4", "app.apk",
                "book.pdf", "a.doc", "b.xls", "c.ppt", "d.zip", "e.rar", "f.cab", "notes.xyz", "README"};
        // Done only when every row has an icon and art.mp3's icon is a bitmap Robolectric records
        // as decoded from a stream.
        waitFor(() -> {
            for (String title : titles) {
                if (icon(activity, title) == null) {
                    return false;
                }
            }
            return shadowOf(((BitmapDrawable) icon(activity, "art.mp3")).getBitmap()).getCreatedFromStream() != null;
        });

        assertEquals(R.drawable.ic_folder, resId(activity, "folder"));
        // A plain folder's alpha is not 100, while the hidden folder and the up row are drawn at
        // alpha 100.
        assertNotEquals(100, icon(activity, "folder").getAlpha());
        assertEquals(100, icon(activity, ".hidden_folder").getAlpha());
        assertEquals(100, icon(activity, "..").getAlpha());
        assertNotNull(shadowOf(((BitmapDrawable) icon(activity, "art.mp3")).getBitmap()).getCreatedFromStream());
        assertEquals(R.drawable.ic_music, resId(activity, "plain.mp3"));
        assertEquals(R.drawable.ic_movies, resId(activity, "clip.mp4"));
        assertEquals(R.drawable.ic_app_default, resId(activity, "app.apk"));
        assertEquals(R.drawable.ic_pdf, resId(activity, "book.pdf"));
        assertEquals(R.drawable.doc, resId(activity, "a.doc"));
        assertEquals(R.drawable.xls, resId(activity, "b.xls"));
        assertEquals(R.drawable.ppt, resId(activity, "c.ppt"));
        // zip, rar and cab share the rar drawable.
        for (String archive : new String[]{"d.zip", "e.rar", "f.cab"}) {
            assertEquals(R.drawable.rar, resId(activity, archive));
        }
        // An unmapped extension and a name with no extension both fall back to the generic file
        // icon.
        assertEquals(R.drawable.ic_file, resId(activity, "notes.xyz"));
        assertEquals(R.drawable.ic_file, resId(activity, "README"));
    }

    /**
     * The README's start command runs under native graphics, whose decoder reads the file's descriptor.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoGetsItsThumbnailUnderNativeGraphics() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File dir = tmp.newFolder("photos");
        Files.write(new File(dir, "photo.png").toPath(), png());

        MainActivity activity = startIn(dir);
        // The wait ends when the row shows a bitmap 48 pixels wide. The next assertion compares
        // that bitmap pixel for pixel with a direct decode of the same PNG.
        waitFor(() -> icon(activity, "photo.png") instanceof BitmapDrawable
                && ((BitmapDrawable) icon(activity, "photo.png")).getBitmap().getWidth() == 48);

        byte[] png = png();
        assertTrue(((BitmapDrawable) icon(activity, "photo.png")).getBitmap()
                .sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));

        // a row rebound while its old entry's thumbnail is still decoding keeps its new entry's icon
        RecyclerView.ViewHolder holder = list(activity).getChildViewHolder(row(activity, "photo.png"));
        int up = list(activity).getChildViewHolder(row(activity, "..")).getAdapterPosition();
        Drawable upIcon = icon(activity, "..");
        // Keeps the entry and its current thumbnail so that the wait below can tell when a new
        // decode has stored its result.
        ERFile photo = ((FileAdapter.ItemViewHolder) holder).item;
        Drawable thumbnail = photo.icon;
        // a large noisy photo, so that its decoding outlasts the rebinding
        Bitmap noise = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // Random(1) is seeded, so the 1000 by 1000 noise, and the PNG written from it, are the
        // same on every run.
        int[] pixels = new Random(1).ints(1000 * 1000).toArray();
        noise.setPixels(pixels, 0, 1000, 0, 0, 1000, 1000);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"))) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(dir, "photo.png").setLastModified(1000);
        // Binds the holder to the photo again, then at once to the up row, so the photo's decode
        // is still running when the row already belongs to "..".
        adapter(activity).bindViewHolder(holder, holder.getAdapterPosition());
        adapter(activity).bindViewHolder(holder, up);
        // Once the photo entry's icon changes, the late decode has finished. The row must still
        // show the up icon captured before the rebinding.
        waitFor(() -> photo.icon != thumbnail);
        assertSame(upIcon, ((ImageView) holder.itemView.findViewById(android.R.id.icon)).getDrawable());
    }
}
