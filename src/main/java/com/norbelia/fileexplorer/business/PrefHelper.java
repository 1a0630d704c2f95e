/*
 * Reads and writes this app's preferences through PreferenceHelper: whether the file-exists prompt
 * is suppressed, and which storage type opens as home.
 */
package com.norbelia.fileexplorer.business;

import android.content.Context;

import com.norbelia.common.PreferenceHelper;
import com.norbelia.common.io.IOUtils;

public class PrefHelper extends PreferenceHelper {


	public static final String KEY_EXIST_TIPS_NOT_SHOW = "key_exist_tips_not_show";
	public static final String KEY_DEFAULT_HOME = "key_default_home";
	public PrefHelper(Context context) {
		super(context);
	}
	public boolean setDefaultHomePath(IOUtils.StoreType type) {
		// Stores the enum ordinal, so reordering IOUtils.StoreType changes what saved values mean.
		return setInt(KEY_DEFAULT_HOME, type.ordinal());
	}
	public IOUtils.StoreType getDefaultHomePath() {
		IOUtils.StoreType type = IOUtils.StoreType.ROOT;
		int ordinal = getInt(KEY_DEFAULT_HOME, type.ordinal());
		// Any stored ordinal other than SDCARD or EXT_SDCARD, including a missing value, gives
		// ROOT.
		if (ordinal == IOUtils.StoreType.SDCARD.ordinal()) {
			type = IOUtils.StoreType.SDCARD;
		}else if (ordinal == IOUtils.StoreType.EXT_SDCARD.ordinal()) {
			type = IOUtils.StoreType.EXT_SDCARD;
		}
		return type;
	}
	public boolean isNotShowExistTip(){
		// Returns false until true has been stored under this key.
		return getBoolean(KEY_EXIST_TIPS_NOT_SHOW, false);
	}
}
