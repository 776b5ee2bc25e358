/*
 * Stand-in for the AMap 3D map SDK's TileProvider: the source of a tile overlay's tiles, with the
 * tile size in pixels.
 */
package com.amap.api.maps.model;

public interface TileProvider {

    int getTileWidth();

    int getTileHeight();
}
