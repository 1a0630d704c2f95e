/*
 * Checks TXPermissionFragment through CameraFragment, a subclass whose content is a TextView and
 * which records the arrays passed to its granted and denied callbacks. A granted permission shows
 * the content. A request answered with a denial shows the no-permission view with its title and a
 * Settings button. A permission whose rationale should be shown takes the denied path at once, or
 * shows a dialog when the denied dialog is enabled. setUp adds the fragment with commitNow, so its
 * view exists when each test starts.
 */
package com.norbelia.common.fragment;

import static com.norbelia.fileexplorer.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norbelia.common.LibraryHostActivity;
import com.norbelia.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TXPermissionFragmentTest {

    /**
     * Public and static so the fragment can be instantiated through its no-argument constructor,
     * which fragment recreation needs.
     */
    public static class CameraFragment extends TXPermissionFragment {
        /**
         * Both stay null until the base class calls the matching callback.
         */
        String[] granted, denied;

        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            return new TextView(getContext());
        }

        @Override
        protected void onPermissionGranted(String[] permissions) {
            granted = permissions;
        }

        @Override
        protected void onPermissionDenied(String[] permissions) {
            denied = permissions;
        }
    }

    private LibraryHostActivity mHost;
    private CameraFragment mFragment;

    @Before
    public void setUp() {
        newProcess();
        mHost = Robolectric.setupActivity(LibraryHostActivity.class);
        mFragment = new CameraFragment();
        // commitNow runs the transaction synchronously, so getView() is non-null as soon as setUp
        // returns.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
    }

    private boolean contentShown() {
        // The lookup is made inside the fragment's own view, so only the fragment's content
        // container counts, not the activity's.
        return ((View) mFragment.getView().findViewById(android.R.id.content)).getVisibility() == View.VISIBLE;
    }

    @Test
    public void grantedShowsTheContent() {
        // The permission is granted before the check, so checkPermissions returns true and reports
        // the grant before it returns; the next line reads granted straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(mFragment.checkPermissions(Manifest.permission.CAMERA));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, mFragment.granted);
        assertTrue(contentShown());
        assertFalse(mFragment.isNoPermissionViewShown());
    }

    @Test
    public void deniedShowsTheTipsWithASettingsButton() {
        // Without a grant, checkPermissions returns false and asks the activity for the
        // permission, which the shadow activity records.
        assertFalse(mFragment.checkPermissions(Manifest.permission.CAMERA));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(mHost).getLastRequestedPermission().requestedPermissions);
        // The test delivers the system's answer by hand as a denial; nothing else would call
        // onRequestPermissionsResult here.
        mFragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(mFragment.isNoPermissionViewShown());
        assertFalse(contentShown());
        View noPermission = mFragment.getView().findViewById(R.id.view_no_permissions);
        assertTrue(((TextView) noPermission.findViewById(android.R.id.title)).getText().toString().startsWith("This needs the permissions: "));
        Button settings = noPermission.findViewById(android.R.id.button1);
        assertEquals("Settings", settings.getText().toString());
        assertEquals(View.VISIBLE, settings.getVisibility());
    }

    @Test
    public void aPermissionWantingARationaleTakesTheDeniedPathOrTheDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale flag set, the test expects the denied callback and the no-permission
        // view right after the check, with no request result delivered.
        assertFalse(mFragment.checkPermissions(Manifest.permission.CAMERA));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, mFragment.denied);
        assertTrue(mFragment.isNoPermissionViewShown());

        // The view is hidden and the denied dialog enabled before checking again; this time a
        // dialog shows the message and the view stays hidden.
        mFragment.onShowNoPermissionView(false);
        mFragment.setShowDeniedDialog(true);
        mFragment.checkPermissions(Manifest.permission.CAMERA);
        waitFor(() -> dialog(mHost) != null);
        assertFalse(mFragment.isNoPermissionViewShown());
        assertTrue(((TextView) dialog(mHost).findViewById(android.R.id.message)).getText().toString().startsWith("This needs the permissions: "));
    }
}
