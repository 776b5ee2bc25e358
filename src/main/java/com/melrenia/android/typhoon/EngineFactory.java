/*
 * Hands out one cached typhoon engine. On the first call it creates a TyphoonFileEngine and stores
 * it in the static map under the class's simple name. Later calls return that same instance, typed
 * as the ITyphoonEngine interface.
 */
package com.melrenia.android.typhoon;

import java.util.HashMap;
import java.util.Map;

/**
 * 台风引擎工厂<br />
 * 
 */
public class EngineFactory {

	private static Map<String, Object> caches = new HashMap<>();

	public static ITyphoonEngine getTyphoonEngine() {
		if (caches.get(TyphoonFileEngine.class.getSimpleName()) == null) {// 为空，标识缓存中不存在该值，则新建
			caches.put(TyphoonFileEngine.class.getSimpleName(), new TyphoonFileEngine());
		}
		return (TyphoonFileEngine) caches.get(TyphoonFileEngine.class.getSimpleName());
	}

}
