/*
 * Covers package and component checks in PkgUtils, PackagesUtils, AppHelper, RootShell and
 * EasyComponent against the shadow PackageManager and ActivityManager. setUp calls
 * TestHelper.newProcess, installs a fake package flagged both as system and as updated system, and
 * then gets PkgUtils, so every test sees that package. Further tests check that channel metadata
 * is read, that the background handler runs, that a selection is checked for at least one item,
 * and that a running service is found. EasyComponent is then checked for type names, labels, sort
 * order and a parcel round trip.
 */
package com.norbelia.common.utils;

import static com.norbelia.fileexplorer.TestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;

import com.norbelia.common.AppHelper;
import com.norbelia.common.PackagesUtils;
import com.norbelia.common.TXApplication;
import com.norbelia.common.model.EasyComponent;
import com.norbelia.common.root.RootShell;
import com.norbelia.fileexplorer.TestHelper;
import com.norbelia.fileexplorer.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PkgUtils mPkg;

    @Before
    public void setUp() {
        TestHelper.newProcess();
        PackageInfo updated = new PackageInfo();
        updated.packageName = "org.updated";
        updated.versionName = "2.0";
        updated.applicationInfo = new ApplicationInfo();
        updated.applicationInfo.packageName = "org.updated";
        // Both flags together make isSystemUpdated true for this package; the app's own package
        // has neither.
        updated.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        shadowOf(mApp.getPackageManager()).installPackage(updated);
        mPkg = PkgUtils.get(mApp);
    }

    @Test
    public void packageVersionsInstallationAndStates() throws Exception {
        // The app's own version name and code, which the static AppHelper readers below must
        // match.
        assertEquals("1.6.6", mPkg.getAppVerName());
        assertEquals(17, mPkg.getAppVerCode());
        assertEquals("2.0", mPkg.getAppVerName("org.updated"));
        assertEquals(17, AppHelper.getAppVersionCode(mApp));
        assertEquals("1.6.6", AppHelper.getAppVersionName(mApp));
        assertTrue(mPkg.isPackageInstalled("org.updated"));
        assertFalse(mPkg.isPackageInstalled("org.none"));
        assertTrue(mPkg.isSystemUpdated("org.updated"));
        assertFalse(mPkg.isSystemUpdated(mApp.getPackageName()));
        PackagesUtils utils = new PackagesUtils(mApp);
        assertTrue(utils.isPackageInstalled("org.updated"));
        assertTrue(utils.isSystemUpdatePackage("org.updated"));
        // The launcher entry resolved for the app's package is MainActivity.
        assertEquals(MainActivity.class.getName(), utils.getMainActionResolveInfo(mApp.getPackageName()).activityInfo.name);

        ComponentName main = new ComponentName(mApp, MainActivity.class);
        assertFalse(mPkg.isComponentDisabled(main));
        assertTrue(utils.isComponentEnabled(main));
        // Disabling the component flips both checks, which are opposite views of one setting.
        mApp.getPackageManager().setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertTrue(mPkg.isComponentDisabled(main));
        assertFalse(utils.isComponentEnabled(main));
        // enabling a component reports the component's own state, not its app's
        mApp.getPackageManager().setApplicationEnabledSetting(mApp.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        assertFalse(RootShell.forceChangeState(mApp, true, main).retVal);
        assertFalse(mPkg.isAppDisabled("org.updated"));
        // A user-disabled state counts as disabled.
        mApp.getPackageManager().setApplicationEnabledSetting("org.updated", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        assertTrue(mPkg.isAppDisabled("org.updated"));

        // An empty file cannot be parsed as an archive, so no package info comes back.
        assertNull(mPkg.getPackageArchiveInfo(tmp.newFile("junk.apk")));
        // An unknown package falls back to the platform's default app icon.
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(mPkg.loadIcon("org.none")).getCreatedFromResId());
    }

    @Test
    public void channelComesFromTheMetaData() {
        // Without channel metadata the channel is an empty string, not null.
        assertEquals("", mPkg.getUmengChannel());
        assertFalse(mPkg.isAmazonChannel());
        TestHelper.newProcess();
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "amazon");
        // Written after newProcess so that the fresh PkgUtils fetched below reads the new
        // metadata.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(PkgUtils.get(mApp).isAmazonChannel());
        // AppHelper reads the same metadata key directly.
        assertEquals("amazon", new AppHelper(mApp).getMetaDataValue(mApp, "UMENG_CHANNEL"));
    }

    @Test
    public void ensureReceiverEnabledRunsInTheBackground() throws Exception {
        mPkg.ensureReceiverEnabled();
        // the app's TXApplication runs posted work on one background thread named after the package
        String[] ran = new String[1];
        ((TXApplication) mApp).getBackgroundHandler(mApp).post(() -> ran[0] = Thread.currentThread().getName());
        // Waits until the posted task has recorded the name of the thread it ran on.
        waitFor(() -> ran[0] != null);
        assertEquals(mApp.getPackageName(), ran[0]);
    }

    @Test
    public void checkSelectWantsAtLeastOne() {
        // A count of zero is refused with a toast; any count above zero, here 2, passes.
        assertFalse(AppHelper.checkSelect(mApp, 0));
        assertEquals("Please select files first", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHelper.checkSelect(mApp, 2));
    }

    @Test
    public void serviceStartedLooksAtTheRunningServices() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName("org.updated", "org.updated.Sync");
        // The running service list holds one entry, and the lookup matches it by class name.
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        assertTrue(new AppHelper(mApp).isServiceStarted("org.updated.Sync"));
    }

    /**
     * Builds a receiver in the fake package with an empty ApplicationInfo and a filter holding the
     * given actions, from which EasyComponent takes its type.
     */
    private static EasyComponent receiver(String name, String... actions) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "org.updated";
        info.name = name;
        info.applicationInfo = new ApplicationInfo();
        EasyComponent component = new EasyComponent(info);
        component.filter = new IntentFilter();
        for (String action : actions) {
            component.filter.addAction(action);
        }
        return component;
    }

    @Test
    public void easyComponentsHaveLabelsTypesOrderAndParcel() {
        EasyComponent widget = receiver("org.updated.Widget", AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        EasyComponent boot = receiver("org.updated.Boot", Intent.ACTION_BOOT_COMPLETED);
        EasyComponent background = receiver("org.updated.Net", Intent.ACTION_USER_PRESENT);
        // The widget update action gives "Widget", boot completed gives "Starts at boot" and user
        // present gives "Starts in background".
        assertEquals("Widget", widget.getTypeName(mApp));
        assertEquals("Starts at boot", boot.getTypeName(mApp));
        assertEquals("Starts in background", background.getTypeName(mApp));
        // false yields the class name and true yields the package name.
        assertEquals("org.updated.Boot", boot.getLabel(mApp, false).toString());
        assertEquals("org.updated", boot.getLabel(mApp, true).toString());

        List<EasyComponent> list = new ArrayList<>(List.of(widget, background, boot));
        // Sorting widget, background, boot yields boot, background, widget.
        Collections.sort(list);
        assertEquals(List.of(boot, background, widget), list);

        Parcel parcel = Parcel.obtain();
        boot.writeToParcel(parcel, 0);
        // Rewinding to the start is needed, or reading would begin where writing ended.
        parcel.setDataPosition(0);
        EasyComponent copy = EasyComponent.CREATOR.createFromParcel(parcel);
        assertEquals(boot.getComponentName(), copy.getComponentName());
        // The copy keeps the component name and still reports the boot action.
        assertTrue(copy.isBootCompleted());
    }
}
