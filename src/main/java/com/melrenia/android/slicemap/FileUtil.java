/*
 * Static helpers that download remote files into local paths, build app storage paths, and read,
 * write, copy, delete and decode local files. Downloads work in one of three ways: they write
 * straight to the target, they stream to a ".temp" sibling that is renamed into place, or they
 * resume by byte range into a RandomAccessFile. The cache variants may first rewrite the URL
 * through addEncryptParams and take their local path from BasePathManager. Most path helpers build
 * on getAppRootPath, so they share its choice between external storage and the data directory. The
 * only mutable state is lastClickTime, which isFastDoubleClick reads and updates.
 */
package com.melrenia.android.slicemap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melrenia.android.core.clipher.Clipher;
import com.melrenia.android.serve.ServeConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class FileUtil 
{
	private static final String appFolder = "";
	
	/**
	 * Downloads urlstr into filename, overwriting earlier contents, and reports whether the saved
	 * size matches filesize. On IOException both streams are closed, the partial file is removed
	 * and the exception is rethrown.
	 */
	public static boolean download(String urlstr, String filename,String filesize) throws IOException 
	{
		File localFile = new File(filename);
		InputStream in = null;
		FileOutputStream out = null;
		try
		{
			URL url = new URL(urlstr);
			URLConnection con = url.openConnection();
			con.setDoInput(true);
			con.connect();
			in = con.getInputStream();
            if (in == null) 
            {
                throw new RuntimeException("stream is null");
            }
            // Missing parent directories are created first, so createNewFile and FileOutputStream
            // do not fail on a fresh path.
            if(!localFile.getParentFile().exists())
            {
            	localFile.getParentFile().mkdirs();
            }
            if(!localFile.exists())
            {
            	localFile.createNewFile();
            }
            out = new FileOutputStream(localFile);
            byte[] b = new byte[512];
            int len;
            long totalSize = 0;
            // Any read result of 0 or -1 ends the copy; totalSize counts the bytes written.
            while ((len = in.read(b)) > 0) 
            {
                out.write(b, 0, len);
                totalSize += len;
            }
            out.close();
            in.close();
		}
		catch(IOException e)
		{
			closeQuietly(out);
			closeQuietly(in);
			// Removing the partial file means a failed call leaves nothing at filename that could
			// later be taken for a complete download.
			if(localFile.exists())
			{
				localFile.delete();
			}
			throw e;
		}
		// The comparison is on text. A 2048-byte file with filesize " 2048" returns true, but
		// "2048.0" returns false. A null filesize throws only after the file has been written.
		return Long.toString(localFile.length()).equals(filesize.trim());

	}

    /**
     * Same download without a size check. Backslashes in the URL become forward slashes before the
     * request, so "a\b.zip" is requested as "a/b.zip". A failure deletes the local file and
     * rethrows.
     */
    public static void download(String urlstr, String filename) throws IOException
    {
        File localFile = new File(filename);
        try
        {
            URL url = new URL(urlstr.replace("\\","/"));
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            con.connect();
            InputStream in = con.getInputStream();
            if (in == null)
            {
                throw new RuntimeException("stream is null");
            }
            if(!localFile.getParentFile().exists())
            {
                localFile.getParentFile().mkdirs();
            }
            if(!localFile.exists())
            {
                localFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(localFile);
            byte[] b = new byte[512];
            int len;
            long totalSize = 0;
            while ((len = in.read(b)) > 0)
            {
                out.write(b, 0, len);
                totalSize += len;
            }
            out.close();
            in.close();
        }
        catch(IOException e)
        {
            if(localFile.exists())
            {
                localFile.delete();
            }
            throw e;
        }
    }

    /**
     * The local path is taken from the URL before downloadForCache adds encryption parameters, so
     * it does not depend on the timestamp those parameters carry.
     */
    public static void defaultDownloadForCache(String urlStr) throws IOException
    {
        downloadForCache(urlStr, BasePathManager.getLocalPathByUrl(urlStr));
    }

    /**
     * Manual entry point: runs one encrypted cache download to a fixed local path and prints any
     * IOException.
     */
    public static void main(String[] args)
    {
        String urlStr = ServeConfig.url("http://203.0.113.10:81/RedirectFile.ashx?file=Files/ChinaStationInfo.zip");
        String localPath = "/Users/developer/Test.zip";
        try
        {
            FileUtil.downloadForCache(urlStr, localPath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Skips the network when localPath already holds a non-empty regular file. Otherwise the body
     * goes to localPath + ".temp" and is renamed into place only after the stream is fully read.
     * An interrupted download therefore never leaves a non-empty file at localPath that this check
     * would accept as complete. A null urlStr does nothing.
     */
    public static void downloadForCacheBySerect(String urlStr, String localPath, boolean isSerect) throws IOException
    {
        if (urlStr != null)
        {
            urlStr = urlStr.trim();
            // When isSerect is true, addEncryptParams rewrites the trimmed URL, appending a
            // timestamp and an encrypt value.
            if (isSerect)
            {
                urlStr = addEncryptParams(urlStr);
            }
            URL url = new URL(urlStr);
            File localFile = new File(localPath);
            Log.w("url", urlStr);
            Log.w("local", localPath + localFile.exists());
            // For example, an existing 0-byte file or a directory at localPath is downloaded
            // again, while an existing 10-byte file is kept as it is.
            if (!localFile.exists() || !localFile.isFile() || localFile.length() <= 0)
            {
                File tempFile = new File(localPath + ".temp");
                try
                {
                    URLConnection con = url.openConnection();
                    con.setDoInput(true);
                    // Only the connect phase is bounded, at 15 seconds; no read timeout is set.
                    con.setConnectTimeout(15000);
                    con.connect();
                    InputStream in = con.getInputStream();
                    con.getHeaderField("Location");
                    if (in == null)
                    {
                        throw new RuntimeException("stream is null");
                    }
                    if (!tempFile.getParentFile().exists())
                    {
                        tempFile.getParentFile().mkdirs();
                    }
                    tempFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(tempFile);
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = in.read(b)) > 0)
                    {
                        out.write(b, 0, len);
                    }
                    out.close();
                    in.close();
                    // The result of renameTo is only logged. If the rename fails, the body stays
                    // in the .temp file and the method still returns normally.
                    boolean reName = tempFile.renameTo(new File(localPath));
                    if (reName)
                    {
                        Log.w("reName", "true");
                    }
                }
                catch (IOException e)
                {
                    // Only the temp file is removed, so a file already at localPath stays
                    // untouched.
                    if (tempFile.exists())
                    {
                        tempFile.delete();
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Redirect-aware cache download with encryption parameters turned on.
     */
    public static String defaultDownloadForCacheRedirct(String urlStr) throws IOException
    {
        return downloadForCacheByRedirct(urlStr, true);
    }

    /**
     * Downloads urlStr to the BasePathManager path for it and returns that path, or returns null
     * for a null URL. When the URL is unchanged there is no existence check, so the body is always
     * fetched again.
     */
    public static String downloadForCacheByRedirct(String urlStr, boolean isSerect) throws IOException
    {

        if (urlStr != null)
        {
            urlStr = urlStr.trim();
            if (isSerect)
            {
                urlStr = addEncryptParams(urlStr);
            }
            URL url = new URL(urlStr);
            // This path comes from the URL after any encryption parameters have been added.
            String localPath = BasePathManager.getLocalPathByUrl(urlStr);
            File localFile = null;
            try
            {
                URLConnection con = url.openConnection();
                con.setDoInput(true);
                con.setConnectTimeout(15000);
                con.connect();
                InputStream in = con.getInputStream();
                // getURL is read after getInputStream because by then it reflects any redirect the
                // connection followed. If it differs from the request, the path is recomputed from
                // the final URL. If that file already exists, its absolute path is returned
                // without reading the body.
                String realurlpath=con.getURL().toString();
                if(!urlStr.equals(realurlpath))
                {
                    localPath= BasePathManager.getLocalPathByUrl(realurlpath);
                    localFile = new File(localPath);
                    if(localFile.exists())
                    {
                        closeQuietly(in);
                        return localFile.getAbsolutePath();
                    }
                }
                if (in == null)
                {
                    throw new RuntimeException("stream is null");
                }
                // From here on, localFile points at the .temp file, so the catch block only ever
                // removes partial data.
                localFile = new File(localPath + ".temp");
                if (!localFile.getParentFile().exists())
                {
                    localFile.getParentFile().mkdirs();
                }
                localFile.createNewFile();
                FileOutputStream out = new FileOutputStream(localFile);
                byte[] b = new byte[1024];
                int len;
                while ((len = in.read(b)) > 0)
                {
                    out.write(b, 0, len);
                }
                out.close();
                in.close();
                boolean reName = localFile.renameTo(new File(localPath));
                if (reName)
                {
                    Log.w("reName", "true");
                }
                // The path is returned whether or not renameTo succeeded.
                return localPath;
            }
            catch (IOException e)
            {
                if (localFile != null && localFile.exists())
                {
                    localFile.delete();
                }
                throw e;
            }
        }
        return null;
    }

    /**
     * Encrypted cache download; equivalent to downloadForCacheBySerect with isSerect set to true.
     */
    public static void downloadForCache(String urlStr, String localPath) throws IOException
    {
        downloadForCacheBySerect(urlStr, localPath, true);
    }

	/**
	 * Downloads while reporting on pb. The bar's max is the Content-Length and its progress is the
	 * running byte count, cast to int. The URL is parsed before the try, so a
	 * MalformedURLException propagates without the local file being created or deleted.
	 */
	public static void download(String urlstr, String filename, ProgressBar pb)
			throws IOException 
	{
		URL url = new URL(urlstr);
		File localFile = new File(filename);
		try
		{
			URLConnection con = url.openConnection();
			con.setDoInput(true);
			con.connect();
			InputStream in = con.getInputStream();
			int totalLen=con.getContentLength();
            if (in == null) 
            {
                throw new RuntimeException("stream is null");
            }
            if(!localFile.getParentFile().exists())
            {
            	localFile.getParentFile().mkdirs();
            }
            if(!localFile.exists())
            {
            	localFile.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(localFile);
            byte[] b = new byte[1024];
            int len;
            long totalSize = 0;
            pb.setMax(totalLen);
            pb.setProgress(0);
            Log.w("totalSize",totalLen+"");
            while ((len = in.read(b)) > 0) 
            {
                out.write(b, 0, len);
                totalSize += len;
                pb.setProgress((int)totalSize);
            }
            out.close();
            in.close();
		}
		catch(IOException e)
		{
			if(localFile.exists())
			{
				localFile.delete();
			}
			throw e;
		}
	}
	
	
	/**
	 * Chooses external storage when it is mounted, otherwise a path under the data directory for
	 * the app package. It then appends the app folder with a trailing separator, so callers can
	 * concatenate names directly, as in root + "img".
	 */
	public static String getAppRootPath()
	{
		String sePath="";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        {
        	sePath=Environment.getExternalStorageDirectory().getPath();
		}
        else 
        {
        	sePath=Environment.getDataDirectory()+"/data/com.melrenia.android.main";
		}
		String appPath=sePath+File.separator+"melrenia/SafeNavi"+File.separator;
		return appPath;
	}
	
	/**
	 * Makes the same storage choice as getAppRootPath, but returns a different folder beside it.
	 */
	public static String getAppResPath()
	{
		String sePath="";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
        {
        	sePath=Environment.getExternalStorageDirectory().getPath();
		}
        else 
        {
        	sePath=Environment.getDataDirectory()+"/data/com.melrenia.android.main";
		}
		String appPath=sePath+File.separator+"melrenia/SafeNavi_volley"+File.separator;
		return appPath;
	}
	
	/**
	 * Returns the two image directories, without trailing separators, in the order img,
	 * panorama_img.
	 */
	public static String[] getImpPath()
	{
		String basePath=getAppRootPath();
		return new String[]{basePath+"img",basePath+"panorama_img"};
	}
	
	/**
	 * Takes the last URL segment, appends ".gi" and places it under img/. For example, "a/b/c.png"
	 * gives root + "img/c.png.gi". A null URL, or one without "/", gives root + "img/.gi".
	 */
	public static String getImgLocalPath(String urlStr)
	{
		String imgPath=getAppRootPath()+"img"+File.separator;
		if(urlStr!=null&&urlStr.lastIndexOf("/")>-1)
		  imgPath+=urlStr.substring(urlStr.lastIndexOf("/")+1);
		imgPath+=".gi";
		return imgPath;
	}
	
	/**
	 * Cuts at the first "/" and adds no separator after "img". So "x/y/z.jpg" becomes root +
	 * "imgy/z.jpg.gi", and the later segments are kept as subdirectories.
	 */
	public static String getWeiboImgLocalPath(String urlStr)
	{
		String imgPath=getAppRootPath()+"img";
		if(urlStr!=null&&urlStr.indexOf("/")>-1)
		  imgPath+=urlStr.substring(urlStr.indexOf("/")+1);
		imgPath+=".gi";
		return imgPath;
	}
	
	/**
	 * Names files the same way as getImgLocalPath, but under big_img and without the ".gi" suffix.
	 */
	public static String getBigImgLocalPath(String urlStr)
	{
		String imgPath=getAppRootPath()+"big_img"+File.separator;
		if(urlStr!=null&&urlStr.lastIndexOf("/")>-1)
		  imgPath+=urlStr.substring(urlStr.lastIndexOf("/")+1);
		return imgPath;
	}
	
	/**
	 * Builds root/panorama_img/<panoramaId>/<filename>.gi; the inputs are not checked.
	 */
	public static String getPanoramaImgLocalPath(String filename,String panoramaId)
	{
		String subUrl=getAppRootPath()+"panorama_img"+File.separator+panoramaId+File.separator;
		return subUrl+filename+".gi";
	}
	
	/**
	 * Audio directory with a trailing separator; the path is logged on every call.
	 */
	public static String getAduioPath()
	{
		String audiopath=getAppRootPath()+"audio"+File.separator;
		Log.w("audioPath:",audiopath);
		return audiopath;
	}
	
	
	/**
	 * Returns null when external storage is not mounted, even though getAppRootPath would then
	 * point at the data directory. Otherwise it makes sure mapcache exists as a directory: a plain
	 * file at that path is deleted and replaced by a directory, and a failed mkdirs is retried
	 * once after a delete.
	 */
	public static String getMapCachePath()
	{
		String externalState=Environment.getExternalStorageState();
		String filePath=getAppRootPath()+"mapcache";
		if(!externalState.equals(Environment.MEDIA_MOUNTED))
		{
			filePath=null;
		}
		else
		{
			File file=new File(filePath);
			if(!file.exists())
			{
				boolean isSuc=file.mkdirs();
				if(!isSuc)
				{
					file.delete();
					file.mkdirs();
				}
			}
			else if(file.isFile())
			{
				file.delete();
				file.mkdirs();
			}
		}
		return filePath;
	}
	/**
	 * Appends the URL's last segment to the audio directory; a null URL, or one without "/", gives
	 * the bare directory.
	 */
	public static String getAudioPath(String urlStr)
	{
		String audioPath=getAduioPath();
		if(urlStr!=null&&urlStr.lastIndexOf("/")>-1)
			audioPath+=urlStr.substring(urlStr.lastIndexOf("/")+1);
		Log.w("audioPath", audioPath);
		return audioPath;
	}
	
	   /**
	    * Opens the package installer only when the extension after the last "." is "apk", ignoring
	    * case, so "Update.APK" qualifies. Any other path, including one without a dot, shows a
	    * toast instead. FLAG_ACTIVITY_NEW_TASK lets the intent start in a task of its own.
	    */
	   public static void installApk(String strPath,Activity ac)  
	   {  
	        Intent intent = new Intent();  
	        String type = null;  
	        //设置Intent的Action属性  
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        intent.setAction(Intent.ACTION_VIEW);  
	        //获取文件file的扩展名  
	        String fileType = strPath.substring(strPath.lastIndexOf(".")+1,strPath.length()).toLowerCase();  
	        //设置intent的data和Type属性  
	        if(fileType.equals("apk")){
	        	type = "application/vnd.android.package-archive";
	        }
	        if(type!=null){
	        	intent.setDataAndType(Uri.fromFile(new File(strPath)), type);
	    	    ac.startActivity(intent);
	        }else{
	        	Toast.makeText(ac, "未找到更新包", Toast.LENGTH_LONG).show();
	        }
	          } 
	   
	   /**
	    * 写日志
	    * @param fileName 日志文件名
	    * @param content 日志内容
	    */
	  public static void  writeMessage(String fileName,String content){ 
			// Appends content to a file directly under the app root and adds no newline between
			// messages. If the root directory is missing, createNewFile throws; the error is
			// printed and swallowed, so nothing is written.
			FileWriter fw = null; 
			try 
			{ 
				String filePath= getAppRootPath();
				File file = new File(filePath+fileName); 
				if(!file.exists()){
					file.createNewFile();
				}
			    fw = new FileWriter(file, true); 
				fw.write(content);
				fw.close(); 
			} 
			catch(Exception e) 
			{ 
				e.printStackTrace(); 
			} 
			finally 
			{ 
				try 
				{ 
					if(fw != null)
						fw.close(); 
				} 
				catch(IOException e) 
				{ 
					e.printStackTrace(); 
				} 
			} 
		} 
	  
	   /**
	    * 读文件
	    * @param fPath 文件路径
	    */
	  public static String read(String fPath) throws Exception { 
			// A missing file throws before any stream is opened. Lines are read in the platform
			// default charset and joined without their terminators, so "a\nb" reads as "ab". A
			// read error is printed, and whatever text was gathered up to that point is returned.
			StringBuffer sb = new StringBuffer(); 
			File file = new File(fPath); 
			if(!file.exists()){ 
				throw new Exception("读取文件:文件不存\ufffd?file:" + fPath); 
			}
			FileInputStream fs = null; 
			InputStreamReader inputR = null; 
			BufferedReader bufreader = null; 
			try { 
				fs = new FileInputStream(file); 
				inputR = new InputStreamReader(fs); 
				bufreader = new BufferedReader(inputR); 
				String line = null; 
				while((line = bufreader.readLine()) != null) { 
				    sb.append(line);
				} 
			} catch(Exception e) {
				e.printStackTrace(); 
			} finally { 
				if(bufreader != null) {
					bufreader.close(); 
				} 
				if(inputR != null) { 
					inputR.close(); 
				} 
				if(fs != null) {
					fs.close(); 
				} 				
			} 
			return sb.toString(); 
		}
	  

	/**
	 * Copies source into dest as a child with the same name. A file becomes dest/name; a directory
	 * is recreated as dest/name and its contents are copied recursively. dest is treated as a
	 * directory and created when missing; a missing source does nothing.
	 */
	public static void copy(File source, File dest) throws IOException {
		if(source.exists())
		{
			if (!dest.exists()) {
				dest.mkdirs();
			}
			if(source.isFile())
			{
				File outputFile = new File(dest.getPath() + File.separator
						+ source.getName());
				InputStream is = new FileInputStream(source);
				FileOutputStream fos = new FileOutputStream(outputFile);
				byte[] buffer = new byte[524288];
				
				int i;
				// Stops only at -1, whereas the download loops stop on any read of 0 or less.
				while ((i = is.read(buffer)) != -1) {
					fos.write(buffer, 0, i);
				}
				is.close();
				fos.flush();
				fos.close();
			}
			else
			{
				String subDir=dest.getPath() + File.separator+ source.getName();
			    File destination=new File(subDir);
			    destination.mkdirs();
				File[] sourchildren = source.listFiles();
				int childCnt = sourchildren.length;
				for(int i=0;i<childCnt;i++)
				{
					copy(sourchildren[i],destination);
				}
			}
		}
	}
	
	
/**
 * Decodes the image file at a path. A missing file prints the error and returns null, and data
 * BitmapFactory cannot decode also yields null.
 */
public static Bitmap getLoacalBitmap(String url) 
{
     
     Bitmap bitmap=null;
	try {
         FileInputStream fis = new FileInputStream(url);
         bitmap = BitmapFactory.decodeStream(fis);
         closeQuietly(fis);
         return bitmap;
     } catch (FileNotFoundException e) {
        e.printStackTrace();
         return null;
     }
}

	
	/**
	 * Deletes children before their directory, because File.delete cannot remove a non-empty
	 * directory.
	 */
	public static void deleteFile(File file)
	{
		if (file.exists())
		{ // 判断文件是否存在
			if (file.isFile())
			{ // 判断是否是文件
				file.delete(); // 删除文件
			}
			else
			{
				if (file.isDirectory())
				{ // 否则如果它是一个目录
					File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
					for (int i = 0; i < files.length; i++)
					{ // 遍历目录下所有的文件
						deleteFile(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
				file.delete();
			}
		}
		else
		{
			System.out.println("\ufffd?\ufffd\ufffd除的文件不存在！" + '\n');
		}
	}
	
	/**
	 * 获取远程文件大小；
	 * @param currentURL
	 * @return
	 */
	public static int getRemoteFileSize(String currentURL)
	{
		// Returns the Content-Length the server reports: -1 when the header is absent and 0 on any
		// exception. getContentLength opens the connection implicitly.
		int len =0; HttpURLConnection conn;
		try{
			URL url_img = new URL(currentURL);
			conn = (HttpURLConnection)url_img.openConnection();
			len = conn.getContentLength();
			conn.disconnect();
		}catch(Exception e){e.printStackTrace();}
		return len;
	}
	
	/**
	 * 文件续传
	 * @param urlStr
	 * @param filePath
	 * @param pb
	 */
	public static void down4continue(String urlStr,String filePath,ProgressBar pb)throws IOException
	{
		// Resumes a download into filePath by requesting the remaining bytes with a Range header,
		// whose name matches case-insensitively. It then writes the body at the same offset
		// through RandomAccessFile. For example, with 400 of 1000 bytes on disk it sends
		// "bytes=400-" and writes from offset 400.
		Log.w("Url", urlStr);
		long startPos = 0;int count=0;
		int totalLen=0;
		long fileLen;
		File localFile = new File(filePath);
        if(!localFile.getParentFile().exists())
        {
        	localFile.getParentFile().mkdirs();
        }
        if(!localFile.exists())
        {
        	localFile.createNewFile();
        	fileLen = 0;
        }
		else fileLen = localFile.length();
		//获得远程文件大小
		 totalLen=getRemoteFileSize(urlStr);
		// Resumes only when some bytes exist and fewer than the remote total. An empty file, a
		// size lookup of 0 or -1, or a local file at least as long as the remote one starts from
		// 0.
		if(fileLen<totalLen&&fileLen!=0)
		{
			Log.w("downLoad","文件續傳");
			startPos = fileLen;//读取文件长度设置下载起点
		}
		URL url_img = new URL(urlStr);
		HttpURLConnection con = (HttpURLConnection)url_img.openConnection();
		con.setRequestProperty("User-Agent", "NetFox");
		con.setRequestProperty("RANGE", "bytes="+startPos+"-");//设置下载起点
		InputStream is = con.getInputStream();
		RandomAccessFile rasf = null;
		try
		{
		rasf = new RandomAccessFile(filePath, "rw");
		Log.w("totalsize", totalLen+"");
		// The seek matches the Range start, so the received bytes land at their proper offsets.
		rasf.seek(startPos);
		byte[] b=new byte[1024]; int len ;
		long totalSize=fileLen;
		// The bar starts at the bytes already on disk, so a resumed download shows partway.
		if(pb!=null)
		{
			pb.setMax(totalLen);
			pb.setProgress((int)fileLen);
			while((len=is.read(b, 0, 1024))>0){
				rasf.write(b, 0, len);
				totalSize+=len;++count;
				pb.setProgress((int)totalSize);
			} 
		}
		else
		{
			while((len=is.read(b, 0, 1024))>0){
				rasf.write(b, 0, len);
				totalSize+=len;++count;
			}
		}
		is.close();
		rasf.close();
		}
		finally
		{
			// On the failure path, closeQuietly releases both handles without hiding the original
			// exception.
			closeQuietly(is);
			closeQuietly(rasf);
		}
	} 
	
	/**
	 * Writes a JPEG thumbnail at quality 80 to path, and logs and swallows any failure.
	 */
	public static void createMini(String fileURI,String path)
	{
		int option=0;
		try 
		{
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(new File(fileURI));
			BitmapFactory.decodeStream(fis, null, bounds);
			closeQuietly(fis);
			// A first pass that decodes only the bounds gives the width. A width over 480 sets
			// inSampleSize to width/380, so 1920 gives 5, which the decoder applies as 4, the
			// power of two below it. Narrower images keep 0 and decode at full size.
			if(bounds.outWidth>480)
			{
				option=bounds.outWidth/380;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize=option;  
			opts.inJustDecodeBounds = false;  
			
			Bitmap bImg = BitmapFactory.decodeFile(fileURI,opts);
			
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(path)));
			bImg.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			Log.e("thumb", path);
		} 
		catch (Exception e) 
		{
			Log.e("生成缩略\ufffd?", "出错\ufffd?");
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an id from the current local time as yyyyMMddHHmmss followed by length random
	 * characters drawn from digits and upper-case letters. With length 4, the result is 18
	 * characters long.
	 */
	public static String ConfirmId(int length)
	{
		String str="1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		String date = sdf.format(Calendar.getInstance().getTime()); 
		StringBuffer sb = new StringBuffer();  
		sb.append(date);  
		int range = 0;
		for (int i = 0; i < length; i ++)
		{  
			range = (int)(Math.random() * (str.length()+1));
			// Math.random() * 37 gives 0 to 36. Clamping to 35 keeps substring within the
			// 36-character alphabet.
			if(range>35) range=35;
			 sb.append(str.substring(range, range+1));  
		}  
		return sb.toString();  
	}
	
	/**
	 * Splits on a literal separator, not a regex, and keeps empty pieces. For example, "a,,b"
	 * split on "," gives [a, , b], and "a," gives [a, ]. It returns null rather than an empty list
	 * when the separator does not occur.
	 */
	public static List<String> strSplit(String str,String strRex)
	{
		List<String> list=null;
		if(str.indexOf(strRex)>=0)
		{
			list = new ArrayList<String>(150);
			String substr=null;
			int last=0;
			while((last=str.indexOf(strRex))>=0)
			{
				substr=str.substring(0, last);
				list.add(substr);
				str=str.substring(last+strRex.length());
			}
			list.add(str);
		}
		return list==null?null:list;
	}
	
	/**
	 * Picks a subsample from the file size: over 2 MiB uses 5, which is applied as 4; over 1 MiB
	 * uses 2; anything else decodes at full size. Returns null for a missing path or a directory.
	 */
	public static Bitmap getBitmap(String path)
	{
		File f=new File(path);
		Bitmap bm=null;
		if(f==null||!f.exists()||f.isDirectory())
		{
			
		}
		else
		{
			 BitmapFactory.Options opts = new BitmapFactory.Options();  
			 if(f.length()>1024*1024*2)
			 {
				 opts.inSampleSize = 5;
			 }
			 else if(f.length()>1024*1024*1)
			 {
				 opts.inSampleSize = 2;
			 }
             else
            	 opts.inSampleSize = 1;
			 bm=BitmapFactory.decodeFile(f.getAbsolutePath(), opts);  
		}
		return bm;
	}
	
	/**
	 * Deletes filepath when it exists, then deletes, recursively, the path without its last
	 * extension. For example, "maps/pack.zip" removes pack.zip and then the maps/pack tree. A path
	 * without "." makes substring throw.
	 */
	public static void delTemDir(String filepath)
	{
		File f=new File(filepath);
		if(f.exists())
			f.delete();
		filepath=filepath.substring(0, filepath.lastIndexOf("."));
		deleteFile(new File(filepath));
	}
	
	
	/**
	 * Gives the same file name as getImgLocalPath, without the ".gi" suffix.
	 */
	public static String getRealImgLocalPath(String urlStr)
	{
		String imgPath=getAppRootPath()+"img"+File.separator;
		if(urlStr!=null&&urlStr.lastIndexOf("/")>-1)
		  imgPath+=urlStr.substring(urlStr.lastIndexOf("/")+1);
		return imgPath;
	}
	
	/**
	 * Maps the whole file read-only and decodes it with the default charset; returns null for a
	 * missing path or a directory. The file is opened in "rw" mode, so a file that cannot be
	 * written fails to open.
	 */
	public static String getIOString(String imgPath) throws IOException {  
		File f=new File(imgPath);
	     if(!f.exists()||f.isDirectory())
	     {
	    	 return null; 
	     }
	     RandomAccessFile raf = new RandomAccessFile(imgPath, "rw");  
	    FileChannel fc = raf.getChannel();  
	    StringBuffer sb=new StringBuffer();
	    ByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())  
	                         .asReadOnlyBuffer();  
	    sb.append(Charset.defaultCharset().decode(mbb));
	    if(fc!=null)
	        fc.close();
	    return  sb.toString();
	}
	
	 /**
	  * Replaces the contents with sets, encoded in the default charset. The channel writes from
	  * position 0, and truncate then cuts off any older, longer data, so a 10-byte file
	  * overwritten with "abc" ends as 3 bytes. A null sets leaves the file alone.
	  */
	 public static void writeFile(String filePath, String sets) throws IOException {  
		 if (sets!=null)
		 {
			 File f=new File(filePath);
			 if (!f.getParentFile().exists())
			 {
				 f.getParentFile().mkdirs();
			 }
			 if(!f.exists())
			 {
				 f.createNewFile();
			 }
			 FileChannel fc= new RandomAccessFile(f,"rw").getChannel(); 
			 fc.write(ByteBuffer.wrap(sets.getBytes()));
			 fc.truncate(fc.position());
			 if(fc!=null)
				fc.close();
		 }  
	 }  
	 
	 /**
	  * Reads UTF-8 text and ends every line with "\n", including the last, so "a\r\nb" becomes
	  * "a\nb\n". Returns null for a missing path, a non-file, or a read error, because result is
	  * set only after the whole loop finishes.
	  */
	 public static String getString(String path)
	 {
		String result = null;
		File f=new File(path);
		 if(!f.exists()||!f.isFile())
		 {
			return result;
		 }
		  FileInputStream fileInputStream=null;
		  BufferedInputStream bufferedInputStream=null;
		  BufferedReader breader=null;
	  		try 
	  		{
	  			StringBuilder sb=new StringBuilder();
				fileInputStream=new FileInputStream(f);
				bufferedInputStream=new BufferedInputStream(fileInputStream);
				breader=new BufferedReader(new InputStreamReader(bufferedInputStream, "utf-8"));  
				String line = null;  
					while((line = breader.readLine())!=null)
					{  
				    sb.append(line);
					sb.append("\n");
					} 
					result=sb.toString();    
			}
	  		catch (FileNotFoundException e)
	  		{  
				e.printStackTrace(); 
			}
	  		catch (IOException e) 
	  		{
				e.printStackTrace();
			}
	  		finally
	  		{
	  			if(breader!=null)
	  			{
	  				try 
	  				{
						breader.close();
					} 
	  				catch (IOException e) 
	  				{
						e.printStackTrace();
					}
	  			}
	  			if(bufferedInputStream!=null)
	  			{
	  				try 
	  				{
	  					bufferedInputStream.close();
					} 
	  				catch (IOException e)
	  				{
						e.printStackTrace();
					}
	  			}
	  		}
		  return result;
	 }
	 
	 public static boolean isMobileNO(String mobiles) 
     {
          return true;
     }
	 
	 /**
	  * Leaves path as an empty directory: it creates one level with mkdir when the path is absent,
	  * and otherwise deletes each child through deleteFile.
	  */
	 public static void getFiles(String  path)
		{
			File file=new File(path);
			File[] files=file.listFiles();
		   	if(!file.exists())
	    	{
	    		boolean isSuc=file.mkdir();
	    	}
	    	else if(files.length>0)
	    	{
	    		for(int i=0;i<files.length;i++)
		    	{
		    		deleteFile(files[i]);
		    	}	
	    	}
		}

    /**
     * Strips the server base, then appends currentTime=<millis> and "encrypt=", using "&" if the
     * URL already has "?" and "?" otherwise. Clipher.encrypt is passed that relative text, ending
     * in "encrypt=", together with the same timestamp. Its result is appended, and the base is put
     * back in front. For example, "<base>f.zip" becomes "<base>f.zip?currentTime=T&encrypt=E".
     */
    protected static String addEncryptParams(String params) throws UnsupportedEncodingException
    {
        StringBuffer sb=new StringBuffer();
        sb.append(params.replace(ServeConfig.url("http://203.0.113.10:81/"), ""));
        if(params.contains("?"))
        {
            sb.append("&");
        }
        else
        {
            sb.append("?");
        }
        sb.append("currentTime");
        long currentTime=System.currentTimeMillis();
        sb.append("=").append(currentTime);
        sb.append("&");
        sb.append("encrypt").append("=");
        sb.append(Clipher.encrypt(sb.toString(),currentTime));
        sb.insert(0,ServeConfig.url("http://203.0.113.10:81/"));
        return sb.toString();
    }

    /**
     * Closes a possibly null stream and discards any IOException, so cleanup never replaces the
     * exception being handled.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    //防重复点击
    private static long lastClickTime;

    /**
     * Returns true when called 1 to 999 ms after the last accepted click. Such calls do not update
     * lastClickTime, so a burst is timed from its first click. For example, calls at 0, 600 and
     * 1200 ms return false, true and false. A gap of 0 ms is accepted as a new click.
     */
    public static boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
