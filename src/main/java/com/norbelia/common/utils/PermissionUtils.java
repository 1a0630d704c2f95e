package com.norbelia.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.norbelia.common.fragment.TXDialogFragment;

public class PermissionUtils {
    private final Context mContext;

    public PermissionUtils(Context context) {
        mContext = context;
    }

    /**
     * Runtime permissions exist from Android M on.
     */
    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The permissions' labels joined by ", "; a permission without a label gives its last name part.
     */
    public static String getPermissionName(Context context, String[] permissions) {
        PackageManager pm = context.getPackageManager();
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            CharSequence label = permission.substring(permission.lastIndexOf('.') + 1);
            try {
                CharSequence loaded = pm.getPermissionInfo(permission, 0).loadLabel(pm);
                if (!permission.contentEquals(loaded)) {
                    label = loaded;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // keeps the short name
            }
            sb.append(sb.length() > 0 ? ", " : "").append(label);
        }
        return sb.toString();
    }

    /**
     * True when the app may write system settings. Otherwise a dialog explains the feature and
     * leads to the system screen that grants it, and false is returned.
     */
    public boolean checkWriteSettingPermission(Fragment fragment, int featureResId) {
        if (!isM() || Settings.System.canWrite(mContext)) {
            return true;
        }
        TXDialogFragment.build(mContext).message(featureResId)
                .positive(android.R.string.ok, (dialog, which) -> fragment.startActivity(
                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + mContext.getPackageName()))))
                .show(fragment.getFragmentManager());
        return false;
    }
}
