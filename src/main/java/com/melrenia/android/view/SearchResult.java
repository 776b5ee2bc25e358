/*
 * A search panel built on RelativeLayout: it inflates its layout into itself, handles its own
 * clicks, item taps and swipe-menu taps, and passes each action to one OnViewClickListener as an
 * integer code, sometimes with a list position or PoiItem. The search-result list and the POI list
 * share one slot, and mCurrentList records which was shown last. The restore list slides up over a
 * fading mask as an overlay. isShowRestore becomes true only when the slide-in ends and false when
 * the slide-out ends, and onItemClick uses it to pick which backing list a tapped position
 * indexes.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrenia.android.adapter.SearchPoiResultAdapter;
import com.melrenia.android.adapter.SearchRestoreAdapter;
import com.melrenia.android.adapter.SearchResultAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.swipemenulistview.SwipeMenu;
import com.melrenia.android.view.swipemenulistview.SwipeMenuCreator;
import com.melrenia.android.view.swipemenulistview.SwipeMenuItem;
import com.melrenia.android.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class SearchResult extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Codes reported through onViewClick, except TYPE_POI_NAVI, which goes through onPoiSelected;
	 * onItemClick's own codes 0, 1 and 2 never collide with these.
	 */
	public static final int TYPE_LOC = 1;
	public static final int TYPE_RESTORE = 2;
	public static final int TYPE_MAP = 3;
	public static final int TYPE_SEARCH_CLEAR = 10;
	public static final int TYPE_RESTORE_CANCLE = 11;
	public static final int TYPE_RESTORE_DELETE = 12;
	public static final int TYPE_SEARCH_DELETE = 13;
	public static final int TYPE_POI_RESTORE = 14;
	public static final int TYPE_POI_NAVI = 15;
	/**
	 * Values of mCurrentList only; never handed to the listener.
	 */
	private static final int LIST_RESULT = 1;
	private static final int LIST_POI = 2;
	private View mView;
	private LinearLayout llLoc;
	private LinearLayout llRestore;
	private LinearLayout llMap;
	private Context mContext;
	private SwipeMenuListView lvResult;
	private List<PoiItem> mSearchResults;
	private SearchResultAdapter mResultAdapter;
	private SearchRestoreAdapter mRestoreAdapter;
	private View mResultFooter;
	private SwipeMenuCreator mResultCreator;
	private SwipeMenuListView lvRestore;
	private SwipeMenuCreator mRestoreCreator;
	private List<PoiItem> mRestoreResults;
	/**
	 * Stays false during the 400 ms slide-in, so hideRestore and onItemClick treat the overlay as
	 * hidden until the animation ends.
	 */
	private boolean isShowRestore = false;
	private ImageView ivMask;
	private LinearLayout llRestoreHolder;
	private InputMethodManager imm;
	private TextView tvCancel;
	private SwipeMenuListView lvPoi;
	private SearchPoiResultAdapter mPoiAdapter;
	private List<PoiItem> mPois;
	private SwipeMenuCreator mPoiCreator;
	private int mCurrentList =LIST_RESULT;
	private OnViewClickListener mListener;

	/**
	 * Order matters: initEvent and initData use the views that initView looks up, and initData
	 * also sets imm, which hideSoftInputView needs.
	 */
	public SearchResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		// With this as the root, the layout is attached to this view and the root is returned, so
		// mView is this SearchResult itself.
		mView = inflate(mContext, R.layout.search_result_view, this);
		llLoc = findView(mView, R.id.ll_loc);
		llRestore = findView(mView, R.id.ll_restore);
		llMap = findView(mView, R.id.ll_map);
		lvResult = findView(mView, R.id.lv_result);
		lvRestore = findView(mView, R.id.lv_restore);
		lvPoi = findView(mView, R.id.lv_poi_result);
		ivMask = findView(mView, R.id.iv_mask);
		llRestoreHolder = findView(mView, R.id.ll_restore_holder);
		tvCancel = findView(mView, R.id.tv_cancel);
		// The restore overlay starts hidden, matching isShowRestore = false.
		ivMask.setVisibility(GONE);
		llRestoreHolder.setVisibility(GONE);
		isShowRestore = false;
	}

	private void initEvent() {
		llLoc.setOnClickListener(this);
		llRestore.setOnClickListener(this);
		llMap.setOnClickListener(this);
		lvResult.setOnItemClickListener(this);
		lvRestore.setOnItemClickListener(this);
		lvPoi.setOnItemClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	private void initData() {
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The creators must exist before the setMenuCreator calls below hand them to the lists.
		createListItemMenu();
		lvResult.setMenuCreator(mResultCreator);
		lvRestore.setMenuCreator(mRestoreCreator);
		lvPoi.setMenuCreator(mPoiCreator);
		listItemEvent();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is dismissed before any click is forwarded.
		hideSoftInputView();
		switch (v.getId()) {
		case R.id.ll_loc:
			dispatchViewClickEvent(TYPE_LOC);
			break;
		case R.id.ll_restore:
			dispatchViewClickEvent(TYPE_RESTORE);
			break;
		case R.id.ll_map:
			dispatchViewClickEvent(TYPE_MAP);
			break;
		case R.id.tv_cancel:
			dispatchViewClickEvent(TYPE_RESTORE_CANCLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PoiItem poi = null;
		// type tells the listener which list the poi was picked from
		int type=-1;
		// The overlay is checked first because it covers the lists. For example, with the overlay
		// shown and results behind it, tapping row 3 reads mRestoreResults.get(3) and reports type
		// 1. Since mCurrentList only ever holds LIST_RESULT or LIST_POI, one branch always runs
		// when the overlay is not shown.
		if (isShowRestore) {
			poi = mRestoreResults.get(position);
			type = 1;
		} else if (mCurrentList == LIST_RESULT){
			poi = mSearchResults.get(position);
			type = 2;
		}else if (mCurrentList == LIST_POI){
			poi = mPois.get(position);
			type = 0;
		}
		dispatchPoiSelectEvent(type,poi);
	}

	private void listItemEvent() {
		// Each creator adds exactly one menu item, so index 0 is the only case. Every menu tap is
		// forwarded with the row position.
		lvResult.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					dispatchViewClickEvent(TYPE_SEARCH_DELETE, position);
					break;
				}
				return false;
			}
		});
		lvRestore.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					dispatchViewClickEvent(TYPE_RESTORE_DELETE, position);
					break;
				}
				return false;
			}
		});
		lvPoi.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					dispatchViewClickEvent(TYPE_POI_RESTORE, position);
					break;
				}
				return false;
			}
		});
	}

	public void showRestore(List<PoiItem> restores) {
		hideSoftInputView();
		mRestoreResults = restores;
		// A null or empty list shows a short toast and leaves the overlay hidden, but
		// mRestoreResults has already been replaced.
		if (mRestoreResults == null || mRestoreResults.isEmpty()) {
			ToastUtil.showShort(mContext, "当前没有收藏点");
			return;
		}
		if (mRestoreResults != null && !mRestoreResults.isEmpty()) {
			// A new adapter is built on every call that passes the check above.
			mRestoreAdapter = new SearchRestoreAdapter(mContext, mRestoreResults);
			lvRestore.setAdapter(mRestoreAdapter);
		}else{
			mRestoreAdapter.setPois(mRestoreResults);
			mRestoreAdapter.notifyDataSetChanged();
		}
		// Both views are made visible before animating. The panel moves from one full height of
		// itself below its place up to its place, while the mask fades in, both over 400 ms.
		ivMask.setVisibility(VISIBLE);
		llRestoreHolder.setVisibility(VISIBLE);
		TranslateAnimation aminit = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		aminit.setDuration(400);
		aminit.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animations leaves the views in place and visible; only now do taps
				// index the restore list.
				llRestoreHolder.clearAnimation();
				ivMask.clearAnimation();
				isShowRestore = true;
			}
		});
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(400);
		llRestoreHolder.startAnimation(aminit);
		ivMask.startAnimation(alphaAnimation);
	}

	public void hideRestore() {
		// Does nothing while the overlay is hidden or still sliding in.
		if (!isShowRestore) {
			return;
		}
		// Reverse of the slide-in: from its place down by its own height. The views are set GONE
		// only when the animation ends, so the panel stays drawn while it moves.
		TranslateAnimation mshowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		mshowAction.setDuration(400);
		mshowAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llRestoreHolder.setVisibility(GONE);
				ivMask.setVisibility(GONE);
				llRestoreHolder.clearAnimation();
				ivMask.clearAnimation();
				isShowRestore = false;
			}
		});
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(400);
		llRestoreHolder.startAnimation(mshowAction);
		ivMask.setAnimation(alphaAnimation);
	}

	@SuppressLint("InflateParams")
	private void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View mView = LayoutInflater.from(mContext).inflate(R.layout.gps_dialog, null);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tv_dialog_title);
		tvTitle.setText("清空搜索记录?");
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The content view is set after show() so the custom layout replaces the one the
		// AlertDialog puts in place when shown.
		dialog.setContentView(mView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dispatchViewClickEvent(TYPE_SEARCH_CLEAR);
			}
		});
	}

	private void createListItemMenu() {
		// The result and restore creators are identical, each with one delete item 90 dp wide; the
		// POI creator differs only in its icon.
		mResultCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(mContext.getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0X5E)));
				item.setWidth(dp2px(90));
				item.setIcon(R.drawable.delete);
				menu.addMenuItem(item);
			}
		};
		mRestoreCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(mContext.getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0X5E)));
				item.setWidth(dp2px(90));
				item.setIcon(R.drawable.delete);
				menu.addMenuItem(item);
			}
		};
		mPoiCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(mContext.getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0X5E)));
				item.setWidth(dp2px(90));
				item.setIcon(R.drawable.search_restore);
				menu.addMenuItem(item);
			}
		};
	}

	private void showPoi(){
		mCurrentList = LIST_POI;
		lvPoi.setVisibility(View.VISIBLE);
		lvResult.setVisibility(View.GONE);
	}
	
	/**
	 * Switches the shared slot to the result list, then loads the data into it.
	 */
	public void showResult(List<PoiItem> results) {
		mSearchResults = results;
		showResult();
		setResultData(mSearchResults);
	}

	@SuppressLint("InflateParams")
	public void setResultData(List<PoiItem> results) {
		// Both the check and the adapter use the field mSearchResults, not the results argument,
		// so callers must assign the field first, as showResult(List) does. A null or empty list
		// returns early and leaves the adapter's earlier rows showing.
		if (mSearchResults == null || mSearchResults.isEmpty()) {
			return;
		}
		if (mResultAdapter == null) {
			mResultAdapter = new SearchResultAdapter(mContext, mSearchResults);
			mResultAdapter.setOnResultListener(new SearchResultAdapter.OnResultListener() {
				
				@Override
				public void onNavi(PoiItem poi) {
					dispatchNaviEvent(poi);
				}
			});
			// The clear footer is added once, on first load, and before setAdapter, which older
			// ListView versions require for footers. Tapping it opens the confirm dialog.
			mResultFooter = LayoutInflater.from(mContext).inflate(R.layout.search_result_item_clear, null);
			mResultFooter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showClearDialog();
				}
			});
			lvResult.addFooterView(mResultFooter);
			lvResult.setAdapter(mResultAdapter);
		}else{
			mResultAdapter.setPois(mSearchResults);
			mResultAdapter.notifyDataSetChanged();
			// On reuse, the list scrolls back to the first row.
			lvResult.setSelection(0);
		}
	}

	public void showPoiResult(List<PoiItem> pois){
		hideSoftInputView();
		showPoi();
		mPois=pois;
		// Unlike setResultData, there is no empty check here, so an empty or null list goes
		// straight to the adapter.
		if (mPoiAdapter==null){
			mPoiAdapter=new SearchPoiResultAdapter(mContext, mPois);
			lvPoi.setAdapter(mPoiAdapter);
		}else{
			mPoiAdapter.setPois(mPois);
			mPoiAdapter.notifyDataSetChanged();
			lvPoi.setSelection(0);
		}
	}
	
	public void hideRestoreView() {
		if (isShowRestore) {
			hideRestore();
		}
	}

	public void hideList(){
		lvPoi.setVisibility(View.GONE);
		lvResult.setVisibility(View.GONE);
	}
	
	public void showResult(){
		mCurrentList = LIST_RESULT;
		lvPoi.setVisibility(View.GONE);
		lvResult.setVisibility(View.VISIBLE);
	}
	
	public boolean isShowRestore() {
		return isShowRestore;
	}

	/**
	 * Precondition: mRestoreAdapter exists only after showRestore has received a non-empty list.
	 */
	public void notifyRestore(List<PoiItem> restores) {
		mRestoreResults = restores;
		mRestoreAdapter.setPois(mRestoreResults);
		mRestoreAdapter.notifyDataSetChanged();
	}

	/**
	 * Precondition: mResultAdapter exists only after setResultData has loaded a non-empty list.
	 */
	public void notifySearch(List<PoiItem> results) {
		mSearchResults = results;
		mResultAdapter.setPois(mSearchResults);
		mResultAdapter.notifyDataSetChanged();
	}

	public void notifySearchClear() {
		// Clears in place, so the list object the caller last handed in is emptied too.
		mSearchResults.clear();
		mResultAdapter.setPois(mSearchResults);
		mResultAdapter.notifyDataSetChanged();
		lvResult.setVisibility(GONE);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	private void hideSoftInputView() {
		// Requests the keyboard for mView, then, if the input method is active, hides it using
		// mView's window token.
		imm.showSoftInput(mView, InputMethodManager.SHOW_FORCED);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
		}
	}

	private int dp2px(int dp) {
		// Converts with the display density and truncates, so 90 dp at density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public void removeOnViewClickListener() {
		// After this, every dispatch method below silently drops its event.
		mListener = null;
	}

	private void dispatchPoiSelectEvent(int type,PoiItem poi){
		if (mListener!=null)
			mListener.onPoiSelected(type,poi);
	}
	private void dispatchViewClickEvent(int type) {
		if (mListener != null)
			mListener.onViewClick(type);
	}

	private void dispatchViewClickEvent(int type, int position) {
		if (mListener != null)
			mListener.onViewClick(type, position);
	}

	private void dispatchNaviEvent(PoiItem poi){
		// A navigation tap from the result adapter reuses onPoiSelected, with code 15 setting it
		// apart from item taps.
		if (mListener!=null)
			mListener.onPoiSelected(TYPE_POI_NAVI, poi);
	}
	/**
	 * Receives every event from this view: plain view clicks, swipe-menu clicks with a row
	 * position, and POI selections with a type code.
	 */
	public interface OnViewClickListener {
		void onViewClick(int type);

		void onViewClick(int type, int position);
		
		void onPoiSelected(int type,PoiItem poi);
	}

}
