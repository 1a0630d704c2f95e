/*
 * Extends EasyFile with data for a list row: an icon, a permissions string, a checked flag and a
 * cached display title, plus a summary line of date, size and permissions. A static table maps a
 * few extensions to icon resources.
 */
package com.norbelia.fileexplorer.dao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.norbelia.common.model.EasyFile;
import com.norbelia.fileexplorer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ERFile extends EasyFile {
    /**
     * The kk pattern gives hours 1 to 24, so a file saved at midnight shows 24 rather than 00.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
    /**
     * Keys include the leading dot, and several extensions share one drawable; for example, .zip,
     * .rar and .cab all map to R.drawable.rar.
     */
    public static Map<String, Integer> mIconMap = new HashMap<>();
    public Drawable icon;
    public String permissions;
    public boolean checked;
    private SpannableString name;

    static {
        mIconMap.put(".ppt", R.drawable.ppt);
        mIconMap.put(".pptx", R.drawable.ppt);
        mIconMap.put(".xls", R.drawable.xls);
        mIconMap.put(".xlsx", R.drawable.xls);
        mIconMap.put(".doc", R.drawable.doc);
        mIconMap.put(".docx", R.drawable.doc);
        mIconMap.put(".zip", R.drawable.rar);
        mIconMap.put(".rar", R.drawable.rar);
        mIconMap.put(".cab", R.drawable.rar);
        mIconMap.put(".bin", R.drawable.ic_file);
        mIconMap.put(".ini", R.drawable.ic_file);
    }

    public enum DuplicateType {
        NONE,
        OVERWRITE,
        IGNORE,
        RENAME
    }

    public ERFile(File dir, String name) {
        super(dir, name);
    }

    public ERFile(File file) {
        super(file);
    }

    /**
     * The span is created from getTitle on the first call and then reused, so any styling set on
     * it stays across calls.
     */
    public SpannableString getFileName() {
        if(name == null) {
            name = new SpannableString(getTitle());
        }
        return name;
    }

    /**
     * The root shows as the path separator and the parent entry as ..; every other entry shows its
     * last path segment.
     */
    public String getTitle(){
        return isRootDir() ? File.separator : isUpDir() ? ".." : getName();
    }

    @Override
    public boolean isDirectory() {
        // Entries flagged by isRetainDir count as folders even when the filesystem says otherwise,
        // so FileComparator also treats them as folders.
        return isRetainDir() || super.isDirectory();
    }

    public String getSummary(Context context){
        // The parent entry shows a fixed label instead of a date. Files then add their size, and
        // permissions, when set, go on a second line.
        String summary = isUpDir() ? context.getString(R.string.upper_dir) : SDF.format(lastModified());
        if(isFile()){
            summary += ", " + getSizeStr(context);
        }
        if(!TextUtils.isEmpty(permissions)) {
            summary += "\n" + permissions;
        }
        return summary;
    }
}
