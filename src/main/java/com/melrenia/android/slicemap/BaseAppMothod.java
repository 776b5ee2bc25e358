/*
 * Stateless static helpers used across the map app. They cover screen and Wi-Fi queries, sizing
 * views from their adapter contents, bitmap rotation, saving and recycling, and reading stream and
 * SOAP values. They also compute great-circle distance, convert to and from Web Mercator and write
 * debug logs. The methods don't call one another, so no call order is needed. The two logging
 * helpers read BaseAppConstant.isDebug. Several helpers report failure by returning null, 0 or -1
 * after printing the stack trace rather than throwing.
 */
package com.melrenia.android.slicemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.ksoap2.serialization.SoapObject;

public class BaseAppMothod {


	/**
	 * Returns {width, height} in pixels from the current display metrics.
	 */
	public static int[] getWindowPx(Context context) {
		// get system Metrics info
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int[] windowWH = new int[2];
		windowWH[0] = dm.widthPixels;

		windowWH[1] = dm.heightPixels;

		return windowWH;
	}

	public static String getWifiName(Context context) {
		String name = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		name = info.getSSID();
		return name;
	}

	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info;
	}

	/**
	 * 判断字符串是否为null, null和"null"都判断为isEmpty
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isEmpty(String value) {
		if (value == null || value.length() == 0) {
			return true;
		}
		try {
			String new_str = value.toLowerCase().trim();
			// After lowercasing and trimming, a value counts as empty if it is blank, contains
			// "anytype{}", or contains "null" anywhere, so text such as "Nullable" counts too.
			if (new_str.equals("null")
					|| new_str.contains("anytype{}")
					|| new_str.contains("null")
					|| new_str.equals("")) {
				return true;
			}
		} catch (Exception e) {
			// Any exception during the check also counts as empty.
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/**
	 * 设置view高度、宽度
	 * @param width
	 * @param height
	 * @param mLayoutView
	 */
	public static void setLayoutHeightAndWidth(int width, int height, View mLayoutView) {
		ViewGroup.LayoutParams lp = mLayoutView.getLayoutParams();
		// A 0 argument leaves that dimension unchanged, so this method can't set a size of exactly
		// 0.
		if(width != 0) {
			lp.width = width;
		}
		if(height != 0) {
			lp.height = height;
		}
		mLayoutView.setLayoutParams(lp);
	}

	/**
	 * 根据ListView子项的高度设置ListView的高度
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height, and
		// each item also adds one divider height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight()
					+ listView.getDividerHeight();
		}

		// Adds a fixed 50 pixels on top of the sum, e.g. three 100-px items with 2-px dividers
		// give 306 + 50 = 356.
		params.height = totalHeight + 50;

		listView.setLayoutParams(params);
	}

	/**
	 * 根据GridView每行首项的高度设置GridView的高度（每行4项）
	 */
	public static void setListViewHeight(GridView listView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Steps by 4 so only the first item of each four-item row is measured, e.g. 9 items
		// measure positions 0, 4 and 8 for 3 rows, each adding 10 pixels.
		for (int i = 0, len = listAdapter.getCount(); i < len; i += 4) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有行的总高度
			totalHeight += listItem.getMeasuredHeight() + 10;
		}

		params.height = totalHeight;

		listView.setLayoutParams(params);
	}


	public static void setGridViewHeight(GridView listView, int mHeight) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter!=null) {
			int count = listAdapter.getCount();
			// 每行4项，计算行数
			int i = (count-1)/4+1;
			params.height = i*mHeight-10;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 分享可操作。
	 */
	public static void shareContentInfo(Activity activity,final  File fileIcon)
	{
		Intent intent =new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(fileIcon);
		intent.putExtra(Intent.EXTRA_STREAM, uri );
		intent.putExtra(Intent.EXTRA_TEXT, "#分享地图#");
		intent.putExtra(Intent.EXTRA_SUBJECT, "我也说几句？");


		intent.setType("image/*");
		Intent it = Intent.createChooser(intent, "分享");
		activity.startActivity(it);

	}

	public static String getDeviceId(Activity context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}


	public static int readPictureDegree(String path) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// Normal orientation, any other tag value, a missing tag or an unreadable file all
			// yield 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
		//旋转图片 动作
		Matrix matrix = new Matrix();;
		// createBitmap shifts the rotated image into a new bitmap sized to fit it, e.g. 90 degrees
		// turns 400x300 into 300x400. The source bitmap is not recycled.
		matrix.postRotate(angle);
		System.out.println("angle2="+angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	/**
	 * Deletes and recreates the file, creating parent directories first, then writes lossless PNG;
	 * the quality value 100 has no effect for PNG.
	 */
	public static void saveMyBitmap(File f, Bitmap bitmap) throws IOException {
		if (!f.getParentFile().isDirectory()) {
			f.getParentFile().mkdirs();
		}
		if (f.exists()) {
			f.delete();
		}
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bitmap is recycled once written, so callers must not draw or reuse it after this
		// call.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	public static void Log(Class<? extends Object> clss, String info)
	{
		// Writes only when the debug flag is set, tagged with the class name; prefixing "" turns a
		// null info into the text null.
		if(BaseAppConstant.isDebug)
			Log.w(clss.getName(), "" + info);
	}

	public static String getSoapObjectString(SoapObject obj, String properName)
	{
		String result = null;
		if(obj!=null)
		{
			// Null when the object is null or lacks the property; otherwise the property's
			// String.valueOf text.
			if(obj.hasProperty(properName))
			{
				result = String.valueOf(obj.getProperty(properName));
			}
		}
		return result;
	}

	/**
	 * 获取assets中的图片
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Drawable getDrawableFromAssetFile(Context context, String fileName) {
		BitmapDrawable drawable = null;
		try {
			// Any exception while opening or decoding leaves the result null.
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			Resources resources = context.getResources();
			drawable = new BitmapDrawable(resources, bitmap);
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}


	/**回收 Bitmap*/
	public static void recycledBitmap(Bitmap mBitmap) {
		// Skips null and already recycled bitmaps, so a second call is harmless.
		if (null != mBitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}

	public static String inputStreamToString(InputStream is, String charSet) {
		BufferedReader reader = null;
		String result = null;
		try {
			StringBuilder sb = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is, charSet));
			String str = "";
			// Each line, the last included, gets a single "\n", so "a\r\nb" becomes "a\nb\n".
			while ((str = reader.readLine()) != null) {
				// The reader decodes the bytes directly as charSet.
				sb.append(str);
				sb.append("\n");
			}
			result = sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The caller's stream is closed here as well, even after a successful read; a read
			// failure leaves the result null.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	private static final double EARTH_RADIUS = 6378137;

	public static double gps2m(Location local, Location desLocat) {

		// -1 marks a null argument and cannot be a real distance.
		if (local == null || desLocat == null) {
			return -1;//illegal arrgument
		}

		double lat_a = local.getLatitude();

		double lng_a = local.getLongitude();

		double lat_b = desLocat.getLatitude();

		double lng_b = desLocat.getLongitude();

		double radLat1 = (lat_a * Math.PI / 180.0);

		double radLat2 = (lat_b * Math.PI / 180.0);

		double a = radLat1 - radLat2;

		double b = (lng_a * Math.PI / 180.0) - (lng_b * Math.PI / 180.0);

		// Haversine central angle in radians, e.g. points one degree of latitude apart give about
		// 0.01745, or about 111,319 m after scaling by the radius; the next steps round to four
		// decimals.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));

		s = s * EARTH_RADIUS;

		s = Math.round(s * 10000) / 10000.0;

		return s;
	}

	public static double getWindRadiusForTime(int hour) {
		double rd = 0;
		// Only the listed hours give a radius; any other hour, such as 30, returns 0.
		switch (hour) {
			case 6:
				rd = 30;
				break;
			case 12:
				rd = 50;
				break;
			case 18:
				rd = 70;
				break;
			case 24:
				rd = 110;
				break;
			case 36:
				rd = 150;
				break;
			case 48:
				rd = 200;
				break;
			case 72:
				rd = 300;
				break;
		}
		return rd;
	}

	public static Drawable createMapBitmap(Context mContext, String strContent, int colorCode) {
		// Draws onto a fixed 400x140 transparent bitmap starting at x 200 with the baseline at y
		// 70, so long text is cut off at the right edge.
		Bitmap bitmap = Bitmap.createBitmap(400, 140, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Paint paint = new Paint();
		paint.setTextSize(15);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(colorCode);
		// 设置抗锯齿,提高绘图质量
		paint.setAntiAlias(true);
		canvas.drawText(strContent, 200, 70, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	public static Location getLocation(String strLatLng) {
		Location loc = new Location("");
		// Expects "longitude,latitude", e.g. "120.5,30.2" gives latitude 30.2 and longitude 120.5;
		// fewer than two parts or non-numeric parts throw.
		String[] lls = strLatLng.split(",");
		loc.setLatitude(Double.valueOf(lls[1]));
		loc.setLongitude(Double.valueOf(lls[0]));
		return loc;
	}
	/**
	 * 墨卡托坐标转经纬度。
	 * @param loc
	 * @return
	 */
	public static Location mercatroToLocation(Location loc) {
		// The input holds Web Mercator metres, x in its longitude field and y in its latitude
		// field. 20037508.34 is that projection's half width, so x 20037508.34 maps to longitude
		// 180.
		double x = loc.getLongitude() / 20037508.34 * 180;
		double y = loc.getLatitude() / 20037508.34 * 180;
		y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180)) - Math.PI / 2);
		Location loca = new Location("");
		loca.setLatitude(y);
		loca.setLongitude(x);
		return loca;
	}

	public static Location locationToMercator(Location loc) {
		// The reverse of mercatroToLocation, storing metres in the latitude (y) and longitude (x)
		// fields; e.g. longitude 90 gives x about 10018754.17 and latitude 0 gives y 0.
		double x = loc.getLongitude() * 20037508.34 / 180;
		double y = Math.log(Math.tan((90 + loc.getLatitude()) * Math.PI / 360)) / (Math.PI / 180);
		y = y * 20037508.34 / 180;
		Location location=new Location("");
		location.setLatitude(y);
		location.setLongitude(x);
		return location;
	}


	/**
	 * 以v的形式打印
	 * @param info
	 * @param time
	 */
	public static void LogTime(String info,long time)
	{
		// Logs the seconds since time, a System.currentTimeMillis value, to two decimals: "load"
		// started 1500 ms ago prints "load=1.50s".
		if(BaseAppConstant.isDebug)
			Log.v("longtime", String.format("%s=%.2fs", info,(System.currentTimeMillis()-time)/1000.0));
	}
}
