// Stand-in for the analytics SDK's MobclickAgent (obfuscated names as the app calls them). Only the
// called members exist; events go to the log, and online config has no server, so it answers "".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** Crash reporting switch. */
    public static void a(boolean enabled) {
    }

    /** Debug mode switch. */
    public static void b(boolean debug) {
    }

    /** Asks for the online config; none is reachable. */
    public static void c(Context context) {
    }

    /** Online config value: always empty, so callers keep their own defaults. */
    public static String b(Context context, String key) {
        return "";
    }

    /** onResume of an activity. */
    public static void b(Context context) {
    }

    /** onPause of an activity. */
    public static void a(Context context) {
    }

    /** Page start. */
    public static void a(String page) {
    }

    /** Page end. */
    public static void b(String page) {
    }

    /** Error report. */
    public static void a(Context context, String error) {
        Log.w(TAG, "report: " + error);
    }

    /** Event with a label. */
    public static void a(Context context, String event, String label) {
        Log.i(TAG, "event: " + event + " - " + label);
    }
}
