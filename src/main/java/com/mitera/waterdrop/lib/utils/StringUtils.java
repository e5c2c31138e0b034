/*
 * Concatenates strings in order and skips null parts, so join("a", null, "b") gives "ab" and an
 * empty argument list gives an empty string.
 */
package com.mitera.waterdrop.lib.utils;

public class StringUtils {

    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
