/*
 * Deletes the given entries in the background, each folder depth-first, and reports one message
 * per deleted path plus a final TaskResult to an IOperationEvent.
 */
package com.norbelia.common.io;

import android.app.Activity;
import android.os.AsyncTask;

import com.norbelia.common.R;

import java.io.File;
import java.util.List;

public class DeleteTask extends AsyncTask<Object, Object, Object> {

    private IOperationEvent event;
    private List<FileInfo> fileInfos;
    /**
     * Last entry that could not be fully deleted; null means every entry succeeded.
     */
    private File failedFile;
    private Activity activity;

    public DeleteTask(Activity _activity, List<FileInfo> _fileInfos, IOperationEvent _event) {
        this.fileInfos = _fileInfos;
        this.activity = _activity;
        this.event = _event;
    }

    /**
     * Removes children before the folder itself and stops at the first child that fails, leaving
     * the rest in place. Progress is published just before each delete attempt.
     */
    private boolean deleteRecursively(File file) {
        boolean success = false;
        if (file.isDirectory()) {
            // A folder whose entries cannot be read counts as failed.
            String[] children = file.list();
            if (children == null) {
                return success;
            }
            for (String child : children) {
                if (!deleteRecursively(new File(file, child))) {
                    return success;
                }
            }
        }
        publishProgress(activity.getString(R.string.deleting, file));
        // Delete the file, or the directory once it is empty
        success = file.delete();

        return success;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        TaskResult result = new TaskResult();
        // A failure does not stop the loop; later entries are still tried.
        for (FileInfo item : fileInfos) {
            if (!deleteRecursively(item.file)) {
                failedFile = item.file;
                result.success = false;
            }
        }
        // count is incremented once per run, so it is 1 however many entries were deleted.
        result.count++;

        result.success = failedFile == null;
        return result;
    }

    @Override
    protected void onPostExecute(Object obj) {
        TaskResult result = (TaskResult) obj;

        // The failure message names only the last failed entry.
        result.message = result.success ? activity.getString(R.string.success_del) : activity
                .getString(R.string.fail_del, failedFile);

        event.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        event.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... obj) {
        event.onProgressUpdate(obj[0].toString());
    }
}
