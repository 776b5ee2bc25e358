package com.melrenia.android.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 应用状态工具
 */
public class AppUtils {

	/**
	 * 应用是否已经退到后台
	 *
	 * @return true when this app's process is no longer in the foreground (home pressed, another
	 *         app on top); false while one of its screens is shown, or when the state is unknown
	 */
	public static boolean isTopBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)) {
				return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
