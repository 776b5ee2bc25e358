/*
 * Supplies electronic sea chart tiles by mapping each tile request to a WMTS GetTile URL. It holds
 * no file name or other per-instance data, so every instance requests the same chart layer.
 */
package com.melrenia.android.slicemap.maplayer;

import com.amap.api.maps.model.UrlTileProvider;
import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 电子海图
 *
 */
public class SeaMapLayer extends UrlTileProvider {

    /**
     * Static because the constructor passes them to super, where instance fields are not yet
     * usable.
     */
    private static int tileWidth = 256;
    private static int tileHeight = 256;
    private int minLevel = 0, maxLevel = 19;

    /**
     * 构造
     *
     */
    public SeaMapLayer() {
        super(tileWidth, tileHeight);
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
        // Zoom levels outside 0..19 return null before the URL is built.
        if (z > maxLevel || z < minLevel) {
            return null;
        }
        // WMTS naming maps zoom to TileMatrix, x to TileCol and y to TileRow in the EPSG:900913
        // tile matrix set. Those parts are already percent-encoded in the literal.
        String url=ServeConfig.url("http://seachart.example:8088/Gszs-Api/webapi/wmts/ht02?layer=ht02&style=_null&") +
                "tilematrixset=EPSG%3A900913&Service=WMTS&Request" +
                "=GetTile&Version=1.0.0&Format=image%2Fpng&TileMatrix="+z+"&TileCol="+x+"&TileRow="+y;
        Logger.d("电子海图:"+url);
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return u;
    }

    public void clear() {
        this.clear();
    }

}
