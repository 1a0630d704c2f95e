/*
 * Runs root shell commands for an Android app: most public methods build a fresh ShellCommand, put
 * together a command string, run it through its su runner, and turn the CommandResult into a
 * boolean or a result object, logging stdout and stderr when a command fails. Package, component
 * and file names given by callers go through shellQuote before they are put into command text.
 * Methods that write under /system run their command between a read-write remount and a read-only
 * remount. forceChangeState adds a fallback that edits a copy of the package settings file, writes
 * it back and then retries pm.
 */
package com.norbelia.common.root;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.norbelia.common.MyLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.MessageFormat;

public class RootShell {
	private static final String TAG = "root";
	public static final String MOUNT_TYPE_RW = "rw";
	public static final String MOUNT_TYPE_RO = "ro";

	public static boolean isCanSu() {
		ShellCommand cmd = new ShellCommand();
		return cmd.canSU();
	}

	/**
	 * Runs the command through the sh runner instead of su, unlike the methods below, and returns
	 * the raw result without logging it.
	 */
	public static ShellCommand.CommandResult exec(String cmd) {
		ShellCommand shell = new ShellCommand();
		return shell.sh.runWaitFor(cmd);
	}

	/**
	 * Returns true only when the pm command ran and reported success; an exception or a null
	 * result gives false. The target is the bare package name when the class name is empty,
	 * otherwise "package/class".
	 */
	public static boolean setPackState(boolean enabled, ComponentName component) {
		ShellCommand.CommandResult commandResult = null;
		try {
			ShellCommand cmd = new ShellCommand();
			String optType = "pm {0} ";
			String componentStr = TextUtils.isEmpty(component.getClassName())
					? component.getPackageName()
					: component.getPackageName() + "/" + component.getClassName();
			// MessageFormat treats single quotes only in the pattern, not in arguments, so the
			// quotes added by shellQuote reach the shell unchanged, e.g. "pm disable
			// 'com.example/.Main'".
			String cmdPm = MessageFormat.format(
					optType + "{1}", enabled ? "enable" : "disable",
							shellQuote(componentStr));
			commandResult = cmd.su.runWaitFor(
					"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" exec {0} \n",
					cmdPm);
			if (!commandResult.success()) {
				logCommandResult("setPackState", commandResult);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "setPackState Exception" + e.toString());
		}
		return commandResult != null && commandResult.success();
	}
	
	/**
	 * retVal reflects the state PackageManager reports after the attempt, not the shell exit code;
	 * mResult holds the last pm run; exception collects error messages.
	 */
	public static class RootShellResult {
		public boolean retVal;
		public ShellCommand.CommandResult mResult;
		public String exception;
	}
	
