package com.norrovel.dating.lib.utils;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns HTML character entities (&amp;amp;, &amp;#39; ...) back into their characters; the rest of
 * the text, "<" and lone "&" included, stays as it is.
 */
public class HtmlEncode {

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

    public static String EncodeCesToChars(String text) {
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer chars = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(chars, Matcher.quoteReplacement(Html.fromHtml(matcher.group()).toString()));
        }
        matcher.appendTail(chars);
        return chars.toString();
    }
}
