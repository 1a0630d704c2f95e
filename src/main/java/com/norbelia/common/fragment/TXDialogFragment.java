/*
 * Builds and shows an alert, progress or bottom sheet dialog inside a support-library dialog
 * fragment, using settings gathered from chained setter calls. Instances come from build(Context),
 * which makes the progress and bottom sheet dialogs up front, so progress setters can act on the
 * live dialog before or after showing. onCreateDialog picks the progress dialog first, then the
 * bottom sheet, and otherwise an alert dialog. The alert dialog's body is one of several mutually
 * exclusive contents: a list, a custom view, a checkbox stored in shared preferences, or a text
 * input field. Button listeners, and the input listener on confirm, are wired when the dialog is
 * built.
 */
package com.norbelia.common.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelia.common.R;
import com.norbelia.common.activity.TXWebViewActivity;
import com.norbelia.common.adapter.BottomSheetAdapter;
import com.norbelia.common.data.TXSharedPreferences;
import com.norbelia.common.utils.UIUtils;
import com.norbelia.common.utils.Utils;
import com.norbelia.common.view.progress.CircularIndeterminateProgressDrawable;
import com.norbelia.common.view.progress.CircularProgressDrawable;
import com.norbelia.common.view.progress.HorizontalIndeterminateProgressDrawable;
import com.norbelia.common.view.progress.HorizontalProgressDrawable;

/**
 * <pre>
 * 类描述：AlertDialog、ProgressDialog、BottomSheetDialog封装
 * 1.AlertDialog、BottomSheetDialog、ProgressDialog切换
 * 2.DialogFragment生命周期管理
 * </pre>
 */
public class TXDialogFragment extends AppCompatDialogFragment {

    /**
     * Gets the text field's content when the positive button is clicked, and only when an input
     * field was built.
     */
    public interface OnInputConfirmedListener {
        void onConfirmed(String input);
    }

    /**
     * Set by init, so title(int), message(int) and the other resource-id setters can resolve
     * strings before the fragment is attached, while the build methods use getContext().
     */
    private Context mContext;

    private View mView;
    private CharSequence mInputHint;
    private CharSequence mInputPrefill;
    private boolean mPasswordToggle;

    private CharSequence mTitle;
    private String mMessage;
    /**
     * Created only in buildDialog, so getButton returns null until the alert dialog exists.
     */
    private AlertDialog mAlertDialog;
    /**
     * Made in init together with the bottom sheet dialog, which is why the progress setters below
     * can delegate to it right away.
     */
    private ProgressDialog mProgressDialog;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Non-null only after buildDialog takes the input branch, which needs inputType other than -1
     * and no earlier content branch.
     */
    private TextInputEditText mEditText;
    private TextInputLayout mTextInputLayout;

    /**
     * Kept so that an enabled state set before the dialog shows is applied by the show listener
     * once the button exists.
     */
    private boolean mPositiveButtonDisabled;

    /**
     * Zero means unset: no positive or neutral button is added, and a zero negative id is replaced
     * with the platform cancel string.
     */
    protected int mPositiveTextId;
    protected int mNegativeTextId;
    protected int mNeutralTextId;

    private String mCheckBoxText;
    private String mCheckBoxKey;
    private boolean mCheckBoxDefValue;

    protected DialogInterface.OnClickListener mPositiveClickListener;
    protected DialogInterface.OnClickListener mNegativeClickListener;
    protected DialogInterface.OnClickListener mNeutralClickListener;

    private DialogInterface.OnShowListener mOnShowListener;
    protected DialogInterface.OnDismissListener mOnDismissClickListener;
    protected DialogInterface.OnCancelListener mOnCancelListener;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    private DialogInterface.OnClickListener mOnItemOnClickListener;
    private boolean mIsShowBottomSheet;

    private CharSequence[] mItems;
    /**
     * Zero means unset. buildDialog checks the resource id before the array, so a resource id wins
     * if both are given.
     */
    private int mItemsRes;

