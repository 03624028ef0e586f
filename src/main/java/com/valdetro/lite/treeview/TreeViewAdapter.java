/*
 * Shows a directory tree as a flat list: the backing list holds only the visible nodes in display
 * order. Expanding a directory inserts its children right after it, and collapsing removes them
 * and any open descendants. Rows are indented by depth and styled by node type, expansion and
 * selection. Clicking a file passes it to the content fragment after a short delay. Expanded paths
 * and the selected path are saved through CacheRecords and Settings, and setHistoryCache can
 * supply earlier child lists for restoring the tree.
 */
package com.valdetro.lite.treeview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.lite.common.CacheRecords;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.fragment.FileListFragment;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;

import java.util.HashMap;
import java.util.List;

public class TreeViewAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<TreeNode> list;
	
	private ViewHolder holder;
	
	/**
	 * Maps a directory path to the child list used on its first expansion, so later expansions
	 * reuse that list instead of calling getChild again.
	 */
	private HashMap<String, List<TreeNode>> cacheHashMap;
	
	/**
	 * Index into list of the highlighted row; -1 means no row is selected.
	 */
	private int selectItem = -1;
	
	private AbsListView.LayoutParams params;
	
	private Main main;
	
	public TreeViewAdapter(Context context, List<TreeNode> list) {
		this.mContext = context;
		this.list = list;
		cacheHashMap = new HashMap<String, List<TreeNode>>();
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The context must be a Main, or this cast throws ClassCastException.
		main = (Main) mContext;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tree_items, null);
			holder.text = (TextView) convertView.findViewById(R.id.tree_name);
			holder.expanded = (ImageView) convertView.findViewById(R.id.tree_expanded);
			holder.prefix = (ImageView) convertView.findViewById(R.id.tree_prefix);
			holder.folder = (ImageView) convertView.findViewById(R.id.tree_floder);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final TreeNode node = list.get(position);
		// Indents 30 pixels per tree level, so a level-2 node gets 60 pixels of left padding.
		convertView.setPadding(node.getLevel() * 30, 0, 16, 0);
		holder.text.setText(node.getFileName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The position captured when the row was bound is also the anchor for inserting
				// children below it.
				selectItem = position;
				
				if (node.isDirectory()) {
					
					FileListFragment.isResetSize = true;
					
					if (!node.isExpanded()) {
						node.setExpanded(true);
						// The first expansion reads children through attach and caches them. Later
						// expansions replay the cache through getCache, which also reopens
						// descendants still marked expanded.
						if (!node.isCache()) {
							node.setCache(true);
							attach(node, position);
						} else {
							getCache(node, position);
						}
					} else {
						node.setExpanded(false);
						hide(node);
					}
					notifyDataSetChanged();
					
					main.backPositionItem(position);
					
				} else {
					Handler handler = new Handler();
                    Runnable openFileRunnable = new Runnable() {
                        @Override
                        public void run() {
                        	main.getContentFragment().addWebContent(node, false);
                        	notifyDataSetChanged();
                        	main.backPositionItem(position);
                        }
                    };
                    // The file is opened 100 ms later on this thread's looper, not during the
                    // click itself.
                    handler.postDelayed(openFileRunnable, 100);
				}
			}
		});

		if (node.isDirectory() && node.isExpanded()) {
			holder.expanded.setImageResource(R.drawable.expanded);
			holder.expanded.setVisibility(View.VISIBLE);
			holder.expanded.setPadding(0, 0, 0, 0);
			holder.prefix.setImageResource(node.getDrawable());
			holder.prefix.setPadding(0, 0, 0, 0);
			holder.prefix.setVisibility(View.VISIBLE);
			
			holder.folder.setVisibility(View.VISIBLE);
			
			// The top row hides its prefix icon.
			if (position == 0) {
				holder.prefix.setVisibility(View.GONE);
			}
		} else if (node.isDirectory() && !node.isExpanded()) {
			holder.expanded.setImageResource(R.drawable.unexpanded);
			holder.expanded.setVisibility(View.VISIBLE);
			holder.expanded.setPadding(0, 0, 0, 0);
			holder.prefix.setImageResource(node.getDrawable());
			holder.prefix.setPadding(0, 0, 0, 0);
			holder.prefix.setVisibility(View.VISIBLE);
			
			holder.folder.setVisibility(View.VISIBLE);
			
			if (position == 0) {
				holder.prefix.setVisibility(View.GONE);
			}
		} else if (!node.isDirectory()) {
			holder.expanded.setVisibility(View.GONE);
			holder.prefix.setImageResource(node.getDrawable());
			holder.prefix.setVisibility(View.VISIBLE);
			holder.prefix.setPadding(22, 0, 0, 0);
			holder.folder.setVisibility(View.GONE);
		}
		
		if (selectItem == position) {
			convertView.setBackgroundResource(R.drawable.rect_selector);

			params.width = HorizontalListView.currentWidth+100;
			
			holder.text.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			convertView.setBackgroundResource(R.drawable.rect_default);
			
			holder.text.setTextColor(mContext.getResources().getColor(R.color.creader_title));
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView text;
		ImageView expanded;
		ImageView prefix;
		ImageView folder;
	}

	/**
	 * Inserts each child in order after the parent. For example, a parent at 3 with children A and
	 * B puts A at 4 and B at 5. Grandchildren are not inserted here.
	 */
	private void attach(TreeNode node, int position) {
		List<TreeNode> ls = node.getChild();
		for (TreeNode n : ls) {
			list.add(++position, n);
		}
		cacheHashMap.put(node.getFilePath(), ls);
	}
	

	/**
	 * Returns the index of the last row inserted, so a recursive call continues after its subtree.
	 * For example, a parent at 3 with cached [A, B], where A is expanded with [x], gives A at 4, x
	 * at 5 and B at 6, and returns 6. The path must be in the map, or the loop throws.
	 */
	private int getCache(TreeNode node, int position) {
		List<TreeNode> ls = cacheHashMap.get(node.getFilePath());
		for(TreeNode n : ls) {
			list.add(++position, n);
			if (n.isExpanded()) {
				position = getCache(n, position);
			}
		}
		return position;
	}

	/**
	 * For each child, finds the first row with the same path, collapses its open subtree first,
	 * and then removes the row. The break ends the inner loop right after the removal, so
	 * iteration never continues over the changed list.
	 */
	private void hide(TreeNode node) {
		List<TreeNode> ls = node.getChild();
		for(TreeNode n : ls) {
			for(TreeNode p : list) {
				if (p.getFilePath().equals(n.getFilePath())) {
					if (p.isExpanded()) {
						hide(p);
					}
					list.remove(p);
					break;
				}
			}
		}
	}
	
	/**
	 * Old records are cleared first, so only the currently expanded paths remain stored, each
	 * under the default root directory.
	 */
	public void saveCache() {
		
		CacheRecords.getInstance(mContext).clearCache();
		
		setHistoryPosition();
		
		String rootPath = Settings.getDefaultDir(mContext);
		for(TreeNode n : list) {
			if (n.isExpanded()) {
				CacheRecords.getInstance(mContext).insertCache(rootPath, n.getFilePath());
			}
		}
	}
	
	/**
	 * Replaces the cache outright. It must hold a list for every node already flagged as cached.
	 */
	public void setHistoryCache(HashMap<String, List<TreeNode>> cacheHistory) {
		this.cacheHashMap = cacheHistory;
	}
	
	private void setHistoryPosition() {
		if (selectItem != -1) {
			Settings.setHistoryFilePath(mContext, list.get(selectItem).getFilePath());
		}
	}
	
	/**
	 * Searches the visible rows for the saved path and returns -1 if it is not currently shown.
	 */
	public int findHistoryPosition() {
		int position = -1;
		int count = 0;
		String filePath = Settings.getHistoryFilePath(mContext);
		for(TreeNode n : list) {
			if (n.getFilePath().equals(filePath)) {
				position = count;
				break;
			}
			count++;
		}
		return position;
	}
	
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
}
