/*
 * Orders tree nodes with directories before files, then by file name compared case-insensitively
 * in the default locale; only the sign of the ±1000 results matters.
 */
package com.valdetro.lite.treeview;

import java.util.Comparator;
import java.util.Locale;

public class FileComparator implements Comparator<TreeNode> {

    public int compare(TreeNode file1, TreeNode file2) {
        return ((file1.isDirectory() && !file2.isDirectory()) ? -1000
                : ((!file1.isDirectory() && file2.isDirectory()) ? 1000 : (file1.getFileName()
                        .toLowerCase(Locale.getDefault()).compareTo(
                                file2.getFileName().toLowerCase(Locale.getDefault())))));
    }

}
