/*
 * Loops over a varargs array of objects, skipping the loop when the array is null.
 */
package com.mitera.waterdrop.lib.utils;

public class NullUtils {
    public static void setObjNull(Object... objs) {
        if (null != objs) {
            for (Object obj : objs) {
                obj = null;
            }
        }
    }
}
