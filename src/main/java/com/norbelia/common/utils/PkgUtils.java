/*
 * Wraps the package manager for package-level queries about this app and others, such as install
 * and enabled state, version, icon, meta-data and compiled-code file location, plus reflective
 * calls into hidden framework methods through ReflectHelper. A single instance, created by get,
 * keeps the first Context it is given and that context's PackageManager, and every instance method
 * goes through them. ensureReceiverEnabled depends on queryEasyComponents, which reads this app's
 * own manifest to list its receivers and services. cleanCache pairs the framework's
 * freeStorageAndNotify with getEnvironmentSize to request a free-space target. The static members
 * work without an instance.
 */
package com.norbelia.common.utils;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageManager;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.norbelia.common.TXApplication;
import com.norbelia.common.model.EasyComponent;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("JavaDoc")
public final class PkgUtils {
    public static final String TAG = "PkgUtils";
    public final static String PKG_ANDROID = "android";
    public static final String PKG_TXTOOLBOX = "com.norbelia.txtoolbox";
    public static final String PKG_EREXPLORER = "com.norbelia.fileexplorer";
    public final static String PKG_ANDROID_SYSTEMUI = "com.android.systemui";
    public final static String PKG_ANDROID_NFC = "com.android.nfc";
    public final static String PKG_BLUETOOTH = "com.android.bluetooth";
    public final static String PKG_ANDROID_PHONE_DIALER = "com.android.dialer";
    public final static String PKG_ANDROID_PROVISION = "com.android.provision";
    public final static String PKG_GOOGLE_ANDROID_PACKAGEINSTALLER = "com.google.android.packageinstaller";
    public static final String PKG_PROVIDERS_TELEPHONY = "com.android.providers.telephony";
    public final static String PKG_ANDROID_GOOGLE_GSF = "com.google.android.gsf";
    public final static String PKG_GOOGLE_PLAY = "com.android.vending";
    public final static String PKG_ANDROID_MANAGEDPROVISIONG = "com.android.managedprovising";
    public final static String PKG_SERVICE_ANDROID_PHONE = "com.android.phone";
    public final static String PKG_SETTINGS = "com.android.settings";
    public final static String PKG_CERT_INSTALLER = "com.android.certinstaller";
    public final static String PKG_CONTACTS = "com.android.contacts";
    public final static String PKG_PROVIDERS_CONTACTS= "com.android.providers.contacts";
    public final static String PKG_SMS = "com.android.mms";
    public final static String PKG_CHROME = "com.android.chrome";
    public final static String PKG_PROVIDER_SETTINGS = "com.android.providers.settings";
    public static final String PKG_SERVICE_GOOGLE_PLAY = "com.google.android.gms";
    public static final String PKG_SERVICE_DEFAULT_CONTAINER = "com.android.defcontainer";
    public static final String PKG_SERVICE_MOTO_DRM = "com.moto.android.dm.service";
    public static final String PKG_MOTO_CORESETTING = "com.motorola.coresettingsext";
    public static final String PKG_SERVICE_ANDROID_MMS = "com.android.sevice.mms";
    public static final String PKG_UNLOCKER = "com.norbelia.uninstallmaster.unlocker";
    public static final String PKG_CLEANEXPERT = "com.norbelia.cleanexpert";
    public final static String PKG_AMAZON = "com.amazon.venezia";

    public final static String CHANNEL_AMAZON = "amazon";


    /**
     * Filled once by the static block below with 22 package names treated as core apps.
     */
    public static final List<String> CORE_APPS = new ArrayList<>();

