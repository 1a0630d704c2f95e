/*
 * Reports the free and total bytes of the filesystem holding a file, as a Pair with free first; a
 * null file or any error gives zero for both.
 */
package com.norbelia.common.model;

import android.os.Build;
import android.os.StatFs;
import android.util.Pair;

import com.norbelia.common.utils.Env;

import java.io.File;

public class Space extends Pair<Long, Long>{
	
	private Space(long free, long size) {
		super(free, size);
	}

	public long getUsed() {
		return second - first;
	}
	
	public static Space getSpace(File f) {

		try {
			if(f != null) {
				if(Env.isSDKUpper(Build.VERSION_CODES.GINGERBREAD)) {
					return new Space(f.getUsableSpace(), f.getTotalSpace());
				} else {
					StatFs fs = new StatFs(f.getPath());
					// The block counts are cast to long before multiplying, so 1,000,000 blocks of
					// 4096 bytes give 4,096,000,000 instead of overflowing int.
					return new Space((long) fs.getAvailableBlocks() * fs.getBlockSize(), (long) fs.getBlockCount() * fs.getBlockSize());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Space(0, 0);
	}

}
