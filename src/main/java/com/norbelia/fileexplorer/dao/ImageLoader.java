/*
 * Supplies icons for file-list entries: a call returns a cached drawable or a type-based default
 * right away, and for regular files it decodes a real thumbnail on a pooled background thread.
 * When that decode finishes, the result replaces the cache entry and is handed back through the
 * callback on the calling thread. Images and embedded MP3 cover art are subsampled to about 100
 * pixels on the longer side. Video frames get a centred play icon, and other files get an icon
 * looked up by extension. onDestory stops the pool, so no load should start after it.
 */
package com.norbelia.fileexplorer.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import android.support.v4.util.LruCache;

import com.norbelia.fileexplorer.R;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    
    /**
     * Target length in pixels for the longer side of a decoded image, used to derive the subsample
     * factor.
     */
    private static final float MAX_PIXEL = 100;
    private static final int ALPHA_TRANSLUCENT = 150;
    private static final int ALPHA_MAX = 255;
    
    /**
     * Keyed by path plus last-modified time, so a changed file misses the cache and is decoded
     * again. Sizes are counted in bytes by sizeOf.
     */
    private LruCache<String, Drawable> mMemoryCache;
    private Context mContext;
    private Resources mRes;
    private ExecutorService mThreadPool;
    
    private Drawable mDefVideo;
    private Drawable mDefImage;
    private Drawable mDefFile;
    private Drawable mDefAudio;
    private Drawable mDefApk;
    
    private Paint mPaint = new Paint();
    
    /**
     * Called on the thread that called loadImage, with the decoded drawable and the file it
     * belongs to.
     */
    public interface ImageLoaderCallBack{
        public void onLoadCompleted(Drawable drawable, File f);
    }
    
    public ImageLoader(Context context) {
        mContext = context;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache budget is one eighth of the heap limit in bytes, e.g. a 64 MB heap gives an 8
        // MB cache.
        final int cacheSize = maxMemory / 8;
        
        mRes = context.getResources();
        
        mDefFile = mRes.getDrawable(R.drawable.ic_file);
        mDefVideo = mRes.getDrawable(R.drawable.ic_movies);
        mDefImage = mRes.getDrawable(R.drawable.ic_picture);;
        mDefAudio = mRes.getDrawable(R.drawable.ic_music);
        mDefApk = mRes.getDrawable(R.drawable.ic_app_default);
        
        mThreadPool = Executors.newCachedThreadPool();
        
        mMemoryCache = new LruCache<String, Drawable>(cacheSize) {
            
            @Override
            @SuppressLint("NewApi")
            protected int sizeOf(String key, Drawable d) {
                BitmapDrawable bd = (BitmapDrawable)d;
                Bitmap b = bd.getBitmap();
                // Returns the bitmap's memory in bytes, so the count matches the byte budget; a
                // drawable with no bitmap counts as zero.
                return b != null ? (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? b.getAllocationByteCount() 
                        : b.getRowBytes() * b.getHeight()) : 0;
            }
        };
    }
    
    public Drawable loadImage(final ERFile file, final ImageLoaderCallBack callBack) {
        final String key = file.getPath()+file.lastModified();
        Drawable d = mMemoryCache.get(key);
        if(d == null) {
            d = getDefIcon(file);
            // The default is cached before decoding starts, so repeated calls for the same file
            // hit the cache and do not queue a second decode.
            mMemoryCache.put(key, d);
            
            // Directories keep their default icon in the cache and are never decoded.
            if(!file.isFile()) {
                return d;
            }
            // The Handler below binds to the calling thread's Looper, so the caller must be on a
            // thread that has one, such as the UI thread.
            mThreadPool.execute(new Runnable() {
                
                // Created on the calling thread, so results are delivered there
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        callBack.onLoadCompleted((Drawable)msg.obj, file);
                    }
                };
                
                @Override
                public void run() {
                    Drawable d = null;
                    // The checks run in this order, so a file that matches more than one type test
                    // is handled by the first match.
                    if(file.isImage()) {
                        d = decodeImage(file);
                    }else if(file.isVideo()) {
                        d = decodeVideo(file);
                    }else if(file.isApk()){
                        d = decodeApk(file);
                    }else if(file.isAudio()) {
                        d = decodeAudio(file);
                    }else if(file.getName().toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
                        d = mRes.getDrawable(R.drawable.ic_pdf);
                    }else {
                        d = decodeFile(file);
                    }
                    // A null result leaves the default icon cached and sends no callback.
                    if(d != null) {
                        mMemoryCache.put(key, d);
                        // The cache is updated before the message is posted, so a callback that
                        // calls loadImage again gets the decoded icon.
                        handler.obtainMessage(0, d).sendToTarget();
                    }
                }
            });
        }
        return d;
    }

    private Drawable getDefIcon(ERFile f) {
        if(f.isDirectory()) {
            return mRes.getDrawable(R.drawable.ic_folder);
        }else if(f.isImage()) {
            return mDefImage;
        }else if(f.isVideo()) {
            return mDefVideo;
        }else if(f.isApk()) {
            return mDefApk;
        }else {
            return mDefFile;
        }
    }
    
    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes pixels
     * with a sample size taken from them.
     */
    private Drawable decodeImage(File f) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), options);
        
        int maxLength = Math.max(options.outWidth, options.outHeight);
        // For example, a 1024 by 768 image gives 1024 / 100 = 10.24, which is cast to a factor of
        // 10. An image under 100 pixels gives a factor of 0, which BitmapFactory treats as 1.
        float scale = maxLength / MAX_PIXEL;
        // This only happens when no size was read: BitmapFactory reports -1 dimensions when it
        // cannot decode the bounds.
        if(scale <= 0) {
            scale = 1;
        }
        int scaleFactor = (int) scale;
        
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        Bitmap b = BitmapFactory.decodeFile(f.getPath(), options);
            
        // An image that cannot be decoded keeps the default image icon.
        return b != null ? new BitmapDrawable(mRes, b) : mDefImage;
    }
    
    /**
     * Returns a new mutable ARGB_8888 copy with the play icon drawn over it, so the bitmap passed
     * in is not changed.
     */
    private Drawable getPlayIconLayer(Bitmap foreground) {
        Bitmap bitmapBack = foreground.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap playIcon = ((BitmapDrawable)mRes.getDrawable(R.drawable.ic_play)).getBitmap();
        Canvas canvas = new Canvas(bitmapBack);
        // The icon is centred. For example, a 96-pixel-wide frame and a 48-pixel icon give an
        // offset of 24.
        canvas.drawBitmap(playIcon, Math.abs(bitmapBack.getWidth() - playIcon.getWidth()) / 2, 
                Math.abs(bitmapBack.getHeight() - playIcon.getHeight()) / 2, mPaint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return new BitmapDrawable(mRes, bitmapBack);
    }
    
    /**
     * Reads the album image from the ID3v2 tag and subsamples it the same way decodeImage does. A
     * missing tag, a missing image or any exception falls back to the default audio icon.
     */
    private Drawable decodeAudio(File f) {
        Drawable d = null;
        try {
            Mp3File song = new Mp3File(f.getPath());
            if (song.hasId3v2Tag()) {
                ID3v2 id3v2tag = song.getId3v2Tag();
                byte[] imageData = id3v2tag.getAlbumImage();
                if (imageData != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new ByteArrayInputStream(imageData), null, options);
                    
                    int maxLength = Math.max(options.outWidth, options.outHeight);
                    float scale = maxLength / MAX_PIXEL;
                    if(scale <= 0) {
                        scale = 1;
                    }
                    int scaleFactor = (int) scale;
                    
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = scaleFactor;
                    Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(imageData), null, options);
                    
                    d = new BitmapDrawable(mRes, b);
                }
            }
            if(d == null) {
                d = mDefAudio;
            }
        }catch(Exception e) {
            d = mDefAudio;
        }
        return d;
    }
    
    private Drawable decodeVideo(File f) {
        Drawable d = null;
        Bitmap source = ThumbnailUtils.createVideoThumbnail(f.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
        if(source != null) {
            // Re-extracts the frame at its own size with the recycle flag, so the source bitmap
            // may be freed once the copy is made.
            Bitmap target = ThumbnailUtils.extractThumbnail(source, source.getWidth(), source.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            d = getPlayIconLayer(target);
        }else {
            d = mDefVideo;
        }
        return d;
    }
    
    /**
     * Takes the extension with its dot, in lower case, e.g. "Report.DOCX" gives ".docx". It checks
     * ERFile.mIconMap first and then a drawable resource named after the extension without the dot
     * ("docx"). A name with no dot, or no match, gets the default file icon.
     */
    private Drawable decodeFile(File f) {
        String name = f.getName();
        int loc = name.lastIndexOf(".");
        Integer iconResId = 0;
        int resId = 0;
        if(loc != -1) {
            String ext = name.substring(loc, name.length()).toLowerCase(Locale.getDefault());
            iconResId = ERFile.mIconMap.get(ext);
            if(iconResId == null) {
                resId = mRes.getIdentifier(ext.replace(".", ""), R.drawable.class.getSimpleName(), mContext.getPackageName());
            }else {
                resId = iconResId;
            }
        }
        return resId != 0 ? mRes.getDrawable(resId) : mDefFile;
    }
    
    private Drawable decodeApk(File f) {
        return mDefApk;
    }
    
    /**
     * shutdownNow interrupts decodes that are still running. Any later loadImage that needs a
     * decode is rejected by the stopped pool.
     */
    public void onDestory() {
        if(mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
    }
}
