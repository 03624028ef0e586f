/*
 * Helpers shared by the Robolectric suites. reset runs first in each setUp, because Main,
 * SelectFileActivity, Records, CacheRecords and the tree history keep static state that would
 * otherwise carry over from an earlier test. project then sets the default directory, start builds
 * Main and lets its posted work run, and tapRow and page drive and read the screen. tree and tabs
 * find their views by id in the started activity.
 */
package com.valdetro.lite;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.valdetro.lite.activities.SelectFileActivity;
import com.valdetro.lite.common.CacheRecords;
import com.valdetro.lite.common.Records;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.fragment.FileContentFragment;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.treeview.TreeNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the device's storage, Main started as the launcher starts it, taps and time. */
public class Host {

    /** Mounts storage and drops the app's per-process state that an earlier test left. */
    public static void reset() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each helper's private _instance is closed and then nulled, so the one opened by an
        // earlier test is neither left open nor handed out again.
        for (Class<?> singleton : new Class<?>[] {Records.class, CacheRecords.class}) {
            Field instance = singleton.getDeclaredField("_instance");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                singleton.getMethod("close").invoke(instance.get(null));
                instance.set(null, null);
            }
        }
        // The static fields are reset to fixed values, with both paths set to whatever getSDPath
        // returns.
        setStatic(Main.class, "isSend", true);
        setStatic(SelectFileActivity.class, "currentPath", SelectFileActivity.getSDPath());
        setStatic(SelectFileActivity.class, "sdcard", SelectFileActivity.getSDPath());
        // The node on / is built only to reach getHistoryCache and clear it.
        new TreeNode(new File("/")).getHistoryCache().clear();
        Main.isRefresh = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A folder under storage, made the default directory. */
    public static File project() {
        File dir = new File(Environment.getExternalStorageDirectory(), "project");
        dir.mkdirs();
        // Made the default so that Main's tree starts with this folder as its single root row.
        Settings.setDefaultDir(app(), dir.getAbsolutePath());
        return dir;
    }

    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // Creates missing parents, so names like b/inner.txt produce nested folders.
        file.getParentFile().mkdirs();
        // Always written as UTF-8. Other charsets have to write their own bytes, as the GBK case
        // does.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    public static ActivityController<Main> start() {
        // setup runs create, start and resume. 600 ms of looper time then lets delayed startup
        // work run before anything reads the screen.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle(600);
        return controller;
    }

    public static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due within millis; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static ListView tree(Main main) {
        return (ListView) main.findViewById(R.id.file_listview);
    }

    public static ViewGroup tabs(Main main) {
        return (ViewGroup) main.findViewById(R.id.bar_title);
    }

    /** The HTML that tab i's web view was given. */
    @SuppressWarnings("unchecked")
    public static String page(Main main, int i) throws Exception {
        // Reads FileContentFragment's private views list by reflection. Page i pairs with tab i in
        // the checks that use it.
        Field views = FileContentFragment.class.getDeclaredField("views");
        views.setAccessible(true);
        View page = ((List<View>) views.get(main.getContentFragment())).get(i);
        // Returns the data passed in the last loadDataWithBaseURL call on that page's web view.
        return shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
    }

    /** Lays the view out 800 pixels wide and height high. */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, height);
    }

    /** Taps the tree row showing path, laying the list out first. */
    public static void tapRow(Main main, File path) {
        ListView tree = tree(main);
        // A ListView creates child views only during layout, and only for rows that fit. A height
        // of 4000 px leaves room for every row these files create.
        layout(tree, 4000);
        for (int i = 0; i < tree.getChildCount(); i++) {
            // Child i shows the adapter item at the first visible position plus i.
            TreeNode node = (TreeNode) tree.getAdapter().getItem(tree.getFirstVisiblePosition() + i);
            if (node.getFilePath().equals(path.getAbsolutePath())) {
                tree.getChildAt(i).performClick();
                idle(200);
                return;
            }
        }
        // Reached when the path has no laid-out row, for example a child of a collapsed folder.
        throw new AssertionError("no row for " + path);
    }
}
