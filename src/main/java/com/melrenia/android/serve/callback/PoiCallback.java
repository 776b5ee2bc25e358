/*
 * Maps each AMap PoiItem to the app's own PoiItem, copying city, province, snippet as detail,
 * latitude and longitude. Order is kept, and an empty list gives an empty list. A null list, or an
 * item with no point, throws.
 */
package com.melrenia.android.serve.callback;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public abstract class PoiCallback implements Callback<List<PoiItem>, List<com.melrenia.android.bean.po.PoiItem>> {
    @Override
    public List<com.melrenia.android.bean.po.PoiItem> translate(List<PoiItem> poiItems) {
        List<com.melrenia.android.bean.po.PoiItem> result = new ArrayList<>();
        for (PoiItem item : poiItems) {
            com.melrenia.android.bean.po.PoiItem newItem = new com.melrenia.android.bean.po.PoiItem();
            newItem.setCityName(item.getCityName());
            newItem.setDetail(item.getSnippet());
            newItem.setLat(item.getLatLonPoint().getLatitude());
            newItem.setLng(item.getLatLonPoint().getLongitude());
            newItem.setProvinceName(item.getProvinceName());
            result.add(newItem);
        }
        return result;
    }
}
