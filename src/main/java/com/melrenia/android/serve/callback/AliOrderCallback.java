/*
 * Parses an ampersand-separated key=value order string into an AliOrder. It keeps only app_id,
 * sign and six members of the biz_content JSON, and other keys are dropped. Null or empty input
 * gives null. The fully decoded copy is only logged: the pairs are split from the raw text, and
 * each kept value is then decoded on its own.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melrenia.android.serve.vo.AliOrder;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.net.URLDecoder;

public abstract class AliOrderCallback implements Callback<String, AliOrder>{
    @Override
    public AliOrder translate(String data) {
        Logger.d("订单信息:"+data);
        if(!StringUtils.isNullOrEmpty(data)) {
            String decoded = data;
            try {
                decoded = URLDecoder.decode(data, "utf-8");
            }catch (Exception ex){
                Logger.d("解码错误");
            }
            Logger.d("解码后订单信息:"+decoded);
            AliOrder order = new AliOrder();
            // Splitting the raw text before decoding means an encoded & or = inside a value does
            // not break its pair.
            String[] dataArr = data.split("&");
            if(dataArr==null||dataArr.length <= 0)
                return null;

            for (int i = 0; i < dataArr.length; i++) {
                // Only pairs that split into exactly two parts are read, so a pair with no '=' or
                // a value holding another '=' is ignored.
                String[] objArr = dataArr[i].split("=");//通过分隔符split把数据分割成key,value数组形式存放
                if (objArr.length == 2) {
                    switch (objArr[0]) {
                        case "app_id":
                            order.setAppId(decode(objArr[1]));
                            break;
                        case "method":
                            break;
                        case "sign_type":
                            break;
                        case "timestamp":
                            break;
                        case "notify_url":
                            break;
                        case "charset":
                            break;
                        case "version":
                            break;
                        case "biz_content":
                            // biz_content is decoded and parsed as a JSON object. Missing members
                            // are set as null, and text that is not JSON throws out of translate.
                            JSONObject obj = JSON.parseObject(decode(objArr[1]));
                            order.setBody(obj.getString("body"));
                            order.setSubject(obj.getString("subject"));
                            order.setOut_trade_no(obj.getString("out_trade_no"));
                            order.setTimeout_express(obj.getString("timeout_express"));
                            order.setTotal_amount(obj.getString("total_amount"));
                            order.setProduct_code(obj.getString("product_code"));
                            break;
                        case "sign":
                            order.setRsa(decode(objArr[1]));
                            break;
                    }
                }
            }
            return order;
        }
        return null;
    }

    /**
     * Decodes one value as UTF-8 and turns + into a space. On a malformed escape it logs and
     * returns the input unchanged.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (Exception ex) {
            Logger.d("解码错误");
            return s;
        }
    }
}
