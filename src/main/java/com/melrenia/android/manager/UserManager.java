/*
 * Holds the current User in a lazily created singleton and saves it as encrypted JSON in
 * user/user.bin under FileUtil.getAppRootPath(). setUser stores the user and writes it at once.
 * Nothing is loaded on construction, so readUser must be called before getUser can return a saved
 * user. Before serializing, writeUser blanks the password and member id on the held object itself,
 * so the in-memory user loses them too.
 */
package com.melrenia.android.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.melrenia.android.bean.User;
import com.melrenia.android.jni.EDecrypt;
import com.melrenia.android.slicemap.FileUtil;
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

/**
 * User Manager
 * 当前用户管理
 */
public class UserManager {
	/**
	 * volatile so the unlocked null check in getInstance sees a fully constructed manager.
	 */
	private static volatile UserManager instance;
	private User user;
	private static final String FILE_NAME = "user.bin";

	private UserManager() {

	}

	/**
	 * 获取单例版用户管理器
	 * @return UserManager
     */
	public static UserManager getInstance() {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置新的用户
	 * @param user 用户对象
     */
	public void setUser(User user) {
		this.user = user;
		writeUser();
	}

	/**
	 * 获取当前用户信息
	 * @return User
     */
	public User getUser() {
		return user;
	}

	/**
	 * 本地保存当前用户信息
     */
	public void writeUser() {
		if (user != null) {
			// 清空敏感信息
			user.setPassword("");
			user.setMemberId(-1);
			try {
				String userString = JSON.toJSONString(user);
				if (!StringUtils.isNullOrEmpty(userString)) {
					// Only a non-empty JSON string is encrypted and written; the file is
					// overwritten each time.
					write(DesCSharp.encrypt(userString));
				}
			} catch (JSONException e) {
				Logger.d("用户信息转换失败");
			}
		}
	}

	/**
	 * 读取本地用户
	 */
	public void readUser() {
		try {
			String userString = read();
			if (!StringUtils.isNullOrEmpty(userString)) {
				// The file text is decrypted with the key from EDecrypt and parsed into a User. A
				// missing or empty file leaves the held user unchanged, and any failure is logged
				// with user unchanged.
				user = JSON.parseObject(DesCSharp.decrypt(userString, EDecrypt.getInstance().key()), User.class);
			}
		} catch (JSONException e) {
			Logger.d("用户信息解析错误");
		} catch (Exception e) {
            Logger.d("文件读取错误");
		}
	}

	/**
	 * 清除本地保存的用户信息
	 */
	public void clear() {
		// The held user is dropped before the file is deleted, so getUser returns null even if
		// deletion fails.
		user=null;
		String path = FileUtil.getAppRootPath() + "user" + File.separator;
		File fos = new File(path + FILE_NAME);
		if (fos.exists()) {
			fos.delete();
		}

	}

	private static void write(String data) {
		String path = FileUtil.getAppRootPath() + "user" + File.separator;
		File fos = new File(path + FILE_NAME);
		// Creates the user directory on the first write.
		if (!fos.getParentFile().exists()) {
			fos.getParentFile().mkdirs();
		}
		try {
			// false means overwrite, so the file only ever holds the latest user.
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
				// readLine strips line breaks and the lines are joined directly, so single-line
				// encrypted text comes back unchanged.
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
		// null when the file is missing or reading throws an IOException; readUser then keeps its
		// current user.
		return result;
	}
}
