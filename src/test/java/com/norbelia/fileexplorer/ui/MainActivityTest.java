/*
 * Starts MainActivity with no folder given and checks its opening state: the Local navigation item
 * checked and the list showing the filesystem root. The expected row count comes from the
 * non-hidden entries java.io.File finds under "/", plus one for the ad header. Each item's parent
 * is checked, and the status line is matched against a pattern of counts.
 */
package com.norbelia.fileexplorer.ui;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norbelia.fileexplorer.R;
import com.norbelia.fileexplorer.dao.ERFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensLocalWithTheRootListing() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        NavigationView nav = activity.findViewById(R.id.navigation);
        assertEquals("Local", nav.getMenu().findItem(R.id.mnu_file_local).getTitle().toString());
        assertTrue(nav.getMenu().findItem(R.id.mnu_file_local).isChecked());

        TextView state = activity.findViewById(R.id.tv_state);
        // The status text is set once the listing has loaded, which marks when the adapter can be
        // read.
        waitFor(() -> state.getText().length() > 0);
        FileAdapter adapter = (FileAdapter) ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
        // the ad header, then one row per visible entry of "/", with no ".." at the root
        assertEquals(new File("/").listFiles(f -> !f.isHidden()).length + 1, adapter.getItemCount());
        for (ERFile f : adapter.getItems()) {
            assertEquals("/", f.getParent());
        }
        // Expects a count of files, a count of folders, zero hidden, any text, then "R/" followed
        // by W or O. The message argument shows the actual text if the match fails.
        assertTrue(state.getText().toString(), state.getText().toString()
                .matches("\\d+ files, \\d+ folders, 0 hidden, .+, R/[WO]"));
    }
}
