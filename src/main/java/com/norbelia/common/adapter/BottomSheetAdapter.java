/*
 * The setters replace the title or the items and notify the list, which then asks getItemCount and
 * binds each row; binding maps a row position to an item index by subtracting the title row.
 */
package com.norbelia.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a bottom sheet list: the title, when there is one, then the items. A tapped item is
 * delivered by its position among the items, and the sheet closes.
 */
public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ItemHolder> {
    private final Context mContext;
    private final BottomSheetDialog mDialog;
    private DialogInterface.OnClickListener mOnItemClickListener;
    private CharSequence mTitle;
    /**
     * Starts empty so the count is valid before setItems is called; passing null to setItems makes
     * getItemCount throw.
     */
    private CharSequence[] mItems = new CharSequence[0];

    public BottomSheetAdapter(Context context, BottomSheetDialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    /**
     * No refresh is needed here, because bound click handlers read this field only when tapped.
     */
    public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        notifyDataSetChanged();
    }

    public void setItems(int itemsRes) {
        setItems(mContext.getResources().getTextArray(itemsRes));
    }

    public void setItems(CharSequence[] items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private int titleRows() {
        return mTitle != null ? 1 : 0;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The title and the items share one row layout and one view type.
        return new ItemHolder(LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // With a title and three items the count is 4, and position 2 maps to item 1; only the
        // title row gets -1.
        int item = position - titleRows();
        holder.text.setText(item < 0 ? mTitle : mItems[item]);
        // The title row clears its click handler, since a recycled holder may still carry an
        // item's handler.
        holder.itemView.setOnClickListener(item < 0 ? null : v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(mDialog, item);
            }
            // The sheet closes after any item tap, with or without a listener.
            mDialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return titleRows() + mItems.length;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
