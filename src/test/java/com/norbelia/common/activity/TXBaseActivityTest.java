/*
 * Exercises TXBaseActivity through LibraryHostActivity. It covers a toast and a snackbar with an
 * action, popup menus that check the item picked by the number passed in, MenuUtils popups bound
 * to the activity that asks for them, and the press-Back-twice exit. The popup helper reads the
 * activity's private mPopupMenu field to see the menu that was shown last.
 */
package com.norbelia.common.activity;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.*;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.norbelia.common.LibraryHostActivity;
import com.norbelia.common.R;
import com.norbelia.common.utils.MenuUtils;
import com.norbelia.fileexplorer.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TXBaseActivityTest {

    @Test
    public void toastAndSnackbarWithAction() throws Exception {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        host.showToast("hello", false);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A one-element array lets the lambda record the click, because a local variable captured
        // by a lambda must be effectively final.
        boolean[] acted = {false};
        TXBaseActivity.showSnackBar(host, android.R.id.content, "saved", R.string.cancel, v -> acted[0] = true, false);
        // The snackbar's views are not there right after showSnackBar returns, so the test waits
        // until its text view can be found.
        waitFor(() -> host.findViewById(R.id.snackbar_text) != null);
        assertEquals("saved", ((TextView) host.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = host.findViewById(R.id.snackbar_action);
        // "Cancel" is the English text of R.string.cancel.
        assertEquals("Cancel", action.getText().toString());
        action.performClick();
        assertTrue(acted[0]);
    }

    private static Menu popup(LibraryHostActivity host) {
        // Reads the private mPopupMenu field by reflection; the test calls this after each
        // showPopupMenu to inspect the menu that was just shown.
        return ((PopupMenu) ReflectionHelpers.getField(host, "mPopupMenu")).getMenu();
    }

    @Test
    public void popupMenusCheckTheItemByOrder() {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        View anchor = host.findViewById(android.R.id.content);
        // With the R.menu.sort resource the number is not a plain index: 6 is expected to check
        // item 1, and 3 to check item 0.
        host.showPopupMenu(anchor, R.menu.sort, item -> true, 6);
        assertTrue(popup(host).getItem(1).isChecked());
        host.showPopupMenu(anchor, R.menu.sort, item -> true, 3);
        assertTrue(popup(host).getItem(0).isChecked());
        // With the text-array overload the number is the index of the item to check: 2 checks "c",
        // and "a" stays unchecked.
        host.showPopupMenu(anchor, new CharSequence[]{"a", "b", "c"}, item -> true, 2);
        assertTrue(popup(host).getItem(2).isChecked());
        assertFalse(popup(host).getItem(0).isChecked());

        // MenuUtils builds its popup on the screen that asks for it, not on the first one
        TestHelper.newProcess();
        MenuUtils.get(Robolectric.setupActivity(LibraryHostActivity.class)).show(anchor, R.menu.sort, item -> true, 0);
        // The other activity shows its popup first, so a popup bound to the first caller would
        // fail the assertSame below.
        MenuUtils.get(host).show(anchor, R.menu.sort, item -> true, 0);
        assertSame(host, ((MenuBuilder) TestHelper.popupMenu()).getContext());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        // Exit tips are turned on before any Back press, so the tip toast appears on the first
        // press.
        host.enableExitTips();
        host.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // The test really sleeps 2100 ms, past the two-second window, so the next press counts as
        // a first press again and only shows the tip; the third press comes within the window and
        // finishes the activity.
        Thread.sleep(2100);
        host.onBackPressed();
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }
}
