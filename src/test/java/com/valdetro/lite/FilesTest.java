/*
 * Robolectric checks of browsing and opening files in Main. They cover expanding and collapsing
 * the tree, the HTML each opened tab's web view receives, charset handling, hand-off of images and
 * APKs to other apps, the tab limit, and restoring tabs. setUp clears shared state and makes a
 * fresh project folder through Host. Each test writes files into that folder, starts Main, and
 * drives it only by tapping tree rows and tabs.
 */
package com.valdetro.lite;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdetro.lite.common.Settings;
import com.valdetro.lite.common.Styles;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.pageviewer.TitleView;
import com.valdetro.lite.treeview.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private File project;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        project = Host.project();
    }

    /**
     * Reads every adapter item in order, including rows not laid out, and returns their file
     * names.
     */
    private static List<String> rows(Main main) {
        List<String> names = new ArrayList<>();
        ListView tree = Host.tree(main);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            names.add(((TreeNode) tree.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    /**
     * Returns the first row whose file name equals name, or null when none does.
     */
    private static TreeNode row(Main main, String name) {
        ListView tree = Host.tree(main);
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            TreeNode node = (TreeNode) tree.getAdapter().getItem(i);
            if (node.getFileName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    private ViewPager pager(Main main) {
        return (ViewPager) main.findViewById(R.id.viewPager);
    }

    @Test
    public void directoryRowsExpandCollapseAndExpandAgainFromTheCache() throws Exception {
        Host.write(project, "b/inner.txt", "x");
        Host.write(project, "A/deep/x.txt", "x");
        Host.write(project, ".hidden/x.txt", "x");
        Host.write(project, "z.java", "x");
        Host.write(project, "C.txt", "x");
        Main main = Host.start().get();

        Host.tapRow(main, project);
        // The .hidden folder is left out. Directories come before files, and names sort ignoring
        // case, so A precedes b and C.txt precedes z.java.
        assertEquals(List.of("project", "A", "b", "C.txt", "z.java"), rows(main));
        // Children get drawable top, center or bottom depending on whether they are first,
        // between, or last.
        assertEquals(R.drawable.top, row(main, "A").getDrawable());
        assertEquals(R.drawable.center, row(main, "b").getDrawable());
        assertEquals(R.drawable.center, row(main, "C.txt").getDrawable());
        assertEquals(R.drawable.bottom, row(main, "z.java").getDrawable());

        Host.tapRow(main, new File(project, "A"));
        // Expanding A inserts its child directly below it.
        assertEquals(List.of("project", "A", "deep", "b", "C.txt", "z.java"), rows(main));
        TreeNode deep = row(main, "deep");

        Host.tapRow(main, project);
        // Collapsing the root hides everything beneath it, including A's expanded subtree.
        assertEquals(List.of("project"), rows(main));

        Host.tapRow(main, project);
        assertEquals(List.of("project", "A", "deep", "b", "C.txt", "z.java"), rows(main));
        // Re-expanding returns the very same TreeNode instance with A still open, so the subtree
        // comes from the cache, not a new scan.
        assertSame(deep, row(main, "deep"));
    }

    @Test
    public void aSourceFileOpensAsATabBuiltFromTheThemeCoreAndBrush() throws Exception {
        File hello = Host.write(project, "Hello.java", "if (a < b) return \"x\";");
        // Theme 6 is stored before Main starts, so the page is built with that theme's style.
        Settings.setTheme(Host.app(), 6);
        Main main = Host.start().get();
        Host.tapRow(main, project);

        Host.tapRow(main, hello);

        TitleView tab = (TitleView) Host.tabs(main).getChildAt(0);
        assertEquals("Hello.java", ((TextView) tab.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.empty_layout).getVisibility());
        // The page joins the theme style, the core script, the opening brush with java, a second
        // brush, the HTML-escaped source, and a closing brush. The < and " characters become &lt;
        // and &quot;.
        assertEquals(Styles.getThemeStyle(main) + Styles.getCoreJs() + Styles.getBrush(11) + "java"
                + Styles.getBrush(-2) + "if (a &lt; b) return &quot;x&quot;;" + Styles.getBrush(-1),
                Host.page(main, 0));
        assertTrue(Host.page(main, 0).contains("#0F192A"));
    }

    @Test
    public void fileTextIsReadInTheChosenCharset() throws Exception {
        File text = new File(project, "gbk.txt");
        // The bytes are GBK and the coding setting is GBK, so the text reads back intact only if
        // that charset is used.
        Files.write(text.toPath(), "中文".getBytes("GBK"));
        Settings.setCoding(Host.app(), 1, "GBK");
        Main main = Host.start().get();
        Host.tapRow(main, project);

        Host.tapRow(main, text);

        // Text files are wrapped in a pre element using the text brush.
        assertTrue(Host.page(main, 0).contains("<pre class=\"brush: text\">中文</pre>"));
    }

    @Test
    public void unknownSuffixOpensNothingAndAnUnreadableFileShowsReadFailed() throws Exception {
        File unknown = Host.write(project, "data.bin", "x");
        File gone = Host.write(project, "gone.java", "x");
        Main main = Host.start().get();
        Host.tapRow(main, project);

        Host.tapRow(main, unknown);
        // An unknown suffix adds no tab and starts no activity.
        assertEquals(0, Host.tabs(main).getChildCount());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // The row is still listed after the delete, so the tap reaches the read, which fails and
        // shows the read_failed toast.
        gone.delete();
        Host.tapRow(main, gone);
        assertEquals(main.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSelectCloseAndKeepAtMostTen() throws Exception {
        // Eleven files, one more than the number of tabs kept.
        for (int i = 0; i < 11; i++) {
            Host.write(project, "f" + i + ".java", "class F" + i + " {}");
        }
        Main main = Host.start().get();
        Host.tapRow(main, project);
        Host.tapRow(main, new File(project, "f0.java"));
        Host.tapRow(main, new File(project, "f1.java"));
        // Opening a new file selects its tab; f1 is the second tab, index 1.
        assertEquals(1, pager(main).getCurrentItem());

        Host.tapRow(main, new File(project, "f0.java"));
        // Opening an already open file selects its existing tab instead of adding another.
        assertEquals(2, Host.tabs(main).getChildCount());
        assertEquals(0, pager(main).getCurrentItem());

        Host.tabs(main).getChildAt(1).performClick();
        // Gives the posted centre and select work time to run.
        Host.idle(200);
        assertEquals(1, pager(main).getCurrentItem());

        for (int i = 2; i < 11; i++) {
            Host.tapRow(main, new File(project, "f" + i + ".java"));
        }
        // Eleven opens in total leave ten tabs. The oldest, f0, was dropped, so f1 is now first.
        assertEquals(10, Host.tabs(main).getChildCount());
        assertEquals(new File(project, "f1.java").getAbsolutePath(),
                ((TitleView) Host.tabs(main).getChildAt(0)).getFilePath());

        // Closing every tab through its clear button brings back the empty layout and hides the
        // tab strip.
        while (Host.tabs(main).getChildCount() > 0) {
            Host.tabs(main).getChildAt(0).findViewById(R.id.title_clear).performClick();
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.horizontalScrollView).getVisibility());
    }

    @Test
    public void aTabRestoredClosedReadsItsFileWhenFirstSelected() throws Exception {
        File one = Host.write(project, "one.java", "class One {}");
        File two = Host.write(project, "two.java", "class Two {}");
        Main main = Host.start().get();
        Host.tapRow(main, project);
        Host.tapRow(main, one);
        Host.tapRow(main, two);
        Host.tabs(main).getChildAt(0).performClick();
        Host.idle(200);
        // Two tabs are open with the first selected when Main finishes, so the next start restores
        // both.
        main.finish();

        main = Host.start().get();
        assertEquals(2, Host.tabs(main).getChildCount());
        assertTrue(Host.page(main, 0).contains("class One {}"));
        // The restored but unselected tab holds an empty page until it is first selected.
        assertEquals("", Host.page(main, 1));

        Host.tabs(main).getChildAt(1).performClick();
        Host.idle(200);
        assertTrue(Host.page(main, 1).contains("class Two {}"));
    }

    @Test
    public void imagesGoToTheImageViewerAndApksToTheInstaller() throws Exception {
        // The upper-case suffix still counts as an image.
        File image = Host.write(project, "logo.PNG", "x");
        File apk = Host.write(project, "app.apk", "x");
        Main main = Host.start().get();
        Host.tapRow(main, project);

        Host.tapRow(main, image);
        Intent view = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("file://" + image.getAbsolutePath(), view.getDataString());

        Host.tapRow(main, apk);
        Intent install = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        // Neither the image nor the APK opens a tab.
        assertEquals(0, Host.tabs(main).getChildCount());
    }

    @Test
    public void suffixLookupIgnoresCaseAndSharesKeysAcrossSuffixes() {
        // Lookup ignores case, cxx shares the key used for cpp, and a name without a known suffix
        // gives an empty string.
        assertEquals("java_11", Styles.search("JAVA"));
        assertEquals("cpp_4", Styles.search("cxx"));
        assertEquals("", Styles.search("Makefile"));
    }
}
