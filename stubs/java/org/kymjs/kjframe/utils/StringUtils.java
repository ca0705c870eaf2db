/*
 * Stand-in for KJFrame's StringUtils: the one check the app uses.
 */
package org.kymjs.kjframe.utils;

public class StringUtils {
    /** True for null or a text of only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
