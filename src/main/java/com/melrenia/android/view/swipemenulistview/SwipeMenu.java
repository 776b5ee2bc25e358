/*
 * Collects a row's menu items in a list, in the order they are added.
 */
package com.melrenia.android.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表行侧滑后显示的菜单：SwipeMenuCreator 向其中加入菜单项，自左向右排列
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, so changes made through it show in the menu; addMenuItem accepts
        // duplicates and null.
        return mItems;
    }
}
