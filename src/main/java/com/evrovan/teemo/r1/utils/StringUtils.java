package com.evrovan.teemo.r1.utils;

public class StringUtils {

    /**
     * True for null, "" and strings of whitespace only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * True for null and "" only; whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Blank, and also the text "null" that a null value becomes once concatenated into a string.
     */
    public static boolean isBlankAnd(String str) {
        return isBlank(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Cuts str to its first maxLength characters followed by "..."; shorter strings and null come
     * back unchanged.
     */
    public static String subString(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + "...";
    }
}
