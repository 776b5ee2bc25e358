/*
 * Parses an ampersand-separated key=value order string into an AlipayOrder. Each of the nine known
 * keys is copied into its own field, and any other key is ignored. Null or empty input gives null.
 * So does input made only of '&', because split drops trailing empty strings and leaves an empty
 * array. Otherwise an order is returned even if no key matched.
 */
package com.melrenia.android.serve.callback;

import com.melrenia.android.serve.vo.AlipayOrder;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.net.URLDecoder;

public abstract class AlipayOrderCallback implements Callback<String, AlipayOrder> {
    @Override
    public AlipayOrder translate(String data) {
        Logger.d("订单信息:"+data);
        if(!StringUtils.isNullOrEmpty(data)){
            String decoded = data;
            try {
                decoded = URLDecoder.decode(data, "utf-8");
            }catch (Exception ex){
                Logger.d("解码错误");
            }
            Logger.d("解码后订单信息:"+decoded);
            AlipayOrder order = new AlipayOrder();
            String[] dataArr = data.split("&");
            if (dataArr.length > 0) {
                for (int i = 0; i < dataArr.length; i++) {
                    String[] objArr = dataArr[i].split("=", 2);//通过分隔符split把数据分割成key,value数组形式存放
                    // Each pair is split at its first '=' and key and value are decoded
                    // separately. Pairs without '=' are skipped.
                    if (objArr.length == 2) {
                        // For example, sign=ab%3D%3D splits into sign and ab%3D%3D, which decodes
                        // to ab==, and a raw value such as ab== stays whole because of the split
                        // limit.
                        objArr[0] = decodeValue(objArr[0]);
                        objArr[1] = decodeValue(objArr[1]);
                        switch (objArr[0]) {
                            case "app_id":
                                order.setAppId(objArr[1]);
                                break;
                            case "method":
                                order.setMethod(objArr[1]);
                                break;
                            case "sign_type":
                                order.setSignType(objArr[1]);
                                break;
                            case "timestamp":
                                order.setTimestamp(objArr[1]);
                                break;
                            case "notify_url":
                                order.setNotifyUrl(objArr[1]);
                                break;
                            case "charset":
                                order.setCharset(objArr[1]);
                                break;
                            case "version":
                                order.setVersion(objArr[1]);
                                break;
                            case "biz_content":
                                order.setBizContent(objArr[1]);
                                break;
                            case "sign":
                                order.setSign(objArr[1]);
                                break;
                        }
                    }
                }

                // The order is logged through its toString before it is returned.
                Logger.d("订单结果数据:" + order.toString());
                return order;
            }
        }
        return null;
    }

    /**
     * Decodes as UTF-8 and turns + into a space. On a malformed escape it logs and keeps the text
     * as it was.
     */
    private static String decodeValue(String value) {
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (Exception ex) {
            Logger.d("解码错误");
            return value;
        }
    }
}