    private DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener;
    private CharSequence[] mMultiItems;
    private int mMultiItemsRes;
    /**
     * Shared by both setMultiChoiceItems overloads and passed unchanged to the dialog builder.
     */
    private boolean[] mCheckedItems;

    private DialogInterface.OnClickListener mOnSingleClickListener;
    private CharSequence[] mSingleItems;
    private int mSingleChoice;

    private int mIcon;

    private Drawable mProgressDrawable;
    private int mProgressStyle;
    private boolean mShowProgress;
    private Drawable mIndeterminateDrawable;
    /**
     * -1 means no input field. Any other value is passed to setInputType on the edit text.
     */
    protected int inputType = -1;
    private OnInputConfirmedListener mOnInputConfirmedListener;
    private RecyclerView.LayoutManager mBottomSheetLayoutManager;

    /**
     * Chained from build(Context). The spinner style is the default until setProgressStyle changes
     * it, and a vertical linear layout manager is the default for the bottom sheet list.
     */
    private TXDialogFragment init(Context context) {
        mProgressStyle = ProgressDialog.STYLE_SPINNER;
        mProgressDialog = new ProgressDialog(context);
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetLayoutManager = new LinearLayoutManager(context);
        mContext = context;
        return this;
    }

    public TXDialogFragment upgradeDialog(String link) {
        return title(R.string.upgrade)
                .message(R.string.update_tips)
                .positive(android.R.string.ok, (dialog, which) -> {
                    TXWebViewActivity.browse(getContext(),
                            getContext().getString(R.string.upgrade),
                            "http://" + link, false);
                });
    }

    /**
     * The only path that runs init. Setters that use mContext or mProgressDialog need an instance
     * made here.
     */
    public static TXDialogFragment build(Context context) {
        return new TXDialogFragment().init(context);
    }

    public TXDialogFragment title(CharSequence title) {
        mTitle = title;
        return this;
    }

    public TXDialogFragment title(int titleRes) {
        title(mContext.getString(titleRes));
        return this;
    }

    /**
     * Also pushes the text into the progress dialog right away, so calling this while a progress
     * dialog is showing updates it live. The stored copy feeds the other dialog kinds and the
     * input field's floating hint.
     */
    public TXDialogFragment message(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
        mMessage = msg;
        return this;
    }

    public TXDialogFragment message(int msgid) {
        return message(mContext.getString(msgid));
    }

    public TXDialogFragment setIcon(int icon) {
        mIcon = icon;
        return this;
    }

