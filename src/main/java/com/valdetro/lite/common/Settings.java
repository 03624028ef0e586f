/*
 * Reads and writes the app's user preferences, all kept in the default SharedPreferences of the
 * given Context under the fixed keys declared below. Each getter supplies its own fallback when
 * the key is absent. Each setter opens an editor, puts one or two values and calls commit(), which
 * writes to storage before returning. setTheme is the one setter that derives a second value: it
 * resolves the theme index to a colour resource and stores both, so getColor follows the last
 * theme set. Styles reads the theme through getTheme and sets the REC flag after its record call
 * succeeds.
 */
package com.valdetro.lite.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.valdetro.lite.main.R;

public class Settings {

    /**
     * Preference keys; each getter and its setter must use the same key. HISTORY and
     * HISTORY_POSITION are separate keys, so getRecordPath and getHistoryFilePath hold independent
     * strings.
     */
    private final static String CODING = "CODING";
    private final static String CODING_INDEX = "CODING_INDEX";
    private final static String COUNT = "COUNT";
    private final static String COLOR = "COLOR";
    private final static String DEFAULT_DIRs = "DIRs";
    private final static String LEFT_MENU = "LEFT_MENU";
    private final static String THEME = "THEME";
    private final static String REC = "REC";
    private final static String MENUWIDTH = "MENU_WIDTH";
    private final static String HISTORY = "HISTORY";
    private final static String HISTORY_POSITION = "POSITION";
    private final static String LOAD_HISTORY = "LOAD_HISTORY";
    /**
     * Public relative folder names ending in a slash, so a file name can be appended directly;
     * PROJECT_FTP_DIR lies inside PROJECT_DIR.
     */
    public final static String PROJECT_DIR = "CodeProjects/";
    public final static String PROJECT_FTP_DIR = "CodeProjects/FTP/";

    /**
     * Evaluated once when the class loads, and used as the fallback for getDefaultDir until
     * setDefaultDir stores a path.
     */
    private final static String DEFAULT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String getRecordPath(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no path has been stored.
        return sharedPreferences.getString(HISTORY, "");
    }

    public static void changeRecordPath(Context context, String path) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putString(HISTORY, path);
        // commit() writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    public static int getTheme(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Index 0 when unset; getThemeColor maps the same indexes 0 to 7.
        return sharedPreferences.getInt(THEME, 0);
    }

    public static void setTheme(Context context, int p) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putInt(THEME, p);
        // The colour is stored with the index so getColor can return it without a Resources
        // lookup; an index outside 0 to 7 stores -1.
        editor.putInt(COLOR, getThemeColor(context, p));
        editor.commit();
    }

    public static String getCoding(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(CODING, "utf-8");
    }

    public static int selectCodingPosition(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(CODING_INDEX, 0);
    }

    /**
     * The index and the encoding name go out in one commit, so they stay in step as long as
     * callers pass matching values; unset, they read back as 0 and utf-8.
     */
    public static void setCoding(Context context, int p, String c) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putInt(CODING_INDEX, p);
        editor.putString(CODING, c);
        editor.commit();
    }

    private static int getThemeColor(Context context, int p) {
        // -1 stays for any index without a case, the same value getColor returns when nothing is
        // stored.
        int color = -1;

        switch (p) {
            case 0:
                color = context.getResources().getColor(R.color.CoreDefault);
                break;
            case 1:
                color = context.getResources().getColor(R.color.CoreDjango);
                break;
            case 2:
                color = context.getResources().getColor(R.color.CoreEclipse);
                break;
            case 3:
                color = context.getResources().getColor(R.color.CoreEmacs);
                break;
            case 4:
                color = context.getResources().getColor(R.color.CoreFadeToGrey);
                break;
            case 5:
                color = context.getResources().getColor(R.color.CoreMDUltra);
                break;
            case 6:
                color = context.getResources().getColor(R.color.CoreMidnight);
                break;
            case 7:
                color = context.getResources().getColor(R.color.shCoreRDark);
                break;
        }
        return color;
    }

    public static int getColor(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 when setTheme has never run.
        return sharedPreferences.getInt(COLOR, -1);
    }

    public static int getCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(COUNT, 0);
    }

    public static void setCount(Context context, int p) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        // Stores one more than the argument, so passing the current getCount value increments it:
        // 0 gives 1, 1 gives 2. At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
        editor.putInt(COUNT, p + 1);
        editor.commit();
    }

    public static int getMenuWidth(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no width has been stored yet.
        return sharedPreferences.getInt(MENUWIDTH, 0);
    }

    public static void setMenuWidth(Context context, int p) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putInt(MENUWIDTH, p);
        editor.commit();
    }

    public static String getDefaultDir(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the external storage root held in DEFAULT_DIR.
        return sharedPreferences.getString(DEFAULT_DIRs, DEFAULT_DIR);
    }

    public static void setDefaultDir(Context context, String path) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putString(DEFAULT_DIRs, path);
        editor.commit();
    }

    public static String getHistoryFilePath(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(HISTORY_POSITION, "");
    }

    public static void setHistoryFilePath(Context context, String path) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putString(HISTORY_POSITION, path);
        editor.commit();
    }

    public static boolean isLoadHistory(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so history loading is on until set false; the left-menu flag below
        // works the same way.
        return sharedPreferences.getBoolean(LOAD_HISTORY, true);
    }

    public static void setLoadHistory(Context context, boolean em) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOAD_HISTORY, em);
        editor.commit();
    }

    public static boolean isShowLeftMenu(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(LEFT_MENU, true);
    }

    public static void setShowLeftMenu(Context context, boolean em) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(LEFT_MENU, em);
        editor.commit();
    }

    /**
     * False until setRec stores true.
     */
    public static boolean isRec(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(REC, false);
    }

    public static void setRec(Context context, boolean em) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        // Styles.record stores true here when helper.rec answers "0".
        editor.putBoolean(REC, em);
        editor.commit();
    }

}
