/*
 * A bottom panel that slides a travel-plan list up over the screen and back down. It inflates its
 * layout, measures the screen and its own height, then show() and hide() run a slide, two fades
 * and an arrow flip together. A four-value show state makes a second call during an animation do
 * nothing. The request state (success, failed, loading) picks which of the list, failure or
 * loading panes appears, and showFail/showSuccess record it even while hidden so show() can apply
 * it later. Touch interception turns a long enough vertical drag into a toggle, and clicks reach
 * an OnViewClickListener as type codes.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrenia.android.adapter.ShipTravelPlanAdapter;
import com.melrenia.android.anim.RotateXAnimation;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.ScreenUtils;

import java.util.List;

public class ShipEmulatorBottomView extends LinearLayout implements View.OnClickListener {

    /**
     * Minimum vertical finger travel, in pixels, before onInterceptTouchEvent treats a move as a
     * drag that opens or closes the panel.
     */
    private static final int DISTANCE_Y_MOVE = 50;
    /**
     * Duration in milliseconds shared by every slide, fade and rotation, so they start and finish
     * together.
     */
    private static final int ANIM_TIME = 200;

    /**
     * The SHOWING and HIDEING values mark a running animation; show() runs only from STATE_HIDE
     * and hide() only from STATE_SHOW.
     */
    private static final int STATE_SHOW = 1;
    private static final int STATE_HIDE = 2;
    private static final int STATE_SHOWING = 3;
    private static final int STATE_HIDEING = 4;

    /**
     * Read by show() to choose which pane to reveal; it starts as loading until showSuccess,
     * showFail or setRequestState changes it.
     */
    public static final int REQUEST_STATE_SUCCESS = 0;
    public static final int REQUEST_STATE_FAILED = 1;
    public static final int REQUEST_STATE_LOADING = 2;

    /**
     * Codes passed to OnViewClickListener.onViewClick by dispatchClick.
     */
    public static final int CLICK_TYPE_HIDE = 0;
    public static final int CLICK_TYPE_SHOW = 1;
    public static final int CLICK_TYPE_MODIFY = 2;
    public static final int CLICK_TYPE_RETRY = 3;

    private int mRequestState = REQUEST_STATE_LOADING;

    private View mView;
    private LinearLayout llModify;
    private LinearLayout llDetail;
    private LinearLayout llUp;
    private ListView lvList;
    private View vBg;
    private ImageView ivShowBg;
    private ShipTravelPlanAdapter mAdapter;

    /** 显示箭头 */
    private ImageView ivShow;
    private FrameLayout flListHolder;
    private LinearLayout llDetailFail;
    private LinearLayout llDetailLoading;



    private Context mContext;
    /** 屏幕高度 */
    private int mScreenHeight;
    /** 布局实际高度 */
    private int mBottomHeight;
    /** 标题栏高度 */
    private int mTitleHeight;

    /** 是否遮挡事件 */
    private boolean mScrolling;
    private int mShowState = STATE_HIDE;

    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; each move is measured against it.
     */
    private float touchDownY;

    float y1 = 0;
    float y2 = 0;

    private OnViewClickListener mListener;

    public ShipEmulatorBottomView(Context context) {
        super(context);
        init(context);
    }

    public ShipEmulatorBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShipEmulatorBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * @param context
     */
    private void init(Context context) {
        // The three init steps run in order because initData and initEvent use views that initView
        // finds in the inflated layout.
        mContext = context;
        mView = inflate(mContext, R.layout.ship_emulator_view, this);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        llModify = findView(R.id.ll_ship_modify);
        llDetail = findView(R.id.ll_ship_detail);
        lvList = findView(R.id.lv_ship_detail);
        vBg = findView(R.id.v_bg);
        ivShowBg = findView(R.id.iv_ship_up_bg);
        llUp = findView(R.id.ll_ship_up_click);
        ivShow = findView(R.id.iv_ship_show);
        flListHolder = findView(R.id.ll_ship_detail_holder);
        llDetailLoading = findView(R.id.ll_ship_detail_loading);
        llDetailFail = findView(R.id.ll_ship_detail_fail);
    }

    private void initData() {
        // The slide distance used by show(), hide() and setTitleHeight is screen height minus this
        // panel's measured height minus the title height.
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        mBottomHeight = ScreenUtils.getMeasureHeight(this);
        int upHeight = ScreenUtils.getMeasureHeight(ivShowBg);

        // Gives the fading background the same height as the collapsed arrow strip image; this
        // needs the parent of vBg to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vBg.getLayoutParams();
        params.height = upHeight;
        vBg.setLayoutParams(params);
    }

    private void initEvent() {
        // The arrow strip and the detail header both toggle the panel, while the modify button and
        // the failure pane only forward a click type.
        llDetail.setOnClickListener(this);
        llModify.setOnClickListener(this);
        llUp.setOnClickListener(this);
        llDetailFail.setOnClickListener(this);
    }

    /**
     * Toggling through a click does not call dispatchClick, unlike the touch-release path in
     * onTouchEvent, which also reports CLICK_TYPE_SHOW or CLICK_TYPE_HIDE.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ship_up_click:
                changeLineDetailState();
                break;
            case R.id.ll_ship_modify:
                dispatchClick(CLICK_TYPE_MODIFY);
                break;
            case R.id.ll_ship_detail:
                changeLineDetailState();
                break;
            case R.id.ll_ship_detail_fail:
                dispatchClick(CLICK_TYPE_RETRY);
                break;
            default:
                break;
        }
    }

    /**
     * 查找View
     * 
     * @param id Id
     * @param <T> View
     * @return View
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        // Generic cast so callers get the field type without casting; a wrong id or type shows up
        // as a ClassCastException at the assignment.
        return (T) mView.findViewById(id);
    }

    /**
     * 显示动画
     */
    public void show() {
        // 正在显示或者显示动画则取消
        if (mShowState != STATE_HIDE) {
            return;
        }
        // The state is set before the pane method is called, because showSuccess, showFail and
        // showLoading return early while the state is STATE_HIDE.
        mShowState = STATE_SHOWING;
        switch (mRequestState) {
            case REQUEST_STATE_SUCCESS:
                showSuccess();
                break;
            case REQUEST_STATE_FAILED:
                showFail();
                break;
            case REQUEST_STATE_LOADING:
                showLoading();
                break;
            default:
                break;
        }

        {
            // Growing the panel to MATCH_PARENT before the slide lets the list cover the screen;
            // the parent must lay it out with RelativeLayout params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(params);
        }
        vBg.setVisibility(View.VISIBLE);
        flListHolder.setVisibility(View.VISIBLE);

        // For example, a 1920 px screen, a 200 px panel and a 150 px title give 1570, so the panel
        // starts 1570 px below its final place and slides up to it.
        float startY = mScreenHeight - mBottomHeight - mTitleHeight;
        // 显示清单
        TranslateAnimation translate = new TranslateAnimation(0, 0, startY, 0);
        translate.setDuration(ANIM_TIME);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the view animations and hiding the collapsed strip image leave the open
                // layout in place; ivShow is not cleared, so its fill-after flip keeps the arrow
                // turned.
                clearAnimation();
                vBg.clearAnimation();
                ivShowBg.clearAnimation();
                ivShowBg.setVisibility(View.INVISIBLE);
                mShowState = STATE_SHOW;
            }
        });

        // 背景变化
        AlphaAnimation bgAnim = new AlphaAnimation(0, 1);
        bgAnim.setDuration(ANIM_TIME);
        vBg.startAnimation(bgAnim);

        // 背景更换
        AlphaAnimation ivBgAnim = new AlphaAnimation(1, 0);
        ivBgAnim.setDuration(ANIM_TIME);
        ivShowBg.startAnimation(ivBgAnim);

        // 背景箭头转动
        float x = ivShow.getX() + ivShow.getWidth() / 2f;
        float y = ivShow.getY() + ivShow.getHeight() / 2f;
        // Flips the arrow 180 degrees around the X axis through its own center, so it points the
        // other way while the panel is open.
        RotateXAnimation rotate = new RotateXAnimation(0, 180, x, y, 1, false);
        rotate.setDuration(ANIM_TIME);
        rotate.setFillAfter(true);
        ivShow.startAnimation(rotate);

        this.startAnimation(translate);
    }

    /**
     * 隐藏动画
     */
    public void hide() {
        // 正在隐藏或者显示动画则取消
        if (mShowState != STATE_SHOW) {
            return;
        }
        mShowState = STATE_HIDEING;
        // The strip image was made invisible at the end of show(), so it is made visible again
        // before it fades back in.
        ivShowBg.setVisibility(View.VISIBLE);

        float endY = mScreenHeight - mBottomHeight - mTitleHeight;
        // 隐藏清单
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, endY);
        ta.setDuration(ANIM_TIME);
        // Fill-after keeps the panel at the end of the slide until onAnimationEnd hides the list
        // and shrinks the layout, so it does not jump back up for a frame.
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                vBg.clearAnimation();
                ivShow.clearAnimation();
                ivShowBg.clearAnimation();
                vBg.setVisibility(View.GONE);
                flListHolder.setVisibility(View.GONE);
                mShowState = STATE_HIDE;
                {
                    // Back to WRAP_CONTENT so only the collapsed strip takes space in the parent
                    // RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ShipEmulatorBottomView.this
                            .getLayoutParams();
                    params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                    ShipEmulatorBottomView.this.setLayoutParams(params);
                }

            }
        });

        // 背景变化
        AlphaAnimation bgAnim = new AlphaAnimation(1, 0);
        bgAnim.setDuration(ANIM_TIME);
        vBg.startAnimation(bgAnim);

        // 背景更换
        AlphaAnimation ivBgAnim = new AlphaAnimation(0, 1);
        ivBgAnim.setDuration(ANIM_TIME);
        ivShowBg.startAnimation(ivBgAnim);

        // 背景箭头转动
        float x = ivShow.getX() + ivShow.getWidth() / 2f;
        float y = ivShow.getY() + ivShow.getHeight() / 2f;
        RotateXAnimation rotate = new RotateXAnimation(180, 0, x, y, 1, false);
        rotate.setDuration(ANIM_TIME);
        rotate.setFillAfter(true);
        ivShow.startAnimation(rotate);

        this.startAnimation(ta);
    }

    /**
     * 是否为显示状态
     * 
     * @return 是否为显示状态
     */
    public boolean isShow() {
        // Returns false while either animation is still running.
        return mShowState == STATE_SHOW;
    }

    /**
     * 设置 标题栏高度
     * 
     * @param titleHeight 标题栏高度
     */
    public void setTitleHeight(int titleHeight) {
        // Sets the list holder to exactly the slide distance, so when open the list fills the
        // space under the title bar; set this before show(), since the slide distance reads
        // mTitleHeight.
        mTitleHeight = titleHeight;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flListHolder.getLayoutParams();
        params.height = mScreenHeight - mBottomHeight - mTitleHeight;
        flListHolder.setLayoutParams(params);
    }

    public void changeData() {
        // A null or empty plan list returns early and leaves the current list as it is.
        List lines = NaviDataEngine.getShipLine().getPlans();
        if (lines == null || lines.isEmpty()) {
            return;
        }
        Logger.d("航行计划线路：" + lines.size());
        // The adapter is created once; later calls replace its items and refresh the same
        // ListView.
        if (mAdapter == null) {
            mAdapter = new ShipTravelPlanAdapter(mContext, lines);
            lvList.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(lines);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showFail() {
        // Records the failure first, so a later show() reveals the retry pane even when the panel
        // is hidden now.
        mRequestState = REQUEST_STATE_FAILED;
        if (mShowState == STATE_HIDE) {
            return;
        }
        llDetailFail.setVisibility(View.VISIBLE);
        flListHolder.setVisibility(View.VISIBLE);
        llDetailLoading.setVisibility(View.GONE);
    }

    public void showLoading() {
        // Unlike showFail and showSuccess, this does not change mRequestState; only
        // setRequestState or the initial value makes show() choose loading.
        if (mShowState == STATE_HIDE) {
            return;
        }
        llDetailFail.setVisibility(View.GONE);
        flListHolder.setVisibility(View.VISIBLE);
        llDetailLoading.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        // While hidden, only the state is recorded; the list pane is revealed by the call show()
        // makes.
        mRequestState = REQUEST_STATE_SUCCESS;
        if (mShowState == STATE_HIDE) {
            return;
        }
        llDetailFail.setVisibility(View.GONE);
        flListHolder.setVisibility(View.VISIBLE);
        llDetailLoading.setVisibility(View.GONE);
    }

    public void setRequestState(int requestState) {
        // Only records the state; the panes change on the next show().
        mRequestState = requestState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the rest of the gesture from the children, such as the list, and
        // sends it to onTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_UP:
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y2 = ev.getY();
                float absY = Math.abs(touchDownY - y2);
                // Under 50 px of travel clears the flag, so short moves and taps still reach the
                // children.
                if (absY >= DISTANCE_Y_MOVE) {
                    // Intercepts an upward drag when closed, or a downward drag when open with the
                    // list visible and its first row showing, so list scrolling is not taken over
                    // until the top is reached.
                    if (mShowState == STATE_HIDE && touchDownY > y2) {
                        mScrolling = true;
                    } else if (mShowState == STATE_SHOW && touchDownY < y2 && lvList.getVisibility() == View.VISIBLE
                            && lvList.getFirstVisiblePosition() == 0) {
                        mScrolling = true;
                    }
                } else {
                    mScrolling = false;
                }
                break;
            default:
                break;
        }
        return mScrolling;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reports every event as handled so the gesture stays with this view.
        boolean handled = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Only one of the two checks can fire, because show() and hide() move the state to
                // SHOWING or HIDEING before the second check runs.
                if (mShowState == STATE_HIDE) {
                    changeLineDetailState();
                    dispatchClick(CLICK_TYPE_SHOW);
                }
                if (mShowState == STATE_SHOW) {
                    changeLineDetailState();
                    dispatchClick(CLICK_TYPE_HIDE);
                }
                // 继续交给父类处理
            default:
                // ACTION_UP falls through to here, so the base class also sees the release after
                // the toggle.
                handled = super.onTouchEvent(ev);
                break;
        }
        return handled;
    }

    /**
     * 转换显示状态
     */
    private void changeLineDetailState() {
        // Calls during SHOWING or HIDEING do nothing, which ignores taps made while an animation
        // runs.
        if (mShowState == STATE_SHOW) {
            hide();
        } else if (mShowState == STATE_HIDE) {
            show();
        }
    }

    /**
     * 点击监听
     * 
     * @param listener
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        // Only one listener is held, and a new one replaces the previous one.
        mListener = listener;
    }

    /**
     * 移除监听
     */
    public void removeOnViewClickListener() {
        mListener = null;
    }

    /**
     * 分发点击事件
     * 
     * @param clickType 点击类型
     */
    private void dispatchClick(int clickType) {
        // With no listener set, clicks and drags still toggle the panel, but nothing is reported.
        if (mListener != null) {
            mListener.onViewClick(clickType);
        }
    }

    /**
     * Receives one of the CLICK_TYPE codes defined in this class.
     */
    public interface OnViewClickListener {
        public void onViewClick(int clickType);
    }

}
