/*
 * Robolectric checks of Main's startup and surroundings: the record post to the stub server, the
 * ad bar with its close and buy buttons, hiding and resizing the side menu, history restore, and
 * the SQLite records behind it. setUp clears shared state through Host and starts a fresh
 * StubServer, and tearDown stops it. Each test sets the default directory before starting Main,
 * either through Host.project or by writing records directly.
 */
package com.valdetro.lite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valdetro.lite.common.CacheRecords;
import com.valdetro.lite.common.Records;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.treeview.TreeNode;
import com.valdetro.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds in all, because the post arrives
     * asynchronously. On timeout it returns quietly and leaves the following assertion to fail.
     */
    private void waitForRecords(int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.posts("/record").size() < count; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startShowsTheTreeAdBarAndSendsTheRecordOnce() throws Exception {
        File project = Host.project();
        Main main = Host.start().get();

        ListView tree = Host.tree(main);
        // Before any tap, only the default directory's row is listed.
        assertEquals(1, tree.getAdapter().getCount());
        assertEquals(project.getAbsolutePath(), ((TreeNode) tree.getAdapter().getItem(0)).getFilePath());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        ViewGroup ad = (ViewGroup) main.findViewById(R.id.ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner is the last child added to the ad bar.
        assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof AdView);

        waitForRecords(1);
        Map<String, String> record = server.posts("/record").get(0);
        assertEquals(main.getString(R.string.app_name), record.get("n"));
        // The post carries the app name as n and the version name as v.
        assertEquals("1.0", record.get("v"));
        assertTrue(Settings.isRec(main));

        // Host.reset does not clear stored settings. A second start must therefore send nothing,
        // since the stored rec flag is still set.
        Host.reset();
        Host.start();
        // A real-time wait that gives any second post time to arrive.
        Thread.sleep(300);
        assertEquals(1, server.posts("/record").size());
    }

    @Test
    public void withoutNetworkNoBannerIsAdded() throws Exception {
        Host.project();
        ConnectivityManager manager = (ConnectivityManager) Host.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is the case isNetworkAvailable treats as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Main main = Host.start().get();

        ViewGroup ad = (ViewGroup) main.findViewById(R.id.ad);
        for (int i = 0; i < ad.getChildCount(); i++) {
            assertFalse(ad.getChildAt(i) instanceof AdView);
        }
    }

    @Test
    public void theAdCloseButtonShowsAfterThirtySecondsAndHidesTheBar() throws Exception {
        Host.project();
        Main main = Host.start().get();
        View clear = main.findViewById(R.id.ad_clear);
        assertEquals(View.GONE, clear.getVisibility());

        // The wait is real time rather than looper time. The short idle after it runs whatever has
        // been posted to the main thread.
        Thread.sleep(30500);
        Host.idle(100);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        // Clicking the close button hides the whole ad bar.
        assertEquals(View.GONE, main.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void buyOpensTheProVersionsStorePage() throws Exception {
        Host.project();
        Main main = Host.start().get();

        main.findViewById(R.id.ad_buy).performClick();

        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The buy button opens the store's details page for the pro package with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=com.valdetro.pro", store.getDataString());
    }

    @Test
    public void theSideMenuHidesShowsAndKeepsItsStateAtTheNextStart() throws Exception {
        Host.project();
        Main main = Host.start().get();
        View menuBar = main.findViewById(R.id.menu_bar);

        main.findViewById(R.id.file_menu_hide).performClick();
        // Short idles let each fragment transaction commit before the state is checked.
        Host.idle(10);
        assertTrue(main.getFileListFragment().isHidden());
        assertEquals(View.VISIBLE, menuBar.getVisibility());

        menuBar.performClick();
        Host.idle(10);
        assertFalse(main.getFileListFragment().isHidden());
        // Clicking the thin menu bar shows the list again and hides the bar.
        assertEquals(View.GONE, menuBar.getVisibility());

        main.findViewById(R.id.file_menu_hide).performClick();
        Host.idle(10);
        main.finish();
        main = Host.start().get();
        // The hidden state is stored, so a fresh start comes up hidden.
        assertTrue(main.getFileListFragment().isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_bar).getVisibility());
    }

    /**
     * Sends down, move and up events to the move handle, all with the same timestamp and y of 100;
     * only x differs.
     */
    private static void drag(Main main, float fromX, float toX) {
        View move = main.findViewById(R.id.file_menu_move);
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, (int) fromX},
                {MotionEvent.ACTION_MOVE, (int) toX}, {MotionEvent.ACTION_UP, (int) toX}}) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], 100, 0);
            move.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void draggingTheMoveHandleResizesTheMenuAndTheWidthIsKept() throws Exception {
        Host.project();
        Main main = Host.start().get();

        drag(main, 200, 300);
        // Dragging to x 300 sets the list width to 300 and stores it.
        assertEquals(300, main.findViewById(R.id.item_list).getLayoutParams().width);
        assertEquals(300, Settings.getMenuWidth(main));

        drag(main, 300, 90);
        assertEquals(300, main.findViewById(R.id.item_list).getLayoutParams().width);
        // After the drag to x 90, the visible width stays 300 but the stored width is 128, the
        // smallest value kept.
        assertEquals(128, Settings.getMenuWidth(main));

        main = Host.start().get();
        // The next start applies the stored 128.
        assertEquals(128, main.findViewById(R.id.item_list).getLayoutParams().width);

        Settings.setMenuWidth(main, 100000);
        main = Host.start().get();
        // A stored width larger than the screen is reduced to the display width at start.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels,
                main.findViewById(R.id.item_list).getLayoutParams().width);
    }

    /**
     * The selected row is the one whose name text is drawn in black. Returns its adapter position,
     * or -1 when no row matches.
     */
    private static int selectedRow(Main main) {
        ListView tree = Host.tree(main);
        Host.layout(tree, 4000);
        for (int i = 0; i < tree.getChildCount(); i++) {
            TextView name = (TextView) tree.getChildAt(i).findViewById(R.id.tree_name);
            if (name.getCurrentTextColor() == main.getResources().getColor(R.color.black)) {
                return tree.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @Test
    public void historyRestoresTheExpandedTreeSelectedRowAndTabs() throws Exception {
        File project = Host.project();
        File src = new File(project, "src");
        File main1 = Host.write(src, "Main.java", "class Main {}");
        Host.write(project, "other/x.txt", "x");
        Main main = Host.start().get();
        Host.tapRow(main, project);
        Host.tapRow(main, src);
        Host.tapRow(main, main1);
        // Finishing after expanding project and src and opening Main.java saves this state as
        // history.
        main.finish();

        ActivityController<Main> controller = Host.start();
        main = controller.get();
        ListView tree = Host.tree(main);
        assertEquals(4, tree.getAdapter().getCount());
        assertEquals(src.getAbsolutePath(), ((TreeNode) tree.getAdapter().getItem(2)).getFilePath());
        // The restored rows are project, other, src and Main.java, with other still collapsed.
        assertEquals(main1.getAbsolutePath(), ((TreeNode) tree.getAdapter().getItem(3)).getFilePath());
        // The opened file's row is selected again.
        assertEquals(3, selectedRow(main));
        assertEquals(1, Host.tabs(main).getChildCount());
        assertTrue(Host.page(main, 0).contains("class Main {}"));
        Host.tapRow(main, project);
        Host.tapRow(main, project);
        // Collapsing and re-expanding the root brings back the same four rows, with src still
        // expanded.
        assertEquals(4, tree.getAdapter().getCount());

        // Turning the device rebuilds the screen, which restores the same history once more.
        controller.recreate();
        Host.idle(600);
        main = controller.get();
        // The recreated screen shows the same four rows and the one tab.
        assertEquals(4, Host.tree(main).getAdapter().getCount());
        assertEquals(1, Host.tabs(main).getChildCount());

        // The tree's history belongs to the default directory it was saved for.
        Settings.setDefaultDir(main, src.getAbsolutePath());
        main = Host.start().get();
        assertEquals(1, Host.tree(main).getAdapter().getCount());
        Settings.setDefaultDir(main, project.getAbsolutePath());
        main = Host.start().get();
        // Returning to project after starting with src also shows only the root row, so project's
        // earlier history does not come back.
        assertEquals(1, Host.tree(main).getAdapter().getCount());
    }

    @Test
    public void withLoadHistoryOffNothingIsSavedOrRestored() throws Exception {
        File project = Host.project();
        File one = Host.write(project, "one.java", "class One {}");
        Main main = Host.start().get();
        Host.tapRow(main, project);
        Host.tapRow(main, one);
        // With load history off at finish, nothing is saved. Turning it back on before the next
        // start still restores nothing.
        Settings.setLoadHistory(main, false);
        main.finish();

        Settings.setLoadHistory(main, true);
        main = Host.start().get();
        assertEquals(1, Host.tree(main).getAdapter().getCount());
        assertEquals(0, Host.tabs(main).getChildCount());
    }

    @Test
    @Config(shadows = ShadowCloseGuard.class)
    public void openFileRecordsKeepTheTwentyNewestAndListTheTenNewest() throws Exception {
        Records records = Records.getInstance(Host.app());
        // Close-guard errors so far, so the check after the queries shows they left no unclosed
        // resource.
        int open = ShadowCloseGuard.getErrors().size();
        for (int i = 0; i < 21; i++) {
            records.insert(new TreeNode(new File("/f" + i + ".java")));
            // Each idle moves the clock forward, so every insert comes later than the one before.
            Host.idle(10);
        }
        records.insert(new TreeNode(new File("/f20.java")));
        assertEquals("f20.java", records.query().get(0).getName());
        // query lists ten entries, newest first. The repeated f20 takes only one place, since the
        // tenth entry is f11, not f12.
        assertEquals("f11.java", records.query().get(9).getName());
        records.queryTabs();
        assertEquals(open, ShadowCloseGuard.getErrors().size());

        SQLiteDatabase db = Host.app().openOrCreateDatabase("history.db", 0, null);
        Cursor count = db.rawQuery("select count(*), sum(filepath = '/f0.java') from tab_files", null);
        count.moveToFirst();
        // 21 distinct files leave 20 rows, with the oldest, f0, removed.
        assertEquals(20, count.getInt(0));
        assertEquals(0, count.getInt(1));
        count.close();
        db.close();
    }

    @Test
    public void anOpenFileIsRecordedInTheOpenFilesTable() throws Exception {
        CacheRecords cache = CacheRecords.getInstance(Host.app());
        cache.insertOpenFile("/src/a.java", "a.java");
        List<TreeNode> files = cache.queryOpenFile();
        assertEquals(1, files.size());
        // The inserted open file comes back from queryOpenFile with its path.
        assertEquals("/src/a.java", files.get(0).getFilePath());
    }
}
