/*
 * Adapts a list of FileInfo rows for an AdapterView. Each row is inflated once from
 * filelist_items, and its four child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows reuse that holder. Size and timestamp are formatted through FileReader, and each
 * FileInfo decides whether its icon and size views are shown.
 */
package com.valdetro.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.lite.common.FileInfo;
import com.valdetro.lite.common.FileReader;
import com.valdetro.lite.main.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private List<FileInfo> list;
	/**
	 * Holds only the holder of the row bound last; getView reassigns it on every call, so it
	 * carries no per-row state between calls.
	 */
	private ViewHolder holder;
	private Context mContext;

	public FileListAdapter(Context c, List<FileInfo> list) {
		mContext = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular file.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.filelist_items, null);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.filelist_name);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.filelist_size);
			holder.fileTime = (TextView) convertView
					.findViewById(R.id.filelist_time);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.filelist_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfo file = list.get(position);
		holder.fileName.setText(file.getName());
		holder.fileSize.setText(FileReader.formatFileSize(file.getSize()));
		holder.fileTime.setText(FileReader.formatTimestamps(file
				.getLastModified()));
		holder.icon.setImageResource(file.getIconResourceId());
		holder.icon.setVisibility(file.getIsVisible());
		holder.fileSize.setVisibility(file.getUnVisible());
		return convertView;
	}

	private static class ViewHolder {
		TextView fileName;
		TextView fileTime;
		TextView fileSize;
		ImageView icon;
	}
}
