/*
 * Exercises MainActivity's toolbar options on a folder of three empty text files: search, cancel
 * selection, sort, and upgrade. setUp gives the files distinct modification times, so sorting by
 * time and by name give different orders. Tests act through the toolbar menu, popup menus and row
 * views, then read the row titles, the status line and the started intents.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.norbelia.common.activity.TXWebViewActivity;
import com.norbelia.common.view.TXAdView;
import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.norbelia.txtoolbox";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mDir;

    @Before
    public void setUp() throws Exception {
        mDir = tmp.newFolder("files");
        String[] names = {"b.txt", "my_cafe.txt", "a.txt"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(mDir, names[i]);
            f.createNewFile();
            // i runs 0 to 2, giving times of 1e9, 2e9 and 3e9 ms, so b.txt is the oldest and a.txt
            // the newest.
            f.setLastModified(1_000_000_000L * (i + 1));
        }
    }

    private static Menu menu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.view_toolbar)).getMenu();
    }

    private static List<String> titles(MainActivity activity) {
        return BrowseTest.titles(activity);
    }

    @Test
    public void searchFiltersHighlightsAndSurvivesAReload() throws Exception {
        new File(mDir, "Café_2.txt").createNewFile();
        MainActivity activity = startIn(mDir);
        SearchView search = (SearchView) menu(activity).findItem(R.id.mnu_search).getActionView();
        // CAFÉ matches both Café_2.txt and my_cafe.txt, so the search ignores case and treats é
        // and e alike. ".." and the other files drop out.
        search.setQuery("CAFÉ", false);
        waitFor(() -> titles(activity).size() == 2);
        assertEquals(List.of("Café_2.txt", "my_cafe.txt"), titles(activity));
        ERFile shown = adapter(activity).getItems().get(1);
        ForegroundColorSpan[] spans = shown.getFileName().getSpans(0, shown.getFileName().length(), ForegroundColorSpan.class);
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), spans[0].getForegroundColor());
        // The span covers indexes 3 to 7 of "my_cafe.txt" (m0 y1 _2 c3 a4 f5 e6 .7), that is
        // "cafe" after "my_".
        assertEquals(3, shown.getFileName().getSpanStart(spans[0]));
        assertEquals(7, shown.getFileName().getSpanEnd(spans[0]));
        waitFor(() -> state(activity).startsWith("2 files"));
        assertTrue(state(activity), state(activity).startsWith("2 files, 0 folders"));

        // A folder created while the search is active appears after the listing reloads, still
        // filtered by the term and placed ahead of the files.
        new File(mDir, "other_cafe").mkdir();
        waitFor(() -> titles(activity).size() == 3);
        assertEquals(List.of("other_cafe", "Café_2.txt", "my_cafe.txt"), titles(activity));

        // the term is matched against the shown names, so ".." (named .0002 on disk) stays out
        search.setQuery("2", false);
        waitFor(() -> titles(activity).size() == 1);
        assertEquals(List.of("Café_2.txt"), titles(activity));
    }

    @Test
    public void cancelShowsWhileSelectedAndClearsTheSelection() throws Exception {
        MainActivity activity = startIn(mDir);
        MenuItem cancel = menu(activity).findItem(R.id.mnu_file_cancel);
        assertFalse(cancel.isVisible());
        // Ticking a row's checkbox is what makes the cancel item visible.
        click(row(activity, "a.txt").findViewById(android.R.id.checkbox));
        assertTrue(cancel.isVisible());
        clickOption(activity, R.id.mnu_file_cancel);
        assertFalse(cancel.isVisible());
        // Item 0 is "..", so item 1 is a.txt, the row ticked above.
        assertFalse(adapter(activity).getItems().get(1).checked);
        assertFalse(folderView(activity, R.id.button_bar).isShown());
        waitFor(() -> state(activity).startsWith("3 files"));
        assertTrue(state(activity), state(activity).startsWith("3 files, 0 folders"));
    }

    /**
     * Opens the sort popup and triggers its item at position. The test below shows item 0 is the
     * time key and item 1 the name key.
     */
    private static void sortBy(MainActivity activity, int position) throws InterruptedException {
        clickOption(activity, R.id.mnu_sort);
        Menu sort = popupMenu();
        ((MenuBuilder) sort).performItemAction(sort.getItem(position), 0);
        waitFor(() -> true);
    }

    @Test
    public void sortPicksTheKeyAndFlipsTheDirectionOfTheCurrentOne() throws Exception {
        MainActivity activity = startIn(mDir);
        // The default order is ".." first, then the newest time first: a.txt (3e9), my_cafe.txt
        // (2e9), b.txt (1e9). Item 0 starts checked.
        assertEquals(List.of("..", "a.txt", "my_cafe.txt", "b.txt"), titles(activity));
        clickOption(activity, R.id.mnu_sort);
        assertEquals(2, popupMenu().size());
        assertTrue(popupMenu().getItem(0).isChecked());

        sortBy(activity, 1);
        waitFor(() -> titles(activity).get(1).equals("b.txt") && titles(activity).size() == 4);
        // Picking item 1 sorts by name, A to Z.
        assertEquals(List.of("..", "a.txt", "b.txt", "my_cafe.txt"), titles(activity));
        clickOption(activity, R.id.mnu_sort);
        assertTrue(popupMenu().getItem(1).isChecked());
        sortBy(activity, 1);
        waitFor(() -> titles(activity).get(1).equals("my_cafe.txt") && titles(activity).size() == 4);
        // Picking item 1 again, while it is the current key, reverses the order to Z to A.
        assertEquals(List.of("..", "my_cafe.txt", "b.txt", "a.txt"), titles(activity));
        sortBy(activity, 0);
        waitFor(() -> titles(activity).get(1).equals("b.txt") && titles(activity).size() == 4);
        // Back on item 0 the times run oldest first: b.txt, my_cafe.txt, a.txt.
        assertEquals(List.of("..", "b.txt", "my_cafe.txt", "a.txt"), titles(activity));
    }

    /**
     * Checks that the next started activity is the web view given the store page in EXTRA_TEXT.
     * Each getNextStartedActivity call consumes one intent, so this is called once per action.
     */
    private static void assertBrowsesTheStore(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TXWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(STORE, started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upgradeDialogMenuAndBannerOpenTheStorePage() throws Exception {
        MainActivity activity = startIn(mDir);
        // Confirms the dialog that is open when the activity starts, which must open the store
        // page.
        press(activity, DialogInterface.BUTTON_POSITIVE);
        assertBrowsesTheStore(activity);
        clickOption(activity, R.id.mnu_upgrade);
        assertBrowsesTheStore(activity);
        // The list's first child is the ad banner, and clicking its second child also opens the
        // store page.
        TXAdView banner = (TXAdView) list(activity).getChildAt(0);
        click(((ViewGroup) banner).getChildAt(1));
        assertBrowsesTheStore(activity);
    }
}