	/**
	 * Unlike setPackState, this judges success by querying PackageManager after pm runs, at
	 * application level when the class name is empty and at component level otherwise.
	 */
	public static RootShellResult forceChangeState(Context context,boolean enabled, ComponentName component){
		RootShellResult result = new RootShellResult();
		try {
			ShellCommand cmd = new ShellCommand();
			String optType = "pm {0} ";
			String componentStr = component.getPackageName();
			boolean componentNull = TextUtils.isEmpty(component.getClassName());
			if (!componentNull) {
				componentStr = component.getPackageName() + "/" + component.getClassName();
			}
			String cmdPmTemplate = optType + "{1}";
			String cmdPm = MessageFormat.format(
					cmdPmTemplate, enabled ? "enable" : "disable",
							shellQuote(componentStr));
			ShellCommand.CommandResult commandResult = cmd.su.runWaitFor(
					"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" exec {0} \n",
					cmdPm);
			int state;
			if(componentNull) {
				state = context.getPackageManager().getApplicationEnabledSetting(component.getPackageName());
			} else {
				state = context.getPackageManager().getComponentEnabledSetting(component);
			}
			
			if(enabled) {
				result.retVal = (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
				if(!result.retVal) {
					// Strip the disabled flag from a copy of packages.xml, restore it and retry the enable
					// The copies are made as root and handed to this app alone, which edits them below
					cmd.su.runWaitFor("dd" + " if=" + findPackagesXml() + " of=" + "/data/local/packages_temp.xml");
					cmd.su.runWaitFor("dd" + " if=" + findPackagesXml() + " of=" + "/data/local/packages.xml");
					cmd.su.runWaitFor("chown" + " " + context.getApplicationInfo().uid + " " + "/data/local/packages_temp.xml" + " " + "/data/local/packages.xml");
					cmd.su.runWaitFor("chmod" + " " + "0600" + " " + "/data/local/packages_temp.xml");
					cmd.su.runWaitFor("chmod" + " " + "0600" + " " + "/data/local/packages.xml");
					
					File tempXml = new File("/data/local/packages_temp.xml");
					if(tempXml.exists()) {
						try (LineNumberReader lnr = new LineNumberReader(new FileReader(tempXml));
								FileWriter fw = new FileWriter(new File("/data/local/packages.xml"))) {
							String line;
							while((line = lnr.readLine()) != null) {
								// Only lines containing the package name are edited; removing the
								// enabled attribute from those lines means the entry no longer
								// carries a disabled state when the file is restored.
								if(line.contains(component.getPackageName())) {
									line = line.replace("enabled=\"false\"", "");
									line = line.replace("enabled=\"2\"", "");
									fw.write(line + "\n");
									MyLog.d(TAG, "执行修改文件，去掉enabled=false");
								} else {
									fw.write(line + "\n");
								} 
							}
						} catch (IOException e) {
							MyLog.d(TAG, "修改/data/local/packages.xml文件异常：" + e.toString());
							result.exception = "修改/data/local/packages.xml文件异常：" + e.toString();
						}
						try {
							MyLog.d(TAG, "修改/data/local/packages.xml文件成功，开始还原到系统");
							// A copy that failed to be rewritten is not put back over the system file
							if (result.exception == null) {
								cmd.su.runWaitFor("dd" + " if=/data/local" + "/packages.xml" + " of=" + findPackagesXml());
							}
							MyLog.d(TAG, "还原/data/local/packages.xml到系统成功,再执行启用");
							// pm is run again after the restore whether or not the restore ran,
							// and commandResult is replaced so mResult reports this retry.
							commandResult = cmd.su.runWaitFor(
									"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" exec {0} \n",
									cmdPm);
							MyLog.d(TAG, "清除修改文件/data/local/packages.xml");
							cmd.su.runWaitFor("rm /data/local/packages.xml");
						} catch (Exception e) {
							MyLog.d(TAG, "还原/data/local/packages.xml到系统异常:" + e.toString());
							result.exception = (result.exception == null ? "" : result.exception) + "还原" + "/data/local/packages.xml" + 
									"到系统异常:" + e.toString();
						}
					}
					// The state is read again because the earlier value was taken before the file
					// edit and retry.
					int state_now = componentNull
							? context.getPackageManager().getApplicationEnabledSetting(component.getPackageName())
							: context.getPackageManager().getComponentEnabledSetting(component);
					result.retVal = (state_now == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
				}
				
			} else {
				// Only COMPONENT_ENABLED_STATE_DISABLED counts as success here; any other reported
				// state gives false.
				result.retVal = (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
			}
			result.mResult = commandResult;
			if (!result.mResult.success()) {
				logCommandResult("setPackState", result.mResult);
			}
		} catch (Exception e) {
			MyLog.e(TAG, "setPackState Exception" + e.toString());	
			result.exception = "setPackState Exception" + e.toString();
		}
		return result;
	}

	/**
	 * The read-only remount is attempted even when rm fails, but its outcome is ignored; the
	 * return value is rm's success alone, and if the read-write remount fails nothing is deleted.
	 */
	public static boolean deleteApk(String apkName) {
		boolean bRet = false;
		if(remountSystemDir(MOUNT_TYPE_RW)){
			bRet = true;
		}else{
			Log.v(TAG, "deleteApk "+"remount 失败:");
			return bRet;
		}
		ShellCommand cmd=new ShellCommand();
		// A null or empty name becomes "", which shellQuote turns into '' so the command stays
		// well formed.
		if(TextUtils.isEmpty(apkName))
			apkName="";
		String cmdstr="rm "+shellQuote(apkName);
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor(cmdstr);
		if(!cmdPmResult.success()){
			Log.v(TAG, "deleteApk "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "deleteApk "+"stdout:"+cmdPmResult.stdout);
		}
		remountSystemDir(MOUNT_TYPE_RO);
		bRet = cmdPmResult.success();
		return bRet;
	}
	public static boolean deleteApkData(String pkg_name){
		// String.valueOf turns a null name into "null", so shellQuote never receives null.
		String cmdstr = "rm -r /data/data/" + shellQuote(String.valueOf(pkg_name));
		ShellCommand cmd=new ShellCommand();
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor(cmdstr);
		if(!cmdPmResult.success()){
			Log.v(TAG, "删除apkdata "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "删除apkdata "+"stdout:"+cmdPmResult.stdout);
		}
		return cmdPmResult.success();
	} 
	public static void deleteCache(String cache_name){
		ShellCommand cmd=new ShellCommand();
		ShellCommand.CommandResult cmdPmResult;
		String check_cmd[] = new String[]{"ls {0}/*/cache/*", 
				"ls {0}/*/databases/webviewCache.db",
				"ls {0}/*/databases/google_analytics.db"};
		String del_cmd[] = new String[]{"rm -r {0}/*/cache/*", 
				"rm -r {0}/*/databases/webviewCache.db",
				"rm -r {0}/*/databases/google_analytics.db"};
		String quotedName = shellQuote(String.valueOf(cache_name));
		cmdPmResult = cmd.su.runWaitFor(MessageFormat.format(check_cmd[0],quotedName));
		// ls is used as a check: if the glob matches nothing, ls fails and rm is skipped, with the
		// check result logged instead.
		if(cmdPmResult.success()){
			cmdPmResult = cmd.su.runWaitFor(MessageFormat.format(del_cmd[0],quotedName));
			logCommandResult("deleteCache del:", cmdPmResult);
		}else{
			logCommandResult("deleteCache check:", cmdPmResult);
		}
	}   

	public static boolean deleteFile(String fileName) {
		ShellCommand cmd=new ShellCommand();
		if(TextUtils.isEmpty(fileName))
			fileName="";
		String cmdstr="rm -r "+shellQuote(fileName);
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor(cmdstr);
		if(!cmdPmResult.success()){
			Log.v(TAG, "deleteFile "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "deleteFile "+"stdout:"+cmdPmResult.stdout);
		}
		return cmdPmResult.success();
	}

	public static boolean deleteSystemApk(String apkName) {
		boolean bRet = false;
		if(remountSystemDir(MOUNT_TYPE_RW)){
			bRet = true;
		}else{
			Log.v(TAG, "deleteSystemApk "+"remount 失败:");
			return bRet;
		}
		ShellCommand cmd=new ShellCommand();
		if(TextUtils.isEmpty(apkName))
			apkName="";
		// The name is quoted after the fixed /system/app/ prefix, so "a b.apk" becomes "rm
		// /system/app/'a b.apk'".
		String cmdstr="rm /system/app/"+shellQuote(apkName);
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor(cmdstr);
		if(!cmdPmResult.success()){
			Log.v(TAG, "deleteSystemApk "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "deleteSystemApk "+"stdout:"+cmdPmResult.stdout);
		}
		remountSystemDir(MOUNT_TYPE_RO);
		bRet = cmdPmResult.success();
		return bRet;
	}

	public static boolean copyFile(File src,File dest) {
		boolean bRet = false;
		if(remountSystemDir(MOUNT_TYPE_RW)){
			bRet = true;
		}else{
			Log.v(TAG, "copyFile "+"remount 失败:");
			return bRet;
		}
		ShellCommand cmd=new ShellCommand();
		String p = shellQuote(src.getPath());
		String p2 = shellQuote(dest.getPath());
		// The redirection is done by the root shell, so the destination is written with root
		// rights; /system is remounted whichever path dest names.
		String cmdstr="cat "+p+" > "+p2;
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor(cmdstr);
		if(!cmdPmResult.success()){
			Log.v(TAG, "copyFile "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "copyFile "+"stdout:"+cmdPmResult.stdout);
		}
		remountSystemDir(MOUNT_TYPE_RO);
		bRet = cmdPmResult.success();
		return bRet;
	}

	public static boolean remountSystemDir(String type) {
		ShellCommand cmd=new ShellCommand();
		// type is not quoted and is meant to be MOUNT_TYPE_RW or MOUNT_TYPE_RO.
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor("mount -o remount "+type+" /system");
		if(!cmdPmResult.success()){
			Log.v(TAG, "remountSystemDir "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "remountSystemDir "+"stdout:"+cmdPmResult.stdout);
		}
		return cmdPmResult.success();
	}

	public static boolean remountDataDir(String type) {
		ShellCommand cmd=new ShellCommand();
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor("mount -o remount "+type+" /data");
		if(!cmdPmResult.success()){
			Log.v(TAG, "remountDataDir "+"stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "remountDataDir "+"stdout:"+cmdPmResult.stdout);
		}
		return cmdPmResult.success();
	}

	public static boolean killProcess(String pName) {
		ShellCommand cmd=new ShellCommand();
		//service call activity 79 s16 com.abc.xyz
		String cmdstr=MessageFormat.format("service call activity 79 s16 {0}", shellQuote(String.valueOf(pName)));
		Log.v(TAG, "killProcess cmd:"+cmdstr);
		ShellCommand.CommandResult cmdPmResult = cmd.su.runWaitFor(cmdstr);
		if(!cmdPmResult.success()){
			Log.v(TAG, "killProcess cmdPmResult stderr:"+cmdPmResult.stderr);
			Log.v(TAG, "killProcess cmdPmResult stdout:"+cmdPmResult.stdout);
		}
		return cmdPmResult.success();
	}

	/**
	 * Wraps the argument in single quotes and replaces each inner quote with '\'' so the shell
	 * reads it as one word, e.g. it's becomes 'it'\''s'. A null argument throws
	 * NullPointerException.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * /data/system is checked before /dbdata/system; null is returned when neither file exists.
	 */
	private static String  findPackagesXml() {
		File file = new File("/data/system/packages.xml");
		if (file.exists()) {
			return "/data/system/packages.xml";
		}else {
			file = new File("/dbdata/system/packages.xml");
			if (file.exists()) {
				return "/dbdata/system/packages.xml";
			} else {
				return null;
			}
		}
	}

	private static void logCommandResult(String msgPrefix,
			ShellCommand.CommandResult result) {
		// The success flag and exit value are joined with no separator, e.g. "setPackState:
		// result:falseexit_value:1,stdout:...,stderr:...".
		String msg = MessageFormat
				.format("{0}: result:{1},stdout:{2},stderr:{3}", msgPrefix,
						result.success() + "exit_value:"
								+ result.exit_value, result.stdout, result.stderr);
		MyLog.d(TAG, msg);
	}
}
