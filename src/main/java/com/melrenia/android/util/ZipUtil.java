package com.melrenia.android.util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

/**
 * 压缩包解压（zip4j）
 */
public class ZipUtil {

	/**
	 * 解压到指定目录
	 *
	 * @param zipPath  压缩包路径
	 * @param destDir  解压目录，不存在时创建
	 * @param password used only when the archive is encrypted
	 */
	public static void unzip(String zipPath, String destDir, String password) throws ZipException {
		ZipFile zipFile = new ZipFile(zipPath);
		if (!zipFile.isValidZipFile()) {
			throw new ZipException("压缩文件不合法:" + zipPath);
		}
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password);
		}
		zipFile.extractAll(destDir);
	}
}
