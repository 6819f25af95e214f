package com.renvaren.it.salesapp.utils;

/**
 * Finds the pattern only as one consecutive run of characters in the text.
 */
public class StringMatcher {

    public static boolean match(String text, String pattern) {
        boolean isMatch = false;
        if (text == null || pattern == null) {
            return false;
        }
        // A pattern longer than the text cannot fit, so this returns false without scanning.
        if (pattern.length() > text.length()) {
            return false;
        }

        int count = 0, j = 0;
        do {
            if (pattern.charAt(count) == text.charAt(j)) {
                count++;
                j++;
            } else if (count > 0) {
                break;
            } else {
                j++;
            }
        } while (j < text.length() && count < pattern.length());

        if (count == pattern.length()) {

            isMatch = true;
        } else {
            isMatch = false;
        }
        return isMatch;
    }

}