    static {
        CORE_APPS.add(PKG_ANDROID_NFC);
        CORE_APPS.add(PKG_ANDROID_SYSTEMUI);
        CORE_APPS.add(PKG_ANDROID_PROVISION);
        CORE_APPS.add(PKG_ANDROID_MANAGEDPROVISIONG);
        CORE_APPS.add(PKG_GOOGLE_ANDROID_PACKAGEINSTALLER);
        CORE_APPS.add(PKG_SERVICE_ANDROID_MMS);
        CORE_APPS.add(PKG_ANDROID);
        CORE_APPS.add(PKG_GOOGLE_PLAY);
        CORE_APPS.add(PKG_SERVICE_GOOGLE_PLAY);
        CORE_APPS.add(PKG_SETTINGS);
        CORE_APPS.add(PKG_CERT_INSTALLER);
        CORE_APPS.add(PKG_PROVIDER_SETTINGS);
        CORE_APPS.add(PKG_BLUETOOTH);
        CORE_APPS.add(PKG_CONTACTS);
        CORE_APPS.add(PKG_PROVIDERS_CONTACTS);
        CORE_APPS.add(PKG_PROVIDERS_TELEPHONY);
        CORE_APPS.add(PKG_ANDROID_PHONE_DIALER);
        CORE_APPS.add(PKG_SERVICE_ANDROID_PHONE);
        CORE_APPS.add(PKG_SERVICE_DEFAULT_CONTAINER);
        CORE_APPS.add(PKG_ANDROID_GOOGLE_GSF);
        CORE_APPS.add(PKG_SERVICE_MOTO_DRM);
        CORE_APPS.add(PKG_MOTO_CORESETTING);
    }

    /**
     * ABIs tried in this order by getVMFile; the first ABI whose candidate file exists wins.
     */
    private final static String[] ABIS = {"arm", "arm64"};
    private PackageManager mPm;
    private Context mContext;

    @SuppressLint("StaticFieldLeak")
    private static PkgUtils mInstance;

    /**
     * The first caller's context is kept for the whole process; later calls ignore their argument
     * and return the same instance. Passing the application context keeps an Activity from being
     * held.
     */
    public static PkgUtils get(Context ctxt) {
        if (mInstance == null)
            mInstance = new PkgUtils(new WeakReference<>(ctxt));
        return mInstance;
    }
    // Internal constructor.
    private PkgUtils(WeakReference<Context> w_ctxt) {
        // The weak reference is read at once and the context is then kept in a normal field, so
        // the WeakReference does not let it be released.
        mContext = w_ctxt.get();
        mPm = mContext.getPackageManager();
    }

    public static File getVMFile(PackageInfo pkgInfo) {
        File file = null;
        File pkgFile = new File(pkgInfo.applicationInfo.sourceDir);
        // Paths containing the data directory's name get the fixed base odex name; other paths
        // derive the odex name from the apk name.
        boolean isPhone = pkgFile.getPath().contains(Env.DIR_DATA.getName());
        for (String abi : ABIS) {
            if (Env.isSDKUpper(Build.VERSION_CODES.M)) {
                file = new File(pkgFile.getParent() + "/oat/" + abi + "/",
                        isPhone ? Env.FILE_BASE_ODEX.getName() : pkgFile.getName().replace(".apk", ".odex"));
            } else {
                String fileName = Env.DIR_DALVIK_CACHE + "/";
                if (Env.isSDKUpper(Build.VERSION_CODES.LOLLIPOP)) fileName += abi;
                fileName += pkgFile.getPath().replaceAll("/", "@");
                file = new File(fileName.replaceFirst("@", "/") + "@" + Env.FILE_CLASSES_DEX.getName());
                Utils.d(TAG, file.getPath() + " size:" + file.length());
            }
            if (file.exists()) break;
        }

        return file;
    }

