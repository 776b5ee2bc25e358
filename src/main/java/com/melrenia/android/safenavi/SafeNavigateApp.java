/*
 * An Application subclass that sets up shared engines when the process starts and keeps an ordered
 * list of live activities for back and close-all navigation. onCreate stores the static instance
 * before calling the engines, then sets up the image loader and crash reporting. Crash upload is
 * limited to the main process by comparing the name read from /proc with the package name.
 * Activities join and leave the list through add and remove. back pops the newest one, finish
 * closes all of them and empties the list, and finishToLogin clears the user and closes everything
 * except trip-mode screens.
 */
package com.melrenia.android.safenavi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.LocationEngine;
import com.melrenia.android.manager.UserManager;
import com.melrenia.android.util.ContextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SafeNavigateApp extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before the Application is created.
     */
    private static SafeNavigateApp mInstance = null;
    /**
     * Kept in add order, which back relies on: the last element is taken as the screen most
     * recently added.
     */
    private List<Activity> mActivities;
    public static final boolean IS_TEST=false;
    @Override
    public void onCreate() {
        super.onCreate();
        mActivities = new ArrayList<Activity>();
        // Assigned before the engine calls, so getInstance already returns this object if any of
        // them asks for it.
        mInstance = SafeNavigateApp.this;
        DaoEngine.getInstance(mInstance);
        LocationEngine.init(mInstance);
        ContextHelper.saveContext(mInstance);
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mInstance);
        ImageLoader.getInstance().init(config);

        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Upload is allowed only in the main process, or when the name could not be read (null). A
        // secondary process named like package plus ":remote" differs from packageName, so its
        // crashes are not uploaded.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }
    public static SafeNavigateApp getInstance() {
        return mInstance;
    }

    public Boolean contains(Activity activity) {
        return mActivities.contains(activity);
    }

    public void add(Activity activity) {
        mActivities.add(activity);
    }

    public void remove(Activity activity) {
        // List.remove(Object) removes only the first match, so an activity added twice stays
        // listed once after one remove.
        if (contains(activity)) {
            mActivities.remove(activity);
        }
    }

    public void back() {
        if (mActivities == null || mActivities.isEmpty()) return;
        // The entry is taken off the list before finish is called, so the list no longer holds it
        // whatever happens next.
        Activity activity = mActivities.remove(mActivities.size() - 1);
        if (activity != null) {
            activity.finish();
        }
    }

    public void finish() {
        for (Activity activity : mActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        // The clear comes after the loop because changing the list inside a for-each loop would
        // throw ConcurrentModificationException.
        mActivities.clear();
    }

    public void finishToLogin() {
        UserManager.getInstance().clear();
        for (Activity activity : mActivities) {
            // Screens are matched by simple class name, so any class called TripModeActivity
            // survives. The list is not cleared here, so finished entries stay in it until remove
            // is called for them.
            if (activity != null && !activity.getClass().getSimpleName().equals("TripModeActivity")) {
                activity.finish();
            }
        }
    }

    /**
     * 从/proc/<pid>/cmdline读取进程名，失败时返回null
     */
    private String getProcessName(int pID) {
        String processName = null;
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content.
            reader = new BufferedReader(new FileReader("/proc/" + pID + "/cmdline"));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                // String.trim drops characters up to U+0020, which includes the trailing NUL bytes
                // around the process name.
                line = line.trim();
            }
            processName = line;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }
}