    /**
     * 设置输入框内容
     *
     * @param hint         输入框提示
     * @param prefill      预设值
     * @param listener     输入确认监听
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment inputInfo(@Nullable CharSequence hint, @Nullable CharSequence prefill,
                                      OnInputConfirmedListener listener) {
        // Sets the positive text to OK so a confirm button appears. The field itself only appears
        // if inputType is also set to something other than -1.
        mInputHint = hint;
        mInputPrefill = prefill;
        mOnInputConfirmedListener = listener;
        mPositiveTextId = android.R.string.ok;
        return this;
    }

    /**
     * 设置输入框输入类型
     *
     * @param type           输入框输入类型,默认不显示密码
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment inputType(int type) {
        // Same as inputType(type, false), so the password visibility toggle stays off.
        return inputType(type, false);
    }

    /**
     * 设置输入框输入类型
     *
     * @param type           输入框输入类型
     * @param passwordToggle 是否显示密码显示、隐藏按钮
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment inputType(int type, boolean passwordToggle) {
        inputType = type;
        mPasswordToggle = passwordToggle;
        return this;
    }

    /**
     * 设置输入框内容输入监听
     *
     * @param w 输入监听
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment addInputTextChangedListener(TextWatcher w) {
        // Works only on an edit text that already exists, meaning after onCreateDialog built the
        // input branch. A watcher passed earlier is dropped.
        if (mEditText != null) {
            mEditText.addTextChangedListener(w);
        }
        return this;
    }

    /**
     * 设置输入框动作监听
     *
     * @param l 动作监听
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setOnInputActionListener(TextView.OnEditorActionListener l) {
        // Same condition as addInputTextChangedListener: an editor action listener passed before
        // the input field is built has no effect.
        if (mEditText != null) {
            mEditText.setOnEditorActionListener(l);
        }
        return this;
    }

    public TXDialogFragment setDialogCancelable(boolean cancelable) {
        // Delegates to DialogFragment.setCancelable and returns this so the call can sit in a
        // chain.
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * 多选数据
     *
     * @param itemRes      多选项的字符串数组数据的资源id
     * @param checkItems   每个多选项的Boolean数组数据
     * @param onClickListener 多选项的单击事件监听器
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setMultiChoiceItems(int itemRes,
                                              boolean[] checkItems,
                                              DialogInterface.OnMultiChoiceClickListener onClickListener) {
        // Stored as a resource id. buildDialog passes it to the builder, so the multi-choice list
        // is resolved there, not here.
        mMultiItemsRes = itemRes;
        mCheckedItems = checkItems;
        mOnMultiChoiceClickListener = onClickListener;
        return this;
    }

    /**
     * 多选数据
     *
     * @param items        多选项的字符串数组
     * @param checkItems   每个多选项的Boolean数组数组
     * @param onClickListener 多选项的单击事件监听器
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setMultiChoiceItems(CharSequence[] items,
                                              boolean[] checkItems,
                                              DialogInterface.OnMultiChoiceClickListener onClickListener) {
        mMultiItems = items;
        mCheckedItems = checkItems;
        mOnMultiChoiceClickListener = onClickListener;
        return this;
    }

    /**
     * 单选数据
     *
     * @param itemsRes     单选项的字符串数组数据的资源id
     * @param checkItem    默认选中项
     * @param onClickListener 单选项的单击事件监听器
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setSingleChoiceItems(int itemsRes,
                                               int checkItem,
                                               DialogInterface.OnClickListener onClickListener) {
        // Resolves the array at once through mContext and forwards it to the array overload. Both
        // overloads therefore store the same fields.
        return setSingleChoiceItems(mContext.getResources().getStringArray(itemsRes), checkItem, onClickListener);
    }

    /**
     * 单选数据
     *
     * @param items        单选项的字符串数组
     * @param checkItem    默认选中项
     * @param onClickListener 单选项的单击事件监听器
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setSingleChoiceItems(CharSequence[] items,
                                               int checkItem,
                                               DialogInterface.OnClickListener onClickListener) {
        mSingleItems = items;
        mSingleChoice = checkItem;
        mOnSingleClickListener = onClickListener;
        return this;
    }

    public TXDialogFragment negative(int textId,
                                   DialogInterface.OnClickListener listener) {
        // A zero textId falls back to cancel in buildDialog. A negative button is always added to
        // alert dialogs.
        mNegativeTextId = textId;
        mNegativeClickListener = listener;
        return this;
    }

    public TXDialogFragment positive(DialogInterface.OnClickListener listener) {
        // Keeps any text id already set. Unless positive(int, ...) or inputInfo gives a non-zero
        // id, no positive button is shown and this listener never runs.
        mPositiveClickListener = listener;
        return this;
    }

    public TXDialogFragment positive(int textId,
                                   DialogInterface.OnClickListener listener) {
        mPositiveTextId = textId;
        mPositiveClickListener = listener;
        return this;
    }

    public TXDialogFragment neutral(int textId,
                                  DialogInterface.OnClickListener listener) {
        mNeutralTextId = textId;
        mNeutralClickListener = listener;
        return this;
    }

    public TXDialogFragment setOnDismissListener(DialogInterface.OnDismissListener clickListener) {
        // Passed to the alert and progress dialog builders, and also called from onDismiss.
        mOnDismissClickListener = clickListener;
        return this;
    }

    public TXDialogFragment setOnCancelListener(DialogInterface.OnCancelListener clickListener) {
        mOnCancelListener = clickListener;
        return this;
    }

    /**
     * 单纯列表数据
     *
     * @param items           列表项的字符串数组
     * @param onClickListener 列表项的单击事件监听器
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment items(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        // In alert mode, an empty array shows the message instead of list rows. The bottom sheet
        // also uses these items.
        mItems = items;
        mOnItemOnClickListener = onClickListener;
        return this;
    }

    /**
     * 单纯列表数据
     *
     * @param itemsRes        列表项的字符串数组数据的资源id
     * @param onClickListener 列表项的单击事件监听器
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment items(int itemsRes, DialogInterface.OnClickListener onClickListener) {
        mItemsRes = itemsRes;
        mOnItemOnClickListener = onClickListener;
        return this;
    }

    /**
     * 是否显示进度条，不指定则显示普通警告对话框
     *
     * @param showProgress 是否显示进度条，不指定则显示普通警告对话框
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment showProgress(boolean showProgress) {
        // Takes priority over showBottomSheet in onCreateDialog.
        mShowProgress = showProgress;
        return this;
    }

    /**
     * 是否显示BottomSheetDialog
     *
     * @param show 是否显示BottomSheetDialog，优先级低于进度条，高于警告对话框
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment showBottomSheet(boolean show) {
        mIsShowBottomSheet = show;
        return this;
    }

    /**
     * 设置BottomSheetDialog列表的LayoutManager
     *
     * @param layoutManager BottomSheetDialog列表使用的LayoutManager
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setBottomSheetLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // Replaces the linear layout manager set by init. It is only used by
        // buildBottomSheetDialog.
        mBottomSheetLayoutManager = layoutManager;
        return this;
    }

    /**
     * 设置CheckBox数据
     *
     * @param textId   提示文本id
     * @param key      checkBox勾选存储sp中的key
     * @param defValue checkbox默认是否勾选
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setCheckBoxData(@StringRes int textId, String key, boolean defValue) {
        // Goes through the int/listener overload with a null listener, which resolves the text via
        // mContext.
        setCheckBoxData(textId, key, defValue, null);
        return this;
    }

    /**
     * 设置CheckBox数据
     *
     * @param text     提示文本
     * @param key      checkBox勾选存储sp中的key
     * @param defValue checkbox默认是否勾选
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setCheckBoxData(String text, String key, boolean defValue) {
        return setCheckBoxData(text, key, defValue, null);
    }

    /**
     * 设置CheckBox数据
     *
     * @param text            提示文本
     * @param key             checkBox勾选存储sp中的key
     * @param defValue        checkbox默认是否勾选
     * @param changeListener  CheckBox勾选监听
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setCheckBoxData(String text, String key, boolean defValue,
                                          CompoundButton.OnCheckedChangeListener changeListener) {
        // A non-empty text selects the checkbox branch in buildDialog. The checkbox itself is only
        // added when the key is also non-empty.
        mCheckBoxText = text;
        mCheckBoxKey = key;
        mCheckBoxDefValue = defValue;
        mOnCheckedChangeListener = changeListener;
        return this;
    }

    /**
     * 设置CheckBox数据
     *
     * @param textId          提示文本id
     * @param key             checkBox勾选存储sp中的key
     * @param defValue        checkbox默认是否勾选
     * @param changeListener  CheckBox勾选监听
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setCheckBoxData(@StringRes int textId, String key, boolean defValue,
                                          CompoundButton.OnCheckedChangeListener changeListener) {
        return setCheckBoxData(mContext.getString(textId), key, defValue, changeListener);
    }

    /**
     * 设置进度
     *
     * @param value 进度值
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setProgress(int value) {
        // Progress getters and setters act on mProgressDialog directly, so they take effect
        // whether or not the dialog is shown.
        mProgressDialog.setProgress(value);
        return this;
    }

    /**
     * @return 返回 {@link ProgressDialog#getProgress()}
     */
    public float getProgress() {
        // The int progress value is widened to float.
        return mProgressDialog.getProgress();
    }


