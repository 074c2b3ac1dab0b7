// Stand-in for the feedback SDK's agent (com.umeng.fb.a_2). There is no feedback server; opening
// the conversation only writes to the log.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** Opens the feedback conversation. */
    public void e() {
        Log.i("Feedback", "feedback opened from " + context.getClass().getSimpleName());
    }
}
