/*
 * Shows a message with an optional action button from an inflated layout. The message starts from
 * the android:text attribute, and the button stays hidden until setOnButtonClickInfo receives a
 * listener.
 */
package com.norbelia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norbelia.common.R;

public class TXRetryView extends LinearLayout {
    /**
     * A single attribute, so index 0 reads android:text.
     */
    private final int[] ATTRS = {android.R.attr.text};

    private AppCompatTextView mMessageView;
    private AppCompatButton mActionButton;

    public TXRetryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_recyclerview_exception, this);

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mMessageView = (AppCompatTextView)findViewById(android.R.id.title);
        // getString returns null when the attribute is absent.
        mMessageView.setText(a.getString(0));

        mActionButton = (AppCompatButton) findViewById(android.R.id.button1);
        mActionButton.setVisibility(GONE);
        a.recycle();
    }

    public void setOnButtonClickInfo(@StringRes int btnResId, OnClickListener onClickListner) {
        // A null listener changes nothing, so a button shown earlier stays shown.
        if (onClickListner != null) {
            mActionButton.setVisibility(VISIBLE);
            mActionButton.setText(btnResId);
            mActionButton.setOnClickListener(onClickListner);
        }
    }

    public TXRetryView(Context ctx) {
        this(ctx, null);
    }

    public void setMessage(String msg) {
        mMessageView.setText(msg);
    }
}
