/*
 * Static helpers show toasts, read the app's version, post or cancel a status-bar notification and
 * check a selection count. Instance helpers read manifest meta-data, hide the soft keyboard and
 * test whether a service runs. The ActivityManager is fetched once in the constructor, and only
 * isServiceStarted uses it.
 */
package com.norbelia.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;

public class AppHelper { 
	
	private ActivityManager activityManager;
	
	public AppHelper(Context context) {
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * Shows the pls_select string as a short toast and returns false when selCount is zero or
	 * negative. For example, 0 gives false with a toast, and 3 gives true with no toast.
	 */
	public static boolean checkSelect(Context context,int selCount){
		boolean isOk = true;
		if (selCount <= 0) {
			isOk = false;
			showShortToast(context, context.getString(R.string.pls_select));
		}
		return isOk;
	}
	
	public static int getAndroidVersion(){
		int androidVersion;
		try {
			// SDK_INT is a static field, so getInt ignores the VERSION instance passed to it; any
			// reflection failure yields -1.
			Field field = Build.VERSION.class.getField("SDK_INT"); 
			androidVersion = field.getInt(new VERSION());
		} catch (Exception e) {
			androidVersion =-1;
		}
		return androidVersion;
	}
	
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Only this app's own package is looked up; a NameNotFoundException leaves the default
			// 0, just as getAppVersionName then returns null.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		    versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}
	
	public static String getAppVersionName(Context context){
		String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		    versionName = pi.versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}
	
	/**
	 * Cancels every notification of this app first, then posts one under iconId when isOKBtnClick
	 * is true, and otherwise cancels iconId. resId is the icon, msgTag the ticker and title, and
	 * msg the body; flag is ORed into the notification flags.
	 */
	public static void setNoticeBarIcon(Context context,Intent intent,int iconId,int resId,CharSequence msgTag,CharSequence msg,int flag,boolean isOKBtnClick) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
		notificationManager.cancelAll();
		if(isOKBtnClick){
			Notification notification = new Notification(resId, msgTag, System.currentTimeMillis());
			notification.flags |= flag;
			// FLAG_UPDATE_CURRENT with request code 0 makes each call replace the extras of the
			// pending intent left by the previous call.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, msgTag, msg, contentIntent);
			notificationManager.notify(iconId, notification);
		}else{
			notificationManager.cancel(iconId);
		}// end of if
    }
	
	public static void showLongToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void showShortToast(Context context,String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public Object getMetaDataValue(Context context,String name){
		Object value = null;
		try {
			ApplicationInfo info =  context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data; the resulting
			// NullPointerException is caught below, so that case returns null just like an unknown
			// package.
			value = info.metaData.get(name);
		} catch (NameNotFoundException e) {
			MyLog.d(context.getPackageName(), "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			MyLog.d(context.getPackageName(), "Failed to load meta-data, NullPointer: " + e.getMessage());
		} 
		return value;
	}

    public void hideSoftInput(Context context,IBinder windowToken){
    	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
	
	public boolean isServiceStarted(String serviceName){
		boolean isStart = false;	
		// Compares the fully qualified class names of up to 9999 running services; an empty list
		// or no match returns false.
		List<RunningServiceInfo> serviceList= activityManager.getRunningServices(9999);	
		for(int i=0 ;i<serviceList.size();i++){
			String runningName = serviceList.get(i).service.getClassName();
			if(serviceName.equals(runningName)){
				isStart = true;
				break;
			}else
				isStart = false; 
		}//end of for
		return isStart;		
	}
}
