/*
 * Plain bean for the current account: identity strings, a session token, a VIP flag and end time,
 * and a coin balance. Everything is set and read only through accessors, with no validation.
 */
package com.melrenia.android.bean;

/**
 * 当前用户（登录、刷新接口返回的 result；本地加密保存为 user.bin）
 * overTime is the VIP end time in epoch milliseconds; balance is in 气象币.
 */
public class User {
    private int memberId;
    private String userName;
    private String name;
    private String mobilePhone;
    private String password;
    /**
     * Session token; it stays null until a login or refresh result fills it.
     */
    private String token;
    /**
     * isVip and overTime are separate fields, and nothing here checks that the flag agrees with
     * the end time.
     */
    private boolean isVip;
    /**
     * Compare it with System.currentTimeMillis() to tell whether the VIP period has passed; it is
     * 0 when unset.
     */
    private long overTime;
    /**
     * Stored as a float, so fractional amounts are kept with float rounding; for example, 0.1f is
     * not exact.
     */
    private float balance;

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getIsVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public long getOverTime() {
        return overTime;
    }

    public void setOverTime(long overTime) {
        this.overTime = overTime;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }
}
