/*
 * Wraps a subclass's content in a layout that can swap it for a "no permission" retry view, and
 * drives runtime permission checks around it. checkPermissions records the required permissions
 * and looks for missing ones when PermissionUtils.isM() holds. It then either reports denial,
 * requests the missing ones with request code 1, or reports them granted.
 * onRequestPermissionsResult finishes a code-1 request through the same callbacks and view toggle.
 * onCreateView must run first, because the toggle, the visibility query and checkPermissions all
 * use views it looks up.
 */
package com.norbelia.common.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelia.common.R;
import com.norbelia.common.utils.IntentUtils;
import com.norbelia.common.utils.PermissionUtils;
import com.norbelia.common.view.TXRetryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 允许权限
 */
public abstract class TXPermissionFragment extends TXBaseFragment {

    /**
     * Container for the subclass view; it is hidden while the no-permission view is showing.
     */
    private FrameLayout mContentView;
    private TXRetryView mNoPermissionView;

    /**
     * Replaced on each checkPermissions call, even with null or empty, and read by
     * showDeniedDialog to name the permissions.
     */
    private String[] mRequirePermissions;
    private boolean mShowDeniedDialog;

    protected void onPermissionGranted(String[] permissions) {
    }

    protected void onPermissionDenied(String[] permissions) {
    }

    protected void setShowDeniedDialog(boolean show) {
        mShowDeniedDialog = show;
    }

    /**
     * In dialog mode only showing goes to the dialog and leaves visibility alone; hiding always
     * swaps views. Content becomes INVISIBLE rather than GONE, so it keeps its layout space.
     */
    protected void onShowNoPermissionView(boolean show) {
        if (mShowDeniedDialog && show) {
            showDeniedDialog();
        } else {
            mNoPermissionView.setVisibility(show ? View.VISIBLE : View.GONE);
            mContentView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * After dialog-mode denials this stays false, since the retry view is never made visible then.
     */
    public boolean isNoPermissionViewShown() {
        return mNoPermissionView.getVisibility() == View.VISIBLE;
    }

    protected void showDeniedDialog() {
        // The Settings button opens the app's details screen through IntentUtils; cancel just
        // closes.
        TXDialogFragment.build(getContext())
                .message(getString(R.string.permission_tips, PermissionUtils.getPermissionName(getContext(), mRequirePermissions)))
                .positive(R.string.setting,
                        (dialog, which) -> IntentUtils.get(getContext()).showAppDetails(getContext().getPackageName()))
                .neutral(android.R.string.cancel, null)
                .show(getFragmentManager());
    }

    /**
     * Final, so subclasses supply content only through onCreateContentView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permissions, container, false);
        mNoPermissionView = (TXRetryView) view.findViewById(R.id.view_no_permissions);
        mNoPermissionView.setOnButtonClickInfo(R.string.setting,
                v -> IntentUtils.get(getContext()).showAppDetails(getContext().getPackageName()));
        mContentView = (FrameLayout) view.findViewById(android.R.id.content);

        // A null result leaves the content container empty.
        View contentView = onCreateContentView(inflater, container);
        if (contentView != null) {
            mContentView.addView(contentView);
        }

        // Passing false always takes the visibility branch, so the fragment starts with content
        // visible even in dialog mode.
        onShowNoPermissionView(false);
        return view;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 检查权限
     *
     * @param context    Context
     * @param permission permission
     * @return 是否有权限
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * the fragment checks permissions by permissions
     *
     * @param permissions permissions
     * @return <p>if true, the permissions have all granted.</p>
     * <p>if false, there exists some permissions have denied</p>
     */
    protected final boolean checkPermissions(String... permissions) {
        mRequirePermissions = permissions;
        // Starts true for a non-empty array; when isM() is false no check runs and the granted
        // path follows directly.
        boolean isPermissionViewEnabled = permissions != null && permissions.length > 0;
        boolean permissionsGranted = isPermissionViewEnabled;
        if (isPermissionViewEnabled) {
            if (PermissionUtils.isM()) {
                boolean shouldShowRationale = false;
                List<String> permissionsRequest = new ArrayList<>();
                for (String permission : permissions) {
                    // Only permissions not yet granted are collected and checked for rationale.
                    if (!checkSelfPermission(getContext(), permission)) {
                        permissionsRequest.add(permission);
                        // show permission rational
                        if (shouldShowRequestPermissionRationale(permission)) {
                            shouldShowRationale = true;
                        }
                    }
                }

                String[] permissionRequest = permissionsRequest.toArray(new String[permissionsRequest.size()]);
                // One missing permission needing rationale blocks the request for all of them. For
                // example, if CAMERA needs rationale and LOCATION is merely missing, nothing is
                // requested and onPermissionDenied gets both.
                if (shouldShowRationale) {
                    onPermissionDenied(permissionRequest);
                    onShowNoPermissionView(true);
                } else {
                    if (!permissionsRequest.isEmpty()) {
                        // The answer arrives later in onRequestPermissionsResult; this call
                        // returns false and fires no granted callback.
                        requestPermissions(permissionRequest, 1);
                    } else {
                        onShowNoPermissionView(false);
                    }
                }

                permissionsGranted = permissionsRequest.isEmpty();
            }

            if (permissionsGranted) {
                onPermissionGranted(permissions);
            }

            // The retry message names every required permission, not only the missing ones.
            mNoPermissionView.setMessage(getString(R.string.permission_tips,
                    PermissionUtils.getPermissionName(getContext(), permissions)));
        }

        // Null or empty input returns true without calling onPermissionGranted.
        return !isPermissionViewEnabled || permissionsGranted;
    }

    /**
     * the fragment checks whether the app may modify system settings.
     *
     * @param featureResId feature message resource
     * @return <p>if true, user has granted.</p>
     * <p>if false, user has denied</p>
     */
    protected boolean checkWriteSettingPermission(int featureResId) {
        return new PermissionUtils(getContext()).checkWriteSettingPermission(this, featureResId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the one checkPermissions uses, is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                // One denied entry is enough for the denied path, and only denied names reach
                // onPermissionDenied. An empty result array leaves granted true and takes the
                // granted path.
                boolean granted = true;
                List<String> deniedPermissions = new ArrayList<>();
                // Indexes grantResults by position in permissions, so it relies on the two arrays
                // matching in length.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        deniedPermissions.add(permissions[i]);
                    }
                }

                if (granted) {
                    onPermissionGranted(permissions);
                    onShowNoPermissionView(false);
                } else {
                    String[] pers = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                    onPermissionDenied(pers);
                    onShowNoPermissionView(true);
                }
                break;
        }
    }
}
