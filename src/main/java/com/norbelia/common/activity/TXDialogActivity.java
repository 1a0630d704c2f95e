/*
 * Plays two roles. As a launched activity it reads a title, message, button text ids and an
 * optional layout id from its intent and shows them in a TXDialogFragment. It sends each button
 * press as a local broadcast and finishes when the dialog is dismissed. As a builder, build()
 * makes an instance outside the activity lifecycle that only fills an Intent, which show() starts
 * from the given fragment or activity.
 */
package com.norbelia.common.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norbelia.common.R;
import com.norbelia.common.data.TXSharedPreferences;
import com.norbelia.common.fragment.TXDialogFragment;

public class TXDialogActivity extends AppCompatActivity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    protected int mPositiveTextId;
    protected int mNegativeTextId;
    protected int mNeutralTextId;

    private Context mContext;
    private FragmentActivity mActivity;
    private Fragment mFragment;
    private Intent mIntent;

    public static final String ACTION_DELIVERY_RESULT = "action_delivery_result";
    public static final String BUTTON_POSITIVE = "button_positive";
    public static final String BUTTON_NEGATIVE = "button_negative";
    public static final String BUTTON_NEUTRAL = "button_neutral";
    public static final String CUSTVIEW = "custview";
    public static final String DIALOGINTERFACE_WHICH = "dialoginterface_which";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window this activity
        // creates.
        setTheme(TXSharedPreferences.getDefault(this).isDarkTheme() ? R.style.TXDialogActivity : R.style.TXDialogActivityLight);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        String msg = intent.getStringExtra(Intent.EXTRA_TEXT);
        // A 0 here means the caller never set that button.
        int positiveTextId = intent.getIntExtra(BUTTON_POSITIVE, 0);
        int negativeTextId = intent.getIntExtra(BUTTON_NEGATIVE, 0);
        int neutralTextId = intent.getIntExtra(BUTTON_NEUTRAL, 0);
        // A layout id of 0 means no custom view is inflated.
        int custViewId = intent.getIntExtra(CUSTVIEW, 0);
        TXDialogFragment.build(this).title(title).message(msg).setView(custViewId == 0 ? null : View.inflate(this, custViewId, null))
                .positive(positiveTextId, this).negative(negativeTextId, this).neutral(neutralTextId, this).setOnDismissListener(this).show(getSupportFragmentManager());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(ACTION_DELIVERY_RESULT);
        intent.putExtra(DIALOGINTERFACE_WHICH, which);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * Both init overloads run only on instances made by build. Such instances are never shown
     * themselves; they only carry mIntent and the caller to start it from.
     */
    private TXDialogActivity init(Fragment context) {
        mContext = context.getContext();
        mFragment = context;
        mIntent = new Intent(mContext, TXDialogActivity.class);
        return this;
    }

    private TXDialogActivity init(FragmentActivity context) {
        mContext = context;
        mActivity = context;
        mIntent = new Intent(mContext, TXDialogActivity.class);
        return this;
    }

    public static TXDialogActivity build(FragmentActivity context) {
        return new TXDialogActivity().init(context);
    }

    public static TXDialogActivity build(Fragment context) {
        return new TXDialogActivity().init(context);
    }

    public TXDialogActivity setView(int resId) {
        mIntent.putExtra(CUSTVIEW, resId);
        return this;
    }

    public TXDialogActivity setTitle(String title) {
        mIntent.putExtra(Intent.EXTRA_TITLE, title);
        return this;
    }

    public TXDialogActivity setMessage(String msg) {
        mIntent.putExtra(Intent.EXTRA_TEXT, msg);
        return this;
    }

    /**
     * The text-id fields mirror what was put in the intent; the launched activity reads only the
     * extras.
     */
    public TXDialogActivity setNegativeButton(int textId) {
        mNegativeTextId = textId;
        mIntent.putExtra(BUTTON_NEGATIVE, mNegativeTextId);
        return this;
    }

    public TXDialogActivity setPositiveButton(int textId) {
        mPositiveTextId = textId;
        mIntent.putExtra(BUTTON_POSITIVE, mPositiveTextId);
        return this;
    }

    public TXDialogActivity setNeutralButton(int textId) {
        mNeutralTextId = textId;
        mIntent.putExtra(BUTTON_NEUTRAL, mNeutralTextId);
        return this;
    }

    /**
     * A fragment caller takes precedence over an activity caller. If neither is set, nothing is
     * started.
     */
    public TXDialogActivity show() {
        if (mFragment != null) {
            mFragment.startActivity(mIntent);
        } else if (mActivity != null) {
            mActivity.startActivity(mIntent);
        }
        return this;
    }
}
