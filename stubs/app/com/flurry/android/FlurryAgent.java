// Stand-in for Flurry analytics' FlurryAgent, which no registry serves: it sends nothing and only
// logs the calls that the app makes.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session " + context.getClass().getSimpleName());
    }

    public static void onEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, "event " + event + " " + parameters);
    }

    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, "log event " + event + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "end timed event " + event);
    }
}
