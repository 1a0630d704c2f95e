/*
 * Builds and launches Intents for home-screen shortcuts, uninstalling, settings pages, file
 * viewing, sharing, email and app-store pages, all through one cached instance tied to the latest
 * caller's context. Callers get the instance from get(context), and every method then uses that
 * weakly held context and the PackageManager taken from it. Most launches go through
 * TXBaseActivity.startEnsureActivity, while the app-store methods check resolveActivity themselves
 * and fall back from Google Play to Amazon to any market app, showing a toast when none resolves.
 * Shared files get a content URI from the library's file provider on Android N and above, and a
 * file URI below that.
 */
package com.norbelia.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.norbelia.common.R;
import com.norbelia.common.activity.TXBaseActivity;
import com.norbelia.common.data.TXSharedPreferences;
import com.norbelia.common.model.EasyFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IntentUtils {

    /**
     * Held weakly so the cached static instance does not keep an Activity alive; get() returns
     * null once the context is collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Replaced by get() whenever a different context object is passed, so it always reflects the
     * most recent caller.
     */
    private static IntentUtils mInstance;
    private PkgUtils mPkgUtils;
    private PackageManager mPackageManager;
    private static final String FILE_PROVIDER_AUTHORITIES = "com.norbelia.common.fileprovider";
    private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";

    /**
     * The latest caller's context is kept: a call with another context makes a new instance.
     */
    public static IntentUtils get(Context context) {
        // Compares by identity, and a collected context reads as null, so an instance whose
        // context is gone is rebuilt on the next call.
        if (mInstance == null || mInstance.getContext() != context) {
            mInstance = new IntentUtils(new WeakReference<>(context));
        }
        return mInstance;
    }

    private Context getContext() {
        return mContext.get();
    }

    private IntentUtils(WeakReference<Context> context) {
        mContext = context;
        // The context must be alive here, because the package manager and PkgUtils are read from
        // it once and cached for the life of the instance.
        mPackageManager = getContext().getPackageManager();
        mPkgUtils = PkgUtils.get(getContext());
    }

    public Intent getShortcutIntent(int shortcutNameId, int shortcutIconId, Intent intent) {
        final String shortcutName = mContext.get().getString(shortcutNameId);
        return getShortcutIntent(shortcutName, shortcutIconId, intent);
    }

    public Intent getShortcutIntent(String shortcutName, int shortcutIconId, Intent intent) {
        // The duplicate extra is set to false so that a launcher honouring it does not add a
        // second icon with the same name.
        return new Intent(ACTION_INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName).
                putExtra(EXTRA_SHORTCUT_DUPLICATE, false).
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent).
                putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext.get(), shortcutIconId));
    }

    public void createShotCut(int shortcutNameId, int shortcutIconId) {
        // A stored preference flag keeps this to a single run per install; the flag is set only
        // after the broadcast has been sent.
        if (!TXSharedPreferences.getDefault(mContext.get()).isCreatedShortCut()) {
            final String shortcutName = mContext.get().getString(shortcutNameId);
            // The shortcut launches this app's own launcher entry, resolved from its package name.
            Intent appStartIntent = mContext.get().getPackageManager().getLaunchIntentForPackage(mContext.get().getPackageName());
            createShortCut(shortcutName, shortcutIconId, appStartIntent);
            TXSharedPreferences.getDefault(mContext.get()).setCreatedShortCut(true);
        }
    }

    public void createShortCut(String title, int iconId, Intent intent) {
        mContext.get().sendBroadcast(getShortcutIntent(title, iconId, intent));
    }

    public void deleteShortCut(String title, Intent intent) {
        // The launcher matches the shortcut to remove by both name and intent, so these must equal
        // those used when it was created.
        mContext.get().sendBroadcast(new Intent(ACTION_UNINSTALL_SHORTCUT).
                putExtra(Intent.EXTRA_SHORTCUT_NAME, title).
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent));
    }

    public void uninstall(String pkgName) {
        Uri packageUri = Uri.fromParts("package", pkgName, null);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        // Needed because the context may not be an Activity, and starting an activity from any
        // other context requires a new task.
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TXBaseActivity.startEnsureActivity(getContext(), uninstallIntent);
    }

    public String getMarketUrlLink(String pkgName) {
        String url = "https://play.google.com/store/apps/details?id=";
        // For example, "com.foo" gives the Play page URL ending in id=com.foo, or the Amazon URL
        // ending in p=com.foo on the Amazon channel.
        if (mPkgUtils.isAmazonChannel()) {
            url = "http://www.amazon.com/gp/mas/dl/android?p=";
        }
        return url + pkgName;
    }

    public void showWiFiSetting() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(PkgUtils.COMPONENT_WIFI_PICKER);
        TXBaseActivity.startEnsureActivity(getContext(), intent);
    }

    public void showAppDetails(String pkgName) {
        TXBaseActivity.startEnsureActivity(getContext(), getAppDetailsIntent(pkgName));
    }

    public static Intent getAppDetailsIntent(String pkgName) {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", pkgName, null);
        intent.setData(uri);
        return intent;
    }

    public void viewFile(EasyFile file, String authorities) {
        viewFile(file, file.getMIME(), authorities);
    }

    public void viewFile(File file, String mime, String authorities) {
        TXBaseActivity.startEnsureActivity(getContext(), getViewIntent(file, mime, authorities));
    }

    public Intent getViewIntent(EasyFile file, String authorities) {
        return getViewIntent(file, file.getMIME(), authorities);
    }

    public Intent getViewIntent(File file, String mime, String authorities) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The content URI is built at every API level, but it is used only on N and above, where
        // the read-permission flag lets the viewer open it.
        Uri uri = FileProvider.getUriForFile(mContext.get(), authorities, file);
        intent.setDataAndType(Env.isSDKUpper(Build.VERSION_CODES.N) ? uri : Uri.fromFile(file), mime);
        return intent;
    }

    public void launchPackage(String pkgName) {
        TXBaseActivity.startEnsureActivity(getContext(), getLaunchIntentForPackage(pkgName));
    }

    public Intent getLaunchIntent() {
        return getLaunchIntentForPackage(getContext().getPackageName());
    }

    public Intent getLaunchIntentForPackage(String pkgName) {
        return mPackageManager.getLaunchIntentForPackage(pkgName);
    }

    public void share(String subject, String txt, String chooserTitle, File... files) {
        // Two or more files use ACTION_SEND_MULTIPLE with a list of URIs; one file uses
        // ACTION_SEND; with none, only the subject and text are sent as text/plain.
        final boolean isMultipleFiles = files.length > 1;
        final String attAction = isMultipleFiles ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
        Intent it = new Intent(attAction);
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, txt);
        it.setType("text/plain");
        // The same text is also put under the "sms_body" key so that SMS apps prefill the message.
        it.putExtra("sms_body", txt);
        if (isMultipleFiles) {
            ArrayList<Uri> fileUris = new ArrayList<>();
            for (File attachment : files) {
                Uri uri = getShareUri(attachment);
                fileUris.add(uri);
            }
            it.setType("*/*");
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        } else if (files.length > 0) {
            File attachment = files[0];
            it.putExtra(Intent.EXTRA_STREAM, getShareUri(attachment));
            if (attachment.getName().endsWith(".gz")) {
                it.setType("application/x-gzip");
            } else if (attachment.getName().endsWith(".txt")) {
                it.setType("text/plain");
            } else {
                it.setType("*/*");
            }
        }

        // Lets the chosen app read the content URIs that the file provider returns.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        TXBaseActivity.startEnsureActivity(mContext.get(), Intent.createChooser(it, chooserTitle));
    }

    /**
     * A content URI of the library's file provider on N and above, where a file URI may not leave
     * the app, and a file URI below that.
     */
    private Uri getShareUri(File file) {
        return Env.isSDKUpper(Build.VERSION_CODES.N)
                ? FileProvider.getUriForFile(mContext.get(), FILE_PROVIDER_AUTHORITIES, file) : Uri.fromFile(file);
    }

    public void sendEmail(String subject, String emailBody, String... receivers) {
        Intent it = new Intent();
        // Several receivers go into EXTRA_EMAIL with ACTION_SEND; a single one becomes a mailto:
        // URI with ACTION_SENDTO. At least one receiver is required, since receivers[0] is read
        // otherwise.
        if (receivers.length > 1) {
            it.setAction(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_EMAIL, receivers);
        } else {
            it.setAction(Intent.ACTION_SENDTO);
            it.setData(Uri.parse("mailto:" + receivers[0]));
        }
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, emailBody);
        Intent chooseIntent = Intent.createChooser(it, mContext.get().getString(R.string.choose_mail_client));
        TXBaseActivity.startEnsureActivity(mContext.get(), chooseIntent, R.string.install_mail_client);
    }

    public void showAppsInAppStore() {
        // A publisher search on the Google Play scheme; the Amazon URI lists the apps related to
        // this package.
        Uri uriGooglePlay = Uri.parse("market://search?q=" + "pub:Example Studio");
        Uri uriAmazon = Uri.parse("amzn://apps/android?p=" + getContext().getPackageName() + "&showAll=1");
        // Try Google Play first, then Amazon, then any market app
        Intent it = getMarketIntent(uriGooglePlay, PkgUtils.PKG_GOOGLE_PLAY);
        if (it.resolveActivity(mPackageManager) == null) {
            it = getMarketIntent(uriAmazon, null);
            if (it.resolveActivity(mPackageManager) == null) {
                // The last try uses the Play URI with no package set, so any app handling market:
                // links can take it.
                it = getMarketIntent(uriGooglePlay, null);
                if (it.resolveActivity(mPackageManager) == null) {
                    TXBaseActivity.showToast(getContext(), R.string.market_not_exists, true);
                    return;
                }
            }
        }
        getContext().startActivity(it);
    }

    private Intent getMarketIntent(Uri uri, String marketPkgName) {
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setPackage(marketPkgName);
        return it;
    }

    public void showDetailsInAppStore(String pkgName) {
        showDetailsInAppStore(pkgName, "", "");
    }

    public void showDetailsInAppStore(String pkgName, String channel, String errMsg) {
        // The toast text is errMsg when one is given; otherwise a "cannot find Google Play"
        // message when channel is the Play package, else the generic one. The channel must not be
        // null unless errMsg is set.
        String msg = getContext().getString(R.string.market_not_exists);
        Intent it = getAppStoreDetailIntent(pkgName, channel);
        if (!TextUtils.isEmpty(errMsg)) {
            msg = errMsg;
        } else if (channel.equals(PkgUtils.PKG_GOOGLE_PLAY)) {
            msg = getContext().getString(R.string.market_cannot_find, "Google Play");
        }
        if (it.resolveActivity(mPackageManager) == null) {
            TXBaseActivity.showToast(getContext(), msg, true);
        } else {
            getContext().startActivity(it);
        }
    }

    private Intent getAppStoreDetailIntent(String pkgName, String channel) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        // A given channel pins the store package without checking it resolves; the caller then
        // checks resolution and shows the toast.
        if (!TextUtils.isEmpty(channel)) {
            it.setPackage(channel);
        } else {
            // With no channel, Play is tried first, then the Amazon scheme, and finally an
            // unpinned market: link.
            it.setPackage(PkgUtils.PKG_GOOGLE_PLAY);
            if (it.resolveActivity(mPackageManager) == null) {
                it = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + pkgName));
                if (it.resolveActivity(mPackageManager) == null) {
                    it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
                    it.setPackage(null);
                }
            }
        }
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }
}
