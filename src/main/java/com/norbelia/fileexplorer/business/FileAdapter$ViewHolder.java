/*
 * Caches the child views of one file-list row so FileAdapter can reuse an inflated row without
 * looking its views up again.
 */
package com.norbelia.fileexplorer.business;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class FileAdapter$ViewHolder{
	final FileAdapter adapter;
	public FileAdapter$ViewHolder(FileAdapter adapter) {
		this.adapter = adapter;
	}
	public TextView tvFileName;
	ImageView icon;
    TextView dateText;
    TextView sizeText;
	public CheckBox cBox;
}
