/*
 * A lazily created singleton that sends feedback requests as POSTs through one shared BaseRequest.
 * Each public method first checks its argument, then requires a current user with a non-empty
 * token. A failed check calls callback.onFailed at once, with -1000008 for a bad argument or
 * -1000012 for a token problem, and sends nothing. Passing requests put the token through
 * DesCSharp.encrypt before sending it, so the raw token never goes into the parameter map.
 */
package com.melrenia.android.serve;

import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.base.BaseRequest;
import com.melrenia.android.serve.callback.ResponseCallback;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.callback.SuggestCallback;
import com.melrenia.android.util.DesCSharp;
import com.melrenia.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:用户反馈
 */
public class FeedbackService {
    /**
     * One instance serves every call made on the singleton.
     */
    private BaseRequest request = new BaseRequest();

    private FeedbackService() {}

    /**
     * volatile is required for the double-checked locking below, so that another thread never sees
     * a reference to an object that is only partly built.
     */
    private static volatile FeedbackService instance;
    public static FeedbackService getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both passed the outer one from each creating an instance.
        if (FeedbackService.instance==null){
            synchronized (FeedbackService.class){
                if (FeedbackService.instance==null){
                    FeedbackService.instance = new FeedbackService();
                }
            }
        }
        return FeedbackService.instance;
    }

    /**
     * 功能:反馈
     * @param content   反馈内容
     * @param callback  回调接口
     */
    public void feedback(String content, StringCallback callback) {
        // Both null and empty content are rejected before the login check, so a logged-out user
        // with empty content gets -1000008, not -1000012.
        if (StringUtils.isNullOrEmpty(content)){
            callback.onFailed(-1000008,"请求参数错误",null);
            return;
        }

        // getUser is called again on each access, so the null check and the later getToken call
        // both read whatever user is current at that moment.
        if (UserManager.getInstance().getUser() == null ||
                StringUtils.isNullOrEmpty(UserManager.getInstance().getUser().getToken()) ){
            callback.onFailed(-1000012,"Token错误,请重新登录",null);
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("content",content);
        params.put("token", DesCSharp.encrypt(UserManager.getInstance().getUser().getToken()));

        //发送请求
        request.httpPost(ServeConfig.FEEDBACK_SUGGESTION_URL, params, callback);
    }

    /**
     * 功能:获取建议列表
     * @param callback 回调接口
     */
    public void getSuggests(SuggestCallback callback) {
        if (UserManager.getInstance().getUser() == null ||
                StringUtils.isNullOrEmpty(UserManager.getInstance().getUser().getToken()) ){
            callback.onFailed(-1000012,"Token错误,请重新登录",null);
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("token",DesCSharp.encrypt(UserManager.getInstance().getUser().getToken()));
        //发送请求
        request.httpPost(ServeConfig.FEEDBACK_LIST_URL,params,callback);
    }

    /**
     * 功能:获取建议回复
     * @param suggestId 建议ID
     * @param callback 回调接口
     */
    public void getResponse(String suggestId, ResponseCallback callback) {
        if (StringUtils.isNullOrEmpty(suggestId)){
            callback.onFailed(-1000008,"请求参数错误",null);
            return;
        }

        if (UserManager.getInstance().getUser() == null ||
                StringUtils.isNullOrEmpty(UserManager.getInstance().getUser().getToken()) ){
            callback.onFailed(-1000012,"Token错误,请重新登录",null);
            return;
        }

        Map<String,String> params = new HashMap<>();
        // The same id is sent under two parameter names, suggestId and request_id.
        params.put("suggestId",suggestId);
        params.put("request_id",suggestId);
        params.put("token",DesCSharp.encrypt(UserManager.getInstance().getUser().getToken()));
        //发送请求
        request.httpPost(ServeConfig.FEEDBACK_RESPONSE_URL,params,callback);
    }
}
