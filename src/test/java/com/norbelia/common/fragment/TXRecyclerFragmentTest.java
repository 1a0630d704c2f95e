/*
 * Walks TXRecyclerFragment through its display states on a host activity. The progress view shows
 * while the list is hidden. An adapter with no items brings up the "No records" empty view. With
 * the no-connection view enabled and no active network, that view replaces the empty view. After a
 * detach and attach recreate the view, the same adapter can be set again.
 */
package com.norbelia.common.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelia.common.LibraryHostActivity;
import com.norbelia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TXRecyclerFragmentTest {

    /**
     * A public static subclass, so the fragment manager can create it with its no-argument
     * constructor.
     */
    public static class ListFragment extends TXRecyclerFragment {
    }

    /**
     * An adapter with no items. Since getItemCount returns 0, onCreateViewHolder is never asked
     * for a holder, and its null is never used.
     */
    static class Empty extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }

    private static boolean shown(ListFragment f, int id) {
        // isShown is true only if the view and every ancestor are visible and attached to a
        // window, so it reflects what is really on screen.
        return f.getView().findViewById(id).isShown();
    }

    @Test
    public void progressThenEmptyViewThenNoConnection() {
        LibraryHostActivity host = Robolectric.setupActivity(LibraryHostActivity.class);
        ListFragment f = new ListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setListShown(false);
        assertTrue(shown(f, android.R.id.progress));

        // Setting an adapter with no items hides the progress view and the list and shows the
        // empty text.
        f.setAdapter(new Empty());
        assertFalse(shown(f, android.R.id.progress));
        assertFalse(shown(f, android.R.id.list));
        assertEquals("No records", ((TextView) f.getView().findViewById(android.R.id.text1)).getText().toString());
        assertTrue(shown(f, android.R.id.text1));

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test models having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        f.setNoConnectionViewEnabled(true);
        f.setListShown(true);
        assertTrue(shown(f, R.id.view_no_connection));
        assertFalse(shown(f, android.R.id.text1));

        // a kept adapter goes on the recreated view again
        RecyclerView.Adapter adapter = ((RecyclerView) f.getView().findViewById(android.R.id.list)).getAdapter();
        // Detaching and attaching destroys the fragment's view and creates a new one, so the
        // adapter read above sits on the old RecyclerView until setAdapter runs again.
        host.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        f.setAdapter(adapter);
        assertSame(adapter, ((RecyclerView) f.getView().findViewById(android.R.id.list)).getAdapter());
    }
}
