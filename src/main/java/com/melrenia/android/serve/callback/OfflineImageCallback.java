/*
 * Turns a bracketed, quoted, comma-separated list of image strings into a List<String> by editing
 * the text instead of using a JSON parser. Null or empty input gives null.
 */
package com.melrenia.android.serve.callback;

import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OfflineImageCallback implements Callback<String, List<String>> {
    @Override
    public List<String> translate(String images) {
        if (StringUtils.isNullOrEmpty(images))
            return null;

        // Every bracket and double quote is removed, so ["a.png","b.png"] becomes a.png,b.png
        // before it is split on commas.
        images = images
                .replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll("\"", "");
        Logger.d("离线图片:" + images);
        String[] arr = images.split(",");
        List<String> list = new ArrayList<>();
        if (arr.length > 0) {
            for (String s : arr) {
                // Blank pieces are skipped, so [] gives an empty list rather than null, and the
                // kept entries are not trimmed.
                if (s != null && !s.trim().equals("")) {
                    list.add(s);
                }
            }
        }

        return list;
    }
}
