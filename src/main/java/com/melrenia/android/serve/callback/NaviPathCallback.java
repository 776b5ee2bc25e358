/*
 * Passes the route id array to onSuccess as the same reference, not a copy.
 */
package com.melrenia.android.serve.callback;

public abstract class NaviPathCallback implements Callback<Integer[], Integer[]> {
    @Override
    public Integer[] translate(Integer[] data) {
        return data;
    }
}
