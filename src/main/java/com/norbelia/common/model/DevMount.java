/*
 * Finds writable storage mount points by matching the vold configuration against the live mount
 * table. The constructor reads /system/etc/vold.fstab, or vold.conf when the former is absent, and
 * caches only the dev_mount and usb_mount lines. getStoragePaths then calls getMountStorages and
 * keeps the writable mounted paths that start with a cached mount point. getInstance shares one
 * lazily built instance, so the configuration file is read only once.
 */
package com.norbelia.common.model;

import com.norbelia.common.utils.Env;
import com.norbelia.common.utils.Utils;
import com.norbelia.common.utils.shell.ShellCommander;
import com.norbelia.common.utils.shell.ShellResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class DevMount {
	
	/**
	 * Holds one volume's format, label, mount point, partition and sysfs path; toString leaves out
	 * the format.
	 */
	public class VolumeInfo {

		public String format;
		
		public String label;
		
		public String mountPoint;
		
		public String part;
		
		public String sysfsPath;
		
		public VolumeInfo(String format, String label, String mountPoint,
				String part, String sysfsPath) {
			this.format = format;
			this.label = label;
			this.mountPoint = mountPoint;
			this.part = part;
			this.sysfsPath = sysfsPath;
		}
		
		@Override
		public String toString() {
			return "VolumeInfo [label=" + label + ", mountPoint=" + mountPoint
					+ ", part=" + part + ", sysfsPath=" + sysfsPath + "]";
		}
		
	}
	
	/**
	 * Index of the mount point in a space-split vold line; getMountStorages uses the index before
	 * it for mount output lines.
	 */
	private static final int NMOUNT_POINT = 2;
	private static final String DEV_MOUNT = "dev_mount";
	private static final String USB_MOUNT = "usb_mount";
	
	private static final String VOLD_FSTAB = "/vold.fstab";
	private static final String VOLD_CONF = "/vold.conf";
	
	private ArrayList<String> cache = new ArrayList<String>();
	private static DevMount dev;
	
	public DevMount() {
		super();
		try {
			cache.clear();
			File fstab = new File(Env.DIR_SYSTEM_ETC, VOLD_FSTAB);
			if (!fstab.exists()) {
				fstab = new File(Env.DIR_SYSTEM_ETC, VOLD_CONF);
			}
			BufferedReader br = new BufferedReader(new FileReader(fstab));
			String tmp = null;
			while ((tmp = br.readLine()) != null) {
				if (!tmp.startsWith(DEV_MOUNT) && !tmp.startsWith(USB_MOUNT)) {
					continue;
				} else {
					cache.add(tmp);
				}
			}
			br.close();
			cache.trimToSize();
		} catch (IOException e) {
			// On an IOException the error is logged and the cache keeps whatever lines were read,
			// possibly none, in which case getStoragePaths returns an empty list.
			Utils.d(this, e.toString());
		}
	}
	
	public static DevMount getInstance() {
		if (dev == null) {
			dev = new DevMount();
		}
		return dev;
	}

	public List<String> getStoragePaths() {
		List<String> result = new ArrayList<String>();
		List<String> mountPoints = getMountStorages();
		for (int i = 0; i < cache.size(); i++) {
			String tmp = cache.get(i);
			String[] fields = tmp.split(" ");
			for (String path : mountPoints) {
				// Example: the line "dev_mount sdcard /mnt/sdcard auto ..." gives fields[2]
				// "/mnt/sdcard", which matches a writable "/mnt/sdcard" from the mount table; only
				// the first matching path is added for each cached line.
				if (path.startsWith(fields[NMOUNT_POINT])) {
					result.add(path);
					break;
				}
			}
		}
		return result;
	}
	
	public List<String> getMountStorages() {
		List<String> result = new ArrayList<String>();
		ShellResult rootResult = ShellCommander.command().mount("").sh();
		BufferedReader br = new BufferedReader(new StringReader(rootResult.out));
		try {
			String tmp = null;
			while ((tmp = br.readLine()) != null) {
				String[] fields = tmp.split(" ");
				// Each line of the shell output is split on single spaces and its second field is
				// taken as the path; only paths this process can write to are returned.
				String path = fields[NMOUNT_POINT - 1];
				File f = new File(path);
				if (f.canWrite()) {
					result.add(path);
				}
			}
		} catch (IOException e) {
			Utils.e(this, e.toString());
		}
		return result;
	}

}
