/*
 * Copies or moves a list of files and folders into one destination folder in the background,
 * sending progress text and a final message through the Result it shares with ParentTask.
 * doInBackground passes each source to the recursive copyOrMove, which handles folder contents
 * child by child and deletes each source after a successful move. When a name clash is met while
 * extra is NONE, the clash is flagged for confirmation, and onPostExecute builds a follow-up task
 * for the files still present; that task's public extra field selects SKIP or OVERWRITE.
 */
package com.norbelia.fileexplorer.dao;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norbelia.common.model.EasyFile;
import com.norbelia.fileexplorer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CopyTask extends ParentTask {
    /**
     * NONE flags a name clash for confirmation, SKIP leaves existing target files in place and
     * counts them, and OVERWRITE writes over them; with either of the last two, an existing target
     * folder is merged into.
     */
    public enum  Extra {
        NONE,
        SKIP,
        OVERWRITE
    }

    private static final String FLAG_TEMPLATE = "-";
    /**
     * Formatted with FLAG_TEMPLATE, this matches a flag that ends in a hyphen followed by
     * bracketed digits, such as -(3).
     */
    private static final String REGEX_NUM_SUFFIX = "^.*{0}\\([0-9]*\\)$";
    private Handler mHandler;
    private File mDst;
    private boolean mIsMove;

    public Extra extra;

    public CopyTask(Context context, Handler handler, List<ERFile> files, File dst, boolean isMove) {
        super(context, handler, files);
        mDst = dst;
        mIsMove = isMove;
        extra = Extra.NONE;
        mHandler = handler;
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = getResult();
        for(EasyFile src : getFiles()) {
            // Under SKIP every file counts as a success, so a failed copy neither stops the loop
            // nor produces a failure message.
            result.success = copyOrMove(src, mDst, mIsMove) || extra.equals(Extra.SKIP);
            // A clash waiting for confirmation does not end the loop: later files are still tried,
            // showConfirm stays set for the rest of the run, and each further clash replaces the
            // message.
            if(result.success || result.showConfirm) {
                continue;
            }
            // The first real failure builds its message from the source name and any exception
            // text, and no further files are processed.
            result.message = getContext().getString(mIsMove ? R.string.move_file_fail : R.string.copy_file_fail, src);
            if(!TextUtils.isEmpty(result.exception)){
                result.message += "(" + result.exception + ")";
            }
            break;
        }
        // success is overwritten for each file, so the last file processed decides whether the
        // success message is shown. A pending confirmation keeps its clash message.
        if(result.success && !result.showConfirm) {
            result.message = getContext().getString(mIsMove ? R.string.move_file_success : R.string.copy_file_success, result.count);
            if(result.skipped > 0){
                result.message += "," + getContext().getString(R.string.skip_files, String.valueOf(result.skipped));
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if(result.showConfirm){
            // The retry task gets the files whose source is still there, so files already moved
            // are not tried again, and the same destination and move flag. Its constructor
            // resets extra to NONE.
            List<ERFile> left = new ArrayList<>();
            for (ERFile file : this.getFiles()) {
                if (file.exists()) {
                    left.add(file);
                }
            }
            // The retry task is stored on the shared Result before super.onPostExecute runs, so
            // the result already carries it when it is passed on.
            getResult().suspendTask = new CopyTask(this.getContext(), mHandler, left, this.mDst, this.mIsMove);
        }
        super.onPostExecute(result);
    }

    /**
     * Returns whether src ended up under dst and, for a move, was also deleted. A skipped file or
     * a pending clash returns false, and counters and messages are written to the shared Result.
     */
    private boolean copyOrMove(File src, File dst, boolean isMove) {
        publishProgress(getContext().getString(isMove ? R.string.moving : R.string.copying, src));
        File tar = new File(dst, src.getName());
        boolean result = false;
        // A move onto the same path is refused. A copy onto the same path picks a numbered name
        // instead: a.txt copied into its own folder becomes a-(1).txt, or a-(2).txt if a-(1).txt
        // already exists.
        if (isMove && src.getPath().equals(tar.getPath())) {
            getResult().exception = getContext().getString(R.string.move_cannot_samepath);
        } else {
            if (!isMove && src.getPath().equals(tar.getPath())) {
                tar = new FileParts(tar).getNewFile();
            }
            // Under NONE an existing target is left untouched; the flag and message ask the user
            // what to do, and false is returned.
            if (tar.exists() && extra.equals(Extra.NONE)) {
                getResult().showConfirm = true;
                getResult().message = getContext().getString(R.string.file_exists, tar.getName());
            } else{
                if (src.isDirectory()) {
                    // An existing target folder is reused, so the source's children are merged
                    // into it one by one.
                    if(tar.exists() || tar.mkdirs()){
                        result = true;
                        File[] files = src.listFiles();
                        for(File f : files) {
                            publishProgress(getContext().getString(isMove ? R.string.moving : R.string.copying, f));
                            // With SKIP a skipped child does not stop its siblings.
                            if (!copyOrMove(f, tar, isMove) && !extra.equals(Extra.SKIP)) {
                                result = false;
                                break;
                            }
                        }
                    }
                }else if (tar.exists() && extra.equals(Extra.SKIP)) {
                    // Folders take the branch above, so only plain files reach this skip count.
                    getResult().skipped++;
                }else{
                    try{
                        result = copy(src, tar);
                    }catch (Exception e) {
                        // The exception text is kept on the result so doInBackground can add it to
                        // the failure message.
                        getResult().exception = e.getMessage();
                    }
                    if(result) {
                        getResult().count++;
                    }
                }
                // For a folder this runs after all its children have been moved out, so the delete
                // can only succeed once the folder is empty. A failed delete turns the move into a
                // failure even though the data was copied.
                if (isMove && result) {
                    result = src.delete();
                }
            }
        }
        return result;
    }

    /**
     * Copies src into dst through file channels using a 512000-byte buffer; opening dst truncates
     * any existing file, which is how OVERWRITE replaces it.
     */
    private boolean copy(File src, File dst) throws IOException {
        try (FileInputStream fin = new FileInputStream(src);
                FileOutputStream fout = new FileOutputStream(dst)) {
            FileChannel fcin = fin.getChannel();
            FileChannel fcout = fout.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate(512000);
            while (true) {
                buffer.clear();
                // Each pass clears the buffer, reads up to its capacity, flips it and writes it
                // out, until read returns -1 at end of file.
                int r = fcin.read(buffer);
                if (r == -1) {
                    break;
                }
                buffer.flip();
                fcout.write(buffer);
            }
            return true;
        } catch (FileNotFoundException fe) {
            throw fe;
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    /**
     * Splits a file name into prefix (before the last dot), suffix (from the last dot on) and flag
     * (from the last hyphen in the prefix), so that a free numbered name can be chosen.
     */
    private class FileParts extends File{
        private static final long serialVersionUID = -1231781873213246274L;
        public String prefix;
        public String suffix;
        public String flag;
        /**
         * Field initializers run right after super(path), so name already holds this path's last
         * segment when the constructor body reads it.
         */
        String name = getName();
        public String prefixExcludeFlag;

        public FileParts(File f) {
            this(f.getPath());
        }

        public FileParts(String path) {
            super(path);
            int lastDot = name.lastIndexOf(".");
            prefix = lastDot != -1 ? name.substring(0,lastDot) : name;
            suffix = lastDot != -1 ? name.substring(lastDot) : "";
            // A name like .bashrc has an empty prefix, so its suffix serves as the prefix and no
            // suffix is left.
            if (TextUtils.isEmpty(prefix)) {
                prefix = suffix;
                suffix = "";
            }

            // Example: for report-(2).txt the prefix is report-(2), the flag is -(2) and
            // prefixExcludeFlag is report; with no hyphen the flag is empty and prefixExcludeFlag
            // equals the prefix.
            int flagIndex = prefix.lastIndexOf(FLAG_TEMPLATE);
            flag = flagIndex != -1 ? prefix.substring(flagIndex) : "";
            prefixExcludeFlag = prefix.length() > 0 && flagIndex != -1 ? prefix.substring(0, flagIndex) : prefix;
        }

        private String getNewPrefix() {
            // Collects the numbers already used by siblings whose name, minus any flag, equals
            // this prefix, then takes the lowest positive number not among them; the unflagged
            // original counts as 0.
            File[] dstFiles = this.getParentFile().listFiles();
            List<Integer> duplicateNumbers = new ArrayList<>();
            FileParts parts;
            for(File f:dstFiles){
                parts = new FileParts(f);
                if(parts.prefixExcludeFlag.equals(prefix)){
                    duplicateNumbers.add(parts.getDuplicateNumber());
                }
            }
            int newNumber = 1;
            while(duplicateNumbers.contains(newNumber)) {
                newNumber++;
            }
            return new StringBuilder(prefix).append(FLAG_TEMPLATE).append("(" + newNumber + ")").toString();
        }

        /**
         * Returns 0 when there is no flag, the bracketed number for a -(n) flag, and 1 for any
         * other flag, such as the -old in a-old.txt.
         */
        private int getDuplicateNumber() {
            int result = 1;
            if(TextUtils.isEmpty(flag)){
                result = 0;
            }else if(flag.matches(MessageFormat.format(REGEX_NUM_SUFFIX, FLAG_TEMPLATE))){
                result = Integer.valueOf(flag.substring(flag.lastIndexOf("(") + 1, flag.lastIndexOf(")")));
            }
            return result;
        }

        public File getNewFile() {
            return new File(this.getParentFile(), new StringBuilder(getNewPrefix()).append(this.suffix).toString());
        }
    }
}
