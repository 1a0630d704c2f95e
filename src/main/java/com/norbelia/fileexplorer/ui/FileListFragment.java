/*
 * Shows the contents of one directory as a selectable list and runs file operations on its
 * entries. A loader builds the list off the main thread, using the directory and a comparator that
 * both live in the fragment's arguments bundle; sort and rebuild change that bundle or reuse it
 * and restart the loader. Copy and move only record the chosen files in the application object,
 * and paste then starts a CopyTask whose start, progress and result messages come back through
 * mHandler. The checked entries in mSelectedFiles drive the cancel menu item, the status line
 * built by updateState, and the OnUpdateListener calls.
 */
package com.norbelia.fileexplorer.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import butterknife.BindColor;
import butterknife.ButterKnife;

import com.norbelia.common.activity.TXWebViewActivity;
import com.norbelia.common.data.TXFile;
import com.norbelia.common.fragment.TXDialogFragment;
import com.norbelia.common.fragment.TXRecyclerFragment;
import com.norbelia.common.utils.IntentUtils;
import com.norbelia.common.utils.MenuUtils;
import com.norbelia.common.utils.Utils;
import com.norbelia.common.view.TXItemDecoration;
import com.norbelia.fileexplorer.BuildConfig;
import com.norbelia.fileexplorer.ERApplication;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.AppBaseLoader;
import com.norbelia.fileexplorer.dao.CopyTask;
import com.norbelia.fileexplorer.dao.ERFile;
import com.norbelia.fileexplorer.dao.FileComparator;
import com.norbelia.fileexplorer.dao.ParentTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One object acts as the loader callbacks, the search listener, the filter source, and the
 * receiver of TXFile and FileController callbacks, so every result lands back on this list.
 */
