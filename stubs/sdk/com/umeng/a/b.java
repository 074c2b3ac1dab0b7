// Stand-in for the update SDK's download listener (com.umeng.a.b).
package com.umeng.a;

public interface b {
}
