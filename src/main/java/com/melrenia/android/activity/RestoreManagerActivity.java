/*
 * Shows the user's saved places and saved routes as two switchable lists, each split into a car
 * ("驾车") section and a ship ("乘船") section that starts with a header item (NullPoiItem or
 * NullPathPlanning). The section lists come from DaoEngine. They are flattened into pois and
 * plans, which the adapters display. Tapping an item's name stores its flattened index in
 * mMorePosition and slides up a "more" panel. Remark and pin actions map that index back to the
 * car or ship list, write the change through DaoEngine, update the in-memory object and rebuild
 * the flattened list. Which list these actions touch is set by mListType.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.RestoreLineAdapter;
import com.melrenia.android.adapter.RestorePoiAdapter;
import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.bean.po.NullPathPlanning;
import com.melrenia.android.bean.po.NullPoiItem;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.Logger;
import com.melrenia.android.view.RemarkView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Row clicks are routed through onItemClick, while name taps arrive through the adapters'
 * OnViewClickListener built by getPoiViewClickListener.
 */
public class RestoreManagerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public final static String TAG = RestoreManagerActivity.class
			.getSimpleName();
	/**
	 * Values for mListType; showPoiList and showLineList set them, and every action that works on
	 * a selected row branches on them.
	 */
	private static final int TYPE_POI = 0;
	private static final int TYPE_LINE = 1;
	private TextView tvPoi; // 地点、路径
	private TextView tvLine; // 地点、路径
	private TextView tvManager; // 管理
	private ListView lvPois; // 地点列表
	private ListView lvLines; // 路径列表
	private View vMask; // 蒙层
	private LinearLayout llMore; // 更多
	private TextView tvName; // 名称
	private TextView tvRemark; // 备注
	private TextView tvTop; // 置顶
	private TextView tvLabel; // 标签
	private TextView tvShortcut; // 快捷设置
	private TextView tvCancel; // 取消
	private View vTitleMask; // 标题蒙层
	private LinearLayout llTitle; // 标题

	private int mListType = TYPE_POI; // 列表类型
	private RestorePoiAdapter mPoiAdapter;
	private RestoreLineAdapter mLineAdapter;
	/**
	 * Index into the flattened pois or plans list, header rows included, so it is offset by one or
	 * two from the index in the car or ship section list; stays -1 until a name is tapped.
	 */
	private int mMorePosition = -1; // 显示更多弹窗for(poi/line)序号
	/**
	 * Created on the first remark request and reused afterwards, together with mRemarkDialog.
	 */
	private RemarkView mRemarkView;
	private AlertDialog mRemarkDialog;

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
		return R.layout.restore_manager_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.restore_manager_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvPoi = (TextView) findView(R.id.tv_restore_poi);
		tvLine = (TextView) findView(R.id.tv_restore_line);
		tvManager = (TextView) findView(R.id.tv_restore_manager);
		lvPois = (ListView) findView(R.id.lv_restore_poi);
		lvLines = (ListView) findView(R.id.lv_restore_line);
		vMask = findView(R.id.v_retore_mask);
		llMore = (LinearLayout) findView(R.id.ll_restore_more);
		tvName = (TextView) findView(R.id.tv_restore_more_name);
		tvRemark = (TextView) findView(R.id.tv_restore_more_remark);
		tvTop = (TextView) findView(R.id.tv_restore_more_top);
		tvLabel = (TextView) findView(R.id.tv_restore_more_set_marker);
		tvShortcut = (TextView) findView(R.id.tv_restore_more_shortcut);
		tvCancel = (TextView) findView(R.id.tv_restore_more_cancel);
		vTitleMask = findView(R.id.v_title_mask);
		llTitle = (LinearLayout) findView(R.id.ll_restore_manager_title);

	}

	@Override
	protected void initEvent() {
		tvPoi.setOnClickListener(this);
		tvLine.setOnClickListener(this);
		tvManager.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvRemark.setOnClickListener(this);
		tvTop.setOnClickListener(this);
		tvLabel.setOnClickListener(this);
		tvShortcut.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		lvPois.setOnItemClickListener(this);
		lvLines.setOnItemClickListener(this);

	}

	@Override
	protected void initData() {
		mContext = this;
		// UNSPECIFIED specs let the title report its natural height before the first layout pass,
		// so the title mask can be sized to cover it exactly.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		llTitle.measure(w, h);
		int height = llTitle.getMeasuredHeight();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vTitleMask.getLayoutParams();
		params.height = height;
		vTitleMask.setLayoutParams(params);
		// fillData creates both adapters; notifyData, notifyStick and notifyRemark call setItems
		// on them, so fillData must have run before any of those.
		initAdapter();
		showPoiList();
		fillData();
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.tv_restore_more_remark: // 备注
			hideMore();
			 showRemarkDialog();
			break;
		case R.id.tv_restore_more_top: // 置顶
			hideMore();
			updatePosition();
			break;
		case R.id.tv_restore_more_cancel: // 取消
			hideMore();
			break;
		case R.id.tv_restore_poi: // 仅地点
			showPoiList();
			break;
		case R.id.tv_restore_line: // 仅路径
			showLineList();
			break;
		case R.id.tv_restore_manager: // 管理
			// The delete screen gets 1 for places and 2 for routes, which is not the same
			// numbering as mListType (0 and 1).
			Intent intent = new Intent(mContext, RestoreDeleteActivity.class);
			if (mListType == TYPE_POI) { // 0：地点，1：路径规划
				intent.putExtra("restore_manager_type", 1);
			} else {
				intent.putExtra("restore_manager_type", 2);
			}
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void initUI() {
		notifyData();

	}

	@Override
	protected void initTheme() {

	}

	// 创建详情备注dialog
	private void showRemarkDialog() {
		// The first call builds the dialog, and later calls only reset the view with init() and
		// show it again. The dialog is shown before setContentView because an AlertDialog sets up
		// its own content when first shown, which would otherwise replace the custom view.
		if (mRemarkView == null) {
			mRemarkView = new RemarkView(mContext);
			mRemarkDialog = new AlertDialog.Builder(mContext).create();
			mRemarkDialog.show();
			mRemarkDialog.setContentView(mRemarkView);
			mRemarkDialog.setCancelable(true);
			mRemarkDialog.setCanceledOnTouchOutside(true);
			// Clearing FLAG_ALT_FOCUSABLE_IM lets the remark view's input field receive the soft
			// keyboard, and ALWAYS_VISIBLE asks for the keyboard to open with the dialog.
			mRemarkDialog.getWindow().clearFlags(
			        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			mRemarkDialog.getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			// Position 0 is the cancel button and position 1 is OK. Only OK saves the remark.
			mRemarkView.setOnViewClickListener(new BaseLinearLayout.OnViewClickListener() {
				
				@Override
				public void onViewClick(int position) {
					switch (position) {
		                    case 0: {
		                	// cancel
		                	mRemarkDialog.dismiss();
		                	break;
		                    }
		                    case 1: {
		                	// ok
		                    	Logger.d("当前选择位置:" + mMorePosition);
			                	mRemarkDialog.dismiss();
			                	//获取到备注的内容
			                	String remark = mRemarkView.getRemark();
			                	// Resolves the flattened index as in updatePosition. With 3 car
			                	// items, pois is [H, c0, c1, c2, H, s0 …]: index 2 gives
			                	// poisCar.get(1), and index 5 (greater than 3 + 1) gives
			                	// poisShip.get(5 - 3 - 2) = s0. With no car items there is only
			                	// one header, so index 1 gives poisShip.get(0).
			                	if(mListType == 0) {
			                		//所选择的点位对象
			                		PoiItem poi = null;
			                		if(poisCar != null && !poisCar.isEmpty()) {
			                			if(mMorePosition > poisCar.size() + 1) {
			                				poi = poisShip.get(mMorePosition - poisCar.size() - 2);
			                			} else {
			                				poi = poisCar.get(mMorePosition - 1);
			                			}
			                		} else {
			                			poi = poisShip.get(mMorePosition - 1);
			                		}
			                		// The remark is stored through DaoEngine and also copied onto
			                		// the in-memory item, so notifyRemark can rebuild the list
			                		// without reloading from DaoEngine.
			                		if (poi != null) {
			                			DaoEngine.getInstance(mContext).poiRemark(poi.getId(), remark);
			                			poi.setNickname(remark);
			                		}
			                	} else if(mListType == 1) {
			                		PathPlanning plan = null;
			                		if(planCar != null && !planCar.isEmpty()) {
			                			if(mMorePosition > planCar.size() + 1) {
			                				plan = planShip.get(mMorePosition - planCar.size() - 2);
			                			} else {
			                				plan = planCar.get(mMorePosition - 1);
			                			}
			                		} else {
			                			plan = planShip.get(mMorePosition - 1);
			                		}
			                		
			                		if(plan != null) {
			                			DaoEngine.getInstance(mContext).pathRemark(plan.getId(), remark);
			                			plan.setRemark(remark);
			                		}
			                	}
			                	notifyRemark();
			                	break;
		                    }
		                    default:
		                	break;
		                }
				}
			});
		} else {
			mRemarkView.init();
			mRemarkDialog.show();
		}
	    
	}
	
	// 置顶
	private void updatePosition() {
		// Pins the selected place or route. It writes the pin through DaoEngine, gives the
		// selected item the current time as its modify time, and re-sorts through notifyStick.
		// Index mapping is as in the remark dialog.
		boolean isRefresh = false;
		if(mListType == TYPE_POI) {
    		PoiItem poi = null;
    		if(poisCar != null && !poisCar.isEmpty()) {
    			if(mMorePosition > (poisCar.size() + 1)) {
    				poi = poisShip.get(mMorePosition - poisCar.size() - 2);
    			} else {
    				poi = poisCar.get(mMorePosition - 1);
    			}
    		} else {
    			poi = poisShip.get(mMorePosition - 1);
    		}
    		
			if(poi != null) {
				DaoEngine.getInstance(mContext).poiStick(poi.getId());
				// pois holds the same object references as poisCar and poisShip, so this updates
				// the object just resolved, and the sort in notifyStick picks up the new time.
				pois.get(mMorePosition).setModifyTime(Calendar.getInstance().getTimeInMillis());
				isRefresh = true;
			}
		} else if (mListType == TYPE_LINE) {
    		PathPlanning p = null;
    		if(planCar != null && !planCar.isEmpty()) {
    			if(mMorePosition > (planCar.size() + 1)) {
    				p = planShip.get(mMorePosition - planCar.size() - 2);
    			} else {
    				p = planCar.get(mMorePosition - 1);
    			}
    		} else {
    			p = planShip.get(mMorePosition - 1);
    		}
    		
			if(p != null) {
				DaoEngine.getInstance(mContext).pathStick(p.getId());
				plans.get(mMorePosition).setModifyTime(Calendar.getInstance().getTimeInMillis());
				isRefresh = true;
			}
		}
		
		// Skips the rebuild when nothing was resolved.
		if(isRefresh) {
			notifyStick();
		}
	}
	private void initAdapter() {

	}

	// 显示仅地点模式
	private void showPoiList() {
		mListType = TYPE_POI;
		lvPois.setVisibility(View.VISIBLE);
		lvLines.setVisibility(View.GONE);
		tvPoi.setBackgroundResource(R.drawable.restore_title_bg_left_selected);
		tvLine.setBackgroundResource(R.drawable.restore_title_bg_right_normal);
	}

	// 显示仅路径模式
	private void showLineList() {
		mListType = TYPE_LINE;
		lvPois.setVisibility(View.GONE);
		lvLines.setVisibility(View.VISIBLE);
		tvPoi.setBackgroundResource(R.drawable.restore_title_bg_left_normal);
		tvLine.setBackgroundResource(R.drawable.restore_title_bg_right_selected);
	}

	// 显示更多操作
	private void showMore() {
		// The visibility check stops the panel from re-animating when it is already open.
		if (llMore.getVisibility() != View.VISIBLE) {
			llMore.setVisibility(View.VISIBLE);
			vMask.setVisibility(View.VISIBLE);
			vTitleMask.setVisibility(View.VISIBLE);
			// Slides the panel up from 1.1 times its own height below its resting place (fully
			// off-screen) to that place over 300 ms.
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.1f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					llMore.clearAnimation();
				}
			});
			// One AlphaAnimation instance fades in both masks together; its end listener clears
			// the animation from both views.
			final AlphaAnimation aa = new AlphaAnimation(0f, 1f);
			aa.setDuration(300);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					vMask.clearAnimation();
					vTitleMask.clearAnimation();
				}
			});
			llMore.startAnimation(ta);
			vMask.startAnimation(aa);
			vTitleMask.startAnimation(aa);
		}
	}

	// 隐藏更多操作
	private void hideMore() {
		// Visibility changes to GONE only when the animations end, so during the 300 ms slide-out
		// the panel and masks stay visible.
		if (llMore.getVisibility() != View.GONE) {
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.1f);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					llMore.clearAnimation();
					llMore.setVisibility(View.GONE);
				}
			});
			final AlphaAnimation aa = new AlphaAnimation(1f, 0f);
			aa.setDuration(300);
			aa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					vMask.clearAnimation();
					vMask.setVisibility(View.GONE);
					vTitleMask.clearAnimation();
					vTitleMask.setVisibility(View.GONE);
				}
			});
			llMore.startAnimation(ta);
			vMask.startAnimation(aa);
			vTitleMask.startAnimation(aa);
			
		}
	}

	/**
	 * Flattened display lists: a header item followed by that section's items, car section first.
	 * Indexes from the adapters refer to these.
	 */
	List<PoiItem> pois = new ArrayList<PoiItem>(); //所有收藏点
	List<PathPlanning> plans = new ArrayList<PathPlanning>(); //所有收藏路线
	/**
	 * Replaced by DaoEngine results on each load, which may be null; every use checks for null or
	 * empty first.
	 */
	List<PoiItem> poisCar = new ArrayList<PoiItem>(); //驾车收藏点列表
	List<PoiItem> poisShip = new ArrayList<PoiItem>(); //乘船收藏点列表
    List<PathPlanning> planCar = new ArrayList<PathPlanning>(); //驾车收藏路线列表
    List<PathPlanning> planShip = new ArrayList<PathPlanning>(); //乘船收藏路线列表

    /**
     * Loads both lists at start-up and creates both adapters. Each section is sorted with its
     * items' own compareTo before its header is added, and a section with no items gets no header.
     */
    @SuppressLint("InflateParams")
    private void fillData() {
        // 填充地点pois
    	
    	pois.clear();
    	
    	poisCar = DaoEngine.getCarRestore(); 
		if(poisCar != null && !poisCar.isEmpty()) {
			//按照时间排序
			Collections.sort(poisCar);
			NullPoiItem npi = new NullPoiItem();
			npi.setTitle("驾车");
			// The header's modify time is set after the section is sorted and is not part of that
			// sort.
			npi.setModifyTime(Long.MAX_VALUE);//设置为最大
			pois.add(npi);
	    	pois.addAll(poisCar);
		}
    	
		poisShip = DaoEngine.getShipRestore(); 
		if(poisShip != null && !poisShip.isEmpty()) {
			Collections.sort(poisShip);
			NullPoiItem npi = new NullPoiItem();
			npi.setTitle("乘船");
			pois.add(npi);
	    	pois.addAll(poisShip);
		}
    	
        mPoiAdapter = new RestorePoiAdapter(mContext, pois);
        lvPois.setAdapter(mPoiAdapter);
        // Both adapters share one click listener; viewType 1000 or 2000 tells a place from a
        // route.
        mPoiAdapter.setOnViewClickListener(getPoiViewClickListener());

        // 填充路径规划
    	plans.clear();
    	
		planCar = DaoEngine.getCarPaths();
		if(planCar != null && !planCar.isEmpty()) {
			Collections.sort(planCar);
			NullPathPlanning npp = new NullPathPlanning();
			npp.setName("驾车");
			plans.add(npp);
	    	plans.addAll(planCar);
		}
    	
		planShip = DaoEngine.getShipPaths();
		if(planShip != null && !planShip.isEmpty()) {
			Collections.sort(planShip);
			NullPathPlanning npp = new NullPathPlanning();
			npp.setName("乘船");
			npp.setModifyTime(Long.MAX_VALUE);
			plans.add(npp);
	    	plans.addAll(planShip);
		}
    	
        mLineAdapter = new RestoreLineAdapter(mContext, plans);
        lvLines.setAdapter(mLineAdapter);
        mLineAdapter.setOnViewClickListener(getPoiViewClickListener());
    }

	/**
	 * Reloads from DaoEngine only the list currently shown, then hands the rebuilt list to its
	 * adapter. The other list keeps its last loaded data until it is shown and this runs again.
	 */
	private void notifyData() {
		if(mListType == TYPE_POI) {
			pois.clear();
			poisCar = DaoEngine.getCarRestore(); 
			if(poisCar != null && !poisCar.isEmpty()) {
				//按照时间排序
				Collections.sort(poisCar);
				NullPoiItem npi = new NullPoiItem();
				npi.setTitle("驾车");
				pois.add(npi);
		    	pois.addAll(poisCar);
			}
	    	
			poisShip = DaoEngine.getShipRestore(); 
			if(poisShip != null && !poisShip.isEmpty()) {
				Collections.sort(poisShip);
				NullPoiItem npi = new NullPoiItem();
				npi.setTitle("乘船");
				pois.add(npi);
		    	pois.addAll(poisShip);
			}
	    	// setItems receives the same pois instance the adapter was built with, followed by a
	    	// refresh of the ListView.
	    	mPoiAdapter.setItems(pois);
	    	mPoiAdapter.notifyDataSetChanged();
		} else if(mListType == TYPE_LINE) {
			plans.clear();
			planCar = DaoEngine.getCarPaths();
			if(planCar != null && !planCar.isEmpty()) {
				Collections.sort(planCar);
				NullPathPlanning npp = new NullPathPlanning();
				npp.setName("驾车");
				plans.add(npp);
		    	plans.addAll(planCar);
			}
	    	
			planShip = DaoEngine.getShipPaths();
			if(planShip != null && !planShip.isEmpty()) {
				Collections.sort(planShip);
				NullPathPlanning npp = new NullPathPlanning();
				npp.setName("乘船");
				plans.add(npp);
		    	plans.addAll(planShip);
			}
	    	mLineAdapter.setItems(plans);
	    	mLineAdapter.notifyDataSetChanged();
	    	
		}
		
	}
	
	/**
	 * Same rebuild as notifyData but from the in-memory section lists, without a DaoEngine reload.
	 * The re-sort places the pinned item by the modify time set in updatePosition.
	 */
	private void notifyStick() {
		if(mListType == TYPE_POI) {
			pois.clear();
			if(poisCar != null && !poisCar.isEmpty()) {
				//按照时间排序
				Collections.sort(poisCar);
				NullPoiItem npi = new NullPoiItem();
				npi.setTitle("驾车");
				pois.add(npi);
				pois.addAll(poisCar);
			}
			
			if(poisShip != null && !poisShip.isEmpty()) {
				Collections.sort(poisShip);
				NullPoiItem npi = new NullPoiItem();
				npi.setTitle("乘船");
				pois.add(npi);
				pois.addAll(poisShip);
			}
			mPoiAdapter.setItems(pois);
			mPoiAdapter.notifyDataSetChanged();
		} else if(mListType == TYPE_LINE) {
			plans.clear();
			if(planCar != null && !planCar.isEmpty()) {
				Collections.sort(planCar);
				NullPathPlanning npp = new NullPathPlanning();
				npp.setName("驾车");
				plans.add(npp);
				plans.addAll(planCar);
			}
			
			if(planShip != null && !planShip.isEmpty()) {
				Collections.sort(planShip);
				NullPathPlanning npp = new NullPathPlanning();
				npp.setName("乘船");
				plans.add(npp);
				plans.addAll(planShip);
			}
			mLineAdapter.setItems(plans);
			mLineAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Rebuilds without sorting, because a remark change leaves every item's position unchanged.
	 */
	private void notifyRemark() {
		if(mListType == TYPE_POI) {
			pois.clear();
			if(poisCar != null && !poisCar.isEmpty()) {
				NullPoiItem npi = new NullPoiItem();
				npi.setTitle("驾车");
				pois.add(npi);
				pois.addAll(poisCar);
			}
			
			if(poisShip != null && !poisShip.isEmpty()) {
				NullPoiItem npi = new NullPoiItem();
				npi.setTitle("乘船");
				pois.add(npi);
				pois.addAll(poisShip);
			}
			mPoiAdapter.setItems(pois);
			mPoiAdapter.notifyDataSetChanged();
		} else if(mListType == TYPE_LINE) {
			plans.clear();
			if(planCar != null && !planCar.isEmpty()) {
				NullPathPlanning npp = new NullPathPlanning();
				npp.setName("驾车");
				plans.add(npp);
				plans.addAll(planCar);
			}
			
			if(planShip != null && !planShip.isEmpty()) {
				NullPathPlanning npp = new NullPathPlanning();
				npp.setName("乘船");
				plans.add(npp);
				plans.addAll(planShip);
			}
			mLineAdapter.setItems(plans);
			mLineAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Records the tapped position before opening the panel, so later actions (remark, pin) know
	 * which row they apply to.
	 */
	private AbstractBaseAdapter.OnViewClickListener getPoiViewClickListener() {
		return new AbstractBaseAdapter.OnViewClickListener() {
			@Override
			public void onViewClick(int viewType, int position) {
				mMorePosition = position;
				switch (viewType) {
				case 1000: // 地点名称
					// The panel title for a place is its city name joined directly to its detail
					// text, with no separator.
					tvName.setText(pois.get(position).getCityName() + pois.get(position).getDetail());
					showMore();
					break;
				case 2000: // 路径名称
					tvName.setText(plans.get(position).getName());
					showMore();
					break;
				default:
					break;
				}

			}
		};
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Opens the detail screen for the place at a flattened pois index. It passes latitude,
	 * longitude and nickname as extras.
	 */
	private void toDetailActivity(int position) {
		Intent intent = new Intent(mContext,
				RestoreDetailActivity.class);
		PoiItem p = pois.get(position);
		// Returns without opening anything when the item is null or its coordinates fall outside
		// longitude -180..180 or latitude -90..90.
		if (p == null || p.getLng() > 180.0
				|| p.getLng() < -180.0
				|| p.getLat() > 90.0
				|| p.getLat() < -90.0) {
			// 无效经纬度，不允许点击
			return;
		}
		intent.putExtra("LAT", p.getLat());
		intent.putExtra("LNG", p.getLng());
		intent.putExtra("REMARK", p.getNickname());
		startActivity(intent);
		return;
	}


}
