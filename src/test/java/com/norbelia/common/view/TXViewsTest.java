/*
 * Exercises library widgets under Robolectric inside a LibraryHostActivity. TXMultiLineLayout is
 * built from attributes and tested for single and multi choice checking, inserts and removals, and
 * row wrapping. TXAdView must add its banner and close button only once. Two marquee text views
 * must report focus even after clearFocus. The layout helper gives one checkbox per entry of the
 * byte_units array, five in all, and the tests address them by index.
 */
package com.norbelia.common.view;

import static org.junit.Assert.*;

import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.norbelia.actionbar.ScrollingTextView;
import com.norbelia.common.LibraryHostActivity;
import com.norbelia.common.R;
import com.norbelia.holoeverywhere.widgets.MarqueeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TXViewsTest {

    private static TXMultiLineLayout layout(LibraryHostActivity host, boolean single) {
        // singleChoice picks the checking mode, childLayout the view inflated for each item, and
        // itemText the string array whose entries label the items.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.singleChoice, String.valueOf(single))
                .addAttribute(R.attr.childLayout, "@layout/preference_widget_checkbox")
                .addAttribute(R.attr.itemText, "@array/byte_units")
                .build();
        return new TXMultiLineLayout(host, attrs);
    }

    @Test
    public void multiLineLayoutChoosesKeepsPositionsAndWraps() {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        TXMultiLineLayout single = layout(host, true);
        assertEquals(5, single.getItemCount());
        // Checking 3 after 1 in single choice unchecks 1. One item remains checked, and it is the
        // fourth label, GB.
        single.setItemChecked(1, true);
        single.setItemChecked(3, true);
        assertEquals(1, single.getCheckedItems().size());
        assertEquals("GB", single.getCheckedItems().get(0).getText().toString());
        // Removing index 0 and inserting two stubs at the front moves GB from position 3 to 4. It
        // must still be the checked item, so the checks follow the views and not their positions.
        single.removeItem(0);
        single.addItem(0, new CompoundButtonStub(host));
        single.addItem(0, new CompoundButtonStub(host));
        assertEquals("GB", single.getCheckedItems().get(0).getText().toString());
        single.clearAllChecked();
        assertTrue(single.getCheckedItems().isEmpty());
        // Checking and then unchecking the same item must leave nothing checked.
        single.setItemChecked(1, true);
        single.setItemChecked(1, false);
        assertTrue(single.getCheckedItems().isEmpty());
        single.setItemChecked(1, true);
        assertTrue(single.getCheckedItems().get(0).isChecked());
        // back in single choice, items checked in multi choice are cleared too
        single.setSingleChoice(false);
        single.setItemsChecked(true, 0, 2);
        single.setSingleChoice(true);
        for (int i = 0; i < single.getItemCount(); i++) {
            assertFalse(((CompoundButton) single.getChildAt(i)).isChecked());
        }
        // Built without attributes, the layout has no item text and so no children.
        assertEquals(0, new TXMultiLineLayout(host).getItemCount());

        TXMultiLineLayout multi = layout(host, false);
        // Index 9 is past the five items. The call returns false, yet indexes 0 and 2 still end up
        // checked, as the labels B and MB below show.
        assertFalse(multi.setItemsChecked(true, 0, 2, 9));
        List<String> checked = new ArrayList<>();
        for (CompoundButton cb : multi.getCheckedItems()) {
            checked.add(cb.getText().toString());
        }
        assertEquals(List.of("B", "MB"), checked);
        // A click on the fifth child toggles it through the view itself, so multi choice now has
        // three checked items.
        multi.getChildAt(4).performClick();
        assertEquals(3, multi.getCheckedItems().size());

        // With an exact width of 200 px and unbounded height, the five checkboxes do not fit on
        // one row, so the fifth must start lower than the first.
        multi.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        multi.layout(0, 0, 200, multi.getMeasuredHeight());
        assertTrue(multi.getChildAt(4).getTop() > multi.getChildAt(0).getTop());
        // left gravity starts each row at the left, whatever an earlier gravity shifted
        multi.setGravity(Gravity.LEFT);
        multi.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        multi.layout(0, 0, 200, multi.getMeasuredHeight());
        assertEquals(multi.getPaddingLeft(), multi.getChildAt(0).getLeft());
    }

    /**
     * A plain checkbox labelled "new", so inserted items can be told apart from the inflated ones.
     */
    static class CompoundButtonStub extends android.widget.CheckBox {
        CompoundButtonStub(LibraryHostActivity host) {
            super(host);
            setText("new");
        }
    }

    @Test
    public void adViewAddsTheBannerAndCloseButtonOnce() {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        TXAdView ad = new TXAdView(host, "unit");
        // Calling loadAd twice must not add a second banner. The child count stays at two, with
        // the banner first and the close button second.
        ad.loadAd();
        ad.loadAd();
        assertEquals(2, ad.getChildCount());
        assertEquals(R.id.view_adview, ad.getChildAt(0).getId());
        boolean[] closed = {false};
        // The one-element array lets the lambda record the call, because locals captured by a
        // lambda must be effectively final.
        ad.setOnCloseBannerListner(v -> closed[0] = true);
        ad.getChildAt(1).performClick();
        assertTrue(closed[0]);
    }

    @Test
    public void marqueeViewsKeepReportingFocus() {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        MarqueeTextView marquee = new MarqueeTextView(host, null);
        assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.getEllipsize());
        // clearFocus is called to show that losing focus does not change what isFocused reports.
        // The marquee view, which was never focused, must report focus as well.
        ScrollingTextView scrolling = new ScrollingTextView(host);
        scrolling.clearFocus();
        assertTrue(marquee.isFocused());
        assertTrue(scrolling.isFocused());
    }
}
