package com.valdetro.lite.pageviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.treeview.TreeNode;

/**
 * Title of one open file's tab. A click selects and centres the tab; its clear button closes it.
 * The context must be the Main activity, whose content fragment holds the tabs.
 */
public class TitleView extends LinearLayout implements View.OnClickListener {
	private TreeNode node;
	private Main main;

	public TitleView(Context context, TreeNode node) {
		super(context);
		this.node = node;
		main = (Main) context;
		LayoutInflater.from(context).inflate(R.layout.title_view, this);
		((TextView) findViewById(R.id.title_name)).setText(node.getFileName());
		findViewById(R.id.title_clear).setOnClickListener(this);
		setOnClickListener(this);
	}

	public TreeNode getNode() {
		return node;
	}

	public String getFilePath() {
		return node.getFilePath();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_clear) {
			main.getContentFragment().remove(this);
		} else {
			main.getContentFragment().center(this);
		}
	}
}
