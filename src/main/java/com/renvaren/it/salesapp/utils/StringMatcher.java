/*
 * Reports whether the pattern occurs as an unbroken run of characters inside the text, by scanning
 * forward and restarting after each mismatch.
 */
package com.renvaren.it.salesapp.utils;

public class StringMatcher {

    public static boolean match(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        if (pattern.length() > text.length()) {
            return false;
        }

        int count = 0, j = 0;
        while (j < text.length() && count < pattern.length()) {
            if (pattern.charAt(count) == text.charAt(j)) {
                count++;
                j++;
            } else if (count > 0) {
                // start again one character after where this partial match began
                j = j - count + 1;
                count = 0;
            } else {
                j++;
            }
        }

        // An empty pattern never enters the loop, so it matches any non-null text.
        return count == pattern.length();
    }

}