    public PackageInfo getPackageInfo(String pkgName) {
        PackageInfo pkgInfo = null;
        // GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept; returns
        // null when the package is unknown.
        int flags = PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS;
        try {
            pkgInfo = mPm.getPackageInfo(pkgName, flags);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pkgInfo;
    }

    public String getAppVerName() {
        return getAppVerName(mContext.getPackageName());
    }

    /**
     * Returns "" for an unknown package; a package with a null versionName gives the text "null"
     * through string concatenation.
     */
    public String getAppVerName(String pkgName) {
        String verName = "";
        PackageInfo pkgInfo = getPackageInfo(pkgName);
        if (pkgInfo != null) {
            verName += pkgInfo.versionName;
        }
        return verName;
    }

    /**
     * Returns 0 when this app's own package info cannot be read.
     */
    public int getAppVerCode() {
        int verCode = 0;
        PackageInfo pkgInfo = getPackageInfo(mContext.getPackageName());
        if (pkgInfo != null) {
            verCode = pkgInfo.versionCode;
        }
        return verCode;
    }

    /**
     * Without GET_UNINSTALLED_PACKAGES, a package uninstalled with its data kept counts as not
     * installed, unlike getPackageInfo.
     */
    public boolean isPackageInstalled(String pkgName) {
        boolean installed = false;

        try {
            PackageInfo info = mPm.getPackageInfo(pkgName, PackageManager.GET_DISABLED_COMPONENTS);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * True only for a system app that has an update installed over its system image copy; false
     * for unknown packages.
     */
    public boolean isSystemUpdated(String packname) {
        PackageInfo pkgInfo = getPackageInfo(packname);
        if (pkgInfo != null && (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Calls the hidden getPackageSizeInfo by reflection; sizes arrive later through the observer.
     * A true result only means the call was made without throwing; a null name or any reflection
     * failure gives false.
     */
    public boolean getPackageSizeInfo(String pkgName, IPackageStatsObserver pkgStatsObserver) {
        boolean success = true;
        if (pkgName != null) {
            try {
                Class<?>[] argTypes = {String.class, IPackageStatsObserver.class};
                ReflectHelper.invoke(mPm, "getPackageSizeInfo", argTypes, pkgName, pkgStatsObserver);
            } catch (Exception ex) {
                Utils.e(mContext, ex.toString());
                success = false;
            }
        } else
            success = false;
        return success;
    }

    /**
     * Setting both source paths to the archive lets applicationInfo load the icon and label from
     * the uninstalled file; returns null when the archive cannot be parsed.
     */
    public PackageInfo getPackageArchiveInfo(File file) {
        PackageInfo pkgInfo = mPm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            pkgInfo.applicationInfo.sourceDir = file.getPath();
            pkgInfo.applicationInfo.publicSourceDir = file.getPath();
        }
        return pkgInfo;
    }

    /**
     * Falls back to the platform's default app icon when the package is not found.
     */
    public Drawable loadIcon(String pkgname) {
        PackageInfo pkgInfo = getPackageInfo(pkgname);
        return pkgInfo != null? pkgInfo.applicationInfo.loadIcon(mContext.getPackageManager())
                : ContextCompat.getDrawable(mContext, android.R.drawable.sym_def_app_icon);
    }

    /**
     * Runs on the application's background handler, so it returns before any component is changed;
     * mContext's application context must be a TXApplication.
     */
    public void ensureReceiverEnabled() {
        TXApplication app = (TXApplication)mContext.getApplicationContext();
        app.getBackgroundHandler(mContext).post(() -> {
                String pkg = mContext.getPackageName();
                List<EasyComponent> components = queryEasyComponents(pkg);

                for (EasyComponent info : components) {
                    ComponentName cn = info.getComponentName();
                    int state = mPm.getComponentEnabledSetting(cn);
                    // Only components explicitly set to DISABLED are turned back on; DISABLED_USER
                    // and default states are left alone, and DONT_KILL_APP keeps the process
                    // alive.
                    if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        mPm.setComponentEnabledSetting(cn,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
        });
    }

    /**
     * The DEFAULT state, meaning the manifest value, is reported as not disabled.
     */
    public boolean isComponentDisabled(ComponentName cname) {
        int state = mPm.getComponentEnabledSetting(cname);
        return (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }

    public boolean isAppDisabled(String pkg) {
        boolean disabled = false;
        try {
            // Throws IllegalArgumentException for an unknown package, which is reported as not
            // disabled.
            int state = mPm.getApplicationEnabledSetting(pkg);
            disabled = (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        } catch (IllegalArgumentException iae) {
            //Do nothing, this means the package doesn't exist
        }
        return disabled;
    }

    /**
     * Calls a hidden DevicePolicyManager method by reflection; any failure, including a null
     * result that cannot be unboxed, gives false.
     */
    public boolean packageHasActiveAdmins(String pkgName) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return (Boolean) ReflectHelper.invoke(dpm, "packageHasActiveAdmins",
                    new Class[]{String.class}, pkgName);
        } catch (Exception e) {
            return false;
        }
    }

    public final static String CLS_DEVICE_ADMIN_SETTINGS = "com.android.settings.DeviceAdminSettings";
    public final static String CLS_WIFI_PICKER = "com.android.settings.wifi.WifiPickerActivity";
    public final static String CLS_WIFI_TETHER_SETTINGS = "com.android.settings.TetherSettings";

    public final static ComponentName COMPONENT_DEVICE_ADMIN_SETTINGS =
            new ComponentName(PKG_SETTINGS, CLS_DEVICE_ADMIN_SETTINGS);

    public final static ComponentName COMPONENT_WIFI_PICKER =
            new ComponentName(PKG_SETTINGS, CLS_WIFI_PICKER);

    public final static ComponentName COMPONENT_TETHER_SETTINGS =
            new ComponentName(PKG_SETTINGS, CLS_WIFI_TETHER_SETTINGS);

    /**
     * Reads from this app's own manifest meta-data; returns null when the key is absent, when
     * there is no meta-data bundle (the resulting exception is caught) or on lookup failure.
     */
    public Object getMetaDataValue(String key){
        Object value = null;
        try {
            ApplicationInfo ai=mPm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            value = ai.metaData.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns "" when the UMENG_CHANNEL meta-data entry is absent; non-string values are converted
     * with toString.
     */
    public String getUmengChannel(){
        Object obj = getMetaDataValue("UMENG_CHANNEL");
        String channel = "";
        if(obj != null) channel = obj.toString();
        return channel;
    }

    /**
     * The comparison is case-sensitive against CHANNEL_AMAZON.
     */
    public boolean isAmazonChannel(){
        return getUmengChannel().equals(CHANNEL_AMAZON);
    }

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String ANDROID_MANIFEST = "AndroidManifest.xml";
    /**
     * Walks the package's compiled manifest event by event and collects each receiver and service
     * with a non-empty android:name, attaching following action names to the most recently created
     * entry's filter. A name starting with "." is prefixed with the package, so ".Boot" in package
     * p becomes "p.Boot". On any exception the entries collected so far are returned, so the list
     * may be partial or empty.
     */
    private List<EasyComponent> queryEasyComponents(String pkg) {
        List<EasyComponent> infos = new ArrayList<>();
        EasyComponent componentInfo;
        try {
            // CONTEXT_IGNORE_SECURITY lets a context for another package be created so its
            // manifest can be read.
            XmlResourceParser parser = mContext.createPackageContext(pkg,
                    Context.CONTEXT_IGNORE_SECURITY).getAssets().openXmlResourceParser(ANDROID_MANIFEST);
            componentInfo = null;
            if (parser != null) {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        // Attribute lookup is by the Android namespace, so unqualified name
                        // attributes are not matched.
                        String name = parser.getAttributeValue(ANDROID_NAMESPACE, "name");
                        if(!TextUtils.isEmpty(name)) {
                            if(name.startsWith(".")) name = pkg+name;
                            if(tagName.equalsIgnoreCase("receiver")){
                                ActivityInfo ai = new ActivityInfo();
                                ai.packageName = pkg;
                                ai.name = name;
                                componentInfo = new EasyComponent(ai);
                                infos.add(componentInfo);
                            }
                            else if(tagName.equalsIgnoreCase("service")){
                                ServiceInfo si = new ServiceInfo();
                                si.packageName = pkg;
                                si.name = name;
                                componentInfo = new EasyComponent(si);
                                infos.add(componentInfo);
                            } else if(tagName.equals("action") && componentInfo != null){
                                if(componentInfo.filter == null)
                                    componentInfo.filter = new IntentFilter();
                                componentInfo.filter.addAction(name);
                            }
                        }
                    }
                    // Advancing here, outside the tag checks, moves the loop forward on every
                    // event type.
                    parser.next();
                }
                parser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * @see IPackageManager#getInstallLocation
     */
    public static int getInstallLocation() throws ClassNotFoundException, RemoteException,
            IllegalArgumentException {
        return getIPackageManager().getInstallLocation();
    }

    private static IPackageManager getIPackageManager() throws ClassNotFoundException,
            IllegalArgumentException {
        return IPackageManager.Stub.asInterface(getService("package"));
    }

    /**
     * Looks the service up through the hidden ServiceManager class; invokeStatic swallows failures
     * and returns null, which asInterface turns into a null interface.
     */
    private static IBinder getService(String name) throws ClassNotFoundException,
            IllegalArgumentException {
        Class<?> serviceManager = Class.forName("android.os.ServiceManager");
        return (IBinder) ReflectHelper.invokeStatic(serviceManager, "getService",
                new Class[]{String.class}, name);
    }

    /**
     * Asks the package manager to reach free space equal to the data partition's total size minus
     * one byte, a target that cannot be met while the partition holds any data, so the framework
     * frees as much cache as it can. A true result only means the reflective call did not throw;
     * completion is reported through the observer.
     */
    public boolean cleanCache(IPackageDataObserver pObserver) {

        boolean success = true;
        try {
            ReflectHelper.invoke(mPm, "freeStorageAndNotify",
                    new Class[]{long.class, IPackageDataObserver.class},
                    getEnvironmentSize() - 1, pObserver);


        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }
    /**
     * 获得的ROM信息
     */
    private long getEnvironmentSize() {
        File f = Environment.getDataDirectory();

        final String path = f.getPath();

        StatFs statfs = new StatFs(path);

        // getBlockSize returns int and is widened here, so the product below is computed in long:
        // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes without overflow.
        long size = statfs.getBlockSize();

        long count = statfs.getBlockCount();

        long memSize = size * count;

        return memSize;
    }

    /**
     * Bracketed failure codes in the text form the package installer uses in its results.
     */
    public final static String INSTALL_FAILED_INSUFFICIENT_STORAGE = "[INSTALL_FAILED_INSUFFICIENT_STORAGE]";
    public final static String INSTALL_FAILED_DEXOPT = "[INSTALL_FAILED_DEXOPT]";
    public final static String INSTALL_FAILED_UPDATE_INCOMPATIBLE = "[INSTALL_FAILED_UPDATE_INCOMPATIBLE]";
    public final static String INSTALL_FAILED_MEDIA_UNAVAILABLE = "[INSTALL_FAILED_MEDIA_UNAVAILABLE]";
    public final static String DELETE_FAILED_INTERNAL_ERROR = "[DELETE_FAILED_INTERNAL_ERROR]";
    public final static String INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES = "[INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES]";

    /**
     * Install target choices: 0 lets the system decide, 1 is internal storage, 2 is external
     * storage.
     */
    public static final int INSTALL_AUTO = 0;
    public static final int INSTALL_INTERNAL = 1;
    public static final int INSTALL_EXTERNAL = 2;

    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_PACKAGE = "package";

    /**
     * Magic number for the INSTALL_LOCATION flag in manifest files.
     */
    public static final int INSTALL_LOCATION_UNSPECIFIED = -1;

    /**
     * Give the installer flexibility to decide where the application should be
     * installed.
     */
    public static final int INSTALL_LOCATION_AUTO = 0;

    /**
     * Installer requested that app be installed on internal storage only.
     */
    public static final int INSTALL_LOCATION_INTERNAL_ONLY = 1;

    /**
     * Installer requested that app be installed on external media.
     */
    public static final int INSTALL_LOCATION_PREFER_EXTERNAL = 2;


}
