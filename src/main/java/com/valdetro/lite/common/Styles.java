/*
 * Wraps one shared J instance behind static methods, passing the stored theme index or a caller's
 * int straight through to it. search maps a file extension to a fixed label of the form
 * name_number, or to the empty string when nothing matches. record gathers app and device details
 * into an eight-element array, hands it to helper.rec, and sets the Settings REC flag only when
 * the answer is "0". record must be given the Main activity as its Context.
 */
package com.valdetro.lite.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valdetro.j.J;
import com.valdetro.lite.main.Main;
import com.valdetro.lite.main.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class Styles {
    /**
     * Sent as the fourth entry of the array built in record.
     */
    public final static String CLIENT_TYPE = "3";

    /**
     * Created once at class load and shared by every static method.
     */
    private static J helper = new J();

    public static String getThemeStyle(Context context) {
        // The stored theme index, 0 by default, is what reaches helper.
        return helper.getStyle(Settings.getTheme(context));
    }

    public static String getCoreJs() {
        return helper.getCore();
    }

    public static String getBrush(int t) {
        return helper.getBrush(t);
    }

    public static String getValue(int i) {
        return helper.r(i);
    }

    public static String search(String suffix) {
        // Stays empty when no key matches the suffix.
        String brush = "";
        // The table is rebuilt on every call. Several extensions share a label: cpp and cxx both
        // give cpp_4, and c and h give c_4.
        HashMap<String, String> suffixMap = new HashMap<String, String>();
        suffixMap.put("applescript", "applescript_0");
        suffixMap.put("as", "as3_1");
        suffixMap.put("bash", "bash_2");
        suffixMap.put("cfm", "coldfusion_3");
        suffixMap.put("cfc", "coldfusion_3");
        suffixMap.put("cpp", "cpp_4");
        suffixMap.put("cxx", "cpp_4");
        suffixMap.put("c", "c_4");
        suffixMap.put("h", "c_4");
        suffixMap.put("cs", "csharp_5");
        suffixMap.put("css", "css_6");
        suffixMap.put("pas", "delphi_7");
        suffixMap.put("patch", "diff_8");
        suffixMap.put("erl", "erlang_9");
        suffixMap.put("groovy", "groovy_10");
        suffixMap.put("java", "java_11");
        suffixMap.put("fx", "javafx_12");
        suffixMap.put("js", "javascript_13");
        suffixMap.put("perl", "perl_14");
        suffixMap.put("pl", "perl_14");
        suffixMap.put("pm", "perl_14");
        suffixMap.put("plx", "perl_14");
        suffixMap.put("php", "php_15");
        suffixMap.put("txt", "text_16");
        suffixMap.put("cfg", "text_16");
        suffixMap.put("config", "text_16");
        suffixMap.put("settings", "text_16");
        suffixMap.put("conf", "text_16");
        suffixMap.put("ini", "text_16");
        suffixMap.put("log", "text_16");
        suffixMap.put("properties", "text_16");
        suffixMap.put("ps", "ps_17");
        suffixMap.put("shell", "powershell_17");
        suffixMap.put("py", "py_18");
        suffixMap.put("python", "python_18");
        suffixMap.put("rb", "ruby_19");
        suffixMap.put("sass", "sass_20");
        suffixMap.put("scss", "scss_20");
        suffixMap.put("scala", "scala_21");
        suffixMap.put("sql", "sql_22");
        suffixMap.put("cls", "vb_23");
        suffixMap.put("xml", "xml_24");
        suffixMap.put("html", "html_24");
        suffixMap.put("htm", "html_24");
        suffixMap.put("png", "image_100");
        suffixMap.put("jpg", "image_100");
        suffixMap.put("jpeg", "image_100");
        suffixMap.put("bmp", "image_100");
        suffixMap.put("apk", "apk_101");
        Iterator<String> iter = suffixMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = suffixMap.get(key);
            // The suffix must be non-null, since it is lowercased before comparing. Locale.ENGLISH
            // keeps the result independent of device language, so JPG becomes jpg and returns
            // image_100. Keys are unique, so at most one entry matches and HashMap order does not
            // change the answer.
            suffix = suffix.toLowerCase(Locale.ENGLISH);
            if (key.equals(suffix)) {
                brush = value;
                break;
            }
        }
        return brush;
    }


    public static void record(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        // Left empty if the package lookup fails, and still sent in the array.
        String version = "";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // Throws ClassCastException unless the Context is the Main activity, which supplies the
        // WindowManager.
        Main main = (Main) context;
        DisplayMetrics dm = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        // Order: app name, SDK level, release, client type, version, width*height such as
        // 1080*1920, density/densityDpi such as 3.0/480, then product-model.
        String[] array = new String[]{context.getString(R.string.app_name),
                Build.VERSION.SDK_INT + "",
                Build.VERSION.RELEASE,
                Styles.CLIENT_TYPE,
                version,
                width + "*" + height,
                density + "/" + densityDpi,
                Build.PRODUCT + "-" + Build.MODEL};
        String result = helper.rec(array);
        // Only the exact reply "0" sets the flag; any other reply leaves isRec unchanged.
        if (result.equals("0"))
            Settings.setRec(context, true);
    }
}
