/*
 * Shows opened files as a row of title tabs above a pager, one pager page per tab. addWebContent
 * is the entry point: checkWebContent drops duplicates and makes room, and fileType maps the file
 * extension to a pair of strings whose second part picks a tab (below 100), an image viewer (100)
 * or a package installer (101). loadWebView wraps the escaped file text in Styles pieces and shows
 * it in a WebView, with load progress drawn on the tab. A node that is not open gets an empty page
 * until its tab is selected, and then onPageSelected loads it. selectItem tracks the current tab,
 * and updateCache writes every tab to Records with only that one marked open.
 */
package com.valdetro.lite.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdetro.lite.adapter.ViewPagerAdapter;
import com.valdetro.lite.common.FileReader;
import com.valdetro.lite.common.Flurry;
import com.valdetro.lite.common.Records;
import com.valdetro.lite.common.RoundProgressBar;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.common.Styles;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.pageviewer.CreaderViewPager;
import com.valdetro.lite.pageviewer.TitleView;
import com.valdetro.lite.treeview.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class FileContentFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tab limit; checkWebContent closes the tab at index 0 once the count reaches it.
	 */
	private static final int pageSize = 10;
	private List<TitleView> titleViews;
	/**
	 * Pager pages: index i here belongs to index i of titleViews and to child i of titleLayout, so
	 * add and remove must change all three together.
	 */
	private List<View> views;
	private CreaderViewPager viewPager;
	private HorizontalScrollView horizontalScrollView;
	private ViewPagerAdapter adapter;
	private RelativeLayout emptyLayout;
	private LinearLayout titleLayout;
	/**
	 * Posts every delayed task in this class except the one in center, which makes its own
	 * handler.
	 */
	private Handler handler = new Handler();
	/**
	 * When true, the delayed task in loadWebView scrolls the title bar to its right end so a newly
	 * added tab comes into view; addWebContent and onPageSelected both set it.
	 */
	private boolean isMove = true;
	private View rootView;
	private Context mContext;
	private ImageView menuBar;
	/**
	 * Index of the current tab, or -1 until a tab is selected or restored as open.
	 */
	private int selectItem = -1;

	public FileContentFragment() {

	}

	/**
	 * Also turns off the scroll-to-end; onCreate later replaces mContext with the activity
	 * whichever constructor ran.
	 */
	public FileContentFragment(Context context) {
		mContext = context;
		isMove = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates comes through the empty constructor.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.file_content_detail, container,
				false);
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.empty_layout);
		menuBar = (ImageView) rootView.findViewById(R.id.menu_bar);
		menuBar.setOnClickListener(this);
		if (!Settings.isShowLeftMenu(getActivity())) {
			menuBar.setVisibility(View.VISIBLE);
		} else {
			menuBar.setVisibility(View.GONE);
		}
		titleLayout = (LinearLayout) rootView.findViewById(R.id.bar_title);
		horizontalScrollView = (HorizontalScrollView) rootView
				.findViewById(R.id.horizontalScrollView);
		viewPager = (CreaderViewPager) rootView.findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		titleViews = new ArrayList<TitleView>();
		adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Runs 100 ms after selection: every tab is first reset to gray text with no
				// background, plain underline and hidden close button, then only the tab at
				// position gets white text, the header background, the highlight underline and its
				// close button.
				Runnable mTabSelector = new Runnable() {
					public void run() {
						Drawable hr = getResources().getDrawable(
								R.drawable.hr_line);
						hr.setBounds(0, 0, hr.getMinimumWidth(),
								hr.getMinimumHeight());

						Drawable no = getResources().getDrawable(
								R.drawable.hr_line_no);
						no.setBounds(0, 0, no.getMinimumWidth(),
								no.getMinimumHeight());

						int size = titleViews.size();
						for (int i = 0; i < size; i++) {

							TitleView tabView = titleViews.get(i);
							ImageView clear = (ImageView) tabView
									.findViewById(R.id.title_clear);

							TextView name = (TextView) tabView
									.findViewById(R.id.title_name);
							name.setCompoundDrawables(null, null, null, no);
							name.setTextColor(getResources().getColor(
									R.color.gray));
							name.setBackgroundResource(0);
							clear.setVisibility(View.GONE);
							tabView.setBackgroundResource(0);
							if (position == i) {
								selectItem = position;
								clear.setVisibility(View.VISIBLE);
								name.setCompoundDrawables(null, null, null, hr);
								tabView.setBackgroundResource(R.drawable.header);
								name.setTextColor(getResources().getColor(
										R.color.white));

								// Center the selected tab in the title bar
								RoundProgressBar roundProgressBar = (RoundProgressBar) tabView
										.findViewById(R.id.loading_progressbar);
								// The quarter of the progress bar width shifts the centering a
								// little; e.g. tab left 600, bar width 1000, tab width 200 and
								// progress bar 40 give 600 - 400 - 10 = 190.
								int scrollPos = tabView.getLeft()
										- (horizontalScrollView.getWidth() - tabView
												.getWidth()) / 2
										- roundProgressBar.getWidth() / 4;
								horizontalScrollView.smoothScrollTo(scrollPos,
										0);

								// Load the content lazily on first selection
								TreeNode node = tabView.getNode();
								if (!node.isOpen()) {
									String[] temp = fileType(node);
									// Cleared so the scroll-to-end task that loadWebView posts
									// does not pull the bar away from the tab just centered.
									isMove = false;
									if (temp != null) {
										node.setOpen(true);
										View view = loadWebView(tabView, node,
												temp);
										// Replaces the empty page made earlier at this index; with
										// an unknown type the node stays closed and keeps the
										// empty page.
										views.set(position, view);
										adapter.notifyDataSetChanged();
									}
								}
							}
						}

					}
				};
				handler.postDelayed(mTabSelector, 100);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		// Restores saved tabs 100 ms after the view is built when history loading is on; each goes
		// through addWebContent with isLoading true, so only nodes stored as open read their file
		// now.
		Runnable loadingRunnable = new Runnable() {		
			@Override
			public void run() {
				if (Settings.isLoadHistory(mContext)) {
					List<TreeNode> ls = Records.getInstance(mContext).queryTabs();
					int count = 0;
					for (TreeNode n : ls) {
						if (n.isOpen()) {
							selectItem = count;
						}
						addWebContent(n, true);
						count++;
					}
				}
			}
		};
		handler.postDelayed(loadingRunnable,100);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * isMove ends up true only when isLoading is false; when loading, whether the node is open or
	 * not, it becomes false.
	 */
	public synchronized void addWebContent(TreeNode node, boolean isLoading) {
		if (isLoading && node.isOpen()) {
			isMove = false;
		} else {
			isMove = !isLoading;
		}
		if (checkWebContent(node)) {
			String[] temp = fileType(node);
			if (temp != null) {
				// temp[1] must be an integer string or Integer.valueOf throws
				// NumberFormatException.
				int type = Integer.valueOf(temp[1]);
				// Only codes below 100 add a tab and page; 100 and 101 hand the file to another
				// app and add nothing here.
				if (type < 100) {
					horizontalScrollView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);

					TitleView title = new TitleView(mContext, node);
					titleLayout.addView(title);
					titleViews.add(title);

					// For a node that is not open this page is empty and its tab shows no progress
					// bar.
					View view = loadWebView(title, node, temp);
					views.add(view);
					viewPager.getAdapter().notifyDataSetChanged();

					if (node.isOpen()) {
						Drawable hr = getResources().getDrawable(
								R.drawable.hr_line);
						hr.setBounds(0, 0, hr.getMinimumWidth(),
								hr.getMinimumHeight());
						TextView fileName = (TextView) title
								.findViewById(R.id.title_name);
						fileName.setBackgroundResource(R.drawable.header);
						fileName.setTextColor(getResources().getColor(
								R.color.white));
						fileName.setCompoundDrawables(null, null, null, hr);
						// An open node becomes the current page, which is the one just added at
						// the end. The first page is already current, so the pager reports no
						// selection for it.
						selectItem = views.size() - 1;
						viewPager.setCurrentItem(views.size() - 1);
					}
				}
				if (type == 100) {
					loadImage(node);
				} else if (type == 101) {
					loadAPK(node);
				}
			}
		}

	}

	/**
	 * Returns false and switches to the existing tab when the path is already open. Otherwise, at
	 * the pageSize limit, closes the oldest tab to make room for a file that opens as a tab.
	 */
	private boolean checkWebContent(TreeNode node) {
		int size = titleViews.size();
		// An already open path is matched by exact string equality of file paths.
		for (int i = 0; i < size; i++) {
			TitleView v = titleViews.get(i);
			if (v.getFilePath().equals(node.getFilePath())) {
				viewPager.setCurrentItem(i);
				return false;
			}
		}
		String[] temp = fileType(node);
		// Eviction happens only for tab types; e.g. with 10 tabs and a new tab-type file, tab 0 is
		// removed and the new one becomes the tenth, while an image or APK never evicts.
		if (size >= pageSize && temp != null && Integer.valueOf(temp[1]) < 100) {
			remove(titleViews.get(0));
		}
		return true;
	}

	/**
	 * Takes the text after the last dot, or the whole name when there is none (lastIndexOf gives
	 * -1, so substring starts at 0). It returns null when Styles.search gives an empty string,
	 * otherwise the parts split on underscores: index 0 is put into the page and index 1 is the
	 * type code.
	 */
	private String[] fileType(TreeNode node) {
		String name = node.getFile().getName();
		String value = Styles.search(name.substring(name.lastIndexOf(".") + 1,
				name.length()));
		String[] temp = null;
		if (!value.equals("")) {
			temp = value.split("_");
		}
		return temp;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private View loadWebView(final View title, TreeNode node,
			final String[] temp) {	
		Flurry.logEvent("loading");
		Flurry.browser();
		String webContent = "";
		// Only an open node reads its file; htmlEncode escapes the text so its characters display
		// as text instead of being parsed as markup.
		if (node.isOpen()) {
			String content = FileReader
					.readFile(getActivity(), node.getFilePath());
			if (content != null) {
				content = TextUtils.htmlEncode(content);
			}
			// Page order: theme style, core script, the brush for the type code, temp[0], brush
			// -2, the escaped content, then brush -1.
			String prefix = Styles.getThemeStyle(getActivity())
					+ Styles.getCoreJs()
					+ Styles.getBrush(Integer.valueOf(temp[1])) + temp[0]
					+ Styles.getBrush(-2);
			webContent = prefix + content + Styles.getBrush(-1);
		}

		// isMove is read when the task runs, 100 ms later, not when it is posted.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isMove) {
					horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}
		}, 100);
		View view = getLayoutInflater(null).inflate(R.layout.web_content, null);
		final RoundProgressBar mRoundProgressBar = (RoundProgressBar) title
				.findViewById(R.id.loading_progressbar);
		// The tab's progress bar shows only for a page with content; the chrome client below hides
		// it at 100 percent and ends the timed event named loading.
		mRoundProgressBar.setVisibility(webContent.equals("") ? View.GONE
				: View.VISIBLE);
		mRoundProgressBar.setMax(100);

		WebView contentWebView = (WebView) view.findViewById(R.id.content);
		contentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				mRoundProgressBar.setProgress(progress);
				if (progress == 100) {
					mRoundProgressBar.setVisibility(View.GONE);
					Flurry.endTimedEvent("loading");
				}
			}
		});
		contentWebView.loadDataWithBaseURL(null, webContent, "text/html",
				"UTF-8", null);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		return view;
	}

	/**
	 * Opens the file in whatever app handles images through a file URI; NEW_TASK lets the start
	 * work from a non-activity context.
	 */
	private void loadImage(TreeNode node) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + node.getFilePath()), "image/*");
		startActivity(intent);
	}

	/**
	 * Same as loadImage but with the Android package archive MIME type, so the system offers to
	 * install it.
	 */
	private void loadAPK(TreeNode node) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String mimeType = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.parse("file://" + node.getFilePath()),
				mimeType);
		startActivity(intent);
	}

	/**
	 * Does nothing for a view that is not a tab; setCurrentItem also fires onPageSelected for a
	 * different page, which recenters with its own offset.
	 */
	public void center(View view) {
		final int position = titleViews.indexOf(view);
		if (position != -1) {
			Handler handler = new Handler();
			Runnable mTabSelector = new Runnable() {
				public void run() {
					View tabView = titleViews.get(position);
					int scrollPos = tabView.getLeft()
							- (horizontalScrollView.getWidth() - tabView
									.getWidth()) / 2;
					horizontalScrollView.smoothScrollTo(scrollPos, 0);
					horizontalScrollView.clearFocus();
				}
			};
			handler.postDelayed(mTabSelector, 100);
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Removes the same index from the pages, the tab list and the title bar, then tells the pager;
	 * after the last tab goes, the empty layout replaces the title bar.
	 */
	public void remove(View view) {
		int position = titleViews.indexOf(view);
		if (position != -1) {
			views.remove(position);
			titleViews.remove(position);
			titleLayout.removeViewAt(position);
			viewPager.getAdapter().notifyDataSetChanged();
			if (titleViews.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				horizontalScrollView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * size is added to screenWidth as the root view's new width.
	 */
	public void updateViewSize(int screenWidth, int screenHeight, int size) {
		ViewGroup.LayoutParams params = rootView.getLayoutParams();
		params.width = screenWidth + size;
		params.height = screenHeight;
		// Applies the new width only while size < screenWidth / 3; with width 1080 that allows
		// size up to 359.
		if (params.width < screenWidth / 3 + screenWidth) {
			rootView.setLayoutParams(params);
		}
	}

	/**
	 * Redraws the root view and makes the pager recheck its pages.
	 */
	public void update() {
		rootView.invalidate();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_bar:
			// Requires the fragment's context to be the Main activity or the cast throws.
			Main main = (Main) mContext;
			main.show();
			break;
		default:
			break;
		}

	}

	/**
	 * Clears the stored history, then inserts each tab in display order with its open flag true
	 * only for selectItem; with selectItem -1 none is stored as open.
	 */
	public void updateCache() {
		int size = titleViews.size();
		Records.getInstance(getActivity()).clearHistory();
		for (int i = 0; i < size; i++) {
			TreeNode node = titleViews.get(i).getNode();
			node.setOpen(selectItem == i);
			Records.getInstance(getActivity()).insert(node);
		}
	}

	public void showMenu() {
		menuBar.setVisibility(View.VISIBLE);
	}

	public void hideMenu() {
		menuBar.setVisibility(View.GONE);
	}
}
