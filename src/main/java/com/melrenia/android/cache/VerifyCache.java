/*
 * Tracks phone numbers that requested a verification code and counts down a 180-second window for
 * each. addPhoneNumber records the start time and starts a one-second Timer. Each tick reports the
 * remaining seconds for every phone to all registered listeners, drops phones whose window has
 * ended after reporting 0, and stops the timer once no phones or no listeners remain. Access to
 * the phone cache and the listener list is synchronized on the instance, and the timer task takes
 * the same lock.
 */
package com.melrenia.android.cache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyCache {

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile VerifyCache instance = null;

    /**
     * Window length in milliseconds; 180000 ms is three minutes.
     */
    public static final int EXP_MILLIONS = 180000;
    //最大超时次数
    public static final int MAX_TIMES_IN_HOUR = 6;

    //缓存获取验证码手机号
    private Map<String, Long> mPhoneCache = new HashMap<String, Long>();
    //每个手机号码超时的次数
    public Map<String, Integer> mPhoneTimes = new HashMap<String, Integer>();

    private Timer mTimer;
    private VerifyTask mTask;

    private List<OnVerifyListener> mListeners = new ArrayList<OnVerifyListener>();

    private VerifyCache() {
    }

    public static VerifyCache getInstance() {
        if (instance == null) {
            synchronized (VerifyCache.class) {
                if (instance == null) {
                    instance = new VerifyCache();
                }
            }
        }
        return instance;
    }

    public interface OnVerifyListener {
        void onListener(String phone, long remainTime);
    }

    public synchronized void addListener(OnVerifyListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(OnVerifyListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    //添加过期时间
    public synchronized void addPhoneNumber(String phoneNumber, long startTime) {
        mPhoneCache.put(phoneNumber, startTime);
        // Calling this repeatedly does not stack timers, because startTimer does nothing while one
        // runs; re-adding a phone just replaces its start time.
        startTimer();
    }

    //提前移除
    public synchronized void removePhoneNumber(String phoneNumber) {
        if (mPhoneCache.containsKey(phoneNumber)) {
            mPhoneCache.remove(phoneNumber);
        }
    }

    private void dispatchVerifyEvent(String phone, long remainTime) {
        if (mListeners == null || mListeners.isEmpty()) {
            return;
        }
        for (OnVerifyListener listener : mListeners) {
            if (listener != null) {
                listener.onListener(phone, remainTime);
            }
        }
    }

    public synchronized boolean isContains(String phone) {
        return mPhoneCache.containsKey(phone);
    }

    //获得起始时间
    public synchronized long getStartTime(String phone) {
        // Returns -1 when the phone is not tracked, so callers can tell it apart from a real start
        // time.
        return isContains(phone) ? mPhoneCache.get(phone) : -1;
    }

    /**
     * 打开计时器
     */
    public synchronized void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTask = new VerifyTask();
            // The first tick runs at once, then one follows every 1000 ms; a new Timer is built
            // after each clearTimer because a cancelled Timer cannot be rescheduled.
            mTimer.schedule(mTask, 0, 1000);
        }
    }

    /**
     * 清除计时器
     */
    public synchronized void clearTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask = null;
        }
    }

    private class VerifyTask extends TimerTask {

        @Override
        public void run() {
            synchronized (VerifyCache.this) {
            // With no listeners the timer stops even while phones remain, and only a later
            // addPhoneNumber starts it again.
            if (mListeners == null || mListeners.isEmpty()) {
                clearTimer();
                return;
            }

            if (mPhoneCache == null || mPhoneCache.isEmpty()) {
                clearTimer();
                return;
            }

            long nowMillions = Calendar.getInstance().getTimeInMillis();
            Iterator<Map.Entry<String, Long>> it = mPhoneCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                long startMillions = entry.getValue();
                long times = nowMillions - startMillions;
                if (times >= EXP_MILLIONS) {
                    dispatchVerifyEvent(entry.getKey(), 0);
                    // Removing through the iterator keeps the map walk from throwing
                    // ConcurrentModificationException.
                    it.remove();
                } else {
                    // Remaining seconds round down: 45500 ms elapsed leaves 134500 ms and reports
                    // 134.
                    dispatchVerifyEvent(entry.getKey(), (EXP_MILLIONS - times) / 1000);
                }
            }
            if (mPhoneCache.isEmpty()) {
                clearTimer();
            }
            }
        }
    }
}
