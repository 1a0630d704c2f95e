package com.norbelia.common.model;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.norbelia.common.Converter;

import java.io.File;
import java.util.Locale;

/**
 * A File that knows its MIME type and the entries a file list keeps although they are no real
 * folder: the up entry, named UP_DIR inside the parent it leads to.
 */
public class EasyFile extends File {
    public static final String UP_DIR = ".0002";
    /**
     * Types offered by "Open as", in the order of R.array.open_as.
     */
    public static final String[] OPEN_AS_TYPE = {"text/*", "audio/*", "video/*", "image/*"};

    public EasyFile(File dir, String name) {
        super(dir, name);
    }

    public EasyFile(File file) {
        super(file.getPath());
    }

    public EasyFile(String path) {
        super(path);
    }

    /**
     * This file when it exists, else its nearest existing parent.
     */
    public File getSelfOrAvaiableParent() {
        File file = this;
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return file;
    }

    public boolean isUpDir() {
        return UP_DIR.equals(getName());
    }

    public boolean isRootDir() {
        return File.separator.equals(getPath());
    }

    public boolean isRetainDir() {
        return isUpDir();
    }

    public boolean isImage() {
        return getMIME().startsWith("image/");
    }

    public boolean isVideo() {
        return getMIME().startsWith("video/");
    }

    public boolean isAudio() {
        return getMIME().startsWith("audio/");
    }

    public boolean isApk() {
        return getName().toLowerCase(Locale.US).endsWith(".apk");
    }

    /**
     * The MIME type by extension, case ignored; "*&#47;*" when there is none or it is unknown.
     */
    public String getMIME() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        return mime == null ? "*/*" : mime;
    }

    public String getSizeStr(Context context) {
        return Converter.formatBytes(context, length());
    }
}
