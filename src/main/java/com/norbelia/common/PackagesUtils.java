/*
 * Package queries and cache operations built on the PackageManager of the Context given at
 * construction. Cache clearing, size queries and APK parsing reach hidden framework methods and
 * classes by reflection. Any failure there is logged and reported as false or null instead of
 * thrown; for the observer-based calls, true only means the call was made, and the outcome arrives
 * later at the observer. The other methods look up package and component state, a package's
 * launcher entry and the top activity of the current task.
 */
package com.norbelia.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.norbelia.common.io.IOUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.List;

public class PackagesUtils {
	private static PackagesUtils instance;

	private Context context;

	/**
	 * Keeps the first instance created, and with it the first Context passed; contexts passed on
	 * later calls are ignored.
	 */
	public static PackagesUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PackagesUtils(context);
		}
		return instance;
	}

	public PackagesUtils(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 清除未使用的应用缓存数据
	 * 
	 * @param obj
	 * @return
	 */

	public boolean cleanCache(final IPackageDataObserver obj) {
		boolean isOK = true;
		final PackageManager pm = context.getPackageManager();
		try {
			// getDeclaredMethod only finds methods declared on the runtime class of pm itself, so
			// a missing method or a security error falls into the catch and yields false.
			Method method = pm.getClass().getDeclaredMethod("freeStorageAndNotify", long.class,
					IPackageDataObserver.class);
			// The amount requested is the total size of the data partition as reported by IOUtils,
			// and obj receives the result.
			method.invoke(pm, IOUtils.getStorageInfo(IOUtils.StoreType.DATA).totalSize, obj);
		} catch (Exception e) {
			isOK = false;
			MyLog.d(Constants.TAG, e.toString());
		}
		return isOK;
	}

	/* 删除应用缓存，缓存数据存在data数据内部卡... */
	public boolean delCacheFile(String packageName, IPackageDataObserver obj) {
		boolean isOK = true;
		final PackageManager pm = context.getPackageManager();
		try {
			Method method = pm.getClass().getDeclaredMethod("deleteApplicationCacheFiles", String.class,
					IPackageDataObserver.class);
			// obj is notified once the cache files of packageName have been handled.
			method.invoke(pm, packageName, obj);
		} catch (Exception e) {
			isOK = false;
			MyLog.d(Constants.TAG, e.toString());
		}
		return isOK;
	}

	/* 根据路径名称获取应用的ApplicationInfo,即使未安装 */
	public ApplicationInfo getApkFileApplicationInfo(File file) {
		// Parses an APK file that need not be installed: a PackageParser is built for the path and
		// run with default display metrics and flags 0, and then its applicationInfo field is
		// read. Returns null when parsing yields nothing or when any reflective step throws, for
		// example when a constructor or method signature does not match.
		ApplicationInfo appInfo = null;

		final String archivePath = file.getPath();
		try {
			Class<?> packageParserClass = Class
					.forName("android.content.pm.PackageParser");
			Object packageParser = packageParserClass.getConstructor(String.class).newInstance(archivePath);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();

			final File sourceFile = new File(archivePath);
			Object pkg = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class,
					int.class).invoke(packageParser, sourceFile, archivePath,
					metrics, 0);
			if (pkg == null) {
				return null;
			}
			Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(pkg) != null) {
				appInfo = (ApplicationInfo) appInfoFld.get(pkg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("package", "getApkFileApplicationInfo" + e.toString());
			appInfo = null;
		}
		return appInfo;
	}

	public ApplicationInfo getApplicationInfo(String packageName) {
		ApplicationInfo applicationInfo = null;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept, and
			// GET_DISABLED_COMPONENTS includes disabled ones; an unknown name gives null.
			applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
		} catch (NameNotFoundException e) {
			applicationInfo = null;
		}
		return applicationInfo;
	}
	
	public ResolveInfo getMainActionResolveInfo(String packageName){
		// Lists every launcher activity and returns the first whose package equals packageName, or
		// null when the package has none. packageName must not be null whenever any launcher
		// activity exists.
		ResolveInfo resolveInfo = null;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		final List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo resInfo : info) {// get ResolveInfo from Category_Launcher
			if(packageName.equals(resInfo.activityInfo.packageName)){
				resolveInfo = resInfo;
				break;
			}
		}
		return resolveInfo;
	}
	
	public PackageInfo getPackageInfo(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
		} catch (NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo;
	}

	public ComponentName getTopActivity() {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Only the most recent task is requested; get(0) throws when the list comes back empty.
		return tasks.get(0).topActivity;

	}

	/* if Component app is enabled, or never changed from its default state, return true */
	public boolean isComponentEnabled(ComponentName componentName) {

		// Starts as true, so an empty package name returns true without any query. With both
		// package and class set, the component setting decides; with only a package, as in
		// ComponentName("pkg", ""), the application setting decides.
		boolean status = true;
		if (!TextUtils.isEmpty(componentName.getPackageName())
				&& !TextUtils.isEmpty(componentName.getClassName())) {
			int component = context.getPackageManager().getComponentEnabledSetting(componentName);
			status = component == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| component == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
		}
		if (!TextUtils.isEmpty(componentName.getPackageName())
				&& TextUtils.isEmpty(componentName.getClassName())) {

			int component = context.getPackageManager().getApplicationEnabledSetting(componentName.getPackageName());
			status = component == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| component == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
		}
		return status;

	}

	/* if packagename isInstalled return true */
	public boolean isPackageInstalled(String pkgName) {

		// getPackageInfo returns null for unknown names; the null check runs first so the flags
		// are never read from null.
		PackageInfo pkgInfo = getPackageInfo(pkgName);
		// The lookup also finds packages uninstalled with their data kept, which lack FLAG_INSTALLED
		return !(pkgInfo == null) && (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0;
	}

	/**
	 * if the packageName is updated by system,
	 * isSystemUpdatePackage will return true. eg: camera is system app, if you
	 * want update it publishing a new version, in Setting you find the camera
	 * app is not system app, because platform move the camera from system to
	 * data/app.!
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isSystemUpdatePackage(String packageName) {

		boolean status = false;
		ApplicationInfo applicationInfo = getApplicationInfo(packageName);
		if (applicationInfo != null) {
			status = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
		}
		return status;

	}

	/**
	 * Loads another package's compiled manifest through a package context and only logs it: every
	 * attribute of the manifest tag, then each start tag with its android:name, with action tags
	 * logged a second time. Nothing is returned, errors are printed, and the parser is closed in
	 * finally.
	 */
	public void parsePackage(String packageName) {

		XmlResourceParser xmlResourceParser = null;
		try {
			Context apkContext = context.createPackageContext(packageName, 0);
			AssetManager am = apkContext.getAssets();
			xmlResourceParser = am.openXmlResourceParser("AndroidManifest.xml");
			if (xmlResourceParser != null) {

				StringBuilder stringBuilder = new StringBuilder();
				while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG) {
						String name = xmlResourceParser.getName();
						if (name.equals("manifest")) {
							int manifestCount = xmlResourceParser.getAttributeCount();
							for (int index = 0; index < manifestCount; index++) {

								String attrName = xmlResourceParser.getAttributeName(index);
								String attrValue = xmlResourceParser.getAttributeValue(index);
								MyLog.d(context.getPackageName(), attrName + ":" + attrValue);
							}
						}

						stringBuilder.setLength(0);
						String attrName = xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
						MyLog.d(context.getPackageName(),
								MessageFormat.format("<{0} name:{1}/>\n", name, attrName));

						if (name.equals("action")) {
							String actionValue = xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
							MyLog.d(context.getPackageName(), MessageFormat.format("<{0} name:{1}/>\n", name, actionValue));
						}
					}
					// nextToken advances the parser; the loop stops at END_DOCUMENT, and a parse
					// error leaves through the catch.
					xmlResourceParser.nextToken();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (xmlResourceParser != null) {
				xmlResourceParser.close();
			}
		}
	}


	/*
	 * 查询应用所占SD大小，三个参数分别代表代表应用缓存，数据，代码所占空间大小
	 * 回调接口:getPackageSizeInfo
	 */
	public boolean queryPackageSize(String packageName, IPackageStatsObserver obj) {
		boolean isOK = true;
		// A null name returns false without calling the framework. Otherwise the cache, data and
		// code sizes arrive asynchronously through obj.
		if (packageName == null) {
			isOK = false;
		} else {
			PackageManager pm = context.getPackageManager();
			try {
				Method method = pm.getClass().getDeclaredMethod("getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				method.invoke(pm, packageName, obj);
			} catch (Exception e) {
				isOK = false;
				MyLog.d(Constants.TAG, e.toString());
			}
		}
		return isOK;
	}

}
