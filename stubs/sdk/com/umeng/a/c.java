// Stand-in for the update SDK's agent (obfuscated name com.umeng.a.c). There is no update server,
// so no update is ever offered and no listener is called.
package com.umeng.a;

import android.content.Context;

public class c {
    /** Update only on wifi. */
    public static void a(boolean wifiOnly) {
    }

    /** Auto popup switch. */
    public static void b(boolean autoPopup) {
    }

    public static void a(d listener) {
    }

    public static void a(b listener) {
    }

    public static void a(a listener) {
    }

    /** Shows the update dialog for the given info. */
    public static void a(Context context, e info) {
    }
}
