package com.melrenia.android.typhoon;

import com.melrenia.android.typhoon.callback.TyphoonAreaCallback;
import com.melrenia.android.typhoon.callback.TyphoonLineCallback;

import java.util.Map;

/**
 * 台风查询引擎<br />
 * 
 */
public interface ITyphoonEngine {

	/**
	 * 获取台风预报线路
	 * 
	 * @param params
	 *            请求参数
	 * @param callback
	 */
	public void getTyphoonLine(Map<String, String> params, TyphoonLineCallback callback);

	/**
	 * 获取台风预报响应半径
	 * 
	 * @param params
	 *            请求参数
	 * @param callback
	 */
	public void getTyphoonArea(Map<String, String> params, TyphoonAreaCallback callback);

	/**
	 * 获取当前台风线路
	 * 
	 * @param callback
	 */
	public void getCurrentTyphoonLine(TyphoonLineCallback callback);

}