public class FileListFragment extends TXRecyclerFragment implements
        LoaderManager.LoaderCallbacks<List<ERFile>>,
        SearchView.OnQueryTextListener,
        Filterable, TXFile.CallBack, FileController.OnCallBackListner{

    FileAdapter mAdapter;
    private File mPath;
    /**
     * Holds the last search text, which onLoadFinished passes to the adapter again so a reloaded
     * list keeps the current filter.
     */
    String mQueryText;

    @BindColor(R.color.textColorPrimary)
    protected int mPrimaryTextColor;
    protected OnUpdateListener mOnUpdateListener;
    protected View.OnClickListener mOnItemClickListener;

    private SearchView mSearchView;
    private TXDialogFragment mDialog;
    private FileController mController;
    private Menu mMenu;
    private ERApplication mApp;

    /**
     * Holds the checked entries in check order; rebuild clears it so a reload never keeps entries
     * from the old list selected.
     */
    private List<ERFile> mSelectedFiles = new ArrayList<>();

    /**
     * Asks for confirmation, naming how many entries will go, and deletes only on OK; the deletion
     * result comes back through onFinished or onFail because this fragment is registered as the
     * callback.
     */
    public void deleteFiles(ERFile... files) {
        if (!validate(files)) return;

        String msg = getString(R.string.delete_file_confirm, String.valueOf(files.length));
        TXDialogFragment.build(getContext())
                .title(R.string.delete)
                .message(msg).positive(android.R.string.ok, (dialog, which) -> {
            ArrayList<File> temp = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                // TXFile is handed plain File objects, so each entry is rebuilt from its path.
                temp.add(new File(files[i].getPath()));
            }
            TXFile.build(getActivity())
                    .progressDialog(R.string.processing)
                    .delete(temp).callback(this).go();
        }).negative(android.R.string.cancel, null).show(getFragmentManager());
    }

    /**
     * Controller callback; it reloads the list and drops the selection through rebuild.
     */
    @Override
    public void onRebuild() {
        rebuild();
    }

    /**
     * The event code and path are not examined, so any file event pops the top of the activity's
     * back stack.
     */
    @Override
    public void onFileEvent(int event, String path) {
        // The back stack is changed only while resumed, never after the state has been saved. The
        // folders are stacked in the activity's manager, not in this list's parent.
        if (isResumed()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onFinished(String msg, Bundle resultData) {
        showToast(msg, false);
    }

    @Override
    public void onFail(int resultCode, String msg, Bundle resultData) {
        showToast(msg, true);
    }

    @Override
    public void onProgress(TXDialogFragment dialog, float percent, Bundle resultData) {
    }

    public enum Page {
        FILE;
    }

    /**
     * Stores the directory under FileController.TAG; initView and FileLoader read the path back
     * only from that key.
     */
    public static FileListFragment newInstance(File file) {
        FileListFragment page = new FileListFragment();
        Bundle args = new Bundle();
        args.putSerializable(FileController.TAG, file);
        page.setArguments(args);
        return page;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * A null text is ignored and leaves the previous filter in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null) {
            mQueryText = newText;
            getFilter().filter(mQueryText);
        }
        return true;
    }

    /**
     * Keeps the menu so invalidateOptionsMenu can toggle the cancel item later; the immediate call
     * makes that item match the current selection.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.file, menu);
        mSearchView = (SearchView) menu.findItem(R.id.mnu_search).getActionView();
        mSearchView.setOnQueryTextListener(this);

        invalidateOptionsMenu();
    }

    /**
     * Returns true for every item, except adding in a read-only directory, which shows a toast and
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.mnu_file_add:
                // The write check runs before any dialog opens, so the name dialog appears only
                // for writable directories.
                if (!mPath.canWrite()) {
                    showToast(R.string.add_fail_readonly, true);
                    return consumed;
                }

                TXDialogFragment.build(getContext())
                        .title(R.string.add)
                        .items(R.array.add_items,
                                (dialog, which)->addFile(dialog, which))
                        .show(getFragmentManager());
                break;

            case R.id.mnu_file_cancel:
                toggleSelect(false);
                break;
            case R.id.mnu_sort:
                // Picking the current key again flips the direction.
                FileComparator cmptor = getArguments().getParcelable(FileComparator.TAG);
                MenuUtils.get(getContext()).show(getView(), R.menu.sort, sortItem -> {
                    int key = sortItem.getOrder();
                    sort(key == cmptor.sort ? cmptor.reversed(key) : cmptor.setInfo(key, cmptor.asc));
                    return true;
                }, cmptor.sort);
                break;
            case R.id.mnu_upgrade:
                TXWebViewActivity.browse(getContext(),
                        getString(R.string.upgrade),
                        "http://" + BuildConfig.DOWNLOAD_LINK, false);
                break;
        }
        return true;
    }

    private void invalidateOptionsMenu() {
        // Cancel is offered only while something is selected.
        if (mMenu != null) {
            mMenu.findItem(R.id.mnu_file_cancel).setVisible(isSelectedFiles());
        }
    }

    /**
     * The which index selects the entries of both add_items and file_add_hint_items, so the two
     * arrays must match in order. Index 0 creates an empty file, and any other index creates a
     * directory inside mPath.
     */
    public void addFile(DialogInterface dialogInterface, int which) {
        String[] addItems = getResources().getStringArray(R.array.add_items);
        String[] addHintItems = getResources().getStringArray(R.array
                .file_add_hint_items);
        TXDialogFragment.build(getContext())
                .title(addItems[which]).inputType(InputType
                .TYPE_CLASS_TEXT).inputInfo(addHintItems[which], "", name ->
        {
            boolean result = false;
            // The error starts as the empty-name message. Once a name is given it becomes the
            // already-exists message, and only an IOException message replaces it after that.
            String err = getString(R.string.name_cannot_empty);
            if (!TextUtils.isEmpty(name)) {
                File file = new File(mPath, name);
                err = getString(R.string.file_exists, name);
                if (!file.exists()) {
                    try {
                        if (which == 0)
                            result = file.createNewFile();
                        else result = file.mkdir();
                    } catch (IOException e) {
                        err = e.getMessage();
                    }
                }
            }
            // The error text is added only when the operation failed.
            showToast(result ? getString(R.string.oper_success) : getString(R
                    .string.oper_fail) + ", " + err, false);
        }).show(getFragmentManager());
    }

    public void deleteSelected() {
        deleteFiles(mSelectedFiles.toArray(new ERFile
                [mSelectedFiles.size()]));
    }

    /**
     * An empty argument list shows a prompt and returns false, and each caller stops there.
     */
    private boolean validate(ERFile... files) {
        boolean valid = true;
        if (files.length <= 0) {
            showToast(R.string.pls_select, true);
            valid = false;
        }
        return valid;
    }

    public void copySelectedFiles(boolean isMoved) {
        copyFiles(isMoved, mSelectedFiles.toArray(new ERFile
                [mSelectedFiles.size()]));
    }

    /**
     * Nothing is copied yet. The files and the move flag are stored in the application so a later
     * paste can use them, and the listener's third argument is true to show that files are held.
     */
    public void copyFiles(boolean isMoved, ERFile... files) {
        if (!validate(files)) return;

        mApp.holdCopyFiles(isMoved, files);
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdateActionButton(isSelectedAllFiles(),
                    isSelectedFiles(), true);
        }
    }

    /**
     * Drops the held files and tells the listener that nothing is held any more.
     */
    public void cancelAction() {
        mApp.getCopyFiles().clear();
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdateActionButton(isSelectedAllFiles(),
                    isSelectedFiles(), false);
        }
    }

    /**
     * The task gets mHandler, so its dialogs and results appear in this fragment. cancelAction
     * runs right after the task starts, which resets the held state and the action buttons.
     */
    public void pasteFiles() {
        if (!mApp.getCopyFiles().isEmpty()) {
            new CopyTask(getContext(), mHandler, mApp.getCopyFiles(),
                    mPath, mApp
                    .mIsMove).execute();
            cancelAction();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Called by onItemCheckChanged, toggleSelect, updateState, copyFiles, cancelAction and
     * onLoadFinished; every call site checks for null first.
     */
    public void setOnUpdateStateListener(OnUpdateListener o) {
        mOnUpdateListener = o;
    }

    /**
     * The listener is handed to the adapter only in initView, so it must be set before the view is
     * created.
     */
    public void setOnItemClickListener(View.OnClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * The path must be read first, because the controller depends on it. The default comparator
     * must be in the arguments before initLoader, because FileLoader reads it from the same
     * bundle. Each run puts the date-sorted comparator back into the arguments.
     */
    private void initView(View view) {
        setHasOptionsMenu(true);
        ButterKnife.bind(this, view);
        mPath = (File) getArguments().getSerializable(FileController.TAG);
        mController = new FileController(getContext(), mPath);
        // Paired with unRegisterCallBackEvent in onDestroyView.
        mController.registerCallBackEvent();
        mController.setCallBack(this);
        mApp = (ERApplication) getContext().getApplicationContext();
        mAdapter = new FileAdapter(getContext());
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOnCheckedChangedListener((button, checked)->
        onItemCheckChanged(button, checked));
        mAdapter.setOnItemLongClickListener(view1 -> onLongClick(view1));
        mAdapter.setOnFilterListener(list->updateState(list));
        int color = ContextCompat.getColor(getContext(), R.color.dimgray);
        TXItemDecoration decoration = new TXItemDecoration(1, color);
        setItemDecoration(decoration);
        setAdapter(mAdapter);
        // The list stays hidden until onLoadFinished shows it.
        setListShown(false);
        FileComparator defCmp = new FileComparator(FileComparator.SORT_BY_DATE, true);
        getArguments().putParcelable(FileComparator.TAG, defCmp);
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    /**
     * The path, the hidden-file preference and the comparator are read once at construction. A
     * changed sort or preference takes effect only when restartLoader builds a new loader.
     */
    private static class FileLoader extends AppBaseLoader<ERFile> {
        private File mPath;
        private boolean mShowHidden;
        private FileComparator mCmptor;

        private FileLoader(Context context, Bundle args) {
            super(context);
            mPath = (File) args.getSerializable(FileController.TAG);
            mShowHidden = ERApplication.PREF.showHiddenFile();
            mCmptor = args.getParcelable(FileComparator.TAG);
        }

        @Override
        public List<ERFile> loadInBackground() {
            List<ERFile> result = new ArrayList<>();
            List<String> lsResult = FileController.getLSResult(mPath);
            if (mItems != null) {
                result.addAll(mItems);
            } else {
                File[] files = mPath.listFiles();
                if (!mPath.getPath().equals(File.separator)) {
                    // entry leading to the parent directory
                    result.add(new ERFile(mPath.getParentFile(), ERFile.UP_DIR));
                }
                if (files != null) {
                    for (File f : files) {
                        // Hidden entries are skipped unless the preference allows them.
                        if (f.isHidden() && !mShowHidden) continue;
                        ERFile erFile = new ERFile(f);
                        FileController.fillPermission(lsResult, erFile);
                        result.add(erFile);
                    }
                }
            }
            Collections.sort(result, mCmptor);
            return result;
        }
    }

    // 1: copy started, 2: copy result, 3: progress report
    private Handler mHandler = new Handler(msg -> {
        // The handler is created along with the fragment, so these dialogs are built on the thread
        // that created it.
        switch (msg.what) {
            case ParentTask.MSG_START:
                // The dialog cannot be cancelled and is kept in mDialog, so later progress and
                // finish messages update and dismiss that same dialog.
                mDialog = TXDialogFragment.build(getContext())
                        .setIndeterminate(true).message((String) msg.obj).showProgress(true);
                mDialog.setCancelable(false);
                mDialog.show(getFragmentManager());
                break;
            case ParentTask.MSG_FINISHED:
                ParentTask.Result result = (ParentTask.Result) msg.obj;
                // On a conflict the task reports its suspended state. Overwrite and Skip both
                // resume it through resumeCopyTask with the button id, while Cancel leaves it
                // unresumed.
                if (result.showConfirm) {
                    TXDialogFragment.build(getContext())
                            .title(R.string.copy).message(result.message)
                            .positive(R.string.overwrite, (dialog, which) -> resumeCopyTask(
                                    (CopyTask) result.suspendTask, which)).
                            negative(android.R.string.cancel, null)
                            .neutral(R.string.skip, (dialog, which) -> resumeCopyTask((CopyTask)
                                    result
                                            .suspendTask, which)).show(getFragmentManager());
                } else {
                    showToast(result.message, true);
                    if (result.success) {
                        rebuild();
                    }
                }

                // The dialog is dismissed in both branches and depends on MSG_START having created
                // it.
                mDialog.dismiss();
                break;
            case ParentTask.MSG_PROGRESS:
                mDialog.message(String.valueOf(msg.obj));
                break;
            default:
                break;
        }
        return true;
    });

    /**
     * Sets how the conflict is resolved and runs the same task object again; any other button does
     * nothing.
     */
    private void resumeCopyTask(CopyTask task, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                task.extra = CopyTask.Extra.OVERWRITE;
                task.execute();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                task.extra = CopyTask.Extra.SKIP;
                task.execute();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog opens with the current name. The controller performs the rename and returns the
     * message that is shown.
     */
    private void rename(ERFile file) {
        TXDialogFragment.build(getContext())
                .title(R.string.rename).inputType(InputType
                .TYPE_CLASS_TEXT).inputInfo(getString(R.string.name_cannot_empty), file.getName()
                ,
                name -> {
                    String result = mController.rename(file, name);
                    showToast(result, false);
                })
                .show(getFragmentManager());
    }

    /**
     * Each property line is listed, and tapping one copies its text to the clipboard.
     */
    private void showProperties(ERFile file) {
        String[] contents = mController.getProperties(file);
        TXDialogFragment.build(getContext())
                .title(R.string.property)
                .items(contents, (dialog, which) -> mController.setClipboardText
                        (contents
                                [which])).
                negative(android.R.string.cancel, null)
                .show(getFragmentManager());
    }

    /**
     * The row's tag carries its ERFile, and directories get their own context menu. The -1 is
     * passed where the sort menu passes its current key.
     */
    public boolean onLongClick(View view) {
        ERFile file = (ERFile) view.getTag();
        int menuId = R.menu.context;
        if (file.isDirectory()) {
            menuId = R.menu.context_dir;
        }
        MenuUtils.get(getContext())
                .show(view, menuId, item->{
                    switch (item.getItemId()) {
                        case R.id.mnu_file_copy:
                            copyFiles(false, file);
                            break;
                        case R.id.mnu_file_delete:
                            deleteFiles(file);
                            break;
                        case R.id.mnu_file_move:
                            copyFiles(true, file);
                            break;
                        case R.id.mnu_file_property:
                            showProperties(file);
                            break;
                        case R.id.mnu_file_rename:
                            rename(file);
                            break;
                        case R.id.mnu_file_share:
                            IntentUtils.get(getContext()).share(getString(R.string.share),
                                    getString(R.string.share_by_fileonly) + file.getName(),
                                    getString(R.string.choose_share_client), file);
                            break;
                    }
                    return true;
                }, -1);
        return true;
    }

    private boolean isSelectedFiles() {
        return !mSelectedFiles.isEmpty();
    }

    /**
     * The up-directory entry is left out of the comparison. When a directory has only that entry,
     * containsAll of an empty list is true even with nothing selected.
     */
    private boolean isSelectedAllFiles() {
        return mSelectedFiles.containsAll(getAllItems());
    }

    private List<ERFile> getAllItems() {
        List<ERFile> allItems = new ArrayList<>();
        for (ERFile file : mAdapter.getItems()) {
            if (!file.isUpDir()) {
                allItems.add(file);
            }
        }
        return allItems;
    }

    /**
     * The item's own checked flag decides the result, not the checked argument, and the contains
     * check keeps the selection free of duplicates.
     */
    public void onItemCheckChanged(CompoundButton button, boolean checked) {
        ERFile item = (ERFile) button.getTag();
        if (item.checked && !mSelectedFiles.contains(item)) {
            mSelectedFiles.add(item);
        } else if (!item.checked) {
            mSelectedFiles.remove(item);
        }
        List<ERFile> allItems = getAllItems();
        boolean selected = isSelectedFiles();
        updateState(allItems);
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdateActionButton(isSelectedAllFiles(),
                    selected, mApp.holdCopyFiles());
        }
        invalidateOptionsMenu();
    }

    /**
     * Deselecting clears the flag and removes the entry for every adapter item. Selecting sets the
     * flag on the up-directory entry too, but never adds that entry to mSelectedFiles.
     */
    public void toggleSelect(boolean selectAll) {
        List<ERFile> files = mAdapter.getItems();
        for (ERFile f : files) {
            f.checked = selectAll;
            if (selectAll) {
                if (!f.isUpDir() && !mSelectedFiles.contains(f)) {
                    mSelectedFiles.add(f);
                }
            } else
                mSelectedFiles.remove(f);
        }
        // Redraws the rows so their checkboxes show the new flags.
        mAdapter.notifyDataSetChanged();
        updateState(files);
        invalidateOptionsMenu();
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdateActionButton(isSelectedAllFiles(),
                    isSelectedFiles(), mApp.holdCopyFiles());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mController.unRegisterCallBackEvent();
    }

    /**
     * Example: with two 1024-byte files and one folder selected, the counts are 2 files, 1 folder
     * and 2048 bytes plus the folder's length. The up-directory entry never counts as a folder or
     * as hidden, but its length still adds to the total.
     */
    final void updateState(List<ERFile> data) {
        boolean selected = isSelectedFiles();
        // A non-empty selection takes priority, so the bottom line then describes only the
        // selected entries.
        // The list is copied here, on the main thread that changes the live list.
        List<ERFile> files = new ArrayList<>(selected ? mSelectedFiles : data);
        // Counting calls length() and the file-type checks on every entry, so it runs off the main
        // thread. Each task keeps its own counts.
        new AsyncTask<Void, Void, Void>() {
            private int mFileCount, mFolderCount, mHiddenFileCount;
            private long mTotalSize;

            @Override
            protected Void doInBackground(Void... params) {
                for (ERFile f : files) {
                    mTotalSize += f.length();
                    mFileCount += f.isFile() ? 1 : 0;
                    mFolderCount += f.isDirectory() && !f.isUpDir() ? 1 : 0;
                    mHiddenFileCount += f.isHidden() && !f.isUpDir() ? 1 : 0;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The task may finish after the fragment is detached, when getString and
                // getContext can no longer be used.
                if (isAdded()) {
                    int res;
                    if (selected) {
                        res = R.string.bottom_line_selected;
                    } else {
                        res = R.string.bottom_line;
                    }

                    String total = Utils.formatBytes(getContext(), mTotalSize);
                    // Read and write status refers to the shown directory, not to the selected
                    // entries.
                    String permission = mPath.canWrite() ? "R/W" : "R/O";

                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateState(getString(res, mFileCount, mFolderCount,
                                mHiddenFileCount, total, permission));
                    }
                }
            }
        }.execute();
    }

    @Override
    public Filter getFilter() {
        return mAdapter.getFilter();
    }

    /**
     * The id is ignored because only loader 0 is ever started, and the bundle given is always the
     * fragment's arguments.
     */
    @Override
    public Loader<List<ERFile>> onCreateLoader(int i, Bundle args) {
        return new FileLoader(getContext(), args);
    }

    /**
     * The comparator is stored before the restart, because the new FileLoader reads it from the
     * arguments.
     */
    public void sort(FileComparator cmptor) {
        getArguments().putParcelable(FileComparator.TAG, cmptor);
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    /**
     * The selection is cleared first, since the reloaded list holds new entries.
     */
    public void rebuild() {
        mSelectedFiles.clear();
        invalidateOptionsMenu();
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public void onLoadFinished(Loader<List<ERFile>> loader, List<ERFile> data) {
        mAdapter.setData(data, mQueryText);
        setListShown(true);
        updateState(data);
        if (mOnUpdateListener != null) {
            mOnUpdateListener.onUpdateActionButton(isSelectedAllFiles(),
                    isSelectedFiles(), mApp.holdCopyFiles());
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ERFile>> loader) {
    }

    /**
     * The first argument of onUpdateActionButton is isSelectedAllFiles(), the second is whether
     * anything is selected, and the third is whether files are held for paste.
     */
    public interface OnUpdateListener {
        void onUpdateState(String txt);

        void onUpdateActionButton(boolean isSelected, boolean hasSelected,
                                  boolean holdCopyFiles);
    }
}
