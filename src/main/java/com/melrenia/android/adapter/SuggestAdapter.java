/*
 * Shows each Suggest feedback entry with its content, time and any reply. getView reuses rows
 * through a ViewHolder kept in the view tag and clears all four texts before binding. When an
 * entry is marked as replied but carries no Response yet, it asks FeedbackService for one. On
 * success the callback attaches the reply to the matching item in mItems, stores it through
 * DaoEngine and posts to mHandler, whose handler redraws the list with notifyDataSetChanged.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.FeedbackService;
import com.melrenia.android.serve.callback.ResponseCallback;
import com.melrenia.android.serve.vo.Response;
import com.melrenia.android.serve.vo.Suggest;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SuggestAdapter extends AbstractBaseAdapter<Suggest> {

	public SuggestAdapter(Context ctx, List<Suggest> items) {
		super(ctx, items);
	}

	/**
	 * The handler is created with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the adapter and the redraw runs there, whichever thread delivers the
	 * callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		};
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_suggest, null);
			mView = convertView;
			holder = new ViewHolder();
			holder.tvContent = (TextView) findView(R.id.tv_suggest_content);
			holder.tvTime = (TextView) findView(R.id.tv_suggest_time);
			holder.tvResponse = (TextView) findView(R.id.tv_suggest_response);
			holder.tvResponseTime = (TextView) findView(R.id.tv_suggest_response_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These texts are reset first because a recycled row may still hold the previous entry's
		// text, and the branches below only set values that are present.
		holder.tvContent.setText("");
		holder.tvResponse.setText("");
		holder.tvTime.setText("");
		holder.tvResponseTime.setText("");

		Suggest suggest = (Suggest) mItems.get(position);
		if (suggest != null) {
			// 反馈内容
			String content = suggest.getContent();
			if (!StringUtils.isNullOrEmpty(content)) {
				holder.tvContent.setText(content);
			}

			// 反馈时间
			long time = suggest.getUpdateTime();
			// A time of zero or less leaves the time text blank.
			if (time > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				holder.tvTime.setText(sdf.format(new Date(time)));
			}

			if (suggest.isReport()) { // 有回复
				Logger.d("有回复");
				if (suggest.getResponse() != null) {
					Logger.d("回复不为空");
					// 回复内容
					String replyContent = suggest.getResponse().getContent();
					if (!StringUtils.isNullOrEmpty(replyContent)) {
						holder.tvResponse.setText("回复：" + replyContent);
					} else {
						holder.tvResponse.setText("回复：暂无");
					}

					// 回复时间 & 用户
					long replayTime = suggest.getResponse().getTime();
					String replayUser = suggest.getResponse().getName();
					// The builder holds the name, then two spaces, then the formatted time. If
					// only one part is present it shows alone, and if neither is present the view
					// is hidden.
					StringBuilder sb = new StringBuilder();
					if (!StringUtils.isNullOrEmpty(replayUser)) {
						sb.append(replayUser).append("  ");
					}
					if (replayTime > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						sb.append(sdf.format(new Date(replayTime)));
					}
					if (sb.length() > 0) {
						holder.tvResponseTime.setVisibility(View.VISIBLE);
						holder.tvResponseTime.setText(sb.toString());
					} else {
						holder.tvResponseTime.setVisibility(View.GONE);
					}

				} else {
					holder.tvResponse.setText("回复：暂无");
					Logger.d("调用回复接口:");
					// The id is sent as a string. The placeholder reply stays until the callback
					// stores a Response and a later rebind takes the branch above.
					FeedbackService.getInstance().getResponse(suggest.getSuggestId() + "", new ResponseCallback() {
						@Override
						public void onSuccess(int engineId, String engineName, String suggestId, Response response) {
							if (response != null) {
								if (mItems != null) {
									for (Suggest sug : mItems) {
										if (sug != null) {
											// The returned id string is compared with each item's
											// id as text; only the first match is updated before
											// the loop stops, and a null or empty id matches
											// nothing.
											if (!StringUtils.isNullOrEmpty(suggestId)
													&& suggestId.equals(sug.getSuggestId() + "")) {
												sug.setResponse(response);
												DaoEngine.getInstance(mContext).saveResponse(Integer.parseInt(suggestId), response);
												mHandler.sendEmptyMessage(0);
												break;
											}
										}
									}
								}
							}
						}

						@Override
						public void onFailed(int engineId, String engineName, String errorMsg) {

						}
					});
				}
			} else { // 没回复
				holder.tvResponse.setText("回复：暂无");
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tvContent, tvTime, tvResponse, tvResponseTime;
	}
}
