package com.norbelia.common.io;

/**
 * Groups twelve file extension strings, stored lowercase without a leading dot; the interface
 * declares no methods, only these constants.
 */
public interface FileScheme {
	public final static String SFX_TXT = "txt";
	public final static String SFX_DOC = "doc";
	public final static String SFX_APK = "apk";
	public final static String SFX_JS = "js";

	public static final String SFX_CSS = "css";
	public static final String SFX_PPT = "ppt";
	public static final String SFX_XLS = "xls";
	public static final String SFX_XML = "xml";
	public static final String SFX_JAR = "jar";
	public static final String SFX_RAR = "rar";
	public static final String SFX_AC3 = "ac3";
	public static final String SFX_TAR = "tar";
}
