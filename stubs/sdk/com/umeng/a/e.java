// Stand-in for the update SDK's update info (com.umeng.a.e).
package com.umeng.a;

public class e {
}