    public TXDialogFragment setSecondaryProgress(int secondaryProgress) {
        mProgressDialog.setSecondaryProgress(secondaryProgress);
        return this;
    }

    /**
     * @return 返回 {@link ProgressDialog#getSecondaryProgress()}
     */
    public int getSecondaryProgress() {
        return mProgressDialog.getSecondaryProgress();
    }

    /**
     * 进度增加
     *
     * @param diff 增加的值
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment incrementProgressBy(int diff) {
        mProgressDialog.incrementProgressBy(diff);
        return this;
    }

    /**
     * 二级进度增加
     *
     * @param diff 增加的值
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment incrementSecondaryProgressBy(int diff) {
        mProgressDialog.incrementSecondaryProgressBy(diff);
        return this;
    }

    /**
     * 设置进度条样式，如 {@link ProgressDialog#STYLE_HORIZONTAL}
     *
     * @return 返回DialogFragment本身，链式调用用
     */
    public TXDialogFragment setProgressStyle(int progressStyle) {
        // Only stored. It is applied, and used to choose the default drawables, when
        // buildProgressDialog runs.
        mProgressStyle = progressStyle;
        return this;
    }

    /**
     * @param max Sets the maximum value of the progress.
     */
    public TXDialogFragment setMax(int max) {
        mProgressDialog.setMax(max);
        return this;
    }

