// Stand-in for the update SDK's dialog listener (com.umeng.a.a).
package com.umeng.a;

public interface a {
}
