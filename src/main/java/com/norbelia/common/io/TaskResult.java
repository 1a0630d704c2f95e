/*
 * Plain result a file task hands its listener: outcome, message, count, and the files involved in
 * a clash.
 */
package com.norbelia.common.io;

import java.io.File;

public class TaskResult {
    public boolean success;
    public String message;
    public int count;
    public String exception;
    public boolean showCfmDlg;
    public File srcFile, dstFile, duplicateFile;
}
