/*
 * A file picker that lists one directory at a time, starting from external storage, and returns
 * the directory in view when the user confirms. Tapping a folder goes deeper through
 * forwardViewFiles, which first saves the scroll position of the folder being left. The back key
 * climbs to the parent through backViewFiles, which restores that saved position, and closes the
 * screen at the storage root. onScroll keeps listviewPosition and listViewItemTop current, and
 * recordPosition snapshots them into mHashMap keyed by path.
 */
package com.valdetro.lite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdetro.lite.adapter.FileListAdapter;
import com.valdetro.lite.common.FileComparator;
import com.valdetro.lite.common.FileInfo;
import com.valdetro.lite.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectFileActivity extends Activity implements View.OnClickListener {
	public static final int RESULT_CODE = 10000;
	private TextView currentDir;
	/**
	 * Static, so the last browsed directory survives across instances of this screen. It is null
	 * when storage was not mounted as the class loaded, until the screen opens with storage.
	 */
	private static String currentPath = getSDPath();
	private static String sdcard = currentPath;
	private ListView listview;
	private FileListAdapter mAdapter;
	private List<FileInfo> list;
	/**
	 * Index of the first visible row and its top offset in pixels, refreshed each time scrolling
	 * stops; recordPosition reads both.
	 */
	private int listviewPosition = 0;
	private int listViewItemTop = 0;
	/**
	 * Maps a directory path to {first visible row, top offset}, so returning to a folder scrolls
	 * back to where it was left.
	 */
	private HashMap<String, int[]> mHashMap = new HashMap<String, int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_file_list);
		ImageView back = (ImageView) findViewById(R.id.select_file_back);
		back.setOnClickListener(this);
		TextView finish = (TextView) findViewById(R.id.select_file_finish);
		currentDir = (TextView) findViewById(R.id.select_file_current_dir);
		// Storage that was not mounted when this class loaded left no path to start from.
		if (currentPath == null) {
			currentPath = sdcard = getSDPath();
		}
		currentDir.setText(currentPath);
		finish.setOnClickListener(this);
		list = getFiles(currentPath);
		listview = (ListView) findViewById(R.id.select_listview);
		listview.setOnItemClickListener(listener);
		listview.setOnScrollListener(onScroll);
		mAdapter = new FileListAdapter(this, list);
		listview.setAdapter(mAdapter);
	}

	private void forwardViewFiles(String filePath) {
		ArrayList<FileInfo> tmp = getFiles(filePath);
		if (null == tmp)
			return;
		list.clear();
		list.addAll(tmp);
		tmp.clear();
		// Must run before currentPath is reassigned, so the saved position is stored under the
		// folder being left, not the one being entered.
		recordPosition(currentPath);
		currentPath = filePath;
		currentDir.setText(currentPath);
		FileListAdapter adapter = new FileListAdapter(this, list);
		listview.setAdapter(adapter);
	}

	private void backViewFiles(String filePath) {
		ArrayList<FileInfo> tmp = getFiles(filePath);
		if (null == tmp)
			return;
		list.clear();
		for (FileInfo f : tmp) {
			list.add(f);
		}
		currentPath = filePath;
		currentDir.setText(currentPath);
		FileListAdapter adapter = new FileListAdapter(this, tmp);
		listview.setAdapter(adapter);
		// Only folders entered earlier through forwardViewFiles have an entry; others open
		// scrolled to the top.
		if (null != mHashMap.get(filePath)) {
			listview.setSelectionFromTop(mHashMap.get(filePath)[0], mHashMap.get(filePath)[1]);
		}
	}

	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView listview, int scrollState) {
			// Sampled only when scrolling settles, so mid-fling positions are never recorded; an
			// empty list gives offset 0.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				listviewPosition = listview.getFirstVisiblePosition();
				View itemView = listview.getChildAt(0);
				listViewItemTop = (itemView == null) ? 0 : itemView.getTop();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			FileInfo file = (FileInfo) adapter.getAdapter().getItem(position);
			// Plain files are ignored; only directories navigate, since the picker returns a
			// directory.
			if (file.isDirectory()) {
				forwardViewFiles(file.getPath());
			}
		}

	};

	/**
	 * Returns null unless external storage is mounted; callers use that null to detect a missing
	 * card.
	 */
	public static String getSDPath() {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File self = Environment.getExternalStorageDirectory();
			sdDir = self.getPath();
		}
		return sdDir;
	}

	private ArrayList<FileInfo> getFiles(String filePath) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		// listFiles gives null for a missing or unreadable path, which yields an empty list rather
		// than null.
		File[] files = new File(filePath).listFiles();
		if (null == files)
			return list;
		for (File name : files) {
			// Entries whose names begin with "." are skipped, whether files or folders; both
			// branches fill FileInfo the same way except for the directory flag.
			boolean hidden = name.getName().startsWith(".");
			if (name.isDirectory() && !hidden) {
				FileInfo file = new FileInfo();
				file.setName(name.getName());
				file.setPath(name.getAbsolutePath());
				file.setLastModified(name.lastModified());
				file.setSize(name.length());
				file.setDirectory(true);
				list.add(file);
			} else if (!hidden) {
				FileInfo file = new FileInfo();
				file.setName(name.getName());
				file.setPath(name.getAbsolutePath());
				file.setLastModified(name.lastModified());
				file.setSize(name.length());
				file.setDirectory(false);
				list.add(file);
			}
		}
		Collections.sort(list, new FileComparator());
		return list;
	}

	private void recordPosition(String filePath) {
		int[] positions = {listviewPosition, listViewItemTop};
		mHashMap.put(filePath, positions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_file_back:
				finish();
				break;
			case R.id.select_file_finish:
				Intent intent = new Intent();
				// Hands the folder currently shown back under the "path" extra with RESULT_CODE;
				// the back button finishes without a result.
				intent.putExtra("path", currentPath);
				this.setResult(RESULT_CODE, intent);
				this.finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// At the storage root, or at a path with no parent, the screen closes instead of
			// climbing further; returning true consumes the key either way.
			File f = new File(currentPath);
			String parentPath = f.getParent();
			if (null != parentPath) {
				if (!currentPath.equals(sdcard)) {
					backViewFiles(parentPath);
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
