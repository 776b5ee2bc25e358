/*
 * Builds download and tile-request URLs for weather grids, history binaries, colour scales,
 * satellite images and radar tiles. Each appends fixed folder names and the given file name to a
 * server base. Every base goes through ServeConfig.url except in getRadarUrl, which reuses
 * API_ROOT inherited from BasePathManager.
 */
package com.melrenia.android.slicemap;

import android.location.Location;
import android.util.Log;

import com.melrenia.android.serve.ServeConfig;

import java.io.File;

public class PathManager extends BasePathManager {

    public static String getWeatherPath(String filename) {
        return ServeConfig.url("http://203.0.113.10:81/") + filename;
    }

    public static String getBinaryUrlByForSearch(String filename) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ServeConfig.url("http://203.0.113.10:81/"));
        // File.separator is "/" on Android, so here it acts as a URL path separator.
        buffer.append("data").append(File.separator);
        buffer.append("History");
        buffer.append(File.separator);
        buffer.append(filename);
        // Logged only while BaseAppConstant.isDebug is true.
        BaseAppMothod.Log(PathManager.class, "url=" + buffer.toString());
        return buffer.toString();
    }


    public static String getFutureWt(String filename) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ServeConfig.url("http://203.0.113.10:81/")).append("FutureWTRainbows").append("/");
        // Requests the .txt counterpart of a zip name, e.g. "a.zip" becomes
        // ".../FutureWTRainbows/a.txt"; replace changes every ".zip" in the name.
        buffer.append(filename.replace(".zip", ".txt"));
        BaseAppMothod.Log(PathManager.class, "url=" + buffer.toString());
        return buffer.toString();
    }

    public static String getOcfFutureWt(String filename) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ServeConfig.url("http://203.0.113.10:81/")).append("OCFWTRainbows").append("/");
        buffer.append(filename.replace(".zip", ".txt"));
        BaseAppMothod.Log(PathManager.class, "url=" + buffer.toString());
        return buffer.toString();
    }

    /**
     * 获取卫星图
     *
     * @param filename
     * @return
     */
    public static String getSatelliteUrl(String filename) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ServeConfig.url("http://203.0.113.10:81/")).append(File.separator)
                .append("data/sat/3d/").append(filename);
        return buffer.toString();
    }

    /**
     * 获取色标
     */
    public static String getRainbowPathBy(String name) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(ServeConfig.url("http://203.0.113.10:81/")).append("rainbows").append(File.separator)
                .append(name).append(".txt");
        return buffer.toString();
    }


    public static String getRadarUrl(Location northLoc, Location southLoc, int width, int height, String savePath) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(API_ROOT.toString());
        buffer.append(File.separator);
        buffer.append("GetTiledImage/GetTiledImage.ashx?Type=Radar&File=");
        // Turns the saved zip name into the File parameter, e.g. "r_latlon.zip" becomes
        // "r.latlon".
        buffer.append(savePath.replace("_latlon.zip", ".latlon"));
        // northLoc supplies the north latitude and west longitude, and southLoc the south latitude
        // and east longitude, so the two must be opposite corners of the box.
        buffer.append("&Nlat=").append(northLoc.getLatitude());
        buffer.append("&Wlon=").append(northLoc.getLongitude());
        buffer.append("&Slat=").append(southLoc.getLatitude());
        buffer.append("&Elon=").append(southLoc.getLongitude());
        buffer.append("&Width=").append(width);
        buffer.append("&Height=").append(height).append("&opacity=0.6");
        // Unlike the other builders, this logs the URL whatever the debug flag.
        Log.w("url", buffer.toString());
        return buffer.toString();
    }
}
