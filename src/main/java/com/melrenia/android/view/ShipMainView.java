/*
 * Shows a ship route search form with a start label, an end label, a draggable list of pass
 * points, a departure date and time, a speed field and a list of stored routes. Taps are turned
 * into TYPE_ event codes and sent to one OnViewClickListener. Date and time taps stay local:
 * picker dialogs write into mTime, which getTime returns. The caller pushes addresses in through
 * initUI and reloads routes through updateList. Both lists are sized to the full height of their
 * rows. The listener receives TYPE_ codes, drag indices and the POIs of a tapped route.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.adapter.PassPointAdapter;
import com.melrenia.android.adapter.PathLineAdapter;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.view.draglistview.DragSortListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 船舶信息界面
 * 
 */
public class ShipMainView extends LinearLayout implements View.OnClickListener, DragSortListView.DropListener
{
	/**
	 * Event codes sent as the first argument of onViewClick. TYPE_START, TYPE_END, TYPE_ADD,
	 * TYPE_SWAP, TYPE_CLOSE and TYPE_PREFER come from onClick. TYPE_PASS and TYPE_REMOVE come from
	 * the pass-point adapter and carry the row index as the position.
	 */
	public static final int TYPE_START = 1;
	public static final int TYPE_END = 2;
	public static final int TYPE_PASS = 3;
	public static final int TYPE_ADD=8;
	public static final int TYPE_REMOVE=9;
	public static final int TYPE_SWAP = 7;
	public static final int TYPE_PREFER=10;
	public static final int TYPE_CLOSE=11;

	private Context mContext;
	private View mView;

	private LinearLayout llSeparator;
	private DragSortListView lvPass;
	private TextView tvStart;
	private TextView tvEnd;
	private ImageView ivAdd;
	private ImageView ivSwap;
	private ImageView ivClose;
	
	//扩展
	private TextView tvDate;
	private TextView tvTime;
	private EditText etSpeed;
	private TextView tvPrefer;
	private LinearLayout llPrefer;
	private ListView lvList;
	private PathLineAdapter mPathAdapter;
	/**
	 * Routes shown in lvList. updateList replaces it on each call, and the item click handler
	 * reads it by position.
	 */
	private List<PathPlanning> mPaths;

	private OnViewClickListener mListener;
	private PassPointAdapter mAdapter;

	/**
	 * Holds the same list object the caller gave to initUI, so hidePassList clearing it also
	 * empties the caller's list.
	 */
	private List<String> mPassAddrs;
	private String mStartAddr;
	private String mEndAddr;
	/**
	 * The departure time. The date dialog overwrites only year, month and day, the time dialog
	 * only hour and minute.
	 */
	private Calendar mTime;

	/**
	 * Order matters: initData writes to tvDate and tvTime, so the views must be looked up and
	 * wired first.
	 */
	public ShipMainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView()
	{
		mView = inflate(mContext, R.layout.ship_main_view, this);
		llSeparator = findView(mView, R.id.ll_separator);
		lvPass = findView(mView, R.id.lv_pass_point);
		tvStart = findView(mView, R.id.tv_start);
		tvEnd = findView(mView, R.id.tv_end);
		ivAdd = findView(mView, R.id.iv_add);
		ivSwap = findView(mView, R.id.iv_swap);
		ivClose=findView(mView,R.id.iv_route_close);
		
		//详细
		tvDate = findView(mView, R.id.tv_ship_search_date);
		tvTime = findView(mView, R.id.tv_ship_search_time);
		etSpeed = findView(mView, R.id.et_ship_search_speed);
		tvPrefer = findView(mView, R.id.tv_ship_search_sp);
		llPrefer = findView(mView, R.id.ll_ship_search_sp);
		lvList=findView(mView,R.id.lv_ship_search);
		
	}

