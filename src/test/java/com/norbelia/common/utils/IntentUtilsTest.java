/*
 * Checks the intents IntentUtils builds or starts from a host activity, with the shadow
 * PackageManager used to add handlers or leave them out. Share and mail launches go through a
 * chooser and are unwrapped by sent; store and mail calls without a matching handler show a toast
 * instead. setUp calls TestHelper.newProcess before fetching the instance, and tests that change
 * the app's metadata call it again and fetch a new instance before asserting.
 */
package com.norbelia.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.norbelia.common.LibraryHostActivity;
import com.norbelia.common.R;
import com.norbelia.fileexplorer.TestHelper;
import com.norbelia.fileexplorer.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private LibraryHostActivity mHost;
    private IntentUtils mUtils;

    @Before
    public void setUp() {
        TestHelper.newProcess();
        mHost = Robolectric.setupActivity(LibraryHostActivity.class);
        mUtils = IntentUtils.get(mHost);
    }

    /**
     * Registers the activity pkg.Handler with a filter for the action, the default category and,
     * when given, a data scheme, so intents of that kind resolve to it.
     */
    private void handles(String pkg, String action, String scheme) {
        ComponentName component = new ComponentName(pkg, pkg + ".Handler");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Each call takes the next started activity off the shadow's queue, so every launch is
     * consumed once.
     */
    private Intent started() {
        return shadowOf(mHost).getNextStartedActivity();
    }

    /**
     * Asserts the launch was a chooser and returns the intent it wraps.
     */
    private Intent sent() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void viewUsesAContentUriAndShareSendsNoneOneOrSeveralFiles() throws Exception {
        File a = tmp.newFile("a.txt");
        File b = tmp.newFile("b.gz");
        // Given a provider authority, the view intent points at a content URI rather than a file
        // path.
        Intent view = mUtils.getViewIntent(a, "text/plain", "com.norbelia.common.fileprovider");
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());

        // No chooser is expected to start until an activity for ACTION_CHOOSER is registered.
        handles("android", Intent.ACTION_CHOOSER, null);
        // With no files the share is plain text with no stream, and the text also goes into the
        // sms_body extra.
        mUtils.share("s", "t", "Share with");
        Intent none = sent();
        assertEquals("text/plain", none.getType());
        assertNull(none.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("t", none.getStringExtra("sms_body"));
        // One file gives ACTION_SEND with a type taken from its extension: .gz becomes
        // application/x-gzip, and the stream is a content URI.
        mUtils.share("s", "t", "Share with", b);
        Intent one = sent();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("application/x-gzip", one.getType());
        assertEquals("content", ((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Two files switch to ACTION_SEND_MULTIPLE with one stream URI per file.
        mUtils.share("s", "t", "Share with", a, b);
        Intent several = sent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // a first caller's context that is gone gives way to the next caller's
        TestHelper.newProcess();
        PkgUtils.get(mApp);
        // Nothing keeps this wrapper reachable, so the garbage collection requested below may
        // reclaim it.
        IntentUtils.get(new ContextWrapper(mApp));
        System.gc();
        // The share still launches from the host that asks next.
        IntentUtils.get(mHost).share("s", "t", "Share with", a);
        assertEquals(Intent.ACTION_SEND, sent().getAction());
    }

    @Test
    public void emailGoesToOneOrSeveralReceiversOrAsksForAMailApp() {
        // With no chooser registered yet, the mail request only shows a toast.
        mUtils.sendEmail("s", "body", "a@mail.example");
        assertEquals("Please install a mail application", ShadowToast.getTextOfLatestToast());
        handles("android", Intent.ACTION_CHOOSER, null);
        mUtils.sendEmail("s", "body", "a@mail.example");
        Intent one = sent();
        // A single receiver uses ACTION_SENDTO with a mailto URI built from that address.
        assertEquals(Intent.ACTION_SENDTO, one.getAction());
        assertEquals("mailto:a@mail.example", one.getData().toString());
        mUtils.sendEmail("s", "body", "a@mail.example", "b@mail.example");
        Intent several = sent();
        // Several receivers use ACTION_SEND, with every address in EXTRA_EMAIL in the order given.
        assertEquals(Intent.ACTION_SEND, several.getAction());
        assertArrayEquals(new String[]{"a@mail.example", "b@mail.example"}, several.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void shortcutIsRequestedOnlyOnce() {
        Intent target = new Intent(mApp, MainActivity.class);
        Intent install = mUtils.getShortcutIntent("Files", R.drawable.ic_folder, target);
        // The shortcut goes out as a launcher install broadcast, and its duplicate extra is false.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Files", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(install.getBooleanExtra("duplicate", true));
        mUtils.createShotCut(R.string.app_name, R.drawable.ic_folder);
        // The second call sends no broadcast, so exactly one install is counted below.
        mUtils.createShotCut(R.string.app_name, R.drawable.ic_folder);
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcuts.add(i);
            }
        }
        assertEquals(1, shortcuts.size());
        // The name comes from R.string.app_name, not from the "Files" used above.
        assertEquals("File Explorer", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void appDetailsLaunchAndMarketLinkByChannel() {
        Intent details = IntentUtils.getAppDetailsIntent("org.some");
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:org.some", details.getData().toString());
        assertEquals(MainActivity.class.getName(), mUtils.getLaunchIntent().getComponent().getClassName());
        // With no channel set in the metadata, the link goes to the default store page.
        assertEquals("https://play.google.com/store/apps/details?id=org.some", mUtils.getMarketUrlLink("org.some"));

        TestHelper.newProcess();
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "amazon");
        // The channel is written into the package's metadata; only the fresh instance made after
        // newProcess is expected to see it and return a different store link.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=org.some", IntentUtils.get(mHost).getMarketUrlLink("org.some"));
    }

    @Test
    public void storeSearchAndDetailsFallBackOrSayNoStore() {
        // Nothing handles the market scheme yet, so both calls end in a toast.
        mUtils.showAppsInAppStore();
        assertEquals("No app store is installed", ShadowToast.getTextOfLatestToast());
        // Asking for a named store package that is not installed gives that store's own toast.
        mUtils.showDetailsInAppStore("org.some", "com.android.vending", "");
        assertEquals("Google Play cannot be found", ShadowToast.getTextOfLatestToast());

        // A market-scheme handler from another package now exists.
        handles("org.market", Intent.ACTION_VIEW, "market");
        mUtils.showAppsInAppStore();
        Intent search = started();
        assertEquals("market://search?q=pub:Example Studio", search.getData().toString());
        // The search is not pinned to a package, so any handler of the scheme can take it.
        assertNull(search.getPackage());
        mUtils.showDetailsInAppStore("org.some");
        Intent details = started();
        assertEquals("market://details?id=org.some", details.getData().toString());
        // The single-argument form is not pinned to a store either.
        assertNull(details.getPackage());
    }
}
