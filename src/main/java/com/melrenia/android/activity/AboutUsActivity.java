/*
 * Shows an about page in a WebView. initView finds the WebView, initData loads a remote page with
 * JavaScript enabled and attaches a WebChromeClient, and that client pushes the app's version
 * string into the page once loading passes half way. onDestroy tears the WebView down.
 */
package com.melrenia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.safenavi.R;

public class AboutUsActivity extends BaseActivity {
	private WebView wvWeb;
	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.gray_f7);
	}

	@Override
	protected boolean isCheckTripMode() {
		return false;
	}

	@Override
	protected int getTitleId() {
		return R.layout.about_us_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.about_us_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

    @Override
    protected void initView(Bundle savedInstanceState) {
    	wvWeb = (WebView) findView(R.id.wv_web);
    }

	@Override
	protected void initEvent() {
	}

	@Override
	protected void initData() {
		// JavaScript has to be enabled on these settings for the later javascript: call to
		// setVersion to run in the page.
		wvWeb.loadUrl("http://Smart1.zjmb.gov.cn/weather-web/about.html");
		WebSettings webSettings = wvWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvWeb.setWebChromeClient(new MyWebviewClient());
	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initTheme() {
	}

	@Override
	protected void onTClick(View v) {

	}

	/**
	 * 跳转拨号盘直接拨打电话
	 * 
	 * @param num
	 */
	public void call(String num) {
		// ACTION_CALL places the call directly rather than only opening the dialer, and needs the
		// CALL_PHONE permission to start.
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + num));
		startActivity(intent);
	}

	/**
	 * 给webview加载回调，当加载到50%以上时，调用js方法
	 */
	class MyWebviewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {//newProgress代表当前加载进度
			super.onProgressChanged(view, newProgress);
			Log.w("progress", "pro:" + newProgress + "%");
			// This fires on every progress update above 50, for example at 70 and again at 100, so
			// setVersion can be invoked more than once per load.
			if(newProgress > 50){
			// 这里就运行在UI线程中，可以直接通过webview调用js方法了
				AboutUsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// A versionName of "1.2.0" gives "V1.2.0"; if the package lookup or
							// the load throws, the empty catch ignores it and the page is left as
							// it is.
							String version = "V"
									+ getPackageManager().getPackageInfo(
											getPackageName(), 0).versionName;
							// 该代码是调用js中的setVersion()方法，参数是版本号
							wvWeb.loadUrl("javascript:setVersion('"+version+"')");
						} catch (Exception e) {

						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initView assigned the field.
		if (wvWeb != null) {
			wvWeb.removeAllViews();
			wvWeb.destroy();
		}
	}
}
