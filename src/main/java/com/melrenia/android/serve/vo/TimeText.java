package com.melrenia.android.serve.vo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the times of the history and feedback records. The server gives them in the .NET JSON
 * form "/Date(1500000000000)/" (an offset such as "+0800" may follow the number) and the database
 * as the plain number "1500000000000"; both are epoch milliseconds. Null or text without a number
 * gives 0.
 */
class TimeText {
    private static final Pattern MILLIS = Pattern.compile("-?\\d+");

    static long toMillis(String text) {
        if (text == null) {
            return 0;
        }
        Matcher matcher = MILLIS.matcher(text);
        return matcher.find() ? Long.parseLong(matcher.group()) : 0;
    }
}
