/*
 * Receives navigation events, each tagged with a requestId: start, end, location updates, several
 * route ids, and failure text.
 */
package com.melrenia.android.serve.callback;

import com.melrenia.android.serve.vo.MyLocation;

public interface NaviCallback {
    void onNaviStart(String requestId);
    void onNaviEnd(String requestId);
    void onLocationChanged(String requestId, MyLocation myLocation);
    void onMultiRoutesSuccess(String requestId, int[] ids);
    void onFail(String requestId, String errMsg);
}
