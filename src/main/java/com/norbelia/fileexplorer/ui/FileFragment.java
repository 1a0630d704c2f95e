/*
 * Shows one directory: the path given to newInstance travels through the fragment arguments to
 * initView, which binds the views and installs a FileListFragment child that does the listing,
 * selection and file operations. The child reports back through OnUpdateListener, setting the
 * status text and choosing which buttons of the bottom bar are visible, while this fragment
 * forwards each button click to it. Clicking a row stacks a new FileFragment for a folder in
 * view_container, goes back up, or hands a file to IntentUtils, asking first for a type when the
 * MIME is unknown.
 */
package com.norbelia.fileexplorer.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbelia.common.fragment.TXBaseFragment;
import com.norbelia.common.fragment.TXDialogFragment;
import com.norbelia.common.model.EasyFile;
import com.norbelia.common.utils.IntentUtils;
import com.norbelia.fileexplorer.ERApplication;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;

import java.io.File;

public class FileFragment extends TXBaseFragment implements FileListFragment.OnUpdateListener {
    /**
     * Doubles as the argument key: newInstance stores the directory under it and initView reads it
     * back.
     */
    public static final String TAG = FileFragment.class.getName();

    /**
     * Passing the path as an argument rather than a field lets it be read again when the framework
     * recreates the fragment from its saved arguments.
     */
    public static FileFragment newInstance(File path) {
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        args.putSerializable(TAG, path);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.tv_state)
    AppCompatTextView mStateView;

    @BindView(R.id.tv_copy_file)
    AppCompatTextView mCopyView;

    @BindView(R.id.tv_move_file)
    AppCompatTextView mMoveView;

    @BindView(R.id.tv_paste_file)
    AppCompatTextView mPasteView;

    @BindView(R.id.tv_delete_file)
    AppCompatTextView mDeleteView;

    @BindView(R.id.tv_cancel)
    AppCompatTextView mCancelView;

    @BindView(R.id.toggle_select)
    ToggleButton mSelectView;

    @BindView(R.id.button_bar)
    View mActionBar;

    @BindDrawable(R.drawable.ic_add)
    protected Drawable mAddIcon;

    @BindDrawable(R.drawable.ic_sort)
    protected Drawable mSortIcon;

    private File mPath;

    /**
     * The click handlers below all delegate to this child, so they assume initView has already
     * created it.
     */
    private FileListFragment mListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explorer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ButterKnife.bind(this, view);
        // Requires the fragment to have been made by newInstance; otherwise there are no arguments
        // to read the path from.
        mPath = (File) getArguments().getSerializable(TAG);

        mListFragment = FileListFragment.newInstance(mPath);
        // The clicked row view carries its ERFile as its tag, which navigate reads.
        mListFragment.setOnItemClickListener(v -> navigate(v));
        mListFragment.setOnUpdateStateListener(this);

        // The child fragment manager ties the list's lifecycle to this fragment; commit is
        // asynchronous, so the list is attached when the transaction runs, not when this method
        // returns.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.view_erfragment, mListFragment);
        ft.commit();
    }

    /**
     * Shows the status text computed by the list child, unchanged.
     */
    @Override
    public void onUpdateState(String info) {
        mStateView.setText(info);
    }

    @OnClick(R.id.tv_delete_file)
    public void onDeleteClicked(View v) {
        mListFragment.deleteSelected();
    }

    @OnClick(R.id.tv_copy_file)
    public void onCopyClicked(View v) {
        // false copies; the move handler below passes true, and pasteFiles later acts on whatever
        // the list holds.
        mListFragment.copySelectedFiles(false);
    }

    @OnClick(R.id.tv_move_file)
    public void onMoveClicked(View v) {
        mListFragment.copySelectedFiles(true);
    }

    @OnClick(R.id.tv_paste_file)
    public void onPasteClicked(View v) {
        mListFragment.pasteFiles();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelClicked(View v) {
        mListFragment.cancelAction();
    }

    /**
     * By the time the click listener runs the ToggleButton has already flipped, so isChecked is
     * the new state to apply to the items.
     */
    @OnClick(R.id.toggle_select)
    public void onToggleClicked(View v) {
        ToggleButton tg = (ToggleButton) v;
        mListFragment.toggleSelect(tg.isChecked());
    }

    /**
     * Three states: held files show only cancel and paste; a selection without held files shows
     * select-all, delete, copy and move; neither hides the whole bar. setChecked does not fire the
     * click listener, so syncing the toggle here does not call toggleSelect again.
     */
    @Override
    public void onUpdateActionButton(boolean selectedAll, boolean selected, boolean holdFiles) {
        int actionVisible = holdFiles ? View.GONE : View.VISIBLE;
        int cancelVisible = holdFiles ? View.VISIBLE : View.GONE;
        mActionBar.setVisibility(selected || holdFiles ? View.VISIBLE : View.GONE);
        mSelectView.setChecked(selectedAll);
        mSelectView.setVisibility(actionVisible);
        mDeleteView.setVisibility(actionVisible);
        mCopyView.setVisibility(actionVisible);
        mMoveView.setVisibility(actionVisible);
        mCancelView.setVisibility(cancelVisible);
        mPasteView.setVisibility(cancelVisible);
    }

    /**
     * Folders open as a new FileFragment and files go to an external viewer; the up entry prefers
     * popping the back stack so the earlier, hidden fragment reappears with its state.
     */
    final void navigate(View v) {
        ERFile f = (ERFile) v.getTag();
        if (f.isDirectory()) {
            if (f.isUpDir()) {
                // When nothing can be popped, for example when this fragment was added without a
                // back-stack entry, the parent is opened fresh and not pushed, so Back does not
                // return here.
                if (!getFragmentManager().popBackStackImmediate()) {
                    redirect(FileFragment.newInstance(f.getParentFile()), false);
                }
            } else {
                redirect(FileFragment.newInstance(f), true);
            }
        } else if (f.getMIME().equals("*/*")) {
            TXDialogFragment.build(getContext())
                    .title(R.string.open_as)
                    .items(R.array.open_as, (dialog, which) -> IntentUtils.get(getContext()).viewFile(f, EasyFile.OPEN_AS_TYPE[which], ERApplication.FILE_PROVIDER_AUTHORITIES))
                    .show(getFragmentManager());
        } else {
            IntentUtils.get(getContext()).viewFile(f, ERApplication.FILE_PROVIDER_AUTHORITIES);
        }
    }

    /**
     * Hiding instead of replacing keeps this fragment and its list alive; with backTask a pop
     * undoes both the hide and the add, while without it the hidden fragment simply stays under
     * the new one.
     */
    private void redirect(Fragment fragment, boolean backTask) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(this);
        ft.add(R.id.view_container, fragment);
        if (backTask) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }
}
