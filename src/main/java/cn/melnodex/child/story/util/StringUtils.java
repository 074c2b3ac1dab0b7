/*
 * Checks for null or empty; a string made only of spaces counts as non-empty.
 */
package cn.melnodex.child.story.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str);
    }

}
