/*
 * Holds the town weather array as raw JSON text, to be parsed by the caller.
 */
package com.melrenia.android.server;

/**
 * 沿途乡镇天气接口的返回：Datas 为乡镇天气数组的 JSON 文本
 */
public class Data {
	private String datas;

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}
}
