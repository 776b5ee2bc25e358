/*
 * Builds a ship route-search form with start, end and a drag-reorderable list of pass points. It
 * also holds the departure date and time, cruise speed, tonnage, wind resistance and a route
 * preference. The constructor inflates the layout, wires the click and drop listeners, and then
 * seeds the departure time; initUI fills the address rows later. Clicks on the address rows, the
 * add and swap icons and the preference row are not handled here: each becomes a type code plus an
 * index and goes to the single registered OnViewClickListener, and list drops go to its
 * onItemSwap. Date and time are picked in modal dialogs that write into the shared mTime calendar,
 * which getTime and getTimeMillis read back.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.adapter.PassPointAdapter;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.view.draglistview.DragSortListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShipSearchView 
	extends LinearLayout 
	implements View.OnClickListener, DragSortListView.DropListener{
	
	/**
	 * Event codes sent as the first argument of OnViewClickListener.onViewClick. The second
	 * argument is 0 for the start and end rows, -1 for add, swap and preference, and the adapter's
	 * int for pass-point text clicks and removals.
	 */
	public static final int TYPE_START 	= 1;
	public static final int TYPE_END 	= 2;
	public static final int TYPE_PASS 	= 3;
	public static final int TYPE_SWAP 	= 7;
	public static final int TYPE_ADD 	= 8;
	public static final int TYPE_REMOVE = 9;
	public static final int TYPE_PREFER = 10;
	
	/**
	 * Preference codes; setPrefer uses the code directly as an index into mPrefers, so 0 and 1
	 * pick its two labels.
	 */
	public static final int PREFER_DIS 		= 0;	//里程最短
	public static final int PREFER_SCHEDULE = 1;	//预定航线
	public static final int PREFER_TEST 	= 2;
	
	private static final String[] mPrefers = {"行程短","预定航线"};
	
	/**
	 * UI
	 */
	private Context mContext;
	private View mView;
	private LinearLayout llSeparator;
	private DragSortListView lvPass;
	private TextView tvStart, tvEnd;
	private ImageView ivAdd, ivSwap;
	
	private TextView tvDate, tvTime;
	private EditText etSpeed;
	private TextView tvPrefer;
	private LinearLayout llPrefer;
	private PassPointAdapter mAdapter;
	private EditText etTonnage;
	private EditText etWindLevel;
	
	/**
	 * Data
	 */
	private String mStartAddr;
	private String mEndAddr;
	/**
	 * Held by reference from initUI; when an adapter exists, hidePassList clears this same list,
	 * so the caller's list is emptied too.
	 */
	private List<String> mPassAddrs;
	/**
	 * Fallbacks returned by getTonnage and getAntiWind while their field holds no number. Each
	 * successful parse overwrites them, so a later invalid entry returns the last valid value.
	 */
	private float mTonnage = 20,	//吨位
				  mAntiWind = 5;	//抗风能力
	/**
	 * Departure moment: initData sets it, the date dialog changes only its year, month and day,
	 * and the time dialog changes only its hour and minute.
	 */
	private Calendar mTime;
	
	private OnViewClickListener mListener;
	
	public ShipSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Order matters because initEvent and initData use the views that initView looks up.
		initView();
		initEvent();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mView = inflate(mContext, R.layout.ship_search_view, this);
		llSeparator = findView(mView, R.id.ll_separator);
		lvPass = findView(mView, R.id.lv_pass_point);
		tvStart = findView(mView, R.id.tv_start);
		tvEnd = findView(mView, R.id.tv_end);
		ivAdd = findView(mView, R.id.iv_add);
		ivSwap = findView(mView, R.id.iv_swap);
		
		tvDate = findView(mView, R.id.tv_ship_search_date);
		tvTime = findView(mView, R.id.tv_ship_search_time);
		etSpeed = findView(mView, R.id.et_ship_search_speed);
		tvPrefer = findView(mView, R.id.tv_ship_search_sp);
		llPrefer = findView(mView, R.id.ll_ship_search_sp);
		etTonnage = findView(mView, R.id.et_ship_search_tonnage);
		etWindLevel = findView(mView, R.id.et_ship_search_anti_wind);
	}
	
	/**
	 * 初始化事件监听
	 */
	private void initEvent() {
		ivAdd.setOnClickListener(this);
		ivSwap.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		lvPass.setDropListener(this);
		llPrefer.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Calendar now = Calendar.getInstance();
		// Rounds up to the next whole hour: 14:25 becomes 15:00, and at 23:40 the added hour rolls
		// the date, giving 00:00 the next day.
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		mTime = now;
		tvDate.setText(getDateString(now));
		tvTime.setText(getTimeString(now));
	}

	/**
	 * 响应触控事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start:
			dispatchEvent(TYPE_START, 0);
			break;
		case R.id.iv_add:
			dispatchEvent(TYPE_ADD, -1);
			break;
		case R.id.tv_end:
			dispatchEvent(TYPE_END, 0);
			break;
		case R.id.iv_swap:
			dispatchEvent(TYPE_SWAP, -1);
			break;
		case R.id.tv_ship_search_date:
			showDateDialog();
			break;
		case R.id.tv_ship_search_time:
			showTimeDialog();
			break;
		case R.id.ll_ship_search_sp:
			dispatchEvent(TYPE_PREFER, -1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化UI
	 * @param startAddr
	 * @param endAddr
	 * @param passAddrs
	 */
	public void initUI(String startAddr, String endAddr, List<String> passAddrs) {
		mStartAddr = startAddr;
		mEndAddr = endAddr;
		mPassAddrs = passAddrs;
		
		initStart();
		initEnd();
		initPass();
	}
	
	public void setPrefer(int which) {
		tvPrefer.setText(mPrefers[which]);
	}
	
	/**
	 * 获取巡航速度
	 * @return
	 */
	public int getSpeed() {
		String text = etSpeed.getText().toString();
		// An empty field means the default speed of 20; any other text goes straight to
		// Integer.parseInt.
		if (text.equalsIgnoreCase("")) {
			return 20;
		} else {
			return Integer.parseInt(text);
		}
	}
	
	/**
	 * 获取设定的时间
	 * @return
	 */
	public Date getTime(){
		return mTime.getTime();
	}
	
	public long getTimeMillis() {
		return mTime.getTimeInMillis();
	}
	
	/**
	 * 获取吨位
	 * @return
	 */
	public float getTonnage() {
		String test = etTonnage.getText().toString().trim();
		// The trimmed text is checked with StringUtils.isNumber first, so blank or non-numeric
		// input leaves mTonnage unchanged.
		if (StringUtils.isNumber(test)) {
			mTonnage = Float.parseFloat(test);
		}
		return mTonnage;
	}
	
	/**
	 * 获取抗风能力
	 * @return
	 */
	public float getAntiWind() {
		String test = etWindLevel.getText().toString().trim();
		// Same rule as getTonnage, with 5 as the starting value.
		if (StringUtils.isNumber(test)) {
			mAntiWind = Float.parseFloat(test);
		}
		return mAntiWind;
	}

	/**
	 * 选择日期
	 */
	private void showDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final DatePickView view = new DatePickView(mContext);
		// The earliest selectable date is the moment the dialog opens.
		view.setMin(new Date());
		final AlertDialog dialog = builder.create();
		// The dialog is shown before its content is replaced, because AlertDialog installs its own
		// layout when first shown and would otherwise cover the picker view.
		dialog.show();
		dialog.setContentView(view);
		// Back and outside touches are ignored, so only the picker's own buttons close the dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		view.setOnViewClickListener(new DatePickView.OnViewClickListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onViewClick(int type) {
				switch (type) {
				// Type 1 closes the dialog without changes; type 2 applies the picked date.
				case 1:
					dialog.dismiss();
					break;
				case 2:
					dialog.dismiss();
					Date date = view.getDate();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					tvDate.setText(sdf.format(date));
					Calendar temp = Calendar.getInstance();
					temp.setTime(date);
					// Copies only the date fields into mTime, so the chosen hour and minute
					// survive a date change.
					mTime.set(Calendar.YEAR, temp.get(Calendar.YEAR));
					mTime.set(Calendar.MONTH, temp.get(Calendar.MONTH));
					mTime.set(Calendar.DAY_OF_MONTH, temp.get(Calendar.DAY_OF_MONTH));
					break;
				}
			}
		});
	}
	
	/**
	 * 选择时间
	 */
	private void showTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final TimePickView view = new TimePickView(mContext);
		// The picker starts at the hour and minute already stored.
		view.setHour(mTime.get(Calendar.HOUR_OF_DAY));
		view.setMinute(mTime.get(Calendar.MINUTE));
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		view.setOnViewClickListener(new TimePickView.OnViewClickListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onViewClick(int type) {
				switch (type) {
				case 1:
					dialog.dismiss();
					break;
				case 2:
					dialog.dismiss();
					int hour = view.getHour();
					int minute = view.getMinute();
					StringBuilder sb = new StringBuilder();
					// Zero-pads both parts, so hour 9 and minute 5 show as 09:05, matching the
					// HH:mm text set by initData.
					if(hour < 10){
						sb.append("0");
					}
					sb.append(hour).append(":");
					if(minute < 10){
						sb.append("0");
					}
					sb.append(minute);
					tvTime.setText(sb.toString());
					// Seconds and milliseconds stay at the 0 that initData set.
					mTime.set(Calendar.HOUR_OF_DAY, hour);
					mTime.set(Calendar.MINUTE, minute);
					break;
				}
			}
		});
	}
	
	/**
	 * 设置起点
	 */
	private void initStart() {
		// Null, or the literal text null in any case, shows the placeholder string in light green.
		// The 我的位置 label gets its own colour, and any other address is shown as given in dark
		// green.
		if(mStartAddr == null || mStartAddr.equalsIgnoreCase("null")){
			tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_light_green));
			tvStart.setText(mContext.getResources().getString(R.string.start));
		} else {
			if(mStartAddr.equalsIgnoreCase("我的位置")) {
				tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_start));
				tvStart.setText("我的位置");
			} else {
				tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_dark_green2));
				tvStart.setText(mStartAddr);
			}
		}
	}
	
	/**
	 * 设置终点
	 */
	private void initEnd() {
		// Same three cases as initStart, using the end placeholder.
		if(mEndAddr == null || mEndAddr.equalsIgnoreCase("null")){
			tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_light_green));
			tvEnd.setText(mContext.getResources().getString(R.string.end));
		} else {
			if (mEndAddr.equalsIgnoreCase("我的位置")) {
				tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_start));
				tvEnd.setText("我的位置");
			} else {
				tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_dark_green2));
				tvEnd.setText(mEndAddr);
			}
		}
	}
	
	/**
	 * 设置经停点
	 */
	private void initPass() {
		// A null or empty list hides the pass-point list; otherwise the list is shown and the
		// adapter refreshed.
		if(mPassAddrs == null || mPassAddrs.isEmpty()) {
			hidePassList();
		} else {
			showList();
		}
	}
	
	/**
	 * 隐藏经停点
	 */
	private void hidePassList() {
		// The list is emptied and pushed to the adapter only when an adapter already exists, so a
		// list that was shown and then hidden keeps no stale rows.
		if(mAdapter != null) {
			mPassAddrs.clear();
			mAdapter.setAddrs(mPassAddrs);
			mAdapter.notifyDataSetChanged();
		}
		lvPass.setVisibility(GONE);
	}
	
	/**
	 * 显示经停点
	 */
	private void showList() {
		lvPass.setVisibility(VISIBLE);
		showSeparator();
		// The adapter is created once, and its row callbacks are attached at that point; later
		// calls only hand it the new list.
		if(mAdapter == null) {
			mAdapter = new PassPointAdapter(mContext, mPassAddrs);
			lvPass.setAdapter(mAdapter);
			mAdapter.setOnViewClickListener(getOnViewClickListener());
		} else {
			mAdapter.setAddrs(mPassAddrs);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 隐藏分隔条
	 */
	private void hideSeparator() {
		llSeparator.setVisibility(GONE);
	}
	
	/**
	 * 显示分隔条
	 */
	private void showSeparator() {
		llSeparator.setVisibility(VISIBLE);
	}
	
	/**
	 * Turns adapter row callbacks into TYPE_REMOVE and TYPE_PASS events, passing the adapter's int
	 * through as the which argument.
	 */
	private PassPointAdapter.OnViewClickListener getOnViewClickListener() {
		PassPointAdapter.OnViewClickListener listener = new PassPointAdapter.OnViewClickListener() {

			@Override
			public void onRemove(int type) {
				dispatchEvent(TYPE_REMOVE, type);
			}

			@Override
			public void onTextClick(int type) {
				dispatchEvent(TYPE_PASS, type);
			}
			
			
		};
		return listener;
	}
	
	/**
	 * 交换
	 */
	@Override
	public void drop(int from, int to) {
		// A drag-and-drop is only reported to the listener; nothing here reorders mPassAddrs or
		// the adapter.
		dispatchSwap(from, to);
	}
	
	/***************************************** Util ****************************************************/
	/**
	 * 获取View
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(View parent,int id) {
		// Unchecked cast to the view type the assignment expects; a mismatched type fails at the
		// assignment.
		return (T)parent.findViewById(id);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getDateString(Calendar c) {
		Date date = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTimeString(Calendar c) {
		Date date = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}
	
	/***************************************** Event ****************************************************/
	
	public interface OnViewClickListener {
		/**
		 * 触控
		 * @param type
		 */
		public void onViewClick(int type, int which);
		/**
		 * 交换
		 * @param from
		 * @param to
		 */
		public void onItemSwap(int from, int to);
	}
	
	public void setOnViewClickListener(OnViewClickListener l) {
		mListener = l;
	}
	
	public void removeOnViewClickListener() {
		mListener = null;
	}
	
	/**
	 * Events are dropped silently while no listener is set, for example after
	 * removeOnViewClickListener.
	 */
	private void dispatchEvent(int type, int which) {
		if(mListener != null) {
			mListener.onViewClick(type, which);
		}
	}
	
	private void dispatchSwap(int from, int to) {
		if(mListener != null) {
			mListener.onItemSwap(from, to);
		}
	}
}
