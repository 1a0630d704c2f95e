/*
 * File and storage helpers: recursive folder deletion, plain copying into a folder, storage size
 * queries through StatFs, and a recursive file search. getStorageInfo builds a StorageInfo per
 * storage kind. The external card case reuses the primary shared storage result to find candidate
 * folders and to reject ones that are just part of that volume.
 */
package com.norbelia.common.io;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class IOUtils {

    /**
     * Deletes contents depth-first and stops at the first failure; a path that is missing or is a
     * plain file is left as it is and reports true.
     */
    public static boolean deleteFolderAndSubDir(File dir) {
        boolean ret = true;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                if (dir.listFiles().length != 0) {
                    File[] files = dir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        ret = files[i].isDirectory() ? deleteFolderAndSubDir(files[i]) : files[i]
                                .delete();
                        if (!ret) {
                            return ret;
                        }
                    }
                    ret = dir.delete();
                } else {
                    ret = dir.delete();
                }

            }
        }
        return ret;
    }

    /**
     * Each source goes to destDir plus a slash plus its name, overwriting any file there; a
     * failing file sets the result false, but the remaining files are still copied.
     */
    public static boolean fileCopy(File[] srcFiles, String destDir) {
        boolean ret = true;
        String[] dstFiles = new String[srcFiles.length];
        byte[] cache = new byte[1024 * 1000];
        for (int i = 0; i < srcFiles.length; i++) {
            dstFiles[i] = destDir + "/" + srcFiles[i].getName();
            try (FileInputStream inputStream = new FileInputStream(srcFiles[i]);
                    FileOutputStream outputStream = new FileOutputStream(dstFiles[i])) {

                int nRead = 0;
                while ((nRead = inputStream.read(cache)) != -1) {
                    outputStream.write(cache, 0, nRead);
                }
                outputStream.flush();
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    public static StorageInfo getExtSDCardInfo() {
        StorageInfo si = getStorageInfo(StoreType.EXT_SDCARD);
        // Falls back to primary shared storage when no separate card is found mounted.
        return !si.isMount ? getStorageInfo(StoreType.SDCARD) : si;
    }

    /**
     * ROOT matches no branch, so it returns null.
     */
    public static StorageInfo getStorageInfo(StoreType storeType) {
        StorageInfo si = null;

        if (storeType.equals(StoreType.DATA)) {
            si = new StorageInfo();
            si.isMount = Environment.getDataDirectory().exists();
            if (si.isMount) {
                si.storagePath = Environment.getDataDirectory();
                si.totalSize = getStoreSize(StoreSizeType.TOTAL, si.storagePath);
                si.availableSize = getStoreSize(StoreSizeType.AVAILABLE, si.storagePath);
                si.usedSize = (si.totalSize - si.availableSize);
            }
        }
        if (storeType.equals(StoreType.SDCARD)) {
            si = new StorageInfo();
            String status = Environment.getExternalStorageState();
            // Only the fully mounted state counts; a read-only mount reports not mounted.
            si.isMount = status.equals(Environment.MEDIA_MOUNTED);
            if (si.isMount) {
                si.storagePath = Environment.getExternalStorageDirectory();
                si.totalSize = getStoreSize(StoreSizeType.TOTAL, si.storagePath);
                si.availableSize = getStoreSize(StoreSizeType.AVAILABLE, si.storagePath);
                si.usedSize = (si.totalSize - si.availableSize);
            }

        }

        // The first candidate that is a readable directory wins. With none, or with primary
        // storage not mounted, storagePath stays null, both sizes are 0 and isMount is false.
        if (storeType.equals(StoreType.EXT_SDCARD)) {
            si = new StorageInfo();
            StorageInfo sdStg = getStorageInfo(StoreType.SDCARD);
            if (!sdStg.isMount) {
                return si;
            }
            String[] sdcards = new String[] { sdStg.storagePath.getPath() + "/sd",
                    sdStg.storagePath.getPath() + "/_ExternalSD",
                    sdStg.storagePath.getPath() + "/external_sd", "/emmc",
                    "/storage/sdcard-disk0"
            };
            for (int i = 0; i < sdcards.length; i++) {
                File file = new File(sdcards[i]);
                if (file.exists()) {
                    if (file.isDirectory() && file.canRead()) {
                        si.storagePath = file;
                        break;
                    }
                }
            }
            // 如果没有外接存储器，那么得到的外接存储器值会和内置存储器一样，
            // 这里，做个特殊处理， 以免出现混淆.
            si.totalSize = getStoreSize(StoreSizeType.TOTAL, si.storagePath);
            si.availableSize = getStoreSize(StoreSizeType.AVAILABLE, si.storagePath);
            si.usedSize = (si.totalSize - si.availableSize);
            // Example: if /sd is only a folder on the primary volume, StatFs reports that volume's
            // free space, equal to sdStg.availableSize, so isMount is false; with no candidate
            // found the size is 0, also false.
            si.isMount = (sdStg.availableSize != si.availableSize) && (si.availableSize != 0);
        }
        return si;
    }

    /**
     * Multiplies block size by block count, e.g. 4096-byte blocks times 1000 available gives
     * 4096000. Missing or null paths give 0. Block size is a long, so the product is computed in
     * long.
     */
    public static long getStoreSize(StoreSizeType sizeType, File path) {
        long result = 0;
        if (path != null) {
            if (path.exists()) {
                StatFs statFS = new StatFs(path.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = statFS.getBlockSize();
                if (sizeType.equals(StoreSizeType.TOTAL)) {
                    result = (blockSize * statFS.getBlockCount());
                }
                if (sizeType.equals(StoreSizeType.AVAILABLE)) {
                    result = (blockSize * statFS.getAvailableBlocks());
                }
            }
        }
        return result;
    }

    /**
     * True for a folder with no entries or one whose listing cannot be read; always false for
     * anything that is not a folder.
     */
    public static boolean isDirEmpty(File file) {
        boolean dirState = false;
        if (file.isDirectory()) {
            File[] tFile = file.listFiles();
            if (tFile == null || tFile.length == 0) {
                dirState = true;
            }
        }
        return dirState;
    }

    /**
     * 删除文件 返回已经删除的文件总个数
     *
     * @param files
     *            files: 要删除的文件
     *
     * @return 返回已经删除的文件总个数
     */
    public static int proccessDeleteFile(File[] files) {
        // 已经删除的总数量
        int deleteFileCount = 0;
        for (int i = 0; i < files.length; i++) {
            // Null or missing entries are skipped and not counted.
            if (null != files[i] && files[i].exists()) {
                if (files[i].delete()) {
                    deleteFileCount = deleteFileCount + 1;
                }
                // Each existing entry is also registered for deletion at JVM exit, whether or not
                // the immediate delete succeeded.
                files[i].deleteOnExit();
            }
        }
        return deleteFileCount;
    }

    /**
     * 遍历路径中所有的文件
     * @param folderPath  所在路径
     * @param suffix      可指定文件后缀名，如(.jpg) 如果不指定为null或""
     * @param isHide      是否显示隐藏文件
     * @param isRecur     是否是遍历子目录
     * @param fileList    返回的文件类集
     */
    public void traversingFile(String folderPath, String suffix, boolean isHide, boolean isRecur,
            List<File> fileList) {

        File f = new File(folderPath);
        // A folder that is missing or cannot be read adds nothing.
        File[] files = f.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                String fileSuffix = "";
                int index = fileName.lastIndexOf(".");
                if (index != -1) {
                    fileSuffix = file.getName().substring(index, file.getName().length());
                }

                // The suffix is compared with its dot, e.g. .jpg, and case-sensitively; an empty
                // or null suffix accepts every file.
                if (!TextUtils.isEmpty(suffix)) {
                    if (fileSuffix.equals(suffix))
                        fileList.add(file);
                } else {
                    fileList.add(file);
                }
            } else if (isRecur) {
                // Files are added whatever their names; isHide only governs descent, and when it
                // is false any folder whose full path contains /. is skipped, including those
                // below a dot-named ancestor.
                if (isHide
                        || (file.isDirectory() &&
                              file.getPath().indexOf("/.") == -1)) {
                    traversingFile(file.getPath(), suffix, isHide, isRecur, fileList);
                }
            }
        }
    }

    public enum StoreSizeType {
        TOTAL,
        AVAILABLE;
    }

    public enum StoreType {
        ROOT,
        DATA,
        SDCARD,
        EXT_SDCARD;
    }
}
