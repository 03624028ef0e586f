/*
 * Represents one file or directory as a row of a flattened, indented tree. getChild lists a
 * directory's visible entries one level deeper. getHistoryChild does the same, and also walks down
 * into every directory whose absolute path appears in the expanded list, inserting each such
 * subtree right after its directory. Both sort entries with FileComparator and mark the first,
 * middle and last rows with connector drawables. getHistoryChild also records each directory's
 * direct children in a static map shared by all nodes.
 */
package com.valdetro.lite.treeview;

import com.valdetro.lite.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TreeNode {
    private File file;
    private String filePath;
    private String fileName;
    /**
     * Depth relative to the node a listing started from; each child gets its parent's level plus
     * one.
     */
    private int level;
    private boolean hasParent;
    private boolean hasChild;
    private boolean isDirectory;
    private boolean isExpanded;
    private boolean isCache;
    private boolean isOpen;

    private int drawable;
    private int isVisible;

    /**
     * A new node starts at level 0 with drawable 0. It has no parent or child flag, is not a
     * directory, collapsed and not cached, but is open. Callers set the level and flags
     * afterwards.
     */
    public TreeNode(File file) {
        this.file = file;
        this.filePath = file.getAbsolutePath();
        this.fileName = file.getName();
        this.hasParent = false;
        this.hasChild = false;
        this.isDirectory = false;
        this.isExpanded = false;
        this.isCache = false;
        this.isOpen = true;
        this.isVisible = 0;
    }

    /**
     * Lists this node's file and yields an empty list if it is not a directory or cannot be
     * listed. Each child is marked as having children only if it is a directory with at least one
     * entry.
     */
    public List<TreeNode> getChild() {
        List<TreeNode> ls = new ArrayList<>();
        if (this.file.isDirectory()) {
            File[] list = this.file.listFiles();
            if (list != null) {
                for (File f : list) {
                    TreeNode node = new TreeNode(f);
                    node.setLevel(this.getLevel() + 1);
                    node.setDirectory(f.isDirectory());
                    node.setFileName(f.getName());
                    node.setHasParent(true);
                    if (f.isDirectory()) {
                        File[] temp = f.listFiles();
                        if (temp != null) {
                            if (temp.length > 0) {
                                node.setHasChild(true);
                            }
                        }
                    }
                    // Names starting with a dot are left out of the list, though such entries
                    // still count toward a folder's hasChild flag above.
                    if (!f.getName().startsWith(".")) {
                        ls.add(node);
                    }
                }
            }
        }

        // Connector drawables by list size: one row gets bottom; two rows get top and bottom; four
        // rows get top, center, center, bottom.
        Collections.sort(ls, new FileComparator());
        int size = ls.size();
        if (size == 1) {
            TreeNode n = ls.get(0);
            n.setDrawable(R.drawable.bottom);
            ls.set(0, n);
        } else if (size == 2) {
            TreeNode n = ls.get(0);
            n.setDrawable(R.drawable.top);

            TreeNode n1 = ls.get(1);
            n1.setDrawable(R.drawable.bottom);

            ls.set(0, n);
            ls.set(1, n1);
        } else if (size > 2) {
            for (int i = 0; i < size; i++) {
                TreeNode n = ls.get(i);
                n.setDrawable(R.drawable.center);
                ls.set(i, n);
            }

            TreeNode n = ls.get(0);
            n.setDrawable(R.drawable.top);
            TreeNode n1 = ls.get(size - 1);
            n1.setDrawable(R.drawable.bottom);

            ls.set(0, n);
            ls.set(size - 1, n1);
        }
        return ls;
    }

    /**
     * Lists pTreeNode rather than this, and recurses once for each expanded child directory.
     * Example: if directory b is expanded and holds x and y, and c is a file, the result is b, x,
     * y, c, each one level deeper than its own parent.
     */
    public List<TreeNode> getHistoryChild(TreeNode pTreeNode, String[] expandedChilds) {
        List<TreeNode> ls = new ArrayList<>();
        List<TreeNode> childList = new ArrayList<>();
        HashMap<String, List<TreeNode>> descendants = new HashMap<>();
        if (pTreeNode.getFile().isDirectory()) {
            File[] list = pTreeNode.getFile().listFiles();
            if (list != null) {
                for (File f : list) {
                    TreeNode node = new TreeNode(f);
                    node.setLevel(pTreeNode.getLevel() + 1);
                    node.setDirectory(f.isDirectory());
                    node.setFileName(f.getName());
                    node.setHasParent(true);
                    if (f.isDirectory()) {
                        File[] temp = f.listFiles();
                        if (temp != null) {
                            if (temp.length > 0) {
                                node.setHasChild(true);
                            }
                        }
                    }
                    if (!f.getName().startsWith(".")) {
                        ls.add(node);
                        // Paths match by exact string equality with getAbsolutePath. A matched
                        // node is marked expanded and cached, and the loop stops at the first
                        // match.
                        for (String child : expandedChilds) {
                            if (f.getAbsolutePath().equals(child)) {
                                node.setExpanded(true);
                                node.setCache(true);
                                childList.add(node);
                                // The flattened subtree is kept for the list built once sorting
                                // is done.
                                descendants.put(node.getFilePath(),
                                        getHistoryChild(node, expandedChilds));
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Drawables follow the same rules as in getChild but apply only to direct children, so
        // subtree rows keep the drawables set by their own recursive call.
        Collections.sort(ls, new FileComparator());
        int size = ls.size();
        if (size == 1) {
            TreeNode n = ls.get(0);
            n.setDrawable(R.drawable.bottom);
            ls.set(0, n);
        } else if (size == 2) {
            TreeNode n = ls.get(0);
            n.setDrawable(R.drawable.top);

            TreeNode n1 = ls.get(1);
            n1.setDrawable(R.drawable.bottom);

            ls.set(0, n);
            ls.set(1, n1);
        } else if (size > 2) {
            for (int i = 0; i < size; i++) {
                TreeNode n = ls.get(i);
                n.setDrawable(R.drawable.center);
                ls.set(i, n);
            }

            TreeNode n = ls.get(0);
            n.setDrawable(R.drawable.top);
            TreeNode n1 = ls.get(size - 1);
            n1.setDrawable(R.drawable.bottom);

            ls.set(0, n);
            ls.set(size - 1, n1);
        }
        // Builds the returned preorder list, with each direct child followed by its subtree.
        // indexOf compares by identity because TreeNode does not override equals.
        List<TreeNode> list = new ArrayList<>();
        for (TreeNode n : ls) {
            list.add(n);
            if (childList.indexOf(n) != -1) {
                List<TreeNode> cacheList = descendants.get(n.getFilePath());
                for (TreeNode n2 : cacheList) {
                    list.add(n2);
                }
            }
        }
        // Overwrites any earlier entry for this path, so the cache always holds the latest
        // rebuild. Only the direct children are cached: re-expanding adds the subtrees of expanded
        // children from their own entries.
        mHistoryHashMap.put(pTreeNode.getFilePath(), ls);
        return list;
    }

    /**
     * Static, so it is shared by every node and kept for the whole process. It is keyed by
     * absolute directory path and holds direct child lists.
     */
    private static HashMap<String, List<TreeNode>> mHistoryHashMap = new HashMap<>();

    /**
     * Returns the shared static map itself, so changes made through it affect every node.
     */
    public HashMap<String, List<TreeNode>> getHistoryCache() {
        return mHistoryHashMap;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
