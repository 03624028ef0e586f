/*
 * Shows the side menu holding the file tree: it builds a root TreeNode from the default folder, or
 * from external storage when that is not a directory, and shows it through a TreeViewAdapter.
 * After 500 ms, when history loading is on, it replaces that adapter with the tree cached in
 * CacheRecords and selects the remembered row. It also records the list's scroll spot for
 * recordPositionItem and lets the move handle be dragged to resize the menu through
 * Main.resetMenuSize, saving the width on release. The activity must implement Callbacks and be a
 * Main.
 */
package com.valdetro.lite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valdetro.lite.activities.AboutActivity;
import com.valdetro.lite.activities.SettingsActivity;
import com.valdetro.lite.common.CacheRecords;
import com.valdetro.lite.common.Debug;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.treeview.HorizontalListView;
import com.valdetro.lite.treeview.TreeNode;
import com.valdetro.lite.treeview.TreeViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private HorizontalListView treeListView;
	private TreeViewAdapter adapter;
	private int screenWidth;
	private int lastX;
	private int lastY;
	private Main main;
	private int screenHeight;
	/**
	 * Set true each time the view is created and cleared by resetSize; static, so it is shared by
	 * all instances.
	 */
	public static boolean isResetSize = false;
	private int listviewPosition = 0;
	private int listViewItemTop = 0;
	/**
	 * Becomes true after the first time scrolling stops and stays true, switching
	 * recordPositionItem to the saved offset.
	 */
	private boolean isScroll;
	private RelativeLayout layout;
	/**
	 * Smallest menu width saved when the drag handle is released.
	 */
	public final static int MENU_SIZE = 128;

	public interface Callbacks {
    
		public void onItemSelected(String id);
	}

	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView listview, int scrollState) {
			// Remember the scroll position once scrolling stops
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Stores the first visible row and its pixel offset so recordPositionItem can
				// restore the exact spot.
				listviewPosition = listview.getFirstVisiblePosition();
				View v = listview.getChildAt(0);
				listViewItemTop = (v == null) ? 0 : v.getTop();
				if (!isScroll) {
					isScroll = true;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};
	ImageView move;

	public FileListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen size in pixels, used to bound drag positions in onTouch.
		DisplayMetrics dis = getActivity().getResources().getDisplayMetrics();
		screenWidth = dis.widthPixels;
		screenHeight = dis.heightPixels;
		main = (Main) getActivity();
	}

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.file_list_menu, container, false);

		ImageView hide = (ImageView) rootView.findViewById(R.id.file_menu_hide);
		hide.setOnClickListener(this);

		move = (ImageView) rootView.findViewById(R.id.file_menu_move);
		move.setOnTouchListener(this);

		ImageView settings = (ImageView) rootView
				.findViewById(R.id.file_menu_settings);
		settings.setOnClickListener(this);

		ImageView about = (ImageView) rootView.findViewById(R.id.file_menu_about);
		about.setOnClickListener(this);

		layout = (RelativeLayout) rootView.findViewById(R.id.layout);
		isResetSize = true;
		treeListView = (HorizontalListView) rootView
				.findViewById(R.id.file_listview);
		String rootPath = Settings.getDefaultDir(getActivity());
		File file = new File(rootPath);
		if (!file.isDirectory()) {
			file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		TreeNode treeNode = new TreeNode(file);
		// Any file with a parent counts as a directory; only a root such as / has none, making it
		// a node with no children.
		treeNode.setDirectory(file.getParentFile() != null);
		treeNode.setHasChild(treeNode.isDirectory());
		list.add(treeNode);
		adapter = new TreeViewAdapter(getActivity(), list);
		treeListView.setAdapter(adapter);
		treeListView.setOnScrollListener(onScroll);

		// Restore the cached tree after a short delay
		Handler mHandler = new Handler();
		// The new adapter takes the history cache from the fresh root node; findHistoryPosition
		// returns -1 when there is no row to select.
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				if (Settings.isLoadHistory(getActivity())) {
					List<TreeNode> list = CacheRecords.getInstance(getActivity())
							.queryCache();
					int size = list.size();
					if (size > 0) {
						adapter = new TreeViewAdapter(getActivity(), list);
						adapter.setHistoryCache(treeNode.getHistoryCache());
						treeListView.setAdapter(adapter);
						int position = adapter.findHistoryPosition();
						if (position != -1) {
							adapter.setSelectItem(position);
							treeListView.setSelection(position);
						}
					}
				}
			}
		};

		mHandler.postDelayed(mRunnable, 500);

		return rootView;
	}

	/**
	 * Applies the width to the inner layout and clears isResetSize.
	 */
	public void resetSize(int width) {
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		Debug.print("before params.width==="+params.width);
		params.width = width;
		layout.setLayoutParams(params);
		Debug.print("after params.width==="+params.width);
		isResetSize = false;
	}

	/**
	 * Rebuilds the single root node as onCreateView does but skips the cache restore, so any
	 * expanded state shown is dropped.
	 */
	public void refresh() {
		String rootPath = Settings.getDefaultDir(getActivity());
		File file = new File(rootPath);
		if (!file.isDirectory()) {
			file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		}
		List<TreeNode> list = new ArrayList<TreeNode>();
		TreeNode treeNode = new TreeNode(file);
		treeNode.setDirectory(file.getParentFile() != null);
		treeNode.setHasChild(treeNode.isDirectory());
		list.add(treeNode);
		adapter = new TreeViewAdapter(getActivity(), list);

		treeListView.setAdapter(adapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time so a wrong host activity is caught before any callback is needed.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Before any scroll has stopped, jumps to the given row; afterwards the argument is ignored
	 * and the saved row and pixel offset are restored.
	 */
	public void recordPositionItem(int position) {
		if (!isScroll) {
			treeListView.setSelection(position);
		} else {
			Debug.log("listviewPosition===", listviewPosition + "");
			Debug.log("listViewItemTop===", listViewItemTop + "");
			treeListView.setSelectionFromTop(listviewPosition, listViewItemTop);
		}
	}

	/**
	 * The transaction is committed even when already hidden, and then changes nothing.
	 */
	public void hideSelf() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (!this.isHidden()) {
			ft.hide(this);
		}
		ft.commit();
	}

	public void showSelf() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (this.isHidden()) {
			ft.show(this);
		}
		ft.commit();
	}

	public boolean isSelfHidden() {
		return this.isHidden();
	}

	/**
	 * Delegates to the current adapter, which is the cached one after a restore.
	 */
	public void saveCache() {
		adapter.saveCache();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_menu_hide:
			main.hide();
			break;
		case R.id.file_menu_settings:
			Intent intent=new Intent(getActivity(),SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.file_menu_about:
			Intent aboutIntent=new Intent(getActivity(),AboutActivity.class);
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw coordinates are screen based, so the handle's own movement does not skew them.
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			int top = v.getTop() + dy;
			int left = v.getLeft() + dx;
			if (top <= 0)
				top = 0;
			if (top >= screenHeight - move.getHeight())
				top = screenHeight - move.getHeight();
			if (left >= screenWidth - move.getWidth())
				left = screenWidth - move.getWidth();
			// The pointer's screen X is passed on as the new menu width on every move.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			main.resetMenuSize(lastX);
			break;
		case MotionEvent.ACTION_UP:
			// Keeps click accessibility working since this listener takes the touch.
			v.performClick();
			// Persist the menu width, never narrower than MENU_SIZE
			if (lastX > MENU_SIZE) {
				Settings.setMenuWidth(getActivity(), lastX);
			} else {
				Settings.setMenuWidth(getActivity(), MENU_SIZE);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed for the view's own handling.
		return false;
	}
}
