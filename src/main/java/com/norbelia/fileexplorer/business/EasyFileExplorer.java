/*
 * Holds the app-wide clipboard of selected files as one SelectFilesInfo, plus a reference to the
 * main screen's handler, for as long as the Application lives. Callers fill or replace the
 * clipboard, set duplicate handling on its entries, and clear it. onTerminate sets mInfo to null,
 * so any later call that reads mInfo would throw.
 */
package com.norbelia.fileexplorer.business;

import android.app.Application;

import com.norbelia.common.io.FileInfo;
import com.norbelia.common.io.FileInfo$DuplicateOperType;
import com.norbelia.common.io.SelectFilesInfo;
import com.norbelia.fileexplorer.ui.FmActMain$MyHandler;

import java.io.File;
import java.util.Iterator;

public class EasyFileExplorer extends Application{

	public FmActMain$MyHandler mHandler;
	public SelectFilesInfo mInfo = new SelectFilesInfo();

	/**
	 * 清除剪贴板数据
	 */
	public void clearClipBroad(){
		mInfo.getFileInfos().clear();
	}

	/**
	 * 获取剪贴板数据
	 */
	public SelectFilesInfo getClipBroadData() {
		return mInfo;
	}

	/**
	 * 剪贴板是否为空
	 */
	public boolean isClipBroadEmpty() {
		return mInfo.getFileInfos().isEmpty();
	}

	/**
	 * With isApplyToAll, every entry gets the type and file is not read. Otherwise only the first
	 * entry whose path matches, ignoring case, is changed, and the loop stops there.
	 */
	public void modifyDuplicateType(File file, FileInfo$DuplicateOperType duplicateType, boolean isApplyToAll) {
		Iterator<FileInfo> it = mInfo.getFileInfos().iterator();
		while(it.hasNext()) {
			FileInfo info = it.next();
			if (isApplyToAll) {
				info.duplicateOperType = duplicateType;
			}else{
				if (info.file.getPath().equalsIgnoreCase(file.getPath())) {
					info.duplicateOperType = duplicateType;
					break;
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		mInfo = null;
		super.onTerminate();
	}

	public void setClipBroadData(SelectFilesInfo info) {
		this.mInfo = info;
	}

	public void setHandler(FmActMain$MyHandler handler) {
		this.mHandler = handler;
	}

	/**
	 * 设置相同名称文件进行操作时是否提示 true 提示 false 不提示
	 * @param isSameDirTips
	 */
	public void setSameDirConfirm(boolean isSameDirTips) {
		this.mInfo.isSameDirTips = isSameDirTips;
	}

}
