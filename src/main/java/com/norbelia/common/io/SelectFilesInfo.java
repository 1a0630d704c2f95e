/*
 * Holds the entries of one copy, cut or delete request with its source and destination folders.
 * CopyTask reads entries from this shared list and removes them while it runs, and getRootFile
 * treats the last entry as the root.
 */
package com.norbelia.common.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择需要复制、剪切或删除的文件列表
 */
public class SelectFilesInfo {
    /**
     * 文件列表
     */
    private List<FileInfo> fileInfos;
    /**
     * 复制或剪切的目标路径
     */
    private File destPath;
    /**
     * 删除或复制的源路径
     */
    private File srcPath;

    /**
     * When true, CopyTask deletes each source after copying it.
     */
    public boolean isCut;
    
    /**
     * Added to CopyTask's count in its final result; clear resets it to 0.
     */
    public int lastCount;

    /**
     * 是否需要弹出相同目录的提示框
     */
    public boolean isSameDirTips;

    public SelectFilesInfo() {
        fileInfos = new ArrayList<FileInfo>();
        // Defaults to asking about existing destination folders.
        isSameDirTips = true;
    }

    public void add(FileInfo fileInfo) {
        fileInfos.add(fileInfo);
    }

    public void addAll(List<FileInfo> differFiles) {
        fileInfos.addAll(differFiles);
    }

    public void clear() {
        fileInfos.clear();
        lastCount = 0;
    }

    /**
     * 获取目标路径
     */
    public File getDestPath() {
        return destPath;
    }

    public List<FileInfo> getFileInfos() {
        // Returns the live list, so changes made through it show up here.
        return fileInfos;
    }

    /**
     * 获取根结点文件
     */
    public File getRootFile() {
        return (fileInfos.size() > 0) ? fileInfos.get(fileInfos.size() - 1).file : null;
    }

    /**
     * 获取源路径
     */
    public File getSrcPath() {
        return srcPath;
    }

    /**
     * 获取文件或文件夹总数
     */
    public int getTotalCount() {
        return fileInfos.size();
    }

    /**
     * 获取所有需要操作的文件总大小
     */
    public long getTotalSize() {
        long totalSize = 0;
        for (FileInfo fileInfo : fileInfos) {
            // Sums File.length of each entry without walking into folders.
            totalSize += fileInfo.file.length();
        }
        return totalSize;
    }

    /**
     * 是否空
     */
    public boolean isEmpty() {
        return fileInfos.isEmpty();
    }

    /**
     * 移除列表项
     */
    public void remove(FileInfo fileInfo) {
        // Matches by path ignoring case and removes only the first match; leaving the loop right
        // after the removal avoids iterating the modified list.
        for (FileInfo fileInfo2 : fileInfos) {
            if (fileInfo.file.getPath().equalsIgnoreCase(fileInfo2.file.getPath())) {
                fileInfos.remove(fileInfo2);
                break;
            }
        }
    }

    /**
     * 设置目标路径
     */
    public void setDestPath(File destPath) {
        this.destPath = destPath;
    }

    /**
     * 设置源路径
     */
    public void setSrcPath(File srcPath) {
        this.srcPath = srcPath;
    }

}
