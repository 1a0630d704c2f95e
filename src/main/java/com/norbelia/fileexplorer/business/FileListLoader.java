/*
 * Loads one folder's entries off the UI thread as a sorted list of FileInfo. An ad marker row is
 * always added, plus a go-up row for any folder but "/". Results are cached in results:
 * onStartLoading hands the cache back and loads only when content changed or nothing is cached.
 * deliverResult stores each result and passes it on only while the loader is started, and stopping
 * or resetting cancels a running load.
 */
package com.norbelia.fileexplorer.business;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.AsyncTaskLoader;

import com.norbelia.common.io.FileInfo;
import com.norbelia.fileexplorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListLoader extends AsyncTaskLoader {
	Context context;
	private File directory;
	List results;

	public FileListLoader(Activity context, File directory) {
		super(context);
		this.directory = directory;
		this.context = context;
	}

	private Drawable getFileIcon(FileInfo info) {
		Resources res = context.getResources();
		int iconRid = R.drawable.unknown;
		Drawable icon = res.getDrawable(iconRid);

		// APK files show the icon inside the archive. The source paths are set so the package
		// manager can read resources from that file, and an archive it cannot parse keeps the
		// unknown icon.
		if (info.fileName.endsWith("apk")) {
			String APK_PATH = info.file.getPath();
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(APK_PATH, PackageManager.GET_ACTIVITIES);
			if(pi!=null) {
				ApplicationInfo appInfo = pi.applicationInfo;
				appInfo.sourceDir = info.file.getPath();
				appInfo.publicSourceDir = info.file.getPath();
				Drawable apkIcon = pm.getApplicationIcon(appInfo);
				icon = apkIcon;
			}
		}else {
			int extendIndex = info.fileName.lastIndexOf(".");
			// Only a dot after the first character marks an extension: "song.mp3" looks up a
			// drawable named mp3, while ".nomedia" and the go-up marker ".0003" keep the unknown
			// icon.
			if (extendIndex > 0) {
				String extend = info.fileName.substring(extendIndex+1, info.fileName.length());
				try {
					// RHelper returns 0 when no drawable has that name; getDrawable then throws
					// NotFoundException, which is caught so the unknown icon stays.
					icon = context.getResources().getDrawable(RHelper.getRDrawableInt(context, extend));
				} catch (android.content.res.Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return icon;
	}

	@Override
	protected final void onStartLoading() {
		if (results != null) {
			deliverResult(results);
		}

		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(Object data) {
		deliverResult((List)data);
	}

	public void deliverResult(List data) {
		isReset();
		this.results = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override  
	protected final void onStopLoading() {		
		cancelLoad();
	}

	@Override
	protected final void onReset() { 
		super.onReset();
		cancelLoad();
		if (results != null) {
			List tmp = results;
			this.results = null;
		}

	}

	@Override
	public List loadInBackground() {
		File fileList = directory;
		List<FileInfo> files = new ArrayList<FileInfo>();

		FileInfo adFileInfo = new FileInfo();//添加广告
		adFileInfo.isDir = true;
		adFileInfo.fileName = FileListBusiness.FLAG_AD;
		files.add(adFileInfo);

		if (fileList != null) {
			File[] tmpFiles  = fileList.listFiles();//得到当前目录下文件

			if (!directory.getPath().equals("/")) {//不是根目录的时候，添加进入上级目录的文件项 /x/xx/  --> /x/

				// The go-up row points at the parent folder, but its name is replaced by the
				// marker, which the adapter shows as "..".
				File goUpFile = new File(fileList.getParent());
				FileInfo fileInfo = new FileInfo(goUpFile);

				fileInfo.fileName = FileListBusiness.FLAG_UP_DIR;
				fileInfo.isDir = true;
				fileInfo.icon = getFileIcon(fileInfo);

				files.add(fileInfo);
			}

			if (tmpFiles != null) {
				for (File file : tmpFiles) {
					FileInfo fileInfo = new FileInfo(file);
					if (fileInfo.isDir) {
						// The leading-dot test applies only to folders; files whose names start
						// with a dot are still listed.
						if(fileInfo.fileName.indexOf(".") != 0){   //在Android中，以点开头的就是隐藏文件，显示时过滤掉  
							fileInfo.icon = getFileIcon(fileInfo);
							files.add(fileInfo);
						}
					}else if(file.isFile()) {

						fileInfo.icon = getFileIcon(fileInfo);
						files.add(fileInfo);
					}
				}
			}
		}
		Collections.sort(files);
		return files; 
	}
	@Override
	public void onCanceled(Object data) {
		onCanceled((List)data);
	}
	public void onCanceled(List data) {
		super.onCanceled(data);
	}
}
