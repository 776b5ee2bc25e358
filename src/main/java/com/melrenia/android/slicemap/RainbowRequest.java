/*
 * Wraps two colour-scale requests. One looks up a scale's URL by type through a shared static
 * BaseRequest. The other downloads a scale file and parses it with RainbowUtil into ColorBatch
 * lists. Results and errors reach the caller only through the supplied callback.
 */
package com.melrenia.android.slicemap;

import com.melrenia.android.slicemap.base.BaseRequest;
import com.melrenia.android.slicemap.base.FileApi;
import com.melrenia.android.slicemap.base.OnFileCallback;
import com.melrenia.android.slicemap.callback.RainbowCallback;
import com.melrenia.android.slicemap.callback.RainbowUrlCallback;
import com.melrenia.android.slicemap.util.RainbowUtil;
import com.melrenia.android.slicemap.vo.ColorBatch;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RainbowRequest {
    public static BaseRequest mRequest = new BaseRequest();

    /**
     * 获取色标的地址
     * @param type
     * @param callback
     */
    public static void requestRainbowUrl(String type,final RainbowUrlCallback callback){
        // An empty type fails at once through the callback, and no request is sent.
        if(StringUtils.isNullOrEmpty(type)){
            Logger.d("参数错误");
            callback.onFailed("参数错误");
        }else{
            Map<String,String> args=new HashMap<>();
            args.put("type",type);
            // The endpoint is the server base plus "RealData/GetRainbowUrl", with type as the
            // query argument.
            String url= ServerMethod.SERVER_URI + ServerMethod.RAINBOW_URI + ServerMethod.RAINBOW_DATA;
            mRequest.httpGet(url,args,callback);
        }
    }

    /**
     * 获取图例
     * @param url 如 http://203.0.113.10:81/rainbows/wt_1_1.lz.txt
     * @param callback
     */
    public static void requestRainbow(String url, final RainbowCallback callback){
        FileApi.downloadFile(url, new OnFileCallback<File>() {

            @Override
            public File translate(File file) {
                // The downloaded file passes through unchanged.
                return file;
            }

            @Override
            public void onSuccess(File file) {
              List<ColorBatch> temp=  RainbowUtil.getRainbow(file.getAbsolutePath());
                // A null or empty parse result is reported as a failure, not as an empty success.
                if(temp!=null&&!temp.isEmpty()){
                    callback.onSuccess(temp);
                }else{
                    callback.onFailed("解析色标失败");
                }
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        });
    }

}
