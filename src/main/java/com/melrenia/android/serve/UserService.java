/*
 * Builds and sends the account and payment requests of the app through one shared BaseRequest,
 * with one public method per endpoint. Each method checks its inputs first. On a failed check it
 * calls onFailed on the given callback with a fixed code, a message and null, and sends nothing.
 * Otherwise it fills a string map and passes it to httpPost with a ServeConfig URL and the same
 * callback. Session calls read the token from UserManager's current user and send only its
 * DesCSharp.encrypt form. The payment, VIP and password-change calls also add a millisecond tick
 * and a sign from DesCSharp.getVerify.
 */
package com.melrenia.android.serve;

import com.melrenia.android.id.Device;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.serve.base.BaseRequest;
import com.melrenia.android.serve.callback.AliOrderCallback;
import com.melrenia.android.serve.callback.AlipayOrderCallback;
import com.melrenia.android.serve.callback.ConsumeHistoryCallback;
import com.melrenia.android.serve.callback.RechargeHistoryCallback;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.callback.UserCallback;
import com.melrenia.android.serve.callback.WechatCallback;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.DesCSharp;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance; the constructor is private, so callers must go through getInstance.
 */
public class UserService {
    private static final int REQUEST_LOADING = 0;
    private static final int REQUEST_PREPARED = 1;

    /**
     * One BaseRequest is shared by every method. Results come back only through the callback
     * handed to httpPost, which is why every method here returns void.
     */
    private BaseRequest request = new BaseRequest();

    private UserService() {

    }

    private static volatile UserService instance;

    /**
     * Double-checked lazy creation. The outer null test skips locking once the instance exists,
     * and the inner test stops two threads that both saw null from each creating one. The volatile
     * field lets other threads see the finished object.
     */
    public static UserService getInstance() {
        if (instance == null) {
            synchronized (MeteorologyRequestService.class) {
                if (instance == null) {
                    instance = new UserService();
                }
            }
        }
        return instance;
    }

    /**
     * 验证用户名是否存在
     *
     * @param mobileNum 用户手机号
     * @param callback  返回数据回调
     */
    public void verify(String mobileNum, StringCallback callback) {
        // A null or empty number fails at once with -1000008 and no request is made.
        if (StringUtils.isNullOrEmpty(mobileNum)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("mobileNum", mobileNum);
            request.httpPost(ServeConfig.LOGIN_VERIFY_URL, params, callback);
        }
    }

    /**
     * 验证用户名是否存在
     *
     * @param userName 用户名或者手机号
     * @param callback
     */
    public void verifyPassword(String userName, StringCallback callback) {
        if (StringUtils.isNullOrEmpty(userName)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userName", userName);
            request.httpPost(ServeConfig.PASSWORD_VERIFY_URL, params, callback);
        }
    }

