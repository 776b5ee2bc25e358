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
            try {
                data = URLDecoder.decode(data, "utf-8");
            }catch (Exception ex){
                Logger.d("解码错误");
            }
            Logger.d("解码后订单信息:"+data);
            AlipayOrder order = new AlipayOrder();
            // Unlike AliOrderCallback, all nine known keys are stored as raw strings, and
            // biz_content is not parsed.
            String[] dataArr = data.split("&");
            if (dataArr.length > 0) {
                for (int i = 0; i < dataArr.length; i++) {
                    String[] objArr = dataArr[i].split("=");//通过分隔符split把数据分割成key,value数组形式存放
                    // Pairs that don't split into exactly two parts are skipped. Example: "k=a=b"
                    // gives three parts, and "k=" gives one because trailing empty parts are
                    // removed.
                    if (objArr.length == 2) {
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

                Logger.d("订单结果数据:" + order.toString());
                return order;
            }
        }
        return null;
    }
}
