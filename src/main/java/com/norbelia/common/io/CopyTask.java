/*
 * Copies or moves a selected set of files and folders in the background, reporting progress and a
 * TaskResult to an IOperationEvent listener. copyFiles first maps each source path to its
 * destination, adding a duplicate suffix when items land in their own folder. It then walks the
 * list again, creating folders and streaming files. When a folder or file already exists at the
 * destination and no choice is recorded, it returns early with showCfmDlg and the clashing files
 * set. Copied files are removed from the shared SelectFilesInfo as they finish.
 */
package com.norbelia.common.io;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norbelia.common.MyLog;
import com.norbelia.common.R;
import com.norbelia.common.io.FileInfo.DuplicateOperType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyTask extends AsyncTask<Object, Object, Object> {

    private IOperationEvent listener;
    private Context context;
    private SelectFilesInfo filesInfo;
    /**
     * Suffix text from resources, placed before the extension of items copied into their own
     * folder.
     */
    private String duplicateTempName;
    /**
     * Matches names ending in the suffix plus a parenthesized number; the resource text becomes
     * part of the pattern unchanged.
     */
    private String duplicateNumberRegex;
    /**
     * Matches names ending directly in the suffix.
     */
    private String duplicateBaseRegex;

    public CopyTask(Context _context, SelectFilesInfo _filesInfo, IOperationEvent _listener) {
        this.listener = _listener;
        this.context = _context;
        this.filesInfo = _filesInfo;
        duplicateTempName = _context.getString(R.string.file_copy_duplicate_temp);
        duplicateNumberRegex = MessageFormat.format(
                "^.*{0}\\([0-9]*\\)$", _context.getString(R.string.file_copy_duplicate_temp));
        duplicateBaseRegex = MessageFormat.format(
                "^.*{0}$", _context.getString(R.string.file_copy_duplicate_temp));
    }

    private TaskResult copyFiles() {
        // Starts with success false and count 0; success turns true only after a file has been
        // written.
        TaskResult result = new TaskResult();

        List<FileInfo> fileInfos = filesInfo.getFileInfos();
        Map<String, File> srcDirMap = new HashMap<String, File>();
        File destDir = filesInfo.getDestPath();
        File srcDir = filesInfo.getSrcPath();
        String rootDirOld = null, rootDirNew = null;
        // First pass builds srcDirMap from each source path to its destination File. It walks from
        // the last entry, which getRootFile treats as the root, so a renamed root folder is
        // recorded before the entries visited after it.
        for (int i = filesInfo.getTotalCount() - 1; i >= 0; i--) {
            File srcFile = fileInfos.get(i).file;
            // Rebases the part of the parent below the source folder onto the destination, e.g.
            // parent /a/b/c with source /a/b and destination /x gives /x/c.
            String destPath = new File(destDir, srcFile.getParent().substring(srcDir.getPath().length())).getPath();
            MyLog.d(this, "srcFile.getparent" + srcFile.getParent());

            // .将所有重命名的目录都记录
            String destName = srcFile.getName();
            if (destDir.getPath().equalsIgnoreCase(srcFile.getParent())) {
                // 复制到相同的目录,则目标文件名加上副本后缀
                // rootDirNew为更新后目录名，rootDirOld为旧目录名
                String[] splits = splitNameAndExtension(destName);
                // Example: copying a.txt from /x into /x names it a, then the suffix, then .txt,
                // and getUniqueFile bumps that name if it is taken too.
                destName = getUniqueFile(destDir, splits[0] + duplicateTempName + splits[1]);
                if (srcFile.isDirectory()) {
                    // rootDir为源文件的根目录
                    MyLog.d(this, "rootDir set");
                    // Only the latest renamed folder is kept; a second one in the same run
                    // replaces it.
                    rootDirOld = srcFile.getName();
                    rootDirNew = destName;
                }
            }

            // 如果有在相同目录重命名的文件, 则后续的文件路径要替换相应的目录;
            // 只考虑一级目录重新命名的条件;未考虑相同目录下有重命名成相同的目录；
            if (!TextUtils.isEmpty(rootDirOld) && !TextUtils.isEmpty(rootDirNew)) {
                // Only the renamed folder's own segment right under the destination is swapped.
                String oldRoot = new File(destDir, rootDirOld).getPath();
                // Example: with destination /x, rootDirOld d and rootDirNew e, the path /x/d/f
                // becomes /x/e/f, while /x/dd is left alone because of the separator check.
                if (destPath.equals(oldRoot) || destPath.startsWith(oldRoot + File.separator)) {
                    destPath = new File(destDir, rootDirNew).getPath() + destPath.substring(oldRoot.length());
                }
            }
            // Keyed by the source path string, so the second pass finds each destination by that
            // exact path.
            srcDirMap.put(srcFile.getPath(), new File(destPath, destName));
        }

        destDir = filesInfo.getDestPath();
        srcDir = filesInfo.getSrcPath();
        // Paths of every regular file anywhere under the destination, used to spot files that
        // would be overwritten; folders are not included.
        Map<String, File> destDirMap = collectFileMap(destDir);
        fileInfos = filesInfo.getFileInfos();
        // 复制文件
        for (int i = filesInfo.getTotalCount() - 1; i >= 0; i--) {
            FileInfo fileInfo = fileInfos.get(i);
            File srcFile = fileInfo.file;

            if (!srcFile.exists()) {
                result.success = false;
                result.message = MessageFormat.format("Source file ({0}) not found!", srcFile);
                MyLog.d(this, "CopyTask--->" + result.message);
                // Stops with success false; files copied before this stay copied.
                break;
            }
            File destFile = srcDirMap.get(srcFile.getPath());

            if (srcFile.isDirectory()) {
                // An existing destination folder either halts the run for confirmation with
                // srcFile and dstFile set, or is reused silently when isSameDirTips is false.
                if (destFile.exists()) {
                    if (filesInfo.isSameDirTips) {
                        result.showCfmDlg = true;
                        result.srcFile = srcFile;
                        result.dstFile = destFile;
                        return result;
                    } else {
                        continue;
                    }
                } else {
                    if (!destFile.mkdir()) {
                        result.success = false;
                        result.message = MessageFormat.format("Create dir fail({0})!", destFile);
                        MyLog.d(this, result.message);
                        return result;
                    }
                }
            } else {
                String[] splits = splitNameAndExtension(srcFile.getName());
                // The rename candidate is "name(2).ext", made unique against the listing of
                // destFile's own folder.
                String destName = getUniqueFile(destFile.getParentFile(), splits[0] + "(2)" + splits[1]);

                // With no choice recorded yet and distinct source and destination folders, a file
                // already at the target path halts the run, handing back the clash and the
                // proposed renamed file.
                if (fileInfo.duplicateOperType == DuplicateOperType.NONE) {
                    if (!srcDir.getPath().equalsIgnoreCase(
                            destDir.getPath())) {
                        MyLog.d(this, "不同路径: src" + srcDir.getPath());
                        MyLog.d(this, "不同路径: dst" + destDir.getPath());
                        File duplicateFile = destDirMap.get(destFile.getPath());
                        if (duplicateFile != null) {
                            result.showCfmDlg = true;
                            result.srcFile = srcFile;
                            result.dstFile = duplicateFile;
                            result.duplicateFile = new File(destFile.getParentFile(), destName);
                            return result;
                        }
                    }
                }

                MyLog.d(this, MessageFormat.format("CopyTask srcFile:{0},destFile:{1}", srcFile, destFile));
                // IGNORE skips the file and leaves its entry in the list; RENAME writes to the
                // name(2)-style file; NONE and OVERWRITE write over destFile, which
                // FileOutputStream truncates.
                if (fileInfo.duplicateOperType == DuplicateOperType.IGNORE) {
                    continue;
                } else if (fileInfo.duplicateOperType == DuplicateOperType.RENAME) {
                    destFile = new File(destFile.getParentFile(), destName);
                }

                long totalSize = srcFile.length();
                long readCount = 0;
                try (FileInputStream inputStream = new FileInputStream(srcFile);
                        FileOutputStream outputStream = new FileOutputStream(destFile)) {
                    FileChannel inChannel = inputStream.getChannel();
                    FileChannel outChannel = outputStream.getChannel();

                    // Reads up to 500 KiB at a time; readCount adds the bytes actually written, so
                    // progress tracks output.
                    ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);
                    // An empty source returns -1 on the first read, so no progress is published
                    // and onProgressUpdate never divides by its zero size.
                    while (inChannel.read(buffer) != -1) {
                        buffer.flip();
                        int cnt = outChannel.write(buffer);
                        readCount += cnt;
                        buffer.clear();
                        // Arguments are the file name, bytes so far and total size, in the order
                        // onProgressUpdate reads them.
                        publishProgress(srcFile.getName(), readCount, totalSize);
                    }
                    inputStream.close();
                    outputStream.close();

                    result.success = true;

                    result.count++;
                    // 如果为剪切操作，则删除原文件
                    if (filesInfo.isCut) {
                        srcFile.delete();
                        // Then the file's own folder, and the root entry last in the list, are
                        // deleted only once empty.
                        File parentF = srcFile.getParentFile();
                        if (parentF.isDirectory()) {
                            // 如果删除文件后，目录为空则删除目录;
                            if (parentF.listFiles().length == 0) {
                                parentF.delete();
                            }
                        }

                        // 清除多余的空目录
                        File rootFile = fileInfos.get(fileInfos.size() - 1).file;
                        if (rootFile.isDirectory()) {
                            // 清除选中的目录;
                            if (rootFile.listFiles().length == 0) {
                                rootFile.delete();
                            }
                        }

                    }
                    // Walking downward keeps the lower indices still to visit valid after this
                    // entry is removed. It is removed after the cut, which reads the root entry.
                    filesInfo.remove(fileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(this, "CopyTask 复制出现异常" + e.toString());
                    // The message names the file; the exception text goes separately into
                    // result.exception, and the loop stops.
                    result.message = MessageFormat.format("CopyTask source file ({0}) 复制出现异常:", srcFile);
                    result.exception = e.toString();
                    result.success = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Repeats until fileName is absent from destFile's own name and its listing. A base ending in
     * the suffix gets (2); a base ending in a parenthesized number gets it incremented, e.g.
     * report(2).txt becomes report(3).txt, then report(4).txt while those are taken.
     */
    private String getUniqueFile(File destFile, String fileName) {

        while (true) {
            List<String> fileNames = new ArrayList<String>();

            // .获取不包含扩展名的文件名字
            String name = splitNameAndExtension(fileName)[0];

            // 获取目标目录下所有的文件名
            fileNames.add(destFile.getName());
            // The folder's own name counts as taken, so a copy never shares its parent folder's
            // name.
            if (destFile.listFiles() != null) {
                for (File file : destFile.listFiles()) {
                    fileNames.add(file.getName());
                }
            }

            if (fileNames.contains(fileName)) {
                MyLog.d(this, "CopyTask prefix:" + name);
                String newName = name;
                // .文件名以副本后缀结尾则追加"(2)"，如已经包含"(2)"，则改成"(3)"依此类推；
                if (name.matches(duplicateBaseRegex)) {
                    newName += "(2)";
                } else if (name.matches(duplicateNumberRegex)
                        || name.matches("^.*\\([0-9]*\\)$")) {
                    int start = name.lastIndexOf("(");
                    int end = name.lastIndexOf(")");
                    int num = Integer.valueOf(name.substring(start + 1,
                            end)) + 1;
                    MyLog.d(this, "CopyTask matches mDuplicateSuffixRegax" + " num:" + num);
                    newName = name.substring(0, start + 1) + num
                            + name.substring(end, name.length());
                }
                // String.replace swaps every occurrence of the base in the full name, extension
                // included.
                fileName = fileName.replace(name, newName);
                MyLog.d(this, "CopyTask newFileName:" + fileName);
            } else {
                break;
            }
        }
        return fileName;
    }

    /**
     * Walks dir recursively and returns regular files only, keyed by full path; folders contribute
     * only their contents.
     */
    private Map<String, File> collectFileMap(File dir) {
        Map<String, File> dirMap = new HashMap<String, File>();
        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.isDirectory()) {
                dirMap.putAll(collectFileMap(file));
            } else {
                dirMap.put(file.getPath(), file);
            }
        }
        return dirMap;
    }

    /**
     * Splits at the last dot, keeping the dot with the extension: a.tar.gz gives a.tar and .gz,
     * README gives README and an empty string, .nomedia gives an empty base.
     */
    private static String[] splitNameAndExtension(String fileName) {
        String[] name = new String[]{fileName, ""};
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            name[0] = fileName.substring(0, index);
            name[1] = fileName.substring(index, fileName.length());
        }
        return name;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return copyFiles();
    }

    @Override
    protected void onPostExecute(Object obj) {
        TaskResult result = (TaskResult) obj;
        MyLog.d(this, "onPostExecute:" + result.count + "lastcount" + filesInfo.lastCount);
        // Adds lastCount from the shared SelectFilesInfo to this run's count before the message is
        // built.
        result.count += filesInfo.lastCount;

        // On failure the message set in copyFiles is passed through unchanged.
        result.message = result.success ? context.getString(
                R.string.file_copy_success, result.count) : result.message;
        listener.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExecute();
        String msg = context.getString(R.string.file_copying);
        // Sends the plain copying text before any per-file progress arrives.
        listener.onProgressUpdate(msg);
    }

    @Override
    protected void onProgressUpdate(Object... obj) {
        // Example: 256000 of 1024000 bytes gives 0.25, shown by the percent format as 25%.
        String msg = context.getString(R.string.file_copying_with_progress,
                obj[0], NumberFormat.getPercentInstance().format(
                        Double.parseDouble(obj[1].toString())
                                / Double.parseDouble(obj[2].toString())));
        listener.onProgressUpdate(msg);
    }

}
