/*
 * Robolectric tests that drive the app's screens: settings, the directory chooser, About and the
 * suggestion form. Each test starts from Host.reset. Screens are reached by clicking a button and
 * then passing the intent that the click queued to follow, which builds the target activity. names
 * reads the chooser's rows back as file names. The suggestion tests create a StubServer before
 * submitting, because its constructor sets the ShadowJ.SERVER property that holds the address the
 * post goes to.
 */
package com.valdetro.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdetro.lite.activities.AboutActivity;
import com.valdetro.lite.activities.SelectFileActivity;
import com.valdetro.lite.activities.SettingsActivity;
import com.valdetro.lite.activities.SuggestionActivity;
import com.valdetro.lite.common.FileInfo;
import com.valdetro.lite.common.Settings;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.treeview.TreeNode;
import com.valdetro.stubs.ShadowJ;
import com.valdetro.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    /** Starts the activity that the last startActivity asked for. */
    private static <T extends Activity> T follow(Class<T> type) {
        // getNextStartedActivity removes the oldest queued intent and returns it. If nothing was
        // started it returns null, and the next line fails with a NullPointerException instead of
        // an assertion message.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the queued intent so that its extras reach it, and setup runs
        // it through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle(10);
        return activity;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to FileInfo, so an adapter holding any other type throws
            // ClassCastException.
            names.add(((FileInfo) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void settingsSaveThemeCharsetHistoryAndANewDirectoryRebuildsTheTree() throws Exception {
        File project = Host.project();
        File other = new File(Environment.getExternalStorageDirectory(), "other");
        other.mkdirs();
        // Main stays stopped while settings are open, so that the restart and resume further down
        // make it read the saved directory again.
        ActivityController<Main> controller = Host.start();
        Main main = controller.get();
        main.findViewById(R.id.file_menu_settings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        controller.pause().stop();

        int[] radios = {R.id.settings_default, R.id.settings_django, R.id.settings_eclipse,
                R.id.settings_emacs, R.id.settings_fadeToGrey, R.id.settings_mdultra,
                R.id.settings_midnight, R.id.settings_rdark};
        int[] colours = {R.color.CoreDefault, R.color.CoreDjango, R.color.CoreEclipse,
                R.color.CoreEmacs, R.color.CoreFadeToGrey, R.color.CoreMDUltra,
                R.color.CoreMidnight, R.color.shCoreRDark};
        // The loop runs from the last theme down, so each click picks a different radio than the
        // one before and the loop ends on index 0. A theme's index is its position in radios, so
        // clicking the rdark radio at i = 7 must give theme 7 and the colour in colours[7].
        for (int i = radios.length - 1; i >= 0; i--) {
            settings.findViewById(radios[i]).performClick();
            assertEquals(i, Settings.getTheme(settings));
            assertEquals(settings.getResources().getColor(colours[i]), Settings.getColor(settings));
        }

        Spinner coding = (Spinner) settings.findViewById(R.id.settings_coding);
        // Selection is set without animation, and position 1 is expected to map to "GBK" in both
        // the stored setting and the spinner.
        coding.setSelection(1, false);
        Host.idle(10);
        assertEquals(1, Settings.selectCodingPosition(settings));
        assertEquals("GBK", Settings.getCoding(settings));
        assertEquals("GBK", coding.getSelectedItem().toString());

        settings.findViewById(R.id.setting_cache).performClick();
        // One click on the cache toggle is expected to switch history loading off.
        assertFalse(Settings.isLoadHistory(settings));

        settings.findViewById(R.id.settings_file_browser).performClick();
        SelectFileActivity chooser = follow(SelectFileActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.select_listview);
        // The row is clicked by index with no view. If "other" were not listed, indexOf would give
        // -1.
        list.performItemClick(null, names(list).indexOf("other"), 0);
        chooser.findViewById(R.id.select_file_finish).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results back between activities by itself, so the chooser's
        // result code and intent are handed to settings by hand.
        shadowOf(settings).receiveResult(new Intent(settings, SelectFileActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(other.getAbsolutePath(), Settings.getDefaultDir(settings));
        assertEquals(other.getAbsolutePath(),
                ((EditText) settings.findViewById(R.id.settings_file_path)).getText().toString());

        // Once Main is resumed, the root of the tree is expected to be the newly chosen directory
        // and no longer the project directory.
        controller.restart().resume();
        assertEquals(other.getAbsolutePath(),
                ((TreeNode) Host.tree(main).getAdapter().getItem(0)).getFilePath());
        assertFalse(project.getAbsolutePath().equals(Settings.getDefaultDir(main)));
    }

    @Test
    public void browseWithoutStorageShowsNoCard() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Storage is removed after setup, so the click itself has to check storage state, show the
        // no-card toast and start nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        settings.findViewById(R.id.settings_file_browser).performClick();

        assertEquals(settings.getString(R.string.no_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The chooser's class, first loaded without storage, starts at the root once it is there.
        ReflectionHelpers.setStaticField(SelectFileActivity.class, "currentPath", null);
        // Both static fields are cleared so that no path cached while storage was missing carries
        // over.
        ReflectionHelpers.setStaticField(SelectFileActivity.class, "sdcard", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.findViewById(R.id.settings_file_browser).performClick();
        SelectFileActivity chooser = follow(SelectFileActivity.class);
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                ((TextView) chooser.findViewById(R.id.select_file_current_dir)).getText().toString());
    }

    @Test
    public void theDirectoryChooserWalksDownAndBackUpToTheStorageRoot() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Thirty directories named like dira0, dirb1 … dira26, along with Zeta, make the root list
        // long enough that a 200-pixel list can scroll to row 12.
        for (int i = 0; i < 30; i++) {
            Host.write(root, "dir" + (char) ('a' + i % 26) + i + "/File.txt", "x");
        }
        // The hidden file is expected to be left out, and the directory Alpha to be listed before
        // the files a.txt and b.txt.
        Host.write(root, "Zeta/.hidden", "x");
        // Five bytes, which the row shows as "5.00B".
        Host.write(root, "Zeta/b.txt", "12345");
        Host.write(root, "Zeta/Alpha/c.txt", "x");
        Host.write(root, "Zeta/a.txt", "x");
        ActivityController<SelectFileActivity> controller =
                Robolectric.buildActivity(SelectFileActivity.class).setup();
        SelectFileActivity chooser = controller.get();
        ListView list = (ListView) chooser.findViewById(R.id.select_listview);
        TextView header = (TextView) chooser.findViewById(R.id.select_file_current_dir);
        assertEquals(root.getPath(), header.getText().toString());

        Host.layout(list, 200);
        list.setSelection(12);
        Host.layout(list, 200);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The list's own scroll listener is told that scrolling has stopped. The chooser can then
        // record the first visible row, 12, which must come back after the back key.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.performItemClick(null, names(list).indexOf("Zeta"), 0);
        assertEquals(new File(root, "Zeta").getAbsolutePath(), header.getText().toString());
        assertEquals(List.of("Alpha", "a.txt", "b.txt"), names(list));
        Host.layout(list, 200);
        // Child 2 is the b.txt row, since the list reads Alpha, a.txt, b.txt.
        View row = list.getChildAt(2);
        assertEquals("5.00B", ((TextView) row.findViewById(R.id.filelist_size)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.filelist_time)).getText().toString().isEmpty());

        // Reopened, the chooser lists the directory that its header shows.
        SelectFileActivity again = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
        // The second chooser also lists Zeta, so the current directory outlives the first
        // activity.
        assertEquals(List.of("Alpha", "a.txt", "b.txt"),
                names((ListView) again.findViewById(R.id.select_listview)));

        // Back inside a subdirectory goes up one level instead of finishing.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(root.getPath(), header.getText().toString());
        Host.layout(list, 200);
        assertEquals(12, list.getFirstVisiblePosition());
        assertFalse(chooser.isFinishing());

        // At the storage root, back finishes the chooser.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(chooser.isFinishing());

        // The on-screen back button finishes with RESULT_CANCELED.
        again.findViewById(R.id.select_file_back).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void aboutOpensFromTheMenuAndTheSideMenuAndLeadsToSuggestions() throws Exception {
        Host.project();
        Main main = Host.start().get();

        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Options item id 2 is expected to be titled "About".
        assertEquals("About", menu.findItem(2).getTitle().toString());
        main.onOptionsItemSelected(menu.findItem(2));
        // The About screen opened from the options menu is consumed here. The side-menu click
        // below queues a second one.
        follow(AboutActivity.class);
        main.findViewById(R.id.file_menu_about).performClick();
        AboutActivity about = follow(AboutActivity.class);

        assertEquals("Code Reader Lite 1.0",
                ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        about.findViewById(R.id.about_suggestion).performClick();
        follow(SuggestionActivity.class);
    }

    private static void submit(SuggestionActivity suggestion, String text) throws Exception {
        ((EditText) suggestion.findViewById(R.id.suggestion_content)).setText(text);
        suggestion.findViewById(R.id.suggestion_submit).performClick();
        // submit waits for any toast, polling up to 100 times every 50 ms, about five seconds in
        // all. If no toast shows, it returns anyway and the caller's assertions fail.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            Host.idle(10);
        }
    }

    @Test
    public void aSuggestionIsPostedWithTheDeviceFieldsAndClearedOnSuccess() throws Exception {
        // The server has to exist before the submit, because its constructor sets the address that
        // the post goes to.
        StubServer server = new StubServer();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();

        submit(suggestion, "  Please add Kotlin  ");

        Map<String, String> post = server.posts("/suggest").get(0);
        // The text is trimmed, so "  Please add Kotlin  " arrives as "Please add Kotlin".
        assertEquals("Please add Kotlin", post.get("c"));
        assertEquals("Code Reader Lite", post.get("n"));
        assertEquals("3", post.get("m"));
        assertEquals("1.0", post.get("v"));
        assertEquals(suggestion.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        // After a success the input box is cleared.
        assertEquals("", ((EditText) suggestion.findViewById(R.id.suggestion_content)).getText().toString());
        server.stop();
    }

    @Test
    public void aFailedOrEmptySuggestionSaysSo() throws Exception {
        StubServer server = new StubServer();
        // Stopping the server right away leaves the address property pointing at a closed port, so
        // the post fails.
        server.stop();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();

        submit(suggestion, "hello");
        assertEquals(suggestion.getString(R.string.submit_failed), ShadowToast.getTextOfLatestToast());
        // After a failure the typed text is kept.
        assertEquals("hello", ((EditText) suggestion.findViewById(R.id.suggestion_content)).getText().toString());
        // doPost is called directly with a null body against the closed port, and its reply is
        // expected to carry flag -2.
        assertTrue(SuggestionActivity.doPost(System.getProperty(ShadowJ.SERVER) + "/suggest", null)
                .contains("\"flag\":\"-2\""));

        // The toast count is reset because submit stops polling as soon as any toast has been
        // shown. Without the reset, the earlier failure toast would end the wait at once.
        ShadowToast.reset();
        StubServer up = new StubServer();
        submit(suggestion, "   ");
        assertEquals(suggestion.getString(R.string.submit_empty), ShadowToast.getTextOfLatestToast());
        // The new server records no post, which proves that blank text is rejected before anything
        // is sent.
        assertTrue(up.posts("/suggest").isEmpty());
        up.stop();
    }
}
