/*
 * Flows CompoundButton items into wrapped rows and tracks their checked state in single-choice or
 * multi-choice mode. Items come from XML, where one childLayout is inflated per itemText entry, or
 * from addItem. Each item is held in mCheckedList at the same index as its child view and carries
 * that index as its tag. The click listener reads the tag to move mLastCheckedPosition. onMeasure
 * sizes the layout by counting rows, and onLayout places each child. For gravities other than
 * LEFT, onLayout first works out a per-row horizontal offset kept in mViewOffset.
 */
package com.norbelia.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norbelia.common.R;
import com.norbelia.common.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class TXMultiLineLayout extends ViewGroup {
    /**
     * Holds every item, not only the checked ones. List index, child index and tag are kept equal.
     */
    private final List<CompoundButton> mCheckedList = new ArrayList<>();
    /**
     * Index of the single checked item in single-choice mode, or -1 when there is none.
     */
    private int mLastCheckedPosition = -1;

    private boolean mSingleChoice;
    private int mGravity;
    /**
     * Set by add, remove and setGravity so that onLayout runs again even when the bounds have not
     * changed.
     */
    private boolean mForceLayout;

    /**
     * Keyed by row number. LEFT gravity never writes to it, so after setGravity clears it every
     * row reads the default 0.
     */
    private SparseIntArray mViewOffset = new SparseIntArray();// save x offset for center view rendering
    private CompoundButton.OnCheckedChangeListener mCheckedChangedListener;

    /**
     * Used as raw pixels. SIDE_MARGIN is taken off both sides of the measured width, TEXT_MARGIN
     * follows each item and each row, and PADDING is applied to every child on each measure.
     */
    private static final int SIDE_MARGIN = 10;
    private static final int TEXT_MARGIN = 8;
    private static final int PADDING = 10;

    public TXMultiLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TXMultiLineLayout(Context ctx) {
        this(ctx, null);
    }

    private void initView(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TXMultiLineLayout);
        // Single-choice is the default when the attribute is absent.
        mSingleChoice = ta.getBoolean(R.styleable.TXMultiLineLayout_singleChoice, true);
        int childLayoutRes = ta.getResourceId(R.styleable.TXMultiLineLayout_childLayout, 0);
        CharSequence[] textArray = ta.getTextArray(R.styleable.TXMultiLineLayout_itemText);
        ta.recycle();

        // Without the item text attribute no item is added.
        for (int i = 0; textArray != null && i < textArray.length; i++) {
            // Inflated against this layout for its layout params but not attached, since addItem
            // attaches it.
            View v = LayoutInflater.from(getContext()).inflate(childLayoutRes, this, false);
            if (v instanceof CompoundButton) {
                CompoundButton cb = (CompoundButton) v;
                cb.setText(textArray[i]);
                addItem(cb);
            } else
                throw new RuntimeException("The attr child_layout's root must be a CompoundButton!");
        }
    }

    public void clearAllChecked() {
        // Every checked item is unchecked, in either mode, since items checked in multi-choice
        // mode stay checked when single-choice mode is set, and the recorded item is forgotten.
        for (CompoundButton cb : mCheckedList) {
            if (cb.isChecked())
                cb.setChecked(false);
        }
        mLastCheckedPosition = -1;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckedChangedListener = listener;
    }

    /**
     * The && short-circuits, so positions after the first out-of-range one are skipped. With 5
     * items, (1, 9, 2) checks 1, fails on 9, never touches 2, and returns false.
     */
    public boolean setItemsChecked(boolean checked, int... positions) {
        boolean result = true;
        for (int p : positions) {
            result = result && setItemChecked(p, checked);
        }
        return result;
    }

    /**
     * Out-of-range positions return false and change nothing. In single-choice mode, checking a
     * new item unchecks the recorded one and records the new one. For example, with 2 recorded,
     * checking 4 unchecks 2 and records 4. Checking the recorded item again returns early, and
     * unchecking it resets the record to -1.
     */
    public boolean setItemChecked(int position, boolean checked) {
        if (position >= 0 && position < mCheckedList.size()) {
            if (mSingleChoice && checked) {
                if (position == mLastCheckedPosition)
                    return true;
                else if (mLastCheckedPosition >= 0 && mLastCheckedPosition < mCheckedList.size())
                    mCheckedList.get(mLastCheckedPosition).setChecked(false);

                mLastCheckedPosition = position;
            } else if (mSingleChoice && position == mLastCheckedPosition)
                mLastCheckedPosition = -1;
            mCheckedList.get(position).setChecked(checked);
            return true;
        } else
            return false;
    }

    public void setSingleChoice(boolean singleChoice) {
        mSingleChoice = singleChoice;
        // Several items may be checked from multi-choice mode, but only one can be recorded, so
        // all are cleared.
        if (mSingleChoice && !mCheckedList.isEmpty())
            clearAllChecked();
    }

    public List<CompoundButton> getCheckedItems() {
        List<CompoundButton> result = new ArrayList<>();
        // With a recorded item in single-choice mode, only that item is returned. Otherwise every
        // item is scanned for isChecked.
        if (mSingleChoice && mLastCheckedPosition >= 0 && mLastCheckedPosition < mCheckedList.size())
            result.add(mCheckedList.get(mLastCheckedPosition));
        else {
            for (int i = 0; i < mCheckedList.size(); i++) {
                CompoundButton cb = mCheckedList.get(i);
                if (cb.isChecked())
                    result.add(cb);
            }
        }
        return result;
    }

    public boolean removeItem(int position) {
        if (position >= 0 && position < mCheckedList.size()) {
            CompoundButton cb = mCheckedList.remove(position);
            removeView(cb);
            mForceLayout = true;
            // For example, with 3 recorded, removing 1 shifts the record to 2, and removing 3
            // resets it to -1.
            if (position <= mLastCheckedPosition) {
                //最后一个选择的被删除
                if (mLastCheckedPosition == position)
                    mLastCheckedPosition = -1;
                else //后面的index 会变
                    --mLastCheckedPosition;
            }
            //reset the children's position
            for (int i = position; i < mCheckedList.size(); i++) {
                mCheckedList.get(i).setTag(i);
            }

            postInvalidate();
            return true;
        }
        return false;
    }

    public void addItem(final CompoundButton cb) {
        addItem(mCheckedList.size(), cb);
    }

    public void addItem(int position, CompoundButton cb) {
        // Inserting into the list and the children at the same index keeps the two in step.
        synchronized (mCheckedList) {
            mCheckedList.add(position, cb);
            cb.setTag(position);

            addView(cb, position);
            // The shared listener depends on the tag set above to find the position.
            cb.setOnClickListener(onCheckClick);

            // An insert at or before the recorded item shifts it: with 2 recorded, an insert at 1
            // moves it to 3.
            if (position <= mLastCheckedPosition)
                ++mLastCheckedPosition;

            // Every later item moves up one index, so its tag is rewritten.
            for (int i = position; i < mCheckedList.size(); i++)
                mCheckedList.get(i).setTag(i);

            postInvalidate();
            mForceLayout = true;
        }
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        // Row offsets of an earlier gravity must not shift rows laid out under this one.
        mViewOffset.clear();
        mForceLayout = true;
        requestLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        postInvalidate();
    }

    public int getItemCount() {
        return mCheckedList.size();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // A layout pass with unchanged bounds is skipped unless an item was added or removed or
        // the gravity changed.
        if (!changed && !mForceLayout || childCount < 0) {
            Utils.d(this, MessageFormat.format("onLayout--changed:{0},mForceLayout:{1},childCount:{2}", changed,
                    mForceLayout, childCount));
            return;
        }

        int row = 0;

        // Rows fill from the left and wrap when left padding, used width, child width and right
        // padding exceed the width. A row's top is the row number times the current child's
        // height, so rows line up only when all items share one height.
        if (mGravity == Gravity.LEFT) {
            int sX = 0;
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                int width = getPaddingLeft() + sX + getPaddingRight() + childWidth;

                if (width > getWidth()) {
                    row++;
                    sX = 0;
                }

                int offset = mViewOffset.get(row);
                childView.layout(getPaddingLeft() + sX + offset, row * childHeight, getPaddingLeft()
                                + sX + offset + childWidth, row * childHeight + childHeight);
                sX += childView.getMeasuredWidth();
            }
        } else {
            // CENTER halves the leftover width of each row. Any other gravity uses the whole
            // leftover, which pushes the row to the right. For example, with a width of 300 and a
            // row holding 200, the offset is 50 for CENTER and 100 otherwise.
            boolean isCenter = (mGravity == Gravity.CENTER);
            int sX = 0;
            float multiple = isCenter ? 0.5f : 1;

            for (int i = 0; i < childCount; i++) {
                View v = getChildAt(i);
                int w = sX + getPaddingLeft() + v.getMeasuredWidth() + getPaddingRight();
                boolean isLastRow = (i == childCount - 1);
                boolean isNewLine = w > getWidth();
                if (isNewLine) {
                    // Save x offset
                    mViewOffset.put(row, (int)((getWidth() - sX) * multiple));
                    Utils.d(this, MessageFormat.format("sX.get({0}):{1},isNewLine:{2},isLastRow:{3}", row,
                            mViewOffset.get(row), isNewLine, isLastRow));

                    row++;
                    sX = 0;
                }
                sX += v.getMeasuredWidth();

                // The final row never wraps, so its offset is saved after its last child is added.
                if (isLastRow) {
                    mViewOffset.put(row, (int)((getWidth() - sX) * multiple));
                    Utils.d(this, MessageFormat.format("sX.get({0}):{1},isNewLine:{2},isLastRow:{3}", row,
                            mViewOffset.get(row), isNewLine, isLastRow));
                }
            }

            // The second pass repeats the same wrap test, so each child lands in the row whose
            // offset the first pass computed.
            sX = 0;
            row = 0;
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                int childWidth = childView.getMeasuredWidth();
                int childHeight = childView.getMeasuredHeight();
                int width = sX + getPaddingLeft() + childWidth + getPaddingRight();
                if (width > getWidth()) {
                    row++;
                    sX = 0;
                }

                int offset = mViewOffset.get(row);
                int top = row * childHeight;
                int right = getPaddingLeft() + sX + offset + childWidth;

                childView.layout(getPaddingLeft() + sX + offset, top, right, top + childHeight);
                sX += childView.getMeasuredWidth();
            }
        }

        mForceLayout = false;
    }

    private View.OnClickListener onCheckClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the index written by addItem or removeItem.
            final int position = (int) v.getTag();
            CompoundButton cb = ((CompoundButton) v);
            if (mSingleChoice) {
                // CompoundButton toggles before calling this click listener, so isChecked is
                // already the new state. The earlier recorded item is unchecked, and the record
                // moves here or clears if this click unchecked the item.
                boolean isChecked = cb.isChecked();
                if (mLastCheckedPosition != -1 && mLastCheckedPosition != position)
                    mCheckedList.get(mLastCheckedPosition).setChecked(false);
                mLastCheckedPosition = isChecked ? position : -1;
            }
            // Only user clicks reach the listener; setItemChecked and clearAllChecked do not call
            // it.
            if (mCheckedChangedListener != null)
                mCheckedChangedListener.onCheckedChanged(cb, cb.isChecked());
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size minus both side margins, whatever the spec mode. A row is
        // added whenever the running width passes it. For example, with a width of 300 and items
        // 120 wide, the running width goes 128, then 256, then 384, so the third item starts row
        // 2. The height is rows times the last child's height plus TEXT_MARGIN, and it is 0 with
        // no children.
        int sX = 0;
        int row = 1;
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = 0;
        w = w - (2 * SIDE_MARGIN);
        int totalW = w;
        int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            View v = getChildAt(index);
            // Children take the layout's enabled state on each measure pass.
            v.setEnabled(isEnabled());
            v.setPadding(PADDING, PADDING, PADDING, PADDING);
            // A spec of 0 is UNSPECIFIED in both directions, so each item takes its natural size.
            v.measure(0, 0);
            w = v.getMeasuredWidth();
            h = v.getMeasuredHeight();
            sX += w + TEXT_MARGIN;
            if (sX > totalW) {
                sX = w;
                row++;
            }
            h = row * (h + TEXT_MARGIN);
        }
        setMeasuredDimension(totalW, h);
    }
}
