/*
 * Holds a ship query reply: a status text, an error text and the result payload as JSON text. All
 * are plain strings.
 */
package com.melrenia.android.serve.vo.ship;

/**
 * 船舶查询（AIS）的返回外壳：status 为 "true" 时 biz_result 为查询结果的 JSON 文本
 */
public class ShipResult {
	/**
	 * The status is text, not a boolean, so callers compare it with "true" as a string.
	 */
	private String status;
	private String error;
	private String biz_result;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getBiz_result() {
		return biz_result;
	}

	public void setBiz_result(String biz_result) {
		this.biz_result = biz_result;
	}
}
