/*
 * Wires an ItemViewHolder to the views of its inflated row. The constructor looks up each required
 * view in the source view and stores it in the holder's fields. It attaches debouncing click
 * listeners that call the holder's onCheckedClicked and onItemViewClick, plus a long-click
 * listener that calls onLongClick. unbind reverses this by clearing the holder's fields and the
 * listeners, and it may run only once per binding.
 */
package com.norbelia.fileexplorer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbelia.fileexplorer.R;

/***
 * Generated class from Butter Knife. Do not modify!
 */
public class FileAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, which is how a second unbind call is detected.
   */
  private FileAdapter.ItemViewHolder target;

  /**
   * Views are kept here so that unbind can detach the listeners attached to them.
   */
  private View view16908289;

  private View view2131689527;

  @UiThread
  public FileAdapter$ItemViewHolder_ViewBinding(final FileAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The checkbox is both stored in the holder and given a click listener. The clicked view is
    // cast to CompoundButton before it reaches onCheckedClicked.
    view = Utils.findRequiredView(source, android.R.id.checkbox, "field 'checkbox' and method 'onCheckedClicked'");
    target.checkbox = Utils.castView(view, android.R.id.checkbox, "field 'checkbox'", AppCompatCheckBox.class);
    view16908289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckedClicked(Utils.<CompoundButton>castParam(p0, "doClick", 0, "onCheckedClicked", 0));
      }
    });
    target.iconView = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'iconView'", AppCompatImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleView'", AppCompatTextView.class);
    target.summaryView = Utils.findRequiredViewAsType(source, android.R.id.summary, "field 'summaryView'", AppCompatTextView.class);
    // The row container gets no field, only click and long-click listeners. The holder's
    // long-click result is returned, so its choice to consume the event reaches the framework.
    view = Utils.findRequiredView(source, R.id.view_itemview, "method 'onItemViewClick' and method 'onLongClick'");
    view2131689527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileAdapter.ItemViewHolder target = this.target;
    // A second unbind throws IllegalStateException instead of clearing references that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkbox = null;
    target.iconView = null;
    target.titleView = null;
    target.summaryView = null;

    view16908289.setOnClickListener(null);
    view16908289 = null;
    view2131689527.setOnClickListener(null);
    view2131689527.setOnLongClickListener(null);
    view2131689527 = null;
  }
}