    /**
     * @return Returns the maximum value of the progress.
     */
    public int getMax() {
        return mProgressDialog.getMax();
    }

    /**
     * Sets whether this dialog is a indeterminate dialog. A indeterminate dialog has no concrete
     * progress, but shows a "spinner" or "rotating ruler" style progress. When this is false, the
     * progress bar will be a filled bar, and the concrete values may be used in
     * {@link #setProgress(int)}, {@link #setMax(int)}, {@link #incrementProgressBy(int)}, and
     * {@link #setSecondaryProgress(int)}.
     *
     * @param indeterminate Whether this dialog is a indeterminate dialog.
     */
    public TXDialogFragment setIndeterminate(boolean indeterminate) {
        // Applied at once. buildProgressDialog reads isIndeterminate() back to choose between the
        // indeterminate and the progress drawable, so set this before showing.
        mProgressDialog.setIndeterminate(indeterminate);
        return this;
    }

    /**
     * Sets the drawable used when the progress dialog is indeterminate.
     *
     * @param drawable the indeterminate drawable
     */
    public TXDialogFragment setIndeterminateDrawable(Drawable drawable) {
        // If left null, buildProgressDialog creates a circular or horizontal indeterminate
        // drawable based on mProgressStyle.
        mIndeterminateDrawable = drawable;
        return this;
    }