    /**
     * 注册
     *
     * @param userName    用户名
     * @param vipName     真实姓名
     * @param password    用户密码
     * @param idCardNo    身份证号码
     * @param mobileNum   手机号码
     * @param latitude    纬度
     * @param longitude   经度
     * @param callback    返回数据回调
     */
    public void register(String userName, String vipName, String password, String idCardNo, String mobileNum, double latitude, double longitude, StringCallback callback) {
        // All five text fields must be non-empty. Latitude and longitude are primitives and are
        // not checked, so 0.0 is sent as it is.
        if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(vipName) || StringUtils.isNullOrEmpty(password) || StringUtils.isNullOrEmpty(idCardNo) || StringUtils.isNullOrEmpty(mobileNum)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Logger.d("开始请求注册");
            Map<String, String> params = new HashMap<>();
            params.put("mobileNum", mobileNum);

            params.put("userName", userName);//用户名
            params.put("name", vipName);//真实姓名
            params.put("password", password);//原始登录密码
            params.put("identifying", idCardNo);//身份证号

            // Concatenation with an empty string gives Java's double text; for example, 39.9
            // becomes "39.9" and 116.0 becomes "116.0".
            params.put("latitude", latitude + "");
            params.put("longitude", longitude + "");
            request.httpPost(ServeConfig.LOGIN_REGISTER_URL, params, callback);
        }
    }

    /**
     * 用户登录
     *
     * @param userName
     * @param password
     * @param callback
     */
    public void login(String userName, String password, UserCallback callback) {
        if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(password)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userName", userName);
            // The password goes under the key "psd" here, not "password" as in register.
            params.put("psd", password);
            // The stored push id is preferred as clientId. When it is null or empty, the device id
            // from Device is used instead, so the map always has a clientId entry.
            String clientId = SPUtils.getString(ContextHelper.getContext(), "push_id", null);
            if (StringUtils.isNullOrEmpty(clientId)) {
                clientId = Device.getDeviceId(ContextHelper.getContext());
            }
            Logger.d("clientId:" + clientId);
            params.put("clientId", clientId);
            request.httpPost(ServeConfig.LOGIN_LOGIN_URL, params, callback);
        }
    }

    /**
     * 新密码设置
     *
     * @param userName        登录手机号
     * @param newPassword     新密码
     * @param userIdentifying 随机数
     * @param callback
     */
    public void newPassword(String userName, String newPassword, String userIdentifying, StringCallback callback) {
        if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(newPassword) || StringUtils.isNullOrEmpty(userIdentifying)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userName", userName);
            params.put("identifying", userIdentifying);
            // Both new-password fields get the same value, so callers pass the password once and
            // the two can never differ from this side.
            params.put("newPassword1", newPassword);
            params.put("newPassword2", newPassword);
            request.httpPost(ServeConfig.NEW_PASSWORD_URL, params, callback);
        }
    }

    /**
     * 修改密码请求
     *
     * @param _token      用户token
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback    返回回调
     */
    public void changePassword(String _token, String oldPassword, String newPassword, StringCallback callback) {
        // Any one empty value, the token included, gives -1000008 here. The session methods below
        // report an empty token as -1000012 instead.
        if (StringUtils.isNullOrEmpty(oldPassword) || StringUtils.isNullOrEmpty(newPassword) || StringUtils.isNullOrEmpty(_token)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("password", oldPassword);//原始密码
            // The token is never put in the map raw; only the result of DesCSharp.encrypt is sent.
            params.put("token", DesCSharp.encrypt(_token));
            params.put("newPassword1", newPassword);
            params.put("newPassword2", newPassword);
            // tick is the current time in milliseconds, read per call, so two otherwise equal
            // requests carry different tick values.
            params.put("tick", "" + Calendar.getInstance().getTimeInMillis());
            // getVerify receives the map after tick is added and before sign is put in. A field
            // added after this line would not be part of what getVerify saw.
            String _sign = DesCSharp.getVerify(params);
            params.put("sign", _sign);
            request.httpPost(ServeConfig.CHANGE_PASSWORD_URL, params, callback);
        }
    }

    /**
     * 用户登出
     *
     * @param callback
     */
    public void logout(StringCallback callback) {
        // With no current user the call fails with -1000013 before the token is looked at.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _userName = UserManager.getInstance().getUser().getUserName();
            // The user's token, held in _pwd, is what gets encrypted and sent. An empty token
            // fails with -1000012.
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("name", _userName);
                params.put("token", DesCSharp.encrypt(_pwd));
                request.httpPost(ServeConfig.LOGIN_LOGOUT_URL, params, callback);
            }
        }
    }

    /**
     * 查询阿里支付配置信息
     *
     * @param amount
     * @param callback
     */
    public void payOrder(float amount, AlipayOrderCallback callback) {
        // The checks run in a fixed order: no user gives -1000013, then an empty token gives
        // -1000012, then an amount of zero or less gives -1000008. The map is built only when all
        // three pass.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else if (amount <= 0) {
                callback.onFailed(-1000008, "请求参数错误", null);
            } else {
                Map<String, String> params = new HashMap<>();
                // The key "acount" is spelled this way in every payment call here. Float text from
                // concatenation turns 10f into "10.0" and 0.5f into "0.5".
                params.put("acount", "" + amount);
                params.put("token", DesCSharp.encrypt(_pwd));
                // method names the channel sent to ALIPAY_URL. This overload and the
                // AliOrderCallback one both send "ALIPAY".
                params.put("method", "ALIPAY");
                params.put("tick", "" + Calendar.getInstance().getTimeInMillis());
                String _sign = DesCSharp.getVerify(params);
                params.put("sign", _sign);
                request.httpPost(ServeConfig.ALIPAY_URL, params, callback);
            }
        }
    }

    /**
     * 查询阿里支付配置信息
     *
     * @param amount
     * @param callback
     */
    public void payOrder(float amount, StringCallback callback) {
        // Same checks and fields as the AlipayOrderCallback overload. Java picks among the three
        // payOrder methods by the static type of the callback argument.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else if (amount <= 0) {
                callback.onFailed(-1000008, "请求参数错误", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("acount", "" + amount);//货币数量
                params.put("token", DesCSharp.encrypt(_pwd));
                params.put("method", "ALIPAY");
                params.put("tick", "" + Calendar.getInstance().getTimeInMillis());
                String _sign = DesCSharp.getVerify(params);
                params.put("sign", _sign);
                // Logs the computed sign through Logger.d on every successful build.
                Logger.d("加密后字符串:" + _sign);
                request.httpPost(ServeConfig.ALIPAY_URL, params, callback);
            }
        }
    }

    /**
     * 查询微信支付配置信息
     *
     * @param amount 货币数量
     * @param callback
     */
    public void payWechatOrder(float amount, WechatCallback callback) {
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else if (amount <= 0) {
                callback.onFailed(-1000008, "请求参数错误", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("acount", "" + amount);
                params.put("token", DesCSharp.encrypt(_pwd));
                // "WCPAY" in place of "ALIPAY" is the only field that differs from the payOrder
                // methods; the URL constant is the same ALIPAY_URL.
                params.put("method", "WCPAY");
                params.put("tick", "" + Calendar.getInstance().getTimeInMillis());
                String _sign = DesCSharp.getVerify(params);
                params.put("sign", _sign);
                Logger.d("加密后字符串:" + _sign);
                request.httpPost(ServeConfig.ALIPAY_URL, params, callback);
            }
        }
    }


    /**
     * 订单充值接口
     *
     * @param amount
     * @param callback
     */
    public void payOrder(float amount, AliOrderCallback callback) {
        // The body matches the StringCallback overload; only the callback type differs.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else if (amount <= 0) {
                callback.onFailed(-1000008, "请求参数错误", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("acount", "" + amount);
                params.put("token", DesCSharp.encrypt(_pwd));
                params.put("method", "ALIPAY");
                params.put("tick", "" + Calendar.getInstance().getTimeInMillis());
                String _sign = DesCSharp.getVerify(params);
                params.put("sign", _sign);
                Logger.d("加密后字符串:" + _sign);
                request.httpPost(ServeConfig.ALIPAY_URL, params, callback);
            }
        }
    }

    /**
     * 查询充值历史
     *
     * @param callback
     */
    public void getRechargeHistory(RechargeHistoryCallback callback) {
        // History queries need no amount, tick or sign: the encrypted token is their only
        // parameter.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("token", DesCSharp.encrypt(_pwd));
                request.httpPost(ServeConfig.RECHARGE_URL, params, callback);
            }
        }
    }

    /**
     * 查询消费历史
     *
     * @param callback
     */
    public void getConsumeHistory(ConsumeHistoryCallback callback) {
        // Same shape as getRechargeHistory, sent to CONSUME_URL.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("token", DesCSharp.encrypt(_pwd));
                request.httpPost(ServeConfig.CONSUME_URL, params, callback);
            }
        }
    }

    /**
     * 购买VIP
     *
     * @param amount
     * @param callback
     */
    public void cost(int amount, StringCallback callback) {
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else {
                // The amount check comes after the token check. A logged-in user with an empty
                // token and an amount of 0 therefore gets -1000012, not -1000008.
                if (amount <= 0) {
                    callback.onFailed(-1000008, "请求参数错误", null);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", DesCSharp.encrypt(_pwd));
                    // amount is an int here, so "acount" gets integer text such as "30" rather
                    // than the "30.0" the float payment calls would send.
                    params.put("acount", "" + amount);

                    params.put("tick", "" + Calendar.getInstance().getTimeInMillis());
                    // No method field is added in this call, so getVerify receives exactly token,
                    // acount and tick.
                    String _sign = DesCSharp.getVerify(params);

                    params.put("sign", _sign);
                    Logger.d("购买VIP加密后数据:" + _sign);
                    request.httpPost(ServeConfig.CONSUME_COST_URL, params, callback);
                }

            }
        }
    }

    /**
     * 刷新用户信息
     *
     * @param version  请求标识，作为request_id发送
     * @param callback
     */
    public void updateUser(String version, UserCallback callback) {
        // Needs a current user with a non-empty token, failing with -1000013 or -1000012 as in the
        // other session calls.
        if (UserManager.getInstance().getUser() == null) {
            callback.onFailed(-1000013, "用户未登录，请登录", null);
        } else {
            String _pwd = UserManager.getInstance().getUser().getToken();
            if (StringUtils.isNullOrEmpty(_pwd)) {
                callback.onFailed(-1000012, "Token错误,请重新登录", null);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("token", DesCSharp.encrypt(_pwd));
                // version is not checked, so a null or empty value is put under request_id as
                // given; HashMap accepts null values.
                params.put("request_id", version);
                request.httpPost(ServeConfig.USER_UPDATE_URL, params, callback);
            }
        }
    }


    /**
     * 获取消息
     *
     * @param pwd
     * @param latitude
     * @param longitude
     * @param callback
     */
    public void getPushMessage(String pwd, String latitude, String longitude, StringCallback callback) {
        // This call takes the token as an argument and does not consult UserManager, so it runs
        // without a current user. An empty token fails first with -1000012, then an empty
        // coordinate with -1000008.
        if (StringUtils.isNullOrEmpty(pwd)) {
            callback.onFailed(-1000012, "Token错误,请重新登录", null);
        } else if (StringUtils.isNullOrEmpty(latitude) || StringUtils.isNullOrEmpty(longitude)) {
            callback.onFailed(-1000008, "请求参数错误", null);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", DesCSharp.encrypt(pwd));
            // Coordinates arrive as strings and are sent unchanged, with no numeric parsing or
            // range check.
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            request.httpPost(ServeConfig.PUSH_MESSAGE_URL, params, callback);
        }
    }
}
