package com.melrenia.android.serve.vo;

/**
 * Reads the times of the history and feedback records: the server and the database give them as
 * text holding epoch milliseconds, e.g. "1500000000000". Null or text that is not a number gives 0.
 */
class TimeText {

    static long toMillis(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
