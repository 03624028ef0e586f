/*
 * Static wrappers over FlurryAgent. Each screen method sends one named event whose single
 * parameter tags the device model and build id. The session and timed-event methods pass straight
 * through, and onStartSession and onEndSession bracket a session for a given Context.
 */
package com.valdetro.lite.common;

import android.content.Context;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Flurry {

    public static void browser() {
        Map<String, String> flurryLog = new HashMap<String, String>();
        // The parameter value has the form browser[MODEL_ID], built from android.os.Build, so
        // events can be told apart by device.
        flurryLog.put("browser", "browser[" + Build.MODEL + "_"
                + Build.ID + "]");
        FlurryAgent.onEvent("user browser", flurryLog);
    }

    public static void project() {
        Map<String, String> flurryLog = new HashMap<String, String>();
        flurryLog.put("project", "project[" + Build.MODEL + "_"
                + Build.ID + "]");
        FlurryAgent.onEvent("user project", flurryLog);
    }

    public static void settings() {
        Map<String, String> flurryLog = new HashMap<String, String>();
        flurryLog.put("settings", "settings[" + Build.MODEL + "_"
                + Build.ID + "]");
        FlurryAgent.onEvent("user settings", flurryLog);
    }

    public static void about() {
        Map<String, String> flurryLog = new HashMap<String, String>();
        flurryLog.put("about", "about[" + Build.MODEL + "_"
                + Build.ID + "]");
        FlurryAgent.onEvent("user about", flurryLog);
    }

    public static void theme(int index) {
        Map<String, String> flurryLog = new HashMap<String, String>();
        // The theme event is keyed settings_theme and adds the chosen index after the build id, as
        // in settings[MODEL_ID_2] for index 2.
        flurryLog.put("settings_theme", "settings[" + Build.MODEL + "_"
                + Build.ID + "_" + index + "]");
        FlurryAgent.onEvent("user settings theme", flurryLog);
    }

    public static void suggest() {
        Map<String, String> flurryLog = new HashMap<String, String>();
        flurryLog.put("suggestion", "suggest[" + Build.MODEL + "_"
                + Build.ID + "]");
        FlurryAgent.onEvent("user suggest", flurryLog);
    }

    public static final String APIKEY = "YOUR_FLURRY_API_KEY";

    public static void onStartSession(Context ctx) {
        FlurryAgent.onStartSession(ctx, APIKEY);
    }

    public static void onEndSession(Context ctx) {
        FlurryAgent.onEndSession(ctx);
    }

    public static void logEvent(String funcName) {
        // Passing true starts a timed event, which stays open until endTimedEvent is called with
        // the same name.
        FlurryAgent.logEvent(funcName, true);
    }

    public static void endTimedEvent(String funcName) {
        FlurryAgent.endTimedEvent(funcName);
    }
}
