/*
 * Blank checks that accept null; trim drops every character up to the space character, so control
 * characters also count as blank.
 */
package com.evrovan.teemo.hmslibrary;

/**
 * String checks for the HMS push module.
 */
public class StringUtils {

    /**
     * True for null, "" and strings made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
