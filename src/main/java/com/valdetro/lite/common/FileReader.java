/*
 * Static file helpers used for display and file handling: reading a whole file as text in the
 * configured charset, recursive delete, copy and size summing over a directory tree, and
 * formatting sizes and timestamps. getFileSizes walks directories and sums per-file sizes through
 * getFileSize. getFileSize also increments a static counter, which callers read with count and
 * reset with resetCount between walks. readFile reports failures with a Toast; the other methods
 * print a stack trace instead.
 */
package com.valdetro.lite.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.valdetro.lite.main.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 文件读取、删除、计算大小
 * 
 */
@SuppressLint("SimpleDateFormat")
public class FileReader {

    /**
     * Number of files sized since the last resetCount; it is shared by all callers and not
     * synchronized.
     */
    private static int count = 0;

    /**
     * 读取文件
     * 
     * @param filename
     *            文件路径
     * @return 返回获取到的数据
     */
    public static String readFile(Context mContext, String filename) {
        // Storage state is checked first. When storage is not mounted, the user sees the no_card
        // toast and null is returned without opening the file.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            FileInputStream in;
            try {
                in = new FileInputStream(filename);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads byte by byte and buffers the whole file before decoding with the charset
                // from Settings.getCoding.
                while (true) {
                    int c = in.read();
                    if (c == -1)
                        break;
                    out.write(c);
                }
                in.close();
                return new String(out.toByteArray(),
                        Settings.getCoding(mContext));
            } catch (Exception e) {
                // Any failure, including a charset name from Settings that cannot be decoded, ends
                // here: the user sees read_failed and the method falls through to return null.
                Toast.makeText(mContext,
                        mContext.getResources().getString(R.string.read_failed),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext,
                    mContext.getResources().getString(R.string.no_card),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        return null;
    }

    /**
     * 删除文档
     * 
     * @param file
     */
    public static boolean delete(File file) {

        // Returns true once a file or directory has been visited, whether or not the individual
        // File.delete calls succeed. Only a path that is neither a file nor a directory, such as a
        // missing one, yields false.
        if (file.isFile()) {
            file.delete();
            return true;
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return true;
            }
            int len = files.length;
            for (int i = 0; i < len; i++) {
                // Children are removed depth first, so the directory is already empty when its own
                // delete runs below.
                delete(files[i]);
            }
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * 获取文件大小
     * 
     * @param file
     * @return
     * @throws Exception
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // available() on a freshly opened stream is taken as the byte count. A missing file
            // counts as 0 but still increments count.
            size = fis.available();
            fis.close();
        }
        count++;
        return size;
    }

    /**
     * 获取指定目录内所有文件大小
     * 
     * @param f
     * @return
     */
    public static long getFileSizes(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        // listFiles returns null for a path that is not a readable directory, so f must be one.
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                try {
                    size = size + getFileSize(flist[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     * 
     * @param fileS
     * @return
     */
    public static String formatFileSize(long fileS) {
        // Units step by powers of 1024, with two decimals and no forced leading zero. For example,
        // 1536 gives 1536/1024 = 1.5, shown as 1.50KB, and 512 gives 512.00B.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileS == 0)
            return fileSizeString;
        else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static boolean copyFile(final File in, final File out) {
        if (in.isDirectory()) {
            if (!out.exists()) {
                // mkdir creates only the last path level; the recursion below creates nested
                // levels one call at a time, parent first.
                out.mkdir(); // 如果 out对象 不存在, 则在本地创建新的文件夹。
            }
            File[] currentFiles = in.listFiles();
            int len = currentFiles.length;
            for (int i = 0; i < len; i++) {
                if (currentFiles[i].isDirectory()) {
                    // The recursion mirrors the tree: a directory recurses into a matching
                    // subfolder under out, and a file is copied to the same name there.
                    copyFile(currentFiles[i], new File(out.getAbsolutePath()
                            + "/" + currentFiles[i].getName() + "/"));
                } else {
                    copyFile(currentFiles[i], new File(out.getAbsolutePath()
                            + "/" + currentFiles[i].getName()));
                }
            }

        } else {
            BufferedInputStream bin = null;
            BufferedOutputStream bout = null;
            try {
                InputStream in1 = new FileInputStream(in);// FileInputStream 用于读取文件。接收一个file对象。
                bin = new BufferedInputStream(in1);// BufferedInputStream
                                                   // 用于创建顺序读取
                OutputStream out1 = new FileOutputStream(out);// FileOutputStream
                                                              // 用于向文件保存数据
                                                              // 接收一个file对象

                bout = new BufferedOutputStream(out1);

                // Copies in 8 KB chunks, writing only the len bytes actually read each time.
                byte[] b = new byte[8 * 1024];

                int len = bin.read(b);

                while (len != -1) {
                    bout.write(b, 0, len);

                    len = bin.read(b);
                }
                return true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;

            } finally {
                // Closing bout also flushes its buffer, so the copy is complete only after this
                // finally block runs.
                try {
                    if (bin != null) {
                        bin.close();
                    }
                    if (bout != null) {
                        bout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        return true;

    }

    public static int count() {
        return count;
    }

    public static void resetCount() {
        count = 0;
    }

    public static String formatTimestamps(long timestamps) {
        Timestamp ts = new Timestamp(timestamps);
        // Formats in the device's default time zone as yyyy-MM-dd HH:mm:ss. A new formatter is
        // built on each call because SimpleDateFormat is not thread safe.
        DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf1.setTimeZone(TimeZone.getDefault());// 获取当前时区
        String tsStr = "";

        try {
            tsStr = sdf1.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tsStr;
    }

    public static Date formatDate(long timestamps) {
        // Returns a java.sql.Timestamp, a Date subclass, for the given epoch milliseconds.
        return new Timestamp(timestamps);
    }
}
