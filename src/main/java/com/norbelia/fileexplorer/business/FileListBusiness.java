/*
 * Static helpers for the file list. They hold the marker names that the loader puts in
 * FileInfo.fileName and the adapter checks, run fragment add or replace transactions, and build
 * pop-up menu items. They also provide the recursive file listing used to expand a selection and
 * pick the start folder for a storage type.
 */
package com.norbelia.fileexplorer.business;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norbelia.common.io.FileInfo;
import com.norbelia.common.io.IOUtils;
import com.norbelia.common.io.IOUtils$StoreType;
import com.norbelia.common.io.StorageInfo;
import com.norbelia.popmenu.ActionItem;
import com.norbelia.popmenu.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileListBusiness {

	/** 广告标志 */
	public static final String FLAG_AD = ".0001";
	/** 显示到跟目录的标志 */
	public static final String FLAG_ROOT = ".0002";
	/** 当前目录的上级目录标志 */
	public static final String FLAG_UP_DIR = ".0003";
	/**
	 * 广告ID
	 */
	public static final String ADVIEW_ID = "YOUR_ADVIEW_SDK_KEY";

	/**
	 * commit schedules the transaction; with addToBackStack, pressing Back undoes the add.
	 */
	public static void addFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction fTransaction = activity.getSupportFragmentManager().beginTransaction();
		fTransaction.add(containerId, fragment);
		fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		if (addToBackStack) {
			fTransaction.addToBackStack(null);
		}
		fTransaction.commit();
	}

	public static void addOrReplaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
		// Adds when the container holds no fragment yet, otherwise replaces.
		if (activity.getSupportFragmentManager().findFragmentById(containerId) == null) {
			addFragment(activity, containerId, fragment, addToBackStack);
		}else {
			replaceFragment(activity, containerId, fragment, addToBackStack);
		}
	}

	/**
	 * 创建弹出菜单的显示项
	 * @param title 显示项的标题
	 * @param iconResId 显示项的图标
	 * @param listener 点击项的响应事件
	 */
	public static void createPopMenuItem(Context context, QuickAction quickAction, String title, int iconResId, View.OnClickListener listener) {
		ActionItem actionItem = new ActionItem();
		actionItem.setTitle(title);
		actionItem.setIcon(context.getResources().getDrawable(iconResId));
		// A click on the item goes through PopMenuItemClickListener, which is given both the
		// caller's listener and the menu.
		actionItem.setOnClickListener(new PopMenuItemClickListener(listener, quickAction));
		quickAction.addActionItem(actionItem);
	}
	/**
	 * 获取文件的具体信息，进入文件夹，把所有子目录和文件列出来
	 * @param fileDir 要获取信息的目录
	 * @return 文件集合
	 */
	public static List getFileDir(File fileDir) {
		// listFiles gives null for a plain file or an unreadable folder, and then only fileDir
		// itself is returned.
		File[] files = fileDir.listFiles();
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		if (files != null) {

			for (File file : files) {
				if (file.isDirectory()) {
					// Recursion puts a folder's contents before the folder itself. If folder a
					// holds c (which holds d.txt) and then b.txt in listFiles order, the result is
					// d.txt, c, b.txt, a.
					fileInfos.addAll(FileListBusiness.getFileDir(file));
				}
				else {
					FileInfo info = new FileInfo(file);
					fileInfos.add(info);
				}
			}
		}
		fileInfos.add(new FileInfo(fileDir));
		return fileInfos;
	}

	public static File getRootFile(IOUtils$StoreType storeType){
		File rootFile = new File("/");
		StorageInfo info = IOUtils.getStorageInfo(storeType);
		// ROOT always maps to "/"; any other type also falls back to "/" when no storage info is
		// found for it.
		if (storeType != IOUtils$StoreType.ROOT) {
			if (info != null) {
				rootFile = info.storagePath;
			}
		}
		return rootFile;
	}
	/**
	 * 检测文件或文件夹是否存在于当前列表中
	 * @param fileName 文件或文件夹名
	 * @param files 当前列表中显示的文件或文件夹列表
	 * @return true 存在 false 不存在
	 */
	public static boolean isContainFileName(String fileName, List files) {
		Iterator it = files.iterator();
		while(it.hasNext()) {
			FileInfo info = (FileInfo) it.next();
			// Matching ignores case, so "Music" counts as already present when "music" is listed.
			if (info.fileName.equalsIgnoreCase(fileName)) {
				return true;
			}
		}
		return false;
	}

	public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction fTransaction = activity.getSupportFragmentManager().beginTransaction();
		// replace removes the fragments already added to the container before adding this one.
		fTransaction.replace(containerId, fragment);
		fTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		if (addToBackStack) {
			fTransaction.addToBackStack(null);
		}
		fTransaction.commit();
	}
}
