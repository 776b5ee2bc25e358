/*
 * Shows pushed messages in a panel. A single message fills the title and content texts; any other
 * count goes into a list whose height is capped. showMessages appends to the accumulated mMessages
 * and redraws everything through changeData, so messages pile up until clear is called. The
 * initView, initEvent and initData overrides bind the child views, wire the confirm button and
 * compute the list-height cap. A tap on the confirm button is passed on through
 * dispatchViewClickEvent as CLICK_CONFIRM.
 */
package com.melrenia.android.view.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.bean.PushMessage;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.ScreenUtils;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.view.push.adapter.PushMessageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 推送信息view
 */
public class PushMessageView extends BaseLinearLayout implements
		View.OnClickListener {
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvConfirm;
	private ListView lvList;

	public static final int CLICK_CONFIRM = 0;

	/**
	 * Every message received since the last clear, in arrival order. Rendering works on a reversed
	 * copy, so this order is never changed.
	 */
	private List<PushMessage> mMessages = new ArrayList<PushMessage>();

	public PushMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PushMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PushMessageView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findView(R.id.tv_title);
		tvContent = (TextView) findView(R.id.tv_content);
		tvConfirm = (TextView) findView(R.id.tv_confirm);
		lvList = (ListView) findView(R.id.lv_list);
	}

	@Override
	protected void initEvent() {
		tvConfirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// For example, a 1920 px screen with a 72 px status bar, where 300 dp converts to 900 px,
		// gives a cap of 948 px. The 300 dp is left for the title and the button.
		maxListHeight = ScreenUtils.getScreenHeight(mContext)
				- ScreenUtils.getStatusBarHeight(mContext)
				- ScreenUtils.convertDip2Px(mContext, 300);
	}

	@Override
	protected int getLayout() {
		return R.layout.view_push_message;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			dispatchViewClickEvent(CLICK_CONFIRM);
			break;
		default:
			break;
		}
	}

	/**
	 * Static, so every instance shares the cap last computed by initData.
	 */
	private static int maxListHeight = 0;

	/**
	 * Created on the first list display and reused afterwards, so later updates only swap its
	 * data.
	 */
	private PushMessageAdapter mAdapter;

	// 重新计算ListView的高度，不超过最大高度
	public void getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Each row is inflated fresh and measured without constraints, so its natural height
			// is what gets summed.
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight();
			Logger.d(String.valueOf(totalHeight));
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. The height
		// is then clamped to maxListHeight, and beyond that the list scrolls.
		int h = totalHeight
				+ (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		params.height = h > maxListHeight ? maxListHeight : h;
		listView.setLayoutParams(params);

		listView.requestLayout();
	}

	// 显示单个消息
	private void showSingle(PushMessage message) {
		lvList.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);
		String title = message.getTitle();
		if (StringUtils.isNullOrEmpty(title)) {
			title = "气象安全导航";
		}
		tvTitle.setText(title);
		tvContent.setText(message.getContent());
	}

	// 显示列表消息，最新的在前
	private void showList(List<PushMessage> list) {
		tvContent.setVisibility(View.GONE);
		lvList.setVisibility(View.VISIBLE);
		// The copy is reversed so the most recently appended message is shown on top, while
		// mMessages keeps its own order.
		List<PushMessage> temp = new ArrayList<PushMessage>();
		for (PushMessage message : list) {
			temp.add(message);
		}
		Collections.reverse(temp);

		if (mAdapter == null) {
			mAdapter = new PushMessageAdapter(mContext, temp);
			lvList.setAdapter(mAdapter);
		} else {
			// The adapter holds the list by reference, so notifyDataSetChanged is needed for the
			// rows to redraw.
			mAdapter.setMessages(temp);
			mAdapter.notifyDataSetChanged();
		}
		getTotalHeightofListView(lvList);
	}

	// 改变消息界面数据
	public void changeData(List<PushMessage> list) {
		// Only exactly one message uses the plain text layout. An empty list also goes to
		// showList.
		if (list.size() == 1) {
			showSingle(list.get(0));
		} else {
			showList(list);
		}
	}

	// 显示新接收到的消息
	public void showMessages(List<PushMessage> newMsg) {
		mMessages.addAll(newMsg);
		changeData(mMessages);
	}

	/**
	 * Only forgets the stored messages; the views keep showing what was last drawn until the next
	 * showMessages.
	 */
	public void clear() {
		mMessages.clear();
	}
}
