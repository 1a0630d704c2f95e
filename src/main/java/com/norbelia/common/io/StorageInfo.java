/*
 * Plain holder for one storage volume's path, mount state and byte sizes.
 */
package com.norbelia.common.io;

import java.io.File;

public class StorageInfo {
	public long totalSize;
	public long availableSize;
	public long usedSize;
	public boolean isMount;
	public File storagePath;
}
