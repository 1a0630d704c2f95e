/*
 * Holds a listing entry's file, a metadata snapshot and the user's choice for a name clash during
 * copying; compareTo sorts folders first, then by name.
 */
package com.norbelia.common.io;

import android.graphics.drawable.Drawable;

import java.io.File;

public class FileInfo implements Comparable<FileInfo> {
    // 文件名
    public String fileName;
    // 是否选中
    public boolean isCheck;
    // 文件数
    public int fileCount;
    // 文件路径
    public File file;
    // 文件大小
    public long size;
    // 是否是文件夹
    public boolean isDir;
    // 文件最近修改时间
    public long lastModified;
    // 文件图标
    public Drawable icon;

    public DuplicateOperType duplicateOperType;

    public FileInfo()  {
    }

    public FileInfo(File file) {
        // Metadata is read only when the file exists; otherwise fileName stays null and the
        // numbers stay zero.
        if (null != file && file.exists()) {
            this.fileName = file.getName();
            this.size = file.length();
            this.isDir = file.isDirectory();
            this.lastModified = file.lastModified();
        }
        this.file = file;
        // The no-argument constructor leaves this null instead.
        this.duplicateOperType = DuplicateOperType.NONE;
    }

    @Override
    public int compareTo(FileInfo info) {
        int retVal = 0;
        // A null argument compares as equal.
        if (null == info) {
            return retVal;
        }

        if (this.isDir == info.isDir) {
            retVal = this.fileName.compareTo(info.fileName);
        } else {
            // Folders sort ahead of files: this folder against a file gives -1.
            retVal = (info.isDir) ? 1 : -1;
        }
        return retVal;
    }

    public enum DuplicateOperType {
        // 用户还没有选择
        NONE,
        // 覆盖
        OVERWRITE,
        // 忽略
        IGNORE,
        // 重命名
        RENAME,
    }

}
