// Stand-in for the update SDK's result listener (com.umeng.a.d).
package com.umeng.a;

public interface d {
    void a(int status, e info);
}
