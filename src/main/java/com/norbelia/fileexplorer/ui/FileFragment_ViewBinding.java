/*
 * Connects FileFragment's bound fields and click methods to the views of its inflated layout: the
 * constructor looks up each required view, stores it in the target, attaches a debouncing click
 * listener that calls the matching handler, and loads the two drawables. unbind reverses this,
 * clearing the target's view fields and removing the listeners through the views kept here. The
 * constructor must run on the UI thread with a view that contains every listed id, and unbind may
 * succeed only once per binding.
 */
package com.norbelia.fileexplorer.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbelia.fileexplorer.R;

public class FileFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private FileFragment target;

    /**
     * Kept apart from the target's fields so unbind can still remove each listener after those
     * fields are cleared.
     */
    private View copyClickView;
    private View pasteClickView;
    private View moveClickView;
    private View deleteClickView;
    private View cancelClickView;
    private View toggleClickView;

    @UiThread
    public FileFragment_ViewBinding(final FileFragment target, View source) {
        this.target = target;

        // Throws with the quoted description when the id is missing from the layout or the view is
        // not an AppCompatTextView.
        target.mStateView = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'mStateView'", AppCompatTextView.class);
        // One lookup serves both the field and the click method named in the description.
        View view = Utils.findRequiredView(source, R.id.tv_copy_file, "field 'mCopyView' and method 'onCopyClicked'");
        target.mCopyView = Utils.castView(view, R.id.tv_copy_file, "field 'mCopyView'", AppCompatTextView.class);
        this.copyClickView = view;
        // The debouncing listener ignores further clicks on any debounced view until the main
        // thread has handled this one, so a double tap runs onCopyClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCopyClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_move_file, "field 'mMoveView' and method 'onMoveClicked'");
        target.mMoveView = Utils.castView(view, R.id.tv_move_file, "field 'mMoveView'", AppCompatTextView.class);
        this.moveClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoveClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_paste_file, "field 'mPasteView' and method 'onPasteClicked'");
        target.mPasteView = Utils.castView(view, R.id.tv_paste_file, "field 'mPasteView'", AppCompatTextView.class);
        this.pasteClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPasteClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete_file, "field 'mDeleteView' and method 'onDeleteClicked'");
        target.mDeleteView = Utils.castView(view, R.id.tv_delete_file, "field 'mDeleteView'", AppCompatTextView.class);
        this.deleteClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelView' and method 'onCancelClicked'");
        target.mCancelView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelView'", AppCompatTextView.class);
        this.cancelClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked(p0);
            }
        });
        // Cast to ToggleButton, which onToggleClicked relies on when it reads isChecked.
        view = Utils.findRequiredView(source, R.id.toggle_select, "field 'mSelectView' and method 'onToggleClicked'");
        target.mSelectView = Utils.castView(view, R.id.toggle_select, "field 'mSelectView'", ToggleButton.class);
        this.toggleClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToggleClicked(p0);
            }
        });
        // Only a container whose visibility is switched, so it gets no listener.
        target.mActionBar = Utils.findRequiredView(source, R.id.button_bar, "field 'mActionBar'");

        // Resolved from the layout's context, matching the @BindDrawable fields of the fragment.
        Context context = source.getContext();
        target.mAddIcon = ContextCompat.getDrawable(context, R.drawable.ic_add);
        target.mSortIcon = ContextCompat.getDrawable(context, R.drawable.ic_sort);
    }

    @Override
    @CallSuper
    public void unbind() {
        FileFragment target = this.target;
        // A second unbind stops here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The drawable fields are left set; only view references are released.
        target.mStateView = null;
        target.mCopyView = null;
        target.mMoveView = null;
        target.mPasteView = null;
        target.mDeleteView = null;
        target.mCancelView = null;
        target.mSelectView = null;
        target.mActionBar = null;

        // Removing the listeners drops the anonymous classes' captured reference to the fragment,
        // so the views no longer keep it reachable.
        copyClickView.setOnClickListener(null);
        copyClickView = null;
        moveClickView.setOnClickListener(null);
        moveClickView = null;
        pasteClickView.setOnClickListener(null);
        pasteClickView = null;
        deleteClickView.setOnClickListener(null);
        deleteClickView = null;
        cancelClickView.setOnClickListener(null);
        cancelClickView = null;
        toggleClickView.setOnClickListener(null);
        toggleClickView = null;
    }
}
