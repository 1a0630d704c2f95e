/*
 * Produces list icons for ERFile entries, cached by path plus modification time in an LruCache
 * bounded to an eighth of the heap. loadImage answers from the cache when it can; non-files such
 * as folders get a stock icon on the calling thread, and regular files are decoded on a thread
 * pool by type: scaled image, video thumbnail with a play badge, APK icon, MP3 album art, PDF
 * icon, or an icon chosen by extension. Results return through a Handler created on the calling
 * thread, so loadImage must run on a thread with a Looper and the callback runs there. onDestory
 * stops the pool, after which files can no longer be queued.
 */
package com.norbelia.fileexplorer.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;

import com.norbelia.common.utils.Env;
import com.norbelia.common.utils.PkgUtils;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IconParser {

    // 图片缓存
    private LruCache<String, Drawable> mMemoryCache;
    /**
     * A cached pool: a file whose icon is not cached starts a new thread whenever no idle thread
     * is available.
     */
    private ExecutorService mThreadPool;

    // 图标
    private Drawable mFileIcon;
    private Drawable mFolderIcon;
    /**
     * A mutated copy of the folder drawable at alpha 100 of 255; mutate keeps the alpha change
     * from reaching mFolderIcon, which comes from the same resource.
     */
    private Drawable mFolderHiddenIcon;
    private Drawable mApkIcon;
    private Drawable mPdfIcon;
    private Drawable mVideoIcon;
    private Drawable mImageIcon;
    private Drawable mAudioIcon;
    private Drawable mPlayIcon;
    private Paint mPaint = new Paint();

    /**
     * Target longest side in pixels: images and album art are subsampled by their longest side
     * divided by this.
     */
    private static final float MAX_PIXEL = 100;
    private Context mContext;

    public IconParser(Context context) {
        init(context);
    }

    private void init(Context context) {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mContext = context;

        mFolderIcon = ContextCompat.getDrawable(context, R.drawable.ic_folder);
        mFolderHiddenIcon = ContextCompat.getDrawable(context, R.drawable.ic_folder).mutate();
        mFolderHiddenIcon.setAlpha(100);
        mFileIcon = ContextCompat.getDrawable(context, R.drawable.ic_file);
        mVideoIcon = ContextCompat.getDrawable(context, R.drawable.ic_movies);
        mImageIcon = ContextCompat.getDrawable(context, R.drawable.ic_picture);
        mAudioIcon = ContextCompat.getDrawable(context, R.drawable.ic_music);
        mApkIcon = ContextCompat.getDrawable(context, R.drawable.ic_app_default);
        mPdfIcon = ContextCompat.getDrawable(context, R.drawable.ic_pdf);
        mPlayIcon = ContextCompat.getDrawable(context, R.drawable.ic_play);

        mThreadPool = Executors.newCachedThreadPool();
        // Capacity is in bytes: a 256 MB heap gives cacheSize 268435456 / 8 = 33554432.
        mMemoryCache = new LruCache<String, Drawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, Drawable drawable) {
                // The cache size will be measured in bytes rather than number
                // of items.
                // An adaptive or vector icon holds no bitmap, so it counts as 0.
                Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;

                // getAllocationByteCount counts the whole allocation; earlier releases use row
                // bytes times height, e.g. a 100x75 ARGB_8888 bitmap gives 400 x 75 = 30000 bytes.
                if (bitmap != null) {
                    return Env.isSDKUpper(Build.VERSION_CODES.KITKAT) ?
                            bitmap.getAllocationByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
                }

                return 0;
            }
        };
    }

    public void loadImage(final ERFile file, final IconParserCallBack callBack) {
        // Path and lastModified are concatenated, e.g. "/sdcard/a.jpg" and 1500 give
        // "/sdcard/a.jpg1500", so editing a file yields a fresh key and the stale entry only ages
        // out of the LRU.
        final String key = file.getPath() + file.lastModified();
        // Created on the calling thread, so the drawable is delivered there even though decoding
        // runs on the pool.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.onLoadCompleted((Drawable) msg.obj, file);
            }
        };

        // A cache hit is still posted through the handler, so the callback never runs inside
        // loadImage itself.
        Drawable d = mMemoryCache.get(key);

        if (d == null) {
            if (file.isFile()) {
                // The type tests are checked in order, so a file passing several of them is
                // decoded by the first.
                mThreadPool.execute(() -> {
                    Drawable bd;

                    if (file.isImage()) {
                        bd = decodeImage(file);
                    } else if (file.isVideo()) {
                        bd = decodeVideo(file);
                    } else if (file.isApk()) {
                        bd = decodeApk(file);
                    } else if (file.isAudio()) {
                        bd = decodeAudio(file);
                    } else if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
                        bd = mPdfIcon;
                    } else {
                        bd = decodeFile(file);
                    }

                    // A null result is neither cached nor reported, so no callback arrives for
                    // that file.
                    if (bd != null) {
                        mMemoryCache.put(key, bd);

                        // Notify execute result
                        handler.obtainMessage(0, bd).sendToTarget();
                    }
                });

                // The pool task sends its own message, so the shared notification below must be
                // skipped.
                return;
            } else {
                // Stock icons for non-files are cheap, so they are resolved and cached on the
                // calling thread.
                d = getDefIcon(file);
                mMemoryCache.put(key, d);
            }
        }

        // Notify execute result
        handler.obtainMessage(0, d).sendToTarget();
    }

    /**
     * Folders flagged as retained or hidden get the translucent variant; the file branches only
     * apply to entries that are neither a regular file nor a directory, since loadImage calls this
     * only when isFile is false.
     */
    private Drawable getDefIcon(ERFile f) {
        if (f.isDirectory()) {
            return f.isRetainDir() || f.isHidden() ? mFolderHiddenIcon : mFolderIcon;
        } else {
            if (f.isImage()) {
                return mImageIcon;
            } else if (f.isVideo()) {
                return mVideoIcon;
            } else if (f.isApk()) {
                return mApkIcon;
            }
        }

        return mFileIcon;
    }

    private Drawable decodeImage(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode bounds only
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), options);

        // A 4000x3000 photo gives 4000 / 100 = 40, requesting inSampleSize 40; a 60x40 icon gives
        // 0.6, truncated to 0, which BitmapFactory treats as 1.
        float scaleSize = Math.max(options.outWidth, options.outHeight) / MAX_PIXEL;

        // A failed bounds decode reports -1 for both sizes, giving a negative scale that is reset
        // to 1 here.
        if (scaleSize <= 0) {
            scaleSize = 1f;
        }

        int scale = (int) scaleSize;
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap img = BitmapFactory.decodeFile(f.getPath(), options);

        // An image that cannot be decoded keeps the plain image icon.
        return img != null ? new BitmapDrawable(mContext.getResources(), img) : mImageIcon;
    }

    /**
     * Draws the play badge over a mutable ARGB_8888 copy of the thumbnail, offset by half the size
     * difference, e.g. a 96-pixel frame and a 48-pixel badge put it at 24,24; Math.abs keeps the
     * offset non-negative when the badge is larger. mPlayIcon must be a BitmapDrawable for the
     * cast.
     */
    private Drawable getPlayIconLayer(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap playImg = ((BitmapDrawable) mPlayIcon).getBitmap();
        Canvas canvas = new Canvas(out);

        canvas.drawBitmap(playImg, Math.abs(out.getWidth() - playImg.getWidth()) / 2,
                Math.abs(out.getHeight() - playImg.getHeight()) / 2, mPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return new BitmapDrawable(mContext.getResources(), out);
    }

    /**
     * Reads album art from the ID3v2 tag with the same two-pass subsampling as decodeImage; any
     * exception while parsing, such as for a non-MP3 file, leaves d null so the stock audio icon
     * is used.
     */
    private Drawable decodeAudio(File f) {
        Drawable d = null;

        try {
            Mp3File song = new Mp3File(f.getPath());

            if (song.hasId3v2Tag()) {
                ID3v2 id3v2tag = song.getId3v2Tag();
                byte[] imageData = id3v2tag.getAlbumImage();

                if (imageData != null) {
                    // Prepare bitmap factory options
                    BitmapFactory.Options opts = new BitmapFactory.Options();

                    // Decode bounds only
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new ByteArrayInputStream(
                            imageData), null, opts);

                    float scaleSize = Math.max(opts.outWidth, opts.outHeight) / MAX_PIXEL;

                    if (scaleSize <= 0) {
                        scaleSize = 1f;
                    }

                    int scale = (int) scaleSize;
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = scale;
                    Bitmap img = BitmapFactory.decodeStream(new ByteArrayInputStream(imageData), null, opts);

                    d = new BitmapDrawable(mContext.getResources(), img);
                }
            }
        } catch (Exception e) {
        }

        if (d == null) {
            d = mAudioIcon;
        }

        return d;
    }

    private Drawable decodeVideo(File f) {
        // The MICRO_KIND thumbnail goes through extractThumbnail at its own size with
        // OPTIONS_RECYCLE_INPUT, which lets the source bitmap be recycled; a file the platform
        // cannot thumbnail gets the stock video icon.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(f.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);

        return bitmap != null ? getPlayIconLayer(ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth(), bitmap.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT)) : mVideoIcon;
    }

    private Drawable decodeFile(File f) {
        int idx;
        String name = f.getName();

        Integer resId = 0;
        // The suffix keeps its dot and is lower-cased, so "Notes.TXT" looks up ".txt" in
        // ERFile.mIconMap; an unmapped suffix falls back to ic_file, and a name with no dot leaves
        // resId 0, which selects the preloaded mFileIcon.
        if ((idx = name.lastIndexOf(".")) != -1) {
            String suffix = name.substring(idx, name.length());

            resId = ERFile.mIconMap.get(suffix.toLowerCase(Locale.getDefault()));
            if (resId == null) {
                resId = R.drawable.ic_file;
            }
        }

        return resId > 0 ? ContextCompat.getDrawable(mContext, resId) : mFileIcon;
    }

    /**
     * Loads the icon declared inside the archive found by PkgUtils; when no package info comes
     * back the stock APK icon is used.
     */
    private Drawable decodeApk(File f) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = PkgUtils.get(mContext).getPackageArchiveInfo(f);

        return (packageInfo != null) ? packageInfo.applicationInfo.loadIcon(pm) : mApkIcon;
    }

    /**
     * shutdownNow interrupts running decodes and drops queued ones, so callbacks for those files
     * never arrive, and the executor rejects any later task.
     */
    public void onDestory() {
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
    }

    /**
     * Receives the icon with the same ERFile passed to loadImage, so the receiver can match the
     * icon to its entry.
     */
    public interface IconParserCallBack {
        void onLoadCompleted(Drawable icon, File file);
    }
}
