/*
 * Process-wide mutable statics, reset to these defaults on each process start, which any class may
 * read or reassign.
 */
package cn.melnodex.child.story.util;

import android.app.Activity;

import java.util.HashMap;

public class AppState {

    public static Activity MainActivity;

    public static HashMap MainConstroller;

    public static int SUB_FILE_COUNT = 0;

    public static boolean DOWNLOAD_MOBILE_TIP = false;

    public static boolean PLAY_MOBILE_TIP = false;
}
