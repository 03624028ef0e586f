/*
 * Hosts the file browser screen: a file list fragment and, only when the layout has a detail
 * container, a file content fragment beside it. onCreate finds or creates these fragments,
 * restores the saved menu width and menu visibility, sets up a dismissible banner, and starts
 * loading an ad when the network is up. Other code reaches the fragments through the getters and
 * through show, hide and backPositionItem. finish writes the caches and the menu visibility back
 * to Settings. onResume acts on the static isRefresh flag that other code sets to ask for a list
 * refresh.
 */
package com.valdetro.lite.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdetro.lite.activities.AboutActivity;
import com.valdetro.lite.common.Debug;
import com.valdetro.lite.common.Flurry;
import com.valdetro.lite.common.NetworkUtils;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.common.Styles;
import com.valdetro.lite.fragment.FileContentFragment;
import com.valdetro.lite.fragment.FileListFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Main extends FragmentActivity implements View.OnClickListener, FileListFragment.Callbacks {

    public FileListFragment getFileListFragment() {
        return fileListFragment;
    }

    public void setFileListFragment(FileListFragment fileListFragment) {
        this.fileListFragment = fileListFragment;
    }

    private FileListFragment fileListFragment;

    public FileContentFragment getContentFragment() {
        return contentFragment;
    }

    public void setContentFragment(FileContentFragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    private FileContentFragment contentFragment;

    private View rootView;

    /**
     * Static and public, so other code can ask for one refresh of the list at this activity's next
     * onResume.
     */
    public static boolean isRefresh = false;

    /**
     * Wraps the width and fills the height of the list pane. onCreate and resetMenuSize change
     * only its width before applying it.
     */
    private ViewGroup.LayoutParams params;
    /**
     * Static, so the record thread in recordIfNeeded starts at most once per process rather than
     * once per activity instance.
     */
    private static boolean isSend = true;

    public static boolean isInit = true;

    // ad
    private AdView adView;
    private FrameLayout ad;
    /**
     * Delay before the banner's close icon appears: 30 * 1000 = 30 000 ms.
     */
    private final int delayMillis = 30 * 1000;
    private int screenWidth = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // First child of the content frame, which is the root view inflated from R.layout.main.
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        fileListFragment = (FileListFragment) getSupportFragmentManager().findFragmentById(
                R.id.item_list);
        // The container exists only in the two-pane layout. Only then is contentFragment assigned
        // here.
        if (findViewById(R.id.item_detail_container) != null) {
            contentFragment = (FileContentFragment) getSupportFragmentManager().findFragmentById(
                    R.id.item_detail_container);
            // A screen the system rebuilds already holds the content fragment it restored.
            if (contentFragment == null) {
                contentFragment = new FileContentFragment(this);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.item_detail_container, contentFragment).commit();
            }
        }

        // A stored width of 0 keeps the layout's own width. A larger value is clamped to the
        // screen, so 1200 on a 1080-pixel screen becomes 1080.
        int menuWidth = Settings.getMenuWidth(this);
        if (menuWidth != 0) {
            params.width = menuWidth;
            if (menuWidth > screenWidth)
                params.width = screenWidth;
            rootView.findViewById(R.id.item_list).setLayoutParams(params);
        }

        // Restores the visibility that finish saved on the previous exit.
        if (!Settings.isShowLeftMenu(this)) {
            Debug.print("hidden left menu====");
            fileListFragment.hideSelf();
        }

        ad = (FrameLayout) rootView.findViewById(R.id.ad);
        final ImageView clear = (ImageView) rootView.findViewById(R.id.ad_clear);
        View.OnClickListener clearListener = new View.OnClickListener() {
            public void onClick(View v) {
                ad.setVisibility(View.GONE);
            }
        };
        clear.setOnClickListener(clearListener);
        ad.setVisibility(View.VISIBLE);
        // Created on the main thread, so its messages are handled there and the close icon can be
        // changed safely from the worker thread's message.
        Handler hideHandler = new HideHandler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                clear.setVisibility(View.VISIBLE);
            }
        };
        // Runs on its own thread so the 30-second sleep does not block the UI. The one message it
        // sends makes the close icon visible on the main thread.
        class CountDown implements Runnable {
            public void run() {
                Message msg = hideHandler.obtainMessage();
                try {
                    Thread.sleep(delayMillis);
                    hideHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        new Thread(new CountDown()).start();

        TextView buy = (TextView) rootView.findViewById(R.id.ad_buy);
        buy.setOnClickListener(this);

        // The ad is built only when a network is reported available. The 100 ms post runs it on
        // the main thread after onCreate has returned.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Debug.print("网络可用");

            Handler handler = new Handler();
            Runnable loadAdRunnable = new Runnable() {
                public void run() {
                    adView = new AdView(Main.this);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    ad.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            };
            handler.postDelayed(loadAdRunnable, 100);
        }

        recordIfNeeded();
        Flurry.logEvent("main");
    }

    /**
     * Applies only widths larger than FileListFragment.MENU_SIZE; smaller ones leave the pane
     * unchanged. Unlike onCreate, this path does not clamp the width to the screen.
     */
    public void resetMenuSize(int width) {
        if (width > FileListFragment.MENU_SIZE) {
            params.width = width;
            rootView.findViewById(R.id.item_list).setLayoutParams(params);
        }
    }

    /**
     * Shows the list pane and hides the content fragment's menu, and hide does the reverse. Both
     * use contentFragment, which onCreate assigns only in the two-pane layout.
     */
    public void show() {
        fileListFragment.showSelf();
        contentFragment.hideMenu();
    }

    public void hide() {
        fileListFragment.hideSelf();
        contentFragment.showMenu();
    }

    @Override
    public void onItemSelected(String id) {

    }

    public void backPositionItem(int position) {
        getFileListFragment().recordPositionItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the id onOptionsItemSelected checks in order to open the about screen.
        menu.add(0, 2, 5, getResources().getString(R.string.about)).setIcon(
                android.R.drawable.ic_menu_info_details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
        }
        return false;
    }

    /**
     * Starts a background record only when Settings reports none recorded yet and this process has
     * not already started one.
     */
    private void recordIfNeeded() {
        if (!Settings.isRec(this) && isSend) {
            isSend = false;
            new Thread(new Runnable() {

                public void run() {
                    Styles.record(Main.this);
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is set only after the delayed ad runnable has run, so it can still be null here.
        if (adView != null)
            adView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Flurry.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Flurry.onEndSession(this);
    }

    @Override
    public void finish() {
        super.finish();
        Flurry.endTimedEvent("main");
        // List and content caches are written only when history loading is enabled; the content
        // exists only in the two-pane layout.
        if (Settings.isLoadHistory(this)) {
            getFileListFragment().saveCache();
            if (contentFragment != null)
                getContentFragment().updateCache();
        }
        // Saved so the next onCreate starts with the list shown or hidden as it is now.
        Settings.setShowLeftMenu(this, !fileListFragment.isSelfHidden());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after one refresh, so each request set elsewhere causes a single
        // reload.
        if (isRefresh) {
            getFileListFragment().refresh();
            isRefresh = false;
        }
    }

    /**
     * Only the buy label is registered with this listener. It opens the store page given by the
     * URI through an ACTION_VIEW intent.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_buy:
                Debug.print("Buy");
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.valdetro.pro");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
        }
    }

    private static class HideHandler extends Handler {
    }
}
