/*
 * Holds the latest Version in a singleton, tells one registered listener when it changes, and
 * decides whether an update prompt should appear. The version is saved as encrypted JSON in
 * user/version.bin, built by hand in toJSONString. It is read back with fastjson in readVersion,
 * which must be called to load it. updateLastShowTime records when the prompt was answered and
 * whether it was cancelled, and isShow uses that record to hold the prompt back for seven days
 * after a cancel.
 */
package com.melrenia.android.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.melrenia.android.jni.EDecrypt;
import com.melrenia.android.slicemap.FileUtil;
import com.melrenia.android.slicemap.vo.Version;
import com.melrenia.android.util.DesCSharp;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Version Manager
 * 新版本管理
 */
public class VersionManager {
	/**
	 * volatile so the unlocked null check in getInstance sees a fully constructed manager.
	 */
	private static volatile VersionManager instance;
	private Version version;
	private static final String FILE_NAME = "version.bin";
	// 版本更新事件回调
	private OnUpdateListener mUpdateListener;

	private VersionManager() {

	}

	public static VersionManager getInstance() {
		if (instance == null) {
			synchronized (VersionManager.class) {
				if (instance == null) {
					instance = new VersionManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置新版本
	 * 如果与缓存版本不一致，则更新版本信息并通知监听器
	 * @param version
	 */
	public void setVersion(Version version) {
		// The same version string as the held one counts as no change: nothing is stored, and no
		// event is sent.
		if (this.version!=null&&version!=null&&this.version.getVersion().equals(version.getVersion())) {
			Logger.d("版本与缓存一致，未变化");
			return;
		}
		if (this.version == null && version != null && !version.isUpdate()&&!version.isForceUpdate()){
			writeVersion();
		}
		if (version != null) {
			this.version=version;
			// A new version starts uncancelled, so a cancel on an older version does not suppress
			// its prompt.
			this.version.setIsCancel(false);
			Logger.d("新版本，设置数据:"+version);
			dispatchUpdateEvent(version);
		}else {
			Logger.d("无版本信息");
			// A null version leaves the held version unchanged, but the listener is still told,
			// with null.
			dispatchUpdateEvent(null);
		}

	}

	/**
	 * 获取当前版本
	 * @return Version
     */
	public Version getVersion() {
		return version;
	}

	/**
	 * 记录选择更新的时间
	 * @param isCancel
     */
	public void updateLastShowTime(boolean isCancel) {
		if(this.version!=null){
			// Stored in milliseconds and written at once, so the seven-day window in isShow
			// survives a restart once readVersion is called.
			this.version.setLastShowTime(Calendar.getInstance().getTimeInMillis());
			this.version.setIsCancel(isCancel);
			writeVersion();
		}
	}

	/**
	 * 是否弹出升级对话框
	 * @return true/false
     */
	public boolean isShow() {
		boolean result=false;
		if(this.version!=null){
			long current=Calendar.getInstance().getTimeInMillis();
			// 未取消或距上次取消已超过7天，且有非强制的新版本
			if ((!this.version.isCancel()||current-this.version.getLastShowTime()>1000L*60*60*24*7)&&this.version.isUpdate()&&!this.version.isForceUpdate()){
				result=true;
			}
		}
		return result;
	}

	/**
	 * 是否强制更新
	 * @return true/false
     */
	public boolean isForce(){
		// No version loaded means no forced update.
		if(this.version==null){
			return false;
		}
		return this.version.isForceUpdate();
	}

	/**
	 * 是否有新版本
	 * @return true/false
     */
	public boolean hasNew(){
		if(this.version==null){
			return false;
		}
		Logger.d("是否有新版本："+this.version.isUpdate());
		return this.version.isUpdate();
	}

	/**
	 * Only one listener is kept; adding another replaces the previous one.
	 */
	public void addOnUpdateListener(OnUpdateListener listener) {
		mUpdateListener = listener;
	}

	public void removeOnUpdateListener() {
		mUpdateListener = null;
	}

	/**
	 * Runs on the thread that called setVersion, before setVersion returns.
	 */
	private void dispatchUpdateEvent(Version version) {
		if (mUpdateListener != null) {
			mUpdateListener.onUpdate(version);
		}
	}

	public interface OnUpdateListener {
		/**
		 *版本更新事件响应
		 * @param version new version
         */
		void onUpdate(Version version);
	}

	/**
	 * 本地保存当前新版本信息
     */
	public void writeVersion() {
		if (version != null) {
			try {
				// Example output:
				// {"isCancel":false,"downloadUrl":"u","forceUpdate":false,"lastShowTime":0,"notes":"n","isUpdate":true,"version":"1.2"}.
				String versionString = toJSONString(version);
				if (!StringUtils.isNullOrEmpty(versionString)) {
					write(DesCSharp.encrypt(versionString));
				}
			} catch (JSONException e) {
				Logger.d("用户信息转换失败");
			}
		}
	}
	/**
	 * A null version gives null, which writeVersion then skips as empty.
	 */
	private String toJSONString(Version version){
		if(version ==null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{\"isCancel\":").append(version.isCancel()).append(",");
		sb.append("\"downloadUrl\":").append("\"").append(version.getDownloadUrl()).append("\",");
		sb.append("\"forceUpdate\":").append(version.isForceUpdate()).append(",");
		sb.append("\"lastShowTime\":").append(version.getLastShowTime()).append(",");
		sb.append("\"notes\":\"").append(version.getNotes()).append("\",");
		sb.append("\"isUpdate\":").append(version.isUpdate()).append(",");
		sb.append("\"version\":\"").append(version.getVersion()).append("\"}");
		return sb.toString();
	}

	/**
	 * 读取本地新版本数据
	 */
	public void readVersion() {
		try {
			String versionString = read();
			if (!StringUtils.isNullOrEmpty(versionString)) {
				// Decrypted with the key from EDecrypt and parsed by fastjson; a missing file or
				// any failure leaves the held version unchanged.
				version = JSON.parseObject(DesCSharp.decrypt(versionString, EDecrypt.getInstance().key()), Version.class);
			}
		} catch (JSONException e) {
			Logger.d("用户信息解析错误");
		} catch (Exception e) {
            Logger.d("文件读取错误");
		}
	}
	/**
	 * 清除本地保存的新版本信息
	 */
	public void clear() {
        // Only version.bin is deleted, although it lives in the same user directory as user.bin.
        version=null;
		String path = FileUtil.getAppRootPath() + "user" + File.separator;
		File fos = new File(path + FILE_NAME);
		if (fos.exists()) {
			fos.delete();
		}

	}

	private static void write(String data) {
		String path = FileUtil.getAppRootPath() + "user" + File.separator;
		File fos = new File(path + FILE_NAME);
		if (!fos.getParentFile().exists()) {
			fos.getParentFile().mkdirs();
		}
		try {
			// false means overwrite, so only the latest version record is kept.
			FileWriter writer = new FileWriter(fos, false);
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(data);
			bw.close();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String read() {
		String result = null;
		String path = FileUtil.getAppRootPath() + "user" + File.separator;
		File fos = new File(path + FILE_NAME);
		if (fos.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fos)));
				StringBuffer data = new StringBuffer();
				String lineTxt = null;
				// Lines are joined without their breaks, so single-line encrypted text comes back
				// unchanged.
				while ((lineTxt = reader.readLine()) != null) {
					data.append(lineTxt);
				}
				reader.close();
				result = data.toString();
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("没有指定文件");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// null when the file is missing or reading throws an IOException, which readVersion treats
		// as nothing to load.
		return result;
	}

}
