/*
 * Supplies satellite cloud overlay tiles, turning each tile request into a URL built from the
 * current file name and the tile's x, y and zoom. The map calls getTileUrl for each tile.
 * setFileName swaps the file, so later tile requests use the new one. Tile size and the 0 to 19
 * zoom range are fixed.
 */
package com.melrenia.android.slicemap.maplayer;

import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.services.core.LatLonPoint;
import com.melrenia.android.serve.ServeConfig;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 卫星云图图层
 *
 */
public class SatelliteMapLayer extends UrlTileProvider {

    /**
     * Static so the values can be handed to the super constructor, where instance fields cannot
     * yet be read.
     */
    private static int tileWidth = 256;
    private static int tileHeight = 256;
    /**
     * Inclusive zoom range enforced by getTileUrl; it lines up with the 20 entries of resolutions.
     */
    private int minLevel = 0, maxLevel = 19;

    private double[] scales = { 591657527.591555, 295828763.795777,
            147914381.897889, 73957190.948944, 36978595.474472, 18489297.737236,
            9244648.868618, 4622324.434309, 2311162.217155, 1155581.108577,
            577790.554289, 288895.277144, 144447.638572, 72223.819286,
            36111.909643, 18055.954822, 9027.977411, 4513.988705, 2256.994353,
            1128.497176 };
    /**
     * Pixel ground size per zoom level, each half the one before: level 0 is 156543.03, level 19
     * about 0.2986. getMaxResolution and getMinResolution read the two ends.
     */
    public double[] resolutions = { 156543.03392800014, 78271.51696399994,
            39135.75848200009, 19567.87924099992, 9783.93962049996,
            4891.96981024998, 2445.98490512499, 1222.992452562495,
            611.49622628138, 305.748113140558, 152.874056570411,
            76.4370282850732, 38.2185141425366, 19.1092570712683,
            9.55462853563415, 4.77731426794937, 2.388657133974685,
            1.1943285668550503, 0.5971642835598172, 0.29858214164761665 };
    private LatLonPoint origin = new LatLonPoint(-20037508.342787,
            20037508.342787);
    private int dpi = 96;
    private String fileName;

    /**
     * 构造
     *
     * @param fileName 瓦片文件
     */
    public SatelliteMapLayer(String fileName) {
        super(tileWidth, tileHeight);
        this.fileName = fileName;
    }

    public double getMinResolution() {
        return resolutions[resolutions.length-1];
    }

    public double getMaxResolution() {
        return resolutions[0];
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public int getTileHeight() {
        return tileHeight;
    }

    @Override
    public int getTileWidth() {
        return tileWidth;
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        URL u = null;
        // Zoom levels outside 0..19, such as -1 or 20, give null without building a URL.
        if (z > maxLevel || z < minLevel) {
            return null;
        }
        // Rewrites the suffix the service expects: "s_latlon.zip" becomes "s.latlon". Other names
        // are left as they are. fileName must not be null.
        String file=fileName.replace("_latlon.zip",".latlon");
        // Differs from the radar layer only in its Type value and its opacity of 0.7. The pieces
        // are concatenated without URL encoding.
        String urlString=ServeConfig.url("http://203.0.113.10:81/GetTiledImage/GetTiledImage.ashx?Type=fy2-ir2&File=")+file+"&x="+x+"&y="+y+"&z="+z+"&opacity=0.7";
        try {
            u = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return u;
    }

    public void clear() {
        this.clear();
    }

}
