/*
 * Wraps a package, activity, service or resolved intent entry so a list can show its label, type
 * and enabled state, sort it and pass it through a Parcel. getComponentName derives a
 * ComponentName once from whichever info is present, and getLabel, packageOnly and enabled all
 * build on it. The type checks read the intent filter's actions, and compareTo orders entries by
 * the same checks.
 */
package com.norbelia.common.model;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norbelia.common.R;
import com.norbelia.common.utils.PkgUtils;

public class EasyComponent implements Comparable<EasyComponent>, Parcelable {

	/**
	 * Actions whose presence in the filter marks the component as a widget provider.
	 */
	private static final String[] WIDGET_ACTIONS = new String[]{
		AppWidgetManager.ACTION_APPWIDGET_CONFIGURE,
		AppWidgetManager.ACTION_APPWIDGET_UPDATE
	};
	
	/**
	 * Actions that mark a receiver started in the background by connectivity, unlock or Wi-Fi
	 * state changes.
	 */
	private static final String[] BACKGROUND_RECEIVER_ACTIONS = new String[]{
		ConnectivityManager.CONNECTIVITY_ACTION,
		Intent.ACTION_USER_PRESENT,
		WifiManager.WIFI_STATE_CHANGED_ACTION,};
	
	public static final Creator<EasyComponent> CREATOR = new Creator<EasyComponent>() {

		@Override
		public EasyComponent createFromParcel(Parcel source) {
			return new EasyComponent(source);
		}

		@Override
		public EasyComponent[] newArray(int size) {
			return new EasyComponent[size];
		}
	};
	
	/**
	 * Built lazily by getComponentName and then cached, or restored from a Parcel.
	 */
	private ComponentName componentName;
	private String resolvePackageName;
	private ActivityInfo activityInfo;
	private ServiceInfo serviceInfo;
	/**
	 * Only the ResolveInfo constructor or a Parcel sets this; while it is null, every type check
	 * returns false.
	 */
	public IntentFilter filter;
	
	public EasyComponent(PackageInfo info) {
		resolvePackageName = info.packageName;
	}
	
	public EasyComponent(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}
	
	public EasyComponent(ServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	
	public EasyComponent(ResolveInfo info) {
		this.filter = info.filter;
		this.resolvePackageName = info.resolvePackageName;
		this.activityInfo = info.activityInfo;
		this.serviceInfo = info.serviceInfo;
	}

	public ComponentName getComponentName() {
		// Activity info wins over service info. With neither, the package name is paired with an
		// empty class name, which packageOnly treats as a whole-package entry.
		if (componentName == null) {
			if (activityInfo != null) {
				componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
			} else if(serviceInfo != null) {
				componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
			} else {
				componentName = new ComponentName(resolvePackageName, "");
			}
		}
		return componentName;
	}
	
	public CharSequence getLabel(Context context, boolean showAppLabel) {
		// Uses the application label when the package is found and the entry is either
		// package-only or showAppLabel is set; otherwise it falls back to the class name.
		PackageInfo info = PkgUtils.get(context).getPackageInfo(getComponentName().getPackageName());
		if(info != null && (packageOnly() || showAppLabel)) {
			return info.applicationInfo.loadLabel(context.getPackageManager());
		} else {
			return getComponentName().getClassName();
		}
	}
	
	private boolean packageOnly() {
		return TextUtils.isEmpty(getComponentName().getClassName());
	}
	
	public String getTypeName(Context context) {
		// Only entries with activity info get a type. The checks run widget, then boot, then
		// background, so a filter with both widget and boot actions is labelled a widget.
		if(activityInfo != null) {
			if(isWidget()) {
				return context.getString(R.string.widget);
			} else if(isBootCompleted()) {
				return context.getString(R.string.autostart_boot_completed);
			} else if(isBackground()) {
				return context.getString(R.string.autostart_background);
			}
		}
		return "";
	}
	
	public boolean isWidget() {
		boolean hasAction = false;
		for(String action : WIDGET_ACTIONS) {
			if(filter != null && filter.hasAction(action)) {
				hasAction = true;
				break;
			}
		}
		return hasAction;
	}
	
	public boolean isBootCompleted() {
		return filter != null && filter.hasAction(Intent.ACTION_BOOT_COMPLETED);
	}
	
	public boolean isBackground() {
		boolean hasAction = false;
		for(String action : BACKGROUND_RECEIVER_ACTIONS) {
			if(filter != null && filter.hasAction(action)) {
				hasAction = true;
				break;
			}
		}
		return hasAction;
	}

	public boolean enabled(Context context) {
		PkgUtils utils = PkgUtils.get(context);
		// Package-only entries check the whole app by resolvePackageName; all others check the
		// single component.
		if(packageOnly()) {
			return !utils.isAppDisabled(resolvePackageName);
		} else {
			return !utils.isComponentDisabled(getComponentName());
		}
	}
	
	@Override
	public int compareTo(EasyComponent another) {
		// The arguments are swapped so entries with a flag set sort first. If another is
		// boot-completed and this is not, true.compareTo(false) gives 1, so this sorts after it.
		// Ties fall through to background, then to widget.
		int result = Boolean.valueOf(another.isBootCompleted()).compareTo(isBootCompleted());
		if(result == 0) {
			result = Boolean.valueOf(another.isBackground()).compareTo(isBackground());
			if (result == 0) {
				result = Boolean.valueOf(another.isWidget()).compareTo(isWidget());
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the same order the Parcel constructor reads them; changing only
		// one side scrambles the restored values.
		dest.writeParcelable(componentName, flags);
		dest.writeParcelable(filter, flags);
		dest.writeString(resolvePackageName);
		dest.writeParcelable(activityInfo, flags);
		dest.writeParcelable(serviceInfo, flags);
	}
	
	private EasyComponent(Parcel in) {
		this.componentName = in.readParcelable(ComponentName.class.getClassLoader());
		this.filter = in.readParcelable(IntentFilter.class.getClassLoader());
		this.resolvePackageName = in.readString();
		this.activityInfo = in.readParcelable(ActivityInfo.class.getClassLoader());
		this.serviceInfo = in.readParcelable(ServiceInfo.class.getClassLoader());
	}
	

}
