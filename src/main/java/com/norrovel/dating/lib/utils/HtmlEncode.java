package com.norrovel.dating.lib.utils;

import android.text.Html;

/**
 * Turns HTML character entities (&amp;amp;, &amp;#39; ...) back into their characters.
 */
public class HtmlEncode {

    public static String EncodeCesToChars(String text) {
        return text.contains("&") ? Html.fromHtml(text.replace("\n", "<br>")).toString() : text;
    }
}
