package com.valdetro.lite.common;

import java.util.Comparator;
import java.util.Locale;

public class FileComparator implements Comparator<FileInfo> {

    /**
     * Directories sort before files. Within the same kind, names compare case-insensitively in the
     * default locale.
     */
    public int compare(FileInfo file1, FileInfo file2) {
        if (file1.isDirectory() != file2.isDirectory()) {
            return file1.isDirectory() ? -1 : 1;
        }
        return file1.getName().toLowerCase(Locale.getDefault()).compareTo(
                file2.getName().toLowerCase(Locale.getDefault()));
    }

}
