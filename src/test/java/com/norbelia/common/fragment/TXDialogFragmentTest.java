/*
 * Builds TXDialogFragment through its fluent builder on a fresh LibraryHostActivity and checks
 * each kind of dialog it produces. These are a message dialog with three buttons, item,
 * single-choice and multi-choice lists, a text input, a checkbox saved in TXSharedPreferences
 * under a key, progress dialogs, and a bottom-sheet list. Callbacks append labels to mEvents, and
 * each test compares the whole list, so a missing, extra or reordered callback fails.
 */
package com.norbelia.common.fragment;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbelia.common.LibraryHostActivity;
import com.norbelia.common.R;
import com.norbelia.common.data.TXSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TXDialogFragmentTest {
    private LibraryHostActivity mHost;
    /**
     * JUnit creates a new test-class instance for every test method, so each test starts with an
     * empty event list.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mHost = Robolectric.setupActivity(LibraryHostActivity.class);
    }

    private TXDialogFragment build() {
        return TXDialogFragment.build(mHost);
    }

    private void show(TXDialogFragment dialog) throws InterruptedException {
        dialog.show(mHost.getSupportFragmentManager());
        waitFor(() -> true);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void messageDialogHasThreeButtons() throws Exception {
        show(build().title("T").message("M").positive(android.R.string.ok, (d, w) -> mEvents.add("ok"))
                .negative(R.string.skip, (d, w) -> mEvents.add("skip")).neutral(android.R.string.untitled, null));
        AlertDialog dialog = (AlertDialog) dialog(mHost);
        assertEquals("M", text(dialog.findViewById(android.R.id.message)));
        assertEquals("Skip", text(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Pressing positive runs its listener once and closes the dialog, as the next two
        // assertions check.
        press(mHost, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("ok"), mEvents);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void itemSingleAndMultiChoiceListsDeliverThePosition() throws Exception {
        show(build().items(new CharSequence[]{"a", "b"}, (d, which) -> mEvents.add("item" + which)));
        // The tap on position 1 reaches the items callback as which = 1, giving "item1".
        tapDialogItem(mHost, 1);
        // The initial selection 0 is only shown as checked and fires no callback; only the later
        // tap on position 1 adds "single1".
        show(build().setSingleChoiceItems(new CharSequence[]{"a", "b"}, 0, (d, which) -> mEvents.add("single" + which)));
        ListView single = ((AlertDialog) dialog(mHost)).getListView();
        assertTrue(single.isItemChecked(0));
        tapDialogItem(mHost, 1);
        // The initial states: "a" unchecked, "b" checked. Tapping position 0 flips it from false
        // to true, so the callback receives 0 and true, giving "multi0true".
        boolean[] checked = {false, true};
        show(build().setMultiChoiceItems(new CharSequence[]{"a", "b"}, checked, (d, which, isChecked) -> mEvents.add("multi" + which + isChecked)));
        tapDialogItem(mHost, 0);
        assertEquals(List.of("item1", "single1", "multi0true"), mEvents);
    }

    @Test
    public void inputDialogDeliversTheTypedText() throws Exception {
        // The arguments are the hint, the prefilled text and the result callback; mEvents::add
        // stores whatever text is delivered.
        show(build().title("Name").inputType(InputType.TYPE_CLASS_TEXT).inputInfo("hint", "pre", mEvents::add));
        assertEquals("pre", input(mHost).getText().toString());
        input(mHost).setText("typed");
        // Positive delivers the text in the field at that moment, so "typed" arrives, not the
        // prefilled "pre".
        press(mHost, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("typed"), mEvents);
    }

    @Test
    public void checkboxIsKeptUnderItsKey() throws Exception {
        show(build().message("M").setCheckBoxData("Don't ask", "key_ask", false));
        AppCompatCheckBox box = find((ViewGroup) dialog(mHost).getWindow().getDecorView(), AppCompatCheckBox.class);
        assertFalse(box.isChecked());
        // Clicking the box stores true under "key_ask" in the default TXSharedPreferences right
        // away.
        box.performClick();
        assertTrue(TXSharedPreferences.getDefault(mHost).getBoolean("key_ask", false));
        // The second dialog passes the same key with a default of false, yet its box is checked,
        // so the stored value takes precedence over the default.
        show(build().message("M").setCheckBoxData("Don't ask", "key_ask", false));
        assertTrue(find((ViewGroup) dialog(mHost).getWindow().getDecorView(), AppCompatCheckBox.class).isChecked());
    }

    @Test
    public void progressDialogMessageUpdates() throws Exception {
        // The builder chain returns the fragment itself, which is kept so its message can be
        // changed after it is shown.
        TXDialogFragment progress = build().setIndeterminate(true).message("start").showProgress(true);
        show(progress);
        assertTrue(dialog(mHost) instanceof ProgressDialog);
        // Calling message() on a fragment that is already showing is expected to update the live
        // ProgressDialog.
        progress.message("half");
        assertEquals("half", shadowOf((ProgressDialog) dialog(mHost)).getMessage().toString());

        ColorDrawable bar = new ColorDrawable(Color.BLUE);
        show(build().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL).setProgressDrawable(bar).showProgress(true));
        // assertSame requires the very drawable instance passed to setProgressDrawable, not an
        // equal copy.
        assertSame(bar, find((ViewGroup) dialog(mHost).getWindow().getDecorView(), ProgressBar.class).getProgressDrawable());
    }

    @Test
    public void bottomSheetDeliversTheTappedItemAndCloses() throws Exception {
        show(build().title("Pick").items(new CharSequence[]{"a", "b"}, (d, which) -> mEvents.add("sheet" + which)).showBottomSheet(true));
        BottomSheetDialog sheet = (BottomSheetDialog) dialog(mHost);
        RecyclerView list = find((ViewGroup) sheet.getWindow().getDecorView(), RecyclerView.class);
        // The test measures and lays out the RecyclerView by hand, so it creates its child rows
        // and getChildAt can return them.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // 3 rows are the title plus the two items. Row 2 is "b", so it reports which = 1: the
        // title row shifts the positions by one.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Pick", text(list.getChildAt(0)));
        list.getChildAt(2).performClick();
        assertEquals(List.of("sheet1"), mEvents);
        assertFalse(sheet.isShowing());
    }
}
