/*
 * Loads the regular and semi-bold TitilliumWeb typefaces from the app assets once per instance and
 * hands them out, plus a helper that wraps text in an HTML font tag.
 */
package com.renvaren.it.salesapp.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontsUtil {
    private Typeface custom_font;
    private Typeface custom_font_bold;

    public  FontsUtil(Context context) {
        custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-Regular.ttf");
        custom_font_bold = Typeface.createFromAsset(context.getAssets(), "fonts/TitilliumWeb-SemiBold.ttf");

    }

    public Typeface getCustomFont() {
        return custom_font;
    }

    public Typeface getCustomFontBold() {
        return custom_font_bold;
    }

    /**
     * For example, text "Due" with color "#FF0000" gives <font color=#FF0000>Due</font>; the color
     * goes into the tag without quotes.
     */
    public static String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }


}
