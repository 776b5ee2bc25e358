/*
 * Single-method callback that receives a SwipeMenu through create.
 */
package com.melrenia.android.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
