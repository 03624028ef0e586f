package com.valdetro.lite;

import android.view.View;
import android.widget.ListView;

import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;
import com.valdetro.lite.treeview.TreeNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void startShowsTheTreeRootedAtTheDefaultDirectory() {
        File project = Host.project();
        Main main = Host.start().get();

        ListView tree = Host.tree(main);
        assertEquals(1, tree.getAdapter().getCount());
        assertEquals(project.getAbsolutePath(), ((TreeNode) tree.getAdapter().getItem(0)).getFilePath());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
    }
}
