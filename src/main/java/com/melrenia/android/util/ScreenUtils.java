/*
 * Helpers for screen size, dp and sp conversion, status bar height, screenshots, view measuring
 * and adding a view as a window. Most come in pairs: one takes a Context, and one without a
 * Context parameter reads it from ContextHelper.getContext() and otherwise does the same work.
 * Sizes come from the default display's DisplayMetrics, and conversions scale by density or
 * scaledDensity before rounding to whole pixels. mountView and its two wrappers add a view as its
 * own non-focusable application window through WindowManager.
 */
package com.melrenia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class ScreenUtils 
{
	public static int getScreenWidth(Context pContext)
	{
		// Goes through the application context so the WindowManager lookup does not depend on the
		// caller's activity; the result is widthPixels of the default display's metrics.
		WindowManager wm = (WindowManager) pContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenWidth()
	{
		WindowManager wm = (WindowManager) ContextHelper.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	
	public static int getScreenHeight(Context pContext)
	{
		WindowManager wm = (WindowManager) pContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static int getScreenHeight()
	{
		WindowManager wm = (WindowManager) ContextHelper.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * These two are instance methods, unlike the rest of the class, so a ScreenUtils object is
	 * needed to call them; they return the whole DisplayMetrics for reading density and size
	 * together.
	 */
	public  DisplayMetrics getScreenMetrics(Context pContext)
	{
		WindowManager wm = (WindowManager) pContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public  DisplayMetrics getScreenMetrics()
	{
		WindowManager wm = (WindowManager) ContextHelper.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	public static int convertDip2Px(Context pContext , int pDip)
	{
		float scale = pContext.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: the cast truncates toward zero, so 0.5 is added for
		// non-negative values and subtracted for negative ones. E.g. density 1.5 turns 3dp into
		// 4.5 + 0.5 → 5 and -3dp into -4.5 - 0.5 → -5.
		return (int)(pDip * scale + 0.5f * (pDip >= 0 ? 1 : -1));
	}
	
	public static int convertDip2Px(int pDip)
	{
		float scale = ContextHelper.getContext().getResources().getDisplayMetrics().density;
		return (int)(pDip * scale + 0.5f * (pDip >= 0 ? 1 : -1));
	}
	
	public static int convertDip2Px(float pDip)
	{
		float scale = ContextHelper.getContext().getResources().getDisplayMetrics().density;
		return (int)(pDip * scale + 0.5f * (pDip >= 0 ? 1 : -1));
	}
	
	public static int covertPx2Dip(Context pContext , int pPx)
	{
		float scale = pContext.getResources().getDisplayMetrics().density;
		// Same rounding as convertDip2Px in the other direction; e.g. 5px at density 1.5 is 3.33 +
		// 0.5 → 3.
		return (int)(pPx / scale + 0.5f * (pPx >= 0 ? 1 : -1));
	}
	
	public static int covertPx2Dip(int pPx)
	{
		float scale = ContextHelper.getContext().getResources().getDisplayMetrics().density;
		return (int)(pPx / scale + 0.5f * (pPx >= 0 ? 1 : -1));
	}
	
	public static int getStatusHeight(Context pContext)
	{
		// Reads the status bar height through reflection on the platform's internal dimen class,
		// whose status_bar_height field holds a resource id; any failure is printed and leaves -1,
		// whereas getStatusBarHeight returns 0 when the resource is missing.
		int statusHeight = -1;
		try
		{
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = pContext.getResources().getDimensionPixelSize(height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return statusHeight;
	}
	
	public static int getStatusHeight()
	{
		int statusHeight = -1;
		try
		{
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = ContextHelper.getContext().getResources().getDimensionPixelSize(height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return statusHeight;
	}
	
	public static Bitmap snapShotWithStatusBar(Activity activity)
	{
		View view = activity.getWindow().getDecorView();
		// The decor view's drawing cache covers the whole window including the status bar; it is
		// built before reading and destroyed after being cropped to the size from getScreenWidth
		// and getScreenHeight.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		int width = getScreenWidth(activity);
		int height = getScreenHeight(activity);
		Bitmap bp = null;
		bp = Bitmap.createBitmap(bmp, 0, 0, width, height);
		view.destroyDrawingCache();
		return bp;

	}
	
	public static Bitmap snapShotWithoutStatusBar(Activity activity)
	{
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is used as the status bar height and the crop
		// starts there; e.g. a 1920px-high screen with top 72 keeps rows 72 to 1919, a height of
		// 1848.
		int statusBarHeight = frame.top;

		int width = getScreenWidth(activity);
		int height = getScreenHeight(activity);
		Bitmap bp = null;
		bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return bp;

	}
	
	public static int getMeasureHeight(View pView)
	{
		// Measures with UNSPECIFIED specs so the view reports the size it wants with no parent
		// limit; this overwrites any measured size from an earlier layout pass.
		pView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return pView.getMeasuredHeight();
	}
	
	public static int getMeasureWidth(View pView)
	{
		pView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return pView.getMeasuredWidth();
	}
	
	public static int getStatusBarHeight(Context pContext)
	{
		int result = 0;
		// Looks the dimension up by name in the android package; a resource id of 0 means not
		// found and leaves the result at 0.
		int resourceId = pContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = pContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public static int getStatusBarHeight()
	{
		int result = 0;
		Context pContext = ContextHelper.getContext();
		int resourceId = pContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = pContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Adds view to the WindowManager as its own TYPE_APPLICATION window of the given size at the
	 * top-left corner; x and y are fixed at 0, and _left and _top do not enter the parameters.
	 */
	@SuppressLint("RtlHardcoded")
	public static void mountView(Context context,View view,int _left,int _top,int _width,int _height){
		WindowManager wm = (WindowManager)context. 
		                    getSystemService(Context.WINDOW_SERVICE);
		                    //Context.WINDOW_SERVICE 指定获取的服务为 WINDOW_SERVICE 
		                    //WindowManager  浮动窗口管理类，使得在应用程序运行时动态的删除、
		                    //加入view控件等操作。
		//定义浮动窗口参数
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		                             // 新建WindowManager.LayoutParams 类，布局参数类 
		                             //指定控件属性（位置、宽、高等属性）
		params.type = LayoutParams.TYPE_APPLICATION;
		                            //设置 Type 的类型为  TYPE_APPLICATION 普通应用窗口
		params.format = PixelFormat.RGBA_8888;
		                             //设置显示的图片的格式。PixelFormat.RGBA_8888为32位图 
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		              //设置Flag  FLAG_NOT_FOCUSABLE 浮动窗口不能获得焦点
		params.gravity = Gravity.LEFT | Gravity.TOP;
		                             //设置窗口为左侧，顶部显示
		//window坐标，固定在左上角
		params.x = 0;
		params.y = 0;
		 
		//窗口大小
		params.width = _width;
		params.height = _height;
		 
		//the window token can be obtained from a View that is attached to the window
		params.token = view.getWindowToken();

		                                           //该函数获得view控件所在的Window 
		wm.addView(view, params);
		                         //加入浮动窗口，该行代码为窗口加入控件view,params为布局管理参数
	
	}
	
	public static void mountViewWrapContent(Context context,View view,int _left,int _top){
		// Passes WRAP_CONTENT for both sizes, so the window takes the size of the view's content.
		mountView(context, view, _left, _top, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	public static void mountViewMatchParent(Context context,View view,int _left,int _top){
		// Passes MATCH_PARENT for both sizes, so the window fills the space it is given.
		mountView(context, view, _left, _top, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public static int px2sp(Context context,float pxValue)  
    {  
        // Divides by scaledDensity, which includes the user's font scale, then adds 0.5 before
        // truncating, so it rounds to nearest for non-negative values.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (pxValue / scale + 0.5f);  
    }  
      
    public static int sp2px(Context context,float spValue)  
    {  
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;  
        // E.g. scaledDensity 1.5 and 15sp give 22.5 + 0.5 → 23.
        return (int) (spValue * scale + 0.5f);  
    } 
    
    public static int sp2px(float spValue)  
    {  
    	Context context = ContextHelper.getContext();
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;  
        return (int) (spValue * scale + 0.5f);  
    } 
}
