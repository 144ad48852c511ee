package com.renrilia.maxgoallive.util;

import android.content.Context;

public class StringUtil {

    /**
     * The string with the first letter of each word in upper case, e.g. "contact us" gives
     * "Contact Us".
     */
    public static String capitalizeWords(Context context, int resId) {
        StringBuilder result = new StringBuilder();
        for (String word : context.getString(resId).split(" ")) {
            if (result.length() > 0) {
                result.append(' ');
            }
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return result.toString();
    }
}
