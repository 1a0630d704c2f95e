/*
 * Shows a list of FileInfo rows in a list view, where three marker names stand for an ad row, a
 * root row and a go-up row. getView fills each row and ties its checkbox to its FileInfo through
 * the view tag, so onCheckedChanged writes the selection straight into the data. selectFiles sets
 * those flags for every row, and getSelectedFilesInfo reads them, expanding each checked folder
 * into everything under it.
 */
package com.norbelia.fileexplorer.business;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adview.AdViewLayout;
import com.norbelia.common.Converter;
import com.norbelia.common.io.FileInfo;
import com.norbelia.common.io.SelectFilesInfo;
import com.norbelia.fileexplorer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener {
	private LayoutInflater inflater;
    private List data;
    private int layoutResId;
    private Context context;
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

    public FileAdapter(Context context, int layoutResourceId, List data) {
        super(context, layoutResourceId, data);
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.layoutResId = layoutResourceId;
        this.context = context;
    }

    /**
     * Returns a new list of the adapter's current items, so adding to or removing from it leaves
     * the adapter's rows unchanged.
     */
    public List getData() {
		List list = new ArrayList();
		for (int i = 0; i < this.getCount(); i++) {
			list.add((FileInfo) this.getItem(i));
		}
		return list;
	}

    /**
     * 获取已经选择了的文件、文件夹
     * @return 文件、文件夹集合
     */
    public SelectFilesInfo getSelectedFilesInfo() {
        SelectFilesInfo info = new SelectFilesInfo();
        for (int i = 0; i < this.getCount(); i++) {
        	FileInfo fInfo = (FileInfo) this.getItem(i);
        	if (fInfo.isCheck) {
        		File file = fInfo.file;
        		// getFileDir lists everything under a folder with the folder last; for a plain
        		// file listFiles gives null, so only that file is added.
        		info.addAll(FileListBusiness.getFileDir(file));
			}
		}
        return info;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileAdapter$ViewHolder holder = null;
        FileInfo info = (FileInfo) data.get(position);
        // Ad rows are the entries the loader named FLAG_AD; each call inflates a new ad view for
        // them and fills none of the holder's views.
        boolean isAdFlag = info.fileName == FileListBusiness.FLAG_AD;
        if (isAdFlag) {
        	holder  = new FileAdapter$ViewHolder(this);
        	convertView = inflater.inflate(R.layout.cell_ad, null);
	        LinearLayout adLayout=(LinearLayout)convertView.findViewById(R.id.myad);
	        AdViewLayout adViewLayout = new AdViewLayout((Activity) parent.getContext(), FileListBusiness.ADVIEW_ID);
	        adLayout.addView(adViewLayout);
	        adLayout.invalidate();
		} else {
			// A recycled view is reused only when its tag is a holder; ad rows are tagged with
			// FLAG_AD below, so a recycled ad view is inflated anew for a file row.
			if (convertView == null || convertView.getTag() == null || convertView.getTag().equals(FileListBusiness.FLAG_AD)) {
				holder  = new FileAdapter$ViewHolder(this);
	    		convertView = inflater.inflate(layoutResId, null);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.filename);
				holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.dateText = (TextView) convertView.findViewById(R.id.date);
				holder.sizeText = (TextView) convertView.findViewById(R.id.size);
				holder.cBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
				convertView.setTag(holder);
			}else {
				holder = (FileAdapter$ViewHolder)convertView.getTag();
			}
		}
		if (!isAdFlag) {
			if (info.file.isDirectory()) {
	            holder.icon.setBackgroundResource(R.drawable.dir);
	            holder.sizeText.setText("");
	            holder.tvFileName.setTextSize(20);
	        } else {
	        	holder.icon.setBackgroundDrawable(info.icon);
	        	holder.sizeText.setText(Converter.formatBytes(context, info.size));
	        	holder.tvFileName.setTextSize(18);
	        }
            holder.dateText.setText(dateFormat.format(info.lastModified));
	        holder.tvFileName.setTag(info);
	        if (info.fileName.equals(FileListBusiness.FLAG_ROOT)) {
				holder.tvFileName.setText("/");
				holder.cBox.setVisibility(View.GONE);
			} else if (info.fileName.equals(FileListBusiness.FLAG_UP_DIR)) {
				holder.tvFileName.setText("..");
				holder.dateText.setText(context.getString(R.string.file_up_dir_tip));
				holder.cBox.setVisibility(View.GONE);
			}else {
				holder.tvFileName.setText(info.fileName);
				holder.cBox.setVisibility(View.VISIBLE);
			}
			// The tag is set before setChecked so that any listener call setChecked triggers
			// writes to this row's FileInfo, not to the one the recycled view showed before.
			if (holder.cBox != null) {
				holder.cBox.setTag(info);
				holder.cBox.setChecked(info.isCheck);
				holder.cBox.setOnCheckedChangeListener(this);
			}
		}else {
			convertView.setTag(FileListBusiness.FLAG_AD);
		}
        return convertView;
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // The FileInfo comes from the tag that getView set, so the flag follows the data when rows
	    // are recycled.
	    CheckBox box = (CheckBox) buttonView;
	    ((FileInfo)box.getTag()).isCheck = isChecked;
	}

	/**
	 * 全选或全不选
	 * @param isCheck true 全选
	 * 				  false 全不选
	 * */
	public void selectFiles(boolean isCheck) {
		for (int i = 0; i < this.getCount(); i++) {
			FileInfo fi = (FileInfo) this.getItem(i);
			String name = fi.fileName;
			// Marker rows (ad, root, go-up) are left unchanged; the refresh then redraws every
			// checkbox from the new flags.
			if (name != FileListBusiness.FLAG_AD && name != FileListBusiness.FLAG_ROOT && name != FileListBusiness.FLAG_UP_DIR) {
				fi.isCheck = isCheck;
			}
		}
		this.notifyDataSetChanged();
	}

	public void setData(List list) {
        // ArrayAdapter's add notifies the view after each item unless that is turned off; a null
        // list just leaves the adapter empty.
        clear();
        if (list != null) {
            for (Object object : list) {
                add((FileInfo)object);
            }
        }
    }
}
