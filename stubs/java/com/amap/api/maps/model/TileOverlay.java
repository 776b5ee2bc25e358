/*
 * Stand-in for the AMap 3D map SDK's TileOverlay: a layer of tiles kept by the map. It keeps its
 * provider; while visible, the map tells it the tiles in view after each camera change, and it asks
 * a UrlTileProvider for the address of each tile it has not asked for yet, remembering them (the
 * stand-in draws nothing, so no tile is fetched). clearTileCache() forgets them, so they are asked
 * for again.
 */
package com.amap.api.maps.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TileOverlay {

    private final TileProvider provider;
    private final Runnable onShow;
    private final Map<String, URL> tiles = new LinkedHashMap<>();
    private float zIndex;
    private boolean visible = true;

    /** Made by the map stand-in; onShow asks the map to tell this overlay the tiles in view. */
    public TileOverlay(TileOverlayOptions options, Runnable onShow) {
        provider = options.getTileProvider();
        this.onShow = onShow;
    }

    public void setVisible(boolean visible) {
        boolean shown = visible && !this.visible;
        this.visible = visible;
        if (shown) {
            onShow.run();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void clearTileCache() {
        tiles.clear();
        if (visible) {
            onShow.run();
        }
    }

    /**
     * Called by the map stand-in with the tiles in view: columns minX..maxX (wrapped around the
     * world) and rows minY..maxY at zoom z.
     */
    public void loadTiles(int z, int minX, int maxX, int minY, int maxY) {
        if (!visible || !(provider instanceof UrlTileProvider)) {
            return;
        }
        int count = 1 << z;
        for (int y = Math.max(0, minY); y <= Math.min(count - 1, maxY); y++) {
            for (int i = minX; i <= maxX; i++) {
                int x = ((i % count) + count) % count;
                String key = z + "/" + x + "/" + y;
                if (!tiles.containsKey(key)) {
                    tiles.put(key, ((UrlTileProvider) provider).getTileUrl(x, y, z));
                }
            }
        }
    }

    /** The addresses asked for so far, in the order they were asked for (null where none). */
    public List<URL> getTileUrls() {
        return new ArrayList<>(tiles.values());
    }
}
