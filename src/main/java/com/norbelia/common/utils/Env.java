/*
 * Supplies fixed system paths, SDK version checks, configuration change tracking and a cached list
 * of storage volumes with their state. getDeviceList fills the static mDeviceList on first use
 * through scan, which asks StorageManager for its volumes by reflection and falls back to DevMount
 * paths when none come back. registerListener installs a single broadcast receiver that, on media
 * mount or unmount, reports the changed volume and rescans. unRegisterListener removes the
 * receiver and clears the cache, so the next lookup scans again.
 */
package com.norbelia.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.os.EnvironmentCompat;

import com.norbelia.common.model.DevMount;
import com.norbelia.common.model.Space;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Env {
	
	public interface StorageEventListener {
		void onScanFinished(List<TXStorageVolume> infos);
		
		void onStorageStateChanged(TXStorageVolume info);
	}

	public static final String PATH_DBDATA_SYSTEM = "/dbdata/system";
	
	/**
	 * Shared tracker: callers pass Resources to applyNewConfig to learn whether a relevant change
	 * happened since the last call.
	 */
	public static final InterestingConfigChanges CONFIGURATION_CHANGES = new InterestingConfigChanges();
	
	public static final File DIR_ROOT = Environment.getRootDirectory();
	
	public static final File DIR_DATA = Environment.getDataDirectory();
	
	public static final File DIR_SYSTEM_APP = new File(DIR_ROOT, "/app");
	
	public static final File DIR_SYSTEM_PRIV_APP = new File(DIR_ROOT, "/priv-app");
	
	public static final File DIR_SYSTEM_ETC = new File(DIR_ROOT, "/etc");
	
	public static final File DIR_DATA_APP = new File(DIR_DATA, "/app");
	
	public static final File DIR_DATA_APP_LIB = new File(DIR_DATA, "/app-lib");
	
	public static final File DIR_DATA_SYSTEM = new File(DIR_DATA, "/system");
	
	public static final File DIR_SYSTEM_FRAMEWORK = new File(DIR_ROOT, "/framework");
	
	public static final File DIR_DATA_LOCAL = new File(DIR_DATA, "/local");
	
	public static final File DIR_DALVIK_CACHE = new File(DIR_DATA, "/dalvik-cache");
	
	public static final File DIR_DATA_MISC = new File(DIR_DATA, "misc");
	
	public static final File DIR_MNT = new File("/mnt");
	
	public static final File DIR_MNT_ASEC = new File(DIR_MNT, "/asec");
	
	public static final File STORAGE_EMULATED = new File("/storage/emulated");
	
	public static final File STORAGE_EMULATED_0 = new File(STORAGE_EMULATED, "/0");
	
	public static final File STORAGE_EMULATED_LEGACY = new File(STORAGE_EMULATED, "/legacy");
	
	public static final File FILE_BASE_ODEX = new File("base.odex");
	
	public static final File FILE_CLASSES_DEX = new File("classes.dex");
	
	public static final File FILE_BUILD_PROP = new File(DIR_ROOT, "build.prop");
	
	private static ArrayList<TXStorageVolume> mDeviceList = null;
	
	private static RescanBroadcastReceiver mRescanBroadcastReceiver ;
	/**
	 * Tracks configuration changes of interest: density, locale, screen layout and UI mode.
	 *
	 */
	public static class InterestingConfigChanges {
		final Configuration mLastConfiguration = new Configuration();
		int mLastDensity;
		public boolean applyNewConfig(Resources res) {
			// updateFrom copies the new configuration into mLastConfiguration and returns a
			// bitmask of the changed fields. On the first call mLastDensity is 0, so any real
			// density counts as a change and the method returns true.
			int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
			boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
			if (densityChanged || (configChanges&(ActivityInfo.CONFIG_LOCALE
					|ActivityInfo.CONFIG_SCREEN_LAYOUT|ActivityInfo.CONFIG_UI_MODE)) != 0) {
				// The density is stored only when a change is reported; when nothing changed, the
				// stored value already equals the current one.
				mLastDensity = res.getDisplayMetrics().densityDpi;
				return true;
			}
			return false;
		}
	}
	
	public  static List<TXStorageVolume> getDeviceList(Context context) {
		if (mDeviceList == null) {
			scan(context, null);
		}
		return mDeviceList;
	}
	
	/**
	 * Keeps only the volumes currently flagged as available.
	 */
	public static List<TXStorageVolume> getExternalStorages(Context context) {
		List<TXStorageVolume> infos = getDeviceList(context);
		List<TXStorageVolume> result = new ArrayList<TXStorageVolume>();
		for (TXStorageVolume info : infos) {
			if (info.isAvailable) {
				result.add(info);
			}
		}
		return result;
	}
	
	/**
	 * Matches on the exact path string. An unknown path yields a fresh volume with every flag
	 * false, not null.
	 */
	public static TXStorageVolume getExternalStorage(Context context, String path) {
		List<TXStorageVolume> infos = getDeviceList(context);
		for (TXStorageVolume info : infos) {
			if (info.getPath().equals(path)) {
				return info;
			}
		}
		return new TXStorageVolume(path);
	}
	
	/**
	 * Returns the first removable volume in scan order, or null when there is none.
	 */
	public static TXStorageVolume getRemovableStorage(Context context) {
		List<TXStorageVolume> infos = getDeviceList(context);
		for (TXStorageVolume volume : infos) {
			if (volume.isRemovable) {
				return volume;
			}
		}
		return null;
	}
	
	public static boolean isRemovableStorageAvailable(Context context) {
		TXStorageVolume info = getRemovableStorage(context);
		if (info != null) {
			return info.isAvailable;
		}
		return false;
	}
	
	public static void registerListener(Context context, StorageEventListener listener) {
		// Only the first listener is kept; later calls do nothing until unRegisterListener runs.
		if (mRescanBroadcastReceiver == null) {
			mRescanBroadcastReceiver = new RescanBroadcastReceiver(context, listener);
			mRescanBroadcastReceiver.register();
		}
	}
	
	public static void unRegisterListener() {
		if (mRescanBroadcastReceiver != null) {
			mRescanBroadcastReceiver.unRegister();
			mRescanBroadcastReceiver = null;
		}
	}
	
	private static void scan(Context context,final StorageEventListener listener) {
		// The list is replaced at the start, so a reflection failure leaves it empty and triggers
		// the DevMount fallback below.
		mDeviceList = new ArrayList<TXStorageVolume>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			StorageVolume[] volumes = (StorageVolume[])ReflectHelper.invoke(sm,"getVolumeList");
			if (volumes != null) {
				for (StorageVolume volume : volumes) {
					// The path of each platform StorageVolume becomes a TXStorageVolume, and
					// updateState fills in its flags.
					TXStorageVolume info = new TXStorageVolume((String)ReflectHelper.invoke(volume, "getPath"));
					mDeviceList.add(info.updateState(volume));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(mDeviceList.isEmpty() ){
			// Fallback volumes are built from paths alone, so they carry no StorageVolume and all
			// their flags stay false.
			List<String> paths = DevMount.getInstance().getStoragePaths();
			for (String p : paths) {
				mDeviceList.add(new TXStorageVolume(p));
			}
		}
		// The callback runs on the main thread one second later and receives whatever list
		// mDeviceList holds at that moment.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null) {
					listener.onScanFinished(mDeviceList);
				}
			}
		}, TimeUnit.SECONDS.toMillis(1));
	}
	
	/**
	 * A File for a volume's path that also carries availability, write, removable, emulated and
	 * primary flags and the platform StorageVolume it came from.
	 */
	public static class TXStorageVolume extends File {

		private static final long serialVersionUID = 1L;
		
		public boolean isAvailable;
		
		public boolean isWriteable;
		
		public boolean isRemovable;
		
		public boolean isEmulated;
		
		public boolean isPrimary;
		
		private StorageVolume mStorageVolume;

		public TXStorageVolume(String path) {
			super(path);
		}
		
		private TXStorageVolume updateState(StorageVolume v) {
			mStorageVolume = v;
			 
			// From Ice Cream Sandwich on, the state comes from EnvironmentCompat for this path:
			// mounted means available and writable, while mounted read-only means available only.
			if (Env.isSDKUpper(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				String state = EnvironmentCompat.getStorageState(this);
				isAvailable = Environment.MEDIA_MOUNTED.equals(state) ||
						Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
				isWriteable = Environment.MEDIA_MOUNTED.equals(state);
				try {
					// On N and later the StorageVolume methods are called directly; on earlier
					// versions they are reached by reflection. A failure leaves the remaining
					// flags false.
					if (Env.isSDKUpper(Build.VERSION_CODES.N)) {
						isRemovable = v.isRemovable();
						isEmulated = v.isEmulated();
						isPrimary = v.isPrimary();
					}else{
						isRemovable = (Boolean)ReflectHelper.invoke(v, "isRemovable");
						isEmulated = (Boolean)ReflectHelper.invoke(v, "isEmulated");
						isPrimary = (Boolean)ReflectHelper.invoke(v, "isPrimary");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Before Ice Cream Sandwich every path is first assumed removable, and only the
				// default external storage path takes its state from Environment.
				File defaultPath = Environment.getExternalStorageDirectory();
				isRemovable = true;
				isPrimary = Environment.getExternalStorageDirectory().equals(this);
				if (equals(defaultPath)) {
					if (Env.isSDKUpper(Build.VERSION_CODES.GINGERBREAD)) {
						isRemovable = Environment.isExternalStorageRemovable();
					}
					String state = Environment.getExternalStorageState();
					isAvailable = Environment.MEDIA_MOUNTED.equals(state) ||
							Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
					isWriteable = Environment.MEDIA_MOUNTED.equals(state);
				} else {
					isWriteable = canWrite();
					if (isDirectory() && canRead()) {
						isAvailable = true;
						// A readable directory under the default path that reports the same free
						// and total space as the default is taken to be that same volume, so it is
						// marked unavailable and not writable. For example, /mnt/sdcard/sub
						// reporting the same two numbers as /mnt/sdcard is treated this way.
						if (getPath().startsWith(defaultPath.getPath()) && getSpace().equals(Space.getSpace(defaultPath))) {
							isAvailable = false;	
							isWriteable = false;
						}
						
					}
				}
			}
			return this;
		}
		
		public String getDescription(Context context) {
			String desc = "";
			// The description is read from the stored StorageVolume; any exception makes the
			// method return the file name instead.
			try {
				if (Env.isSDKUpper(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
					desc = (String) ReflectHelper.invoke(mStorageVolume, "getDescription", new Class[]{Context.class}, context);
				} else if(Env.isSDKUpper(Build.VERSION_CODES.N)){
					desc = mStorageVolume.getDescription(context);
				}else {
					desc = (String) ReflectHelper.invoke(mStorageVolume, "getDescription");
				}
			} catch (Exception e) {
				e.printStackTrace();
				desc = getName();
			}
			return desc;
		}
		
		public Space getSpace() {
			return Space.getSpace(this);
		}
		
		@Override
		public String getName() {
			// For the root path the separator itself is returned, since File.getName yields no
			// name there.
			if (!getPath().equals(File.separator)) {
				return super.getName();
			} else {
				return File.separator;
			}
		}
		
		@Override
		public String toString() {
			return getName() + ":[" +
					"available=" + isAvailable +
					", writeable=" + isWriteable +
					", removable=" + isRemovable +
					", path =" + getPath()+
					",isEmulated="+isEmulated+
					",isPrimary="+isPrimary+"]";
		}
		
	}
	
	private static IntentFilter getRescanIntentFilter() {
		// Only mount and unmount broadcasts with a file URI reach the receiver, so the data path
		// names the volume.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		return intentFilter;
	}
	
	private static class RescanBroadcastReceiver extends BroadcastReceiver {
		
		private Context mContext;
		private StorageEventListener mListener;
		
		public RescanBroadcastReceiver(Context context, StorageEventListener listener) {
			mContext = context;
			mListener = listener;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state set here comes from the action alone and goes to the listener first; the
			// rescan that follows rebuilds the list with full state. When the path is already
			// cached, this changes the cached entry itself.
			TXStorageVolume info = Env.getExternalStorage(context, intent.getData().getPath());
			info.isAvailable = info.isWriteable = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
			if (mListener != null) {
				mListener.onStorageStateChanged(info);
			}
			scan(context, mListener);
		}
		
		public void register() {
			mContext.registerReceiver(this , getRescanIntentFilter());
		}
		
		public void unRegister() {
			mContext.unregisterReceiver(this);
			// Clearing the cache makes the next getDeviceList call scan again.
			mDeviceList = null;
		}
	}

	public static TXStorageVolume getPrimaryExternalStorageDirectoryInfo(Context context) {
		List<TXStorageVolume> infos = Env.getDeviceList(context);
		for (TXStorageVolume volume : infos) {
			if (volume.isPrimary) {
				return volume;
			}
		}
		return null;
	}

	public static boolean isSDKUpper(int version) {
		// True when the running SDK is at or above the given version, so isSDKUpper(N) holds on N
		// itself.
		return Build.VERSION.SDK_INT >= version;
	}
	
	public static boolean isSDKLower(int version) {
		return !isSDKUpper(version);
	}
	
	public static TXStorageVolume getDataDirectoryInfo() {
		// A fresh volume for the data directory; updateState is never called for it, so all its
		// flags stay false.
		return new TXStorageVolume(Environment.getDataDirectory().getPath());
	}

}