    /**
     * Stores the progress drawable for a determinate progress dialog.
     *
     * @param drawable the progress drawable
     */
    public TXDialogFragment setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        return this;
    }

    public TXDialogFragment show(FragmentManager fm) {
        // Uses the class name as the fragment tag, so every instance shown this way shares the
        // same tag.
        super.show(fm, getClass().getName());
        return this;
    }

    public TXDialogFragment setView(View view) {
        mView = view;
        return this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs after the base class has handled the cancel.
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class dismissal handling.
        if (mOnDismissClickListener != null) {
            mOnDismissClickListener.onDismiss(dialog);
        }
    }

    public Button getButton(int whichButton) {
        return mAlertDialog != null ? mAlertDialog.getButton(whichButton) : null;
    }

    public TXDialogFragment setPositiveButtonEnabled(boolean enabled) {
        // The flag is stored first so the show listener can apply it later. The button is also
        // updated now if the alert dialog already exists.
        mPositiveButtonDisabled = !enabled;
        if (getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
        }
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Example: showProgress(true) together with showBottomSheet(true) gives a progress dialog.
        // With neither flag set, an alert dialog is built.
        return mShowProgress ? buildProgressDialog() :
                mIsShowBottomSheet ? buildBottomSheetDialog() :
                        buildDialog();
    }

    public TXDialogFragment setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
        return this;
    }

    /**
     * The input listener runs before the positive listener, so the positive listener sees a
     * callback that has already received the text.
     */
    final void onPositiveClick(DialogInterface dialog, int which) {
        if (mOnInputConfirmedListener != null && mEditText != null) {
            mOnInputConfirmedListener.onConfirmed(mEditText.getText().toString());
        }
        if (mPositiveClickListener != null) {
            mPositiveClickListener.onClick(dialog, which);
        }
    }

    private AlertDialog buildDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setIcon(mIcon);
        //支持三窗体多选、单选、普通列表模式
        if (mMultiItemsRes != 0) {
            b.setMultiChoiceItems(mMultiItemsRes, mCheckedItems, mOnMultiChoiceClickListener);
        } else if (mMultiItems != null) {
            b.setMultiChoiceItems(mMultiItems, mCheckedItems, mOnMultiChoiceClickListener);
        } else if (mSingleItems != null) {
            // Wrapped so that a null single-choice listener is skipped when a row is tapped.
            b.setSingleChoiceItems(mSingleItems, mSingleChoice, (dialog, which) -> {
                if (mOnSingleClickListener != null) {
                    mOnSingleClickListener.onClick(dialog, which);
                }
            });
        } else if (mItemsRes != 0) {
            b.setItems(mItemsRes, mOnItemOnClickListener);
        } else if (mItems != null) {
            b.setItems(mItems, mOnItemOnClickListener);
            // Example: items(new CharSequence[0], l) with message "x" shows "x" as the body
            // instead of an empty list.
            if (mItems.length == 0) {
                b.setMessage(mMessage);
            }
        } else if (mView != null) {
            b.setView(mView);
        } else if (!TextUtils.isEmpty(mCheckBoxText)) {
            b.setView(buildCheckBoxView());
            b.setMessage(mMessage);
        } else if (inputType != -1) {
            // Wraps the text input layout in a frame with 10dp padding on every side.
            int padding = Utils.dp2px(getContext(), 10f);
            FrameLayout editTextContainer = new FrameLayout(getContext());
            editTextContainer.setPadding(padding, padding, padding, padding);
            mTextInputLayout = new TextInputLayout(getContext());
            // The message becomes the floating label of the layout, while mInputHint is set as the
            // edit text's own hint.
            mTextInputLayout.setHint(mMessage);
            mTextInputLayout.setHintTextAppearance(R.style.TextAppearance_AppCompat_Small);
            mTextInputLayout.setPasswordVisibilityToggleEnabled(mPasswordToggle);
            ColorStateList csl = ContextCompat.getColorStateList(getContext(), R.color.password_toggle);
            mTextInputLayout.setPasswordVisibilityToggleTintList(csl);
            mEditText = new TextInputEditText(getContext());
            mEditText.setTextColor(UIUtils.resolveColor(getContext(), android.R.attr.textColorSecondary));
            mEditText.setInputType(inputType);
            mEditText.setHint(mInputHint);
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The edit text is attached to the layout before the prefill text is set.
            mTextInputLayout.addView(mEditText);
            mEditText.setText(mInputPrefill);
            editTextContainer.addView(mTextInputLayout);
            b.setView(editTextContainer);
        } else {
            b.setMessage(mMessage);
        }
        b.setTitle(mTitle);
        b.setOnDismissListener(mOnDismissClickListener);
        b.setOnCancelListener(mOnCancelListener);
        // The listener goes through onPositiveClick so the input callback fires before
        // mPositiveClickListener.
        if (mPositiveTextId != 0) {
            b.setPositiveButton(mPositiveTextId, (dialog, which) -> onPositiveClick(dialog, which));
        }
        if (mNeutralTextId != 0) {
            b.setNeutralButton(mNeutralTextId, mNeutralClickListener);
        }
        // The default is written back into the field, so later builds of this fragment also use
        // cancel.
        if (mNegativeTextId == 0) {
            mNegativeTextId = android.R.string.cancel;
        }
        b.setNegativeButton(mNegativeTextId, mNegativeClickListener);
        mAlertDialog = b.create();
        // Runs the caller's show listener, then applies the stored enabled state. Buttons only
        // exist once the dialog is shown, so an earlier setPositiveButtonEnabled(false) takes
        // effect here.
        mAlertDialog.setOnShowListener(dialog -> {
            if (mOnShowListener != null) {
                mOnShowListener.onShow(dialog);
            }
            setPositiveButtonEnabled(!mPositiveButtonDisabled);
        });
        return mAlertDialog;
    }

    /**
     * Uses only the title, the plain items and the item click listener. Choice lists, the message,
     * views and buttons are ignored here. The adapter is given the dialog it belongs to.
     */
    private BottomSheetDialog buildBottomSheetDialog() {
        RecyclerView view = new RecyclerView(getContext());
        view.setLayoutManager(mBottomSheetLayoutManager);
        BottomSheetAdapter adapter = new BottomSheetAdapter(getContext(), mBottomSheetDialog);
        adapter.setOnItemClickListener(mOnItemOnClickListener);
        adapter.setTitle(mTitle);
        // Resource items win over the array, as in buildDialog. If neither is set, the adapter
        // gets no items from here.
        if (mItemsRes != 0) {
            adapter.setItems(mItemsRes);
        } else if (mItems != null) {
            adapter.setItems(mItems);
        }
        view.setAdapter(adapter);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setTitle(mTitle);
        return mBottomSheetDialog;
    }

    private ProgressDialog buildProgressDialog() {
        // Reuses the dialog made in init, so progress values set before showing are kept.
        mProgressDialog.setTitle(mTitle);
        mProgressDialog.setIcon(mIcon);
        mProgressDialog.setProgressStyle(mProgressStyle);
        mProgressDialog.setMessage(mMessage);
        mProgressDialog.setOnDismissListener(mOnDismissClickListener);
        mProgressDialog.setOnShowListener(mOnShowListener);
        // Example: setIndeterminate(true) with the default spinner style and no custom drawable
        // gives a CircularIndeterminateProgressDrawable. With the horizontal style it gives a
        // HorizontalIndeterminateProgressDrawable.
        if (mProgressDialog.isIndeterminate()) {
            if (mIndeterminateDrawable == null) {
                mIndeterminateDrawable = mProgressStyle ==
                        ProgressDialog.STYLE_SPINNER ? new CircularIndeterminateProgressDrawable(getContext()) :
                        new HorizontalIndeterminateProgressDrawable(getContext());
            }
            mProgressDialog.setIndeterminateDrawable(mIndeterminateDrawable);
        } else {
            // A created default is kept in the field and reused if the dialog is built again.
            if (mProgressDrawable == null) {
                mProgressDrawable = mProgressStyle == ProgressDialog.STYLE_SPINNER ?
                        new CircularProgressDrawable(0, getContext()) :
                        new HorizontalProgressDrawable(getContext());
            }
            mProgressDialog.setProgressDrawable(mProgressDrawable);
        }
        return mProgressDialog;
    }

    private View buildCheckBoxView() {
        LinearLayout checkBoxContainer = new LinearLayout(getContext());
        // The checkbox state is read from and written to the default preferences under
        // mCheckBoxKey.
        TXSharedPreferences pref = TXSharedPreferences.getDefault(getContext());
        checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
        // 16dp left padding only. An empty key returns this container with no checkbox in it.
        checkBoxContainer.setPadding(Utils.dp2px(getContext(), 16f), 0, 0, 0);
        if (!TextUtils.isEmpty(mCheckBoxKey)) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
            checkBox.setText(mCheckBoxText);
            checkBox.setTextColor(UIUtils.resolveColor(getContext(), android.R.attr.textColorSecondary));
            // The listener is set before setChecked, so restoring a stored true value checks the
            // box, fires this listener, writes true back and notifies mOnCheckedChangeListener. A
            // stored false causes no callback, because the new checkbox starts unchecked.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                pref.setBoolean(mCheckBoxKey, isChecked);
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            });
            checkBox.setChecked(pref.getBoolean(mCheckBoxKey, mCheckBoxDefValue));
            checkBoxContainer.addView(checkBox);
        }
        return checkBoxContainer;
    }
}