	private void initEvent()
	{
		ivAdd.setOnClickListener(this);
		ivSwap.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);
		lvPass.setDropListener(this);
		llPrefer.setOnClickListener(this);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// updateList sets mPaths before it attaches the adapter, so mPaths is non-null
				// here and the position indexes the same sorted list the adapter shows.
				PathPlanning pathPlanning=mPaths.get(position);
				List<PoiItem> pois=DaoEngine.getRoutePois(pathPlanning.getPois());
				dispatchItemClick(pois);
			}
		});
	}
	private void initData()
	{
		// Default departure is the next whole hour. At 14:37 the add gives 15:37, and zeroing
		// minute, second and millisecond gives 15:00. At 23:20 the add rolls over to 00:00 of the
		// next day.
		mTime=Calendar.getInstance();
		mTime.add(Calendar.HOUR_OF_DAY, 1);
		mTime.set(Calendar.MINUTE, 0);
		mTime.set(Calendar.SECOND, 0);
		mTime.set(Calendar.MILLISECOND, 0);
		tvDate.setText(getDateString(mTime));
		tvTime.setText(getTimeString(mTime));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Start and end send position 0, actions not tied to a row send -1, and the date and
			// time cases never reach the listener.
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
			case R.id.iv_route_close:
				dispatchEvent(TYPE_CLOSE, -1);
				break;
			case R.id.tv_ship_search_date:
				showDateDialog();
				break;
			case R.id.tv_ship_search_time:
				showTimeDialog();
				break;
			case R.id.ll_ship_search_sp:
				dispatchEvent(TYPE_PREFER,-1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * A null or empty passPoint hides the pass list; otherwise it is shown with these addresses.
	 */
	public void initUI(String start, String end, List<String> passPoint)
	{
		mStartAddr = start;
		mEndAddr = end;
		mPassAddrs = passPoint;
		initStart();
		initEnd();
		initPass();
	}
	
	/**
	 * Blank input falls back to 20. Any other text goes straight to Integer.parseInt, so
	 * non-numeric or out-of-range text throws NumberFormatException.
	 */
	public int getSpeed()
	{
		String speed=etSpeed.getText().toString();
		if(speed.equalsIgnoreCase(""))
		{
			speed="20";
		}
		return Integer.parseInt(speed);
	}
	
	/**
	 * Returns a new Date built from mTime, reflecting the last confirmed date and time.
	 */
	public Date getTime()
	{
		return mTime.getTime();
	}
	
	/**
	 * Null or empty results become an empty list so the adapter always has data. Non-empty results
	 * are sorted by PathPlanning's natural order. The adapter is created on the first call and
	 * reused afterwards, then lvList is resized to fit every row.
	 */
	public void updateList()
	{
		mPaths=DaoEngine.getTripModePaths();
		if(mPaths==null||mPaths.isEmpty())
		{
			mPaths=new ArrayList<PathPlanning>();
			if(mPathAdapter==null)
			{
				mPathAdapter=new PathLineAdapter(mContext, mPaths);
				lvList.setAdapter(mPathAdapter);
			}
			else
			{
				mPathAdapter.setItems(mPaths);
				mPathAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			Collections.sort(mPaths);
			if(mPathAdapter==null)
			{
				mPathAdapter=new PathLineAdapter(mContext, mPaths);
				lvList.setAdapter(mPathAdapter);
			}
			else
			{
				mPathAdapter.setItems(mPaths);
				mPathAdapter.notifyDataSetChanged();
			}
		}
		setListViewHeightBasedOnChildren(lvList);
	}

	private void showDateDialog()
	{
		final AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		final DatePickView view=new DatePickView(mContext);
		view.setMin(new Date());
		final AlertDialog dialog=builder.create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		view.setOnViewClickListener(new DatePickView.OnViewClickListener()
		{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onViewClick(int type)
			{
				switch (type)
				{
					case 1: // cancel
						dialog.dismiss();
						break;
					case 2: // confirm
						dialog.dismiss();
						Date date=view.getDate();
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						tvDate.setText(sdf.format(date));
						Calendar temp=Calendar.getInstance();
						temp.setTime(date);
						// Only the calendar date is copied, so the hour and minute picked earlier
						// are kept.
						mTime.set(Calendar.YEAR, temp.get(Calendar.YEAR));
						mTime.set(Calendar.MONTH, temp.get(Calendar.MONTH));
						mTime.set(Calendar.DAY_OF_MONTH, temp.get(Calendar.DAY_OF_MONTH));
						break;
					default:
						break;
				}
			}
		});
	}
	private void showTimeDialog()
	{
		final AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		final TimePickView view=new TimePickView(mContext);
		// The picker opens on the stored hour and minute.
		view.setHour(mTime.get(Calendar.HOUR_OF_DAY));
		view.setMinute(mTime.get(Calendar.MINUTE));
		final AlertDialog dialog=builder.create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		view.setOnViewClickListener(new TimePickView.OnViewClickListener()
		{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onViewClick(int type)
			{
				switch (type)
				{
					case 1: // cancel
						dialog.dismiss();
						break;
					case 2: // confirm
						dialog.dismiss();
						int hour=view.getHour();
						int minute=view.getMinute();
						// Zero-pads both parts so the label matches getTimeString's HH:mm, e.g.
						// hour 9 and minute 5 give 09:05.
						StringBuilder sb=new StringBuilder();
						if(hour<10)
						{
							sb.append("0");
						}
						sb.append(hour).append(":");
						if(minute<10)
						{
							sb.append("0");
						}
						sb.append(minute);
						tvTime.setText(sb.toString());
						// Seconds and milliseconds stay at the zero set by initData.
						mTime.set(Calendar.HOUR_OF_DAY, hour);
						mTime.set(Calendar.MINUTE, minute);
						break;
					default:
						break;
				}
			}
		});
	}
	private void initStart()
	{
		// A null address, or the literal text null in any case, shows the start placeholder in
		// light green. The 我的位置 label gets its own colour, and any other address is shown as
		// given.
		if (mStartAddr == null || mStartAddr.equalsIgnoreCase("null"))
		{
			tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_light_green));
			tvStart.setText(mContext.getResources().getString(R.string.start));
		}
		else if(mStartAddr.equalsIgnoreCase("我的位置"))
		{
			tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_start));
			tvStart.setText("我的位置");
		}
		else
		{
			tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_dark_green2));
			tvStart.setText(mStartAddr);
		}
	}

	private void initEnd()
	{
		// Same three-way choice as initStart, using the end placeholder string.
		if (mEndAddr == null || mEndAddr.equalsIgnoreCase("null"))
		{
			tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_light_green));
			tvEnd.setText(mContext.getResources().getString(R.string.end));
		}
		else if(mEndAddr.equalsIgnoreCase("我的位置"))
		{
			tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_start));
			tvEnd.setText("我的位置");
		}
		else
		{
			tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_dark_green2));
			tvEnd.setText(mEndAddr);
		}
	}

	private void initPass()
	{
		if (mPassAddrs == null || mPassAddrs.isEmpty())
		{
			hidePassList();
		}
		else
		{
			showList();
		}
	}

	/**
	 * The adapter's data is emptied only if an adapter already exists; the list is hidden either
	 * way.
	 */
	private void hidePassList()
	{
		if (mAdapter != null)
		{
			mPassAddrs.clear();
			mAdapter.setAddrs(mPassAddrs);
			mAdapter.notifyDataSetChanged();
		}
		lvPass.setVisibility(View.GONE);
	}

	/**
	 * The adapter and its remove/text callbacks are created on first use; later calls only swap in
	 * the new list before the height is recomputed.
	 */
	private void showList()
	{
		lvPass.setVisibility(View.VISIBLE);
		showSeparator();
		if (mAdapter == null)
		{
			mAdapter = new PassPointAdapter(mContext, mPassAddrs);
			lvPass.setAdapter(mAdapter);
			mAdapter.setOnViewClickListener(getOnViewClickListener());
		}
		else
		{
			mAdapter.setAddrs(mPassAddrs);
			mAdapter.notifyDataSetChanged();
		}
		setListViewHeightBasedOnChildren(lvPass);
	}

	@SuppressWarnings("unused")
	private void hideSeparator()
	{
		llSeparator.setVisibility(View.GONE);
	}

	private void showSeparator()
	{
		llSeparator.setVisibility(View.VISIBLE);
	}

	private PassPointAdapter.OnViewClickListener getOnViewClickListener()
	{
		return new PassPointAdapter.OnViewClickListener()
		{
			@Override
			public void onRemove(int index)
			{
				dispatchEvent(TYPE_REMOVE, index);
			}

			@Override
			public void onTextClick(int index)
			{
				dispatchEvent(TYPE_PASS, index);
			}
		};
	}

	/**
	 * DragSortListView calls this when a dragged row is dropped. The indices are forwarded
	 * unchanged, and this view does not reorder mPassAddrs itself.
	 */
	@Override
	public void drop(int from, int to)
	{
		dispatchSwap(from, to);
	}

	/**
	 * The unchecked cast lets callers assign without casting; a wrong view type fails with
	 * ClassCastException at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(View parent, int id)
	{
		return (T) parent.findViewById(id);
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateString(Calendar calendar)
	{
		Date date=calendar.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTimeString(Calendar calendar)
	{
		Date date=calendar.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	/**
	 * Fixes the list height to the sum of all rows so every row shows at once. Each row is built
	 * with no recycled view and measured, then the dividers between rows are added. For example,
	 * three 40px rows with a 2px divider give 120 + 2*2 = 124px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{ // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Math.max keeps an empty adapter from adding a negative divider total, so zero rows give
		// height 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * onViewClick gets a TYPE_ code with a row index, 0 or -1. onItemSwap gets the drag's from and
	 * to indices. onItemClick gets the POIs of a tapped route.
	 */
	public interface OnViewClickListener
	{
		void onViewClick(int event, int position);

		void onItemSwap(int start, int end);
		
		void onItemClick(List<PoiItem> pois);
	}

	public void setOnViewClickListener(OnViewClickListener listener)
	{
		mListener = listener;
	}

	public void removeOnViewClickListener()
	{
		mListener = null;
	}

	/**
	 * With no listener set, for example after removeOnViewClickListener, events are dropped.
	 */
	private void dispatchEvent(int type, int position)
	{
		if (mListener != null)
		{
			mListener.onViewClick(type, position);
		}
	}

	private void dispatchSwap(int start, int end)
	{
		if (mListener != null)
		{
			mListener.onItemSwap(start, end);
		}
	}
	
	private void dispatchItemClick(List<PoiItem> pois)
	{
		if (mListener != null)
		{
			mListener.onItemClick(pois);
		}
	}
	
}
