/*
 * Stand-in for the AMap 3D map SDK's AMap, the map behind a MapView (the SDK's renderer is native
 * and can't run here; nothing is drawn). It keeps the markers, polylines, polygons, circles and
 * tile overlays added to it and the camera, with Web-Mercator math for bounds, zoom, projection
 * and metres per pixel (see Projection).
 * - Map loaded: OnMapLoadedListener is called once, posted on the main looper after the view is
 *   first laid out.
 * - Camera: moveCamera and animateCamera change the camera at once and post onCameraChange and
 *   onCameraChangeFinish on the main looper. A change that fits bounds waits for the view's size
 *   (it is applied when the view is first laid out, with any change made after it).
 * - Touches on the view: every event goes to the OnMapTouchListener first. A tap on a marker (a
 *   visible marker with a position is hit within its icon's bounds around its projected position,
 *   the highest z index first) goes to OnMarkerClickListener, a tap elsewhere to
 *   OnMapClickListener with the point tapped. Dragging a draggable marker moves it, with
 *   onMarkerDragStart / onMarkerDrag / onMarkerDragEnd. Dragging elsewhere moves the map while
 *   scroll gestures are enabled, with onCameraChange while moving and onCameraChangeFinish on
 *   release.
 * - Tile overlays are told the tiles in view after each camera change and when shown.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AMap {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    /** Until moved, the map looks at Beijing at zoom 10. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    /** Camera changes waiting for the view's size. */
    private final List<CameraUpdate> pendingUpdates = new ArrayList<>();
    private boolean loadPosted;
    private boolean tilesPosted;
    private boolean destroyed;

    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    // The touch being followed.
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private Marker pressed;
    private float grabX;
    private float grabY;
    private boolean moved;
    private boolean dragging;
    private boolean panning;

    AMap(MapView view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        if (Float.isNaN(zoom)) {
            return MAX_ZOOM;
        }
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    // ============================== overlays ==============================

    public Marker addMarker(MarkerOptions options) {
        prune(markers);
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        prune(polylines);
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        prune(polygons);
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        prune(circles);
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, new Runnable() {
            @Override
            public void run() {
                requestTiles();
            }
        });
        tileOverlays.add(overlay);
        requestTiles();
        return overlay;
    }

    private static <T> void prune(List<T> list) {
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            T item = it.next();
            if ((item instanceof Marker && ((Marker) item).isRemoved())
                    || (item instanceof Polyline && ((Polyline) item).isRemoved())
                    || (item instanceof Polygon && ((Polygon) item).isRemoved())
                    || (item instanceof Circle && ((Circle) item).isRemoved())) {
                it.remove();
            }
        }
    }

    /** The markers shown in the view (visible, with a position inside it), in the order added. */
    public List<Marker> getMapScreenMarkers() {
        prune(markers);
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible() && marker.getPosition() != null) {
                Point p = projection.toScreenLocation(marker.getPosition());
                if (p.x >= 0 && p.x < getWidth() && p.y >= 0 && p.y < getHeight()) {
                    shown.add(marker);
                }
            }
        }
        return shown;
    }

    // ============================== camera ==============================

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Like moveCamera: the stand-in has no frames to animate through. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        if ((getWidth() <= 0 || getHeight() <= 0) && (update.needsSize() || !pendingUpdates.isEmpty())) {
            pendingUpdates.add(update);
            return;
        }
        final CameraPosition position = update.apply(camera, getWidth(), getHeight());
        camera = position;
        requestTiles();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Metres on the ground per pixel of the view, at the camera's target and zoom. */
    public float getScalePerPixel() {
        return (float) (Projection.EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(camera.target.latitude))
                / Projection.worldSize(camera.zoom));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The path is ignored and nothing is drawn here, whereas in the AMap SDK it names the custom
     * map style file to load.
     */
    public void setCustomMapStylePath(String path) {
    }

    /**
     * Does nothing here, whereas in the AMap SDK it switches the custom map style on or off.
     */
    public void setMapCustomEnable(boolean enable) {
    }

    // ============================== listeners ==============================

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    // ============================== from the view ==============================

    void onViewLaidOut() {
        if (destroyed) {
            return;
        }
        if (getWidth() > 0 && getHeight() > 0 && !pendingUpdates.isEmpty()) {
            List<CameraUpdate> updates = new ArrayList<>(pendingUpdates);
            pendingUpdates.clear();
            for (CameraUpdate update : updates) {
                changeCamera(update);
            }
        }
        requestTiles();
        if (!loadPosted) {
            loadPosted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedListener != null && !destroyed) {
                        mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        tileOverlays.clear();
        pendingUpdates.clear();
    }

    /** Asks the visible tile overlays for the tiles in view, once the current change is done. */
    private void requestTiles() {
        if (tilesPosted || destroyed) {
            return;
        }
        tilesPosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                tilesPosted = false;
                loadTiles();
            }
        });
    }

    private void loadTiles() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || tileOverlays.isEmpty()) {
            return;
        }
        int z = Math.round(camera.zoom);
        int count = 1 << z;
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double scale = Projection.worldSize(camera.zoom);
        double centerX = Projection.x(camera.target.longitude);
        double centerY = Projection.y(camera.target.latitude);
        double b = Math.toRadians(camera.bearing);
        int[][] corners = {{0, 0}, {width, 0}, {0, height}, {width, height}};
        for (int[] corner : corners) {
            double sx = corner[0] - width / 2d;
            double sy = corner[1] - height / 2d;
            double x = centerX + (sx * Math.cos(b) - sy * Math.sin(b)) / scale;
            double y = centerY + (sx * Math.sin(b) + sy * Math.cos(b)) / scale;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        for (TileOverlay overlay : tileOverlays) {
            overlay.loadTiles(z, (int) Math.floor(minX * count), (int) Math.floor(maxX * count),
                    (int) Math.floor(minY * count), (int) Math.floor(maxY * count));
        }
    }

    boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return false;
        }
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                moved = false;
                dragging = false;
                panning = false;
                pressed = markerAt(x, y);
                if (pressed != null) {
                    Point p = projection.toScreenLocation(pressed.getPosition());
                    grabX = x - p.x;
                    grabY = y - p.y;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    moved = Math.hypot(x - downX, y - downY) > slop;
                }
                if (moved) {
                    if (pressed != null && pressed.isDraggable()) {
                        if (!dragging) {
                            dragging = true;
                            if (markerDragListener != null) {
                                markerDragListener.onMarkerDragStart(pressed);
                            }
                        }
                        pressed.setPosition(projection.fromScreenLocation(
                                new Point(Math.round(x - grabX), Math.round(y - grabY))));
                        if (markerDragListener != null) {
                            markerDragListener.onMarkerDrag(pressed);
                        }
                    } else if (uiSettings.isScrollGesturesEnabled()) {
                        panning = true;
                        LatLng target = Projection.fromScreen(camera, getWidth(), getHeight(),
                                getWidth() / 2d + (lastX - x), getHeight() / 2d + (lastY - y));
                        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
                        requestTiles();
                        if (cameraChangeListener != null) {
                            cameraChangeListener.onCameraChange(camera);
                        }
                    }
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (markerDragListener != null) {
                        markerDragListener.onMarkerDragEnd(pressed);
                    }
                } else if (panning) {
                    if (cameraChangeListener != null) {
                        cameraChangeListener.onCameraChangeFinish(camera);
                    }
                } else if (!moved) {
                    if (pressed != null) {
                        if (markerClickListener != null) {
                            markerClickListener.onMarkerClick(pressed);
                        }
                    } else if (mapClickListener != null) {
                        mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
                    }
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(pressed);
                } else if (panning && cameraChangeListener != null) {
                    cameraChangeListener.onCameraChangeFinish(camera);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        pressed = null;
        moved = false;
        dragging = false;
        panning = false;
    }

    /** The shown marker whose icon covers the view's pixel (x, y), the highest z index first. */
    private Marker markerAt(float x, float y) {
        prune(markers);
        Marker hit = null;
        for (Marker marker : markers) {
            BitmapDescriptor icon = marker.getIcon();
            if (!marker.isVisible() || marker.getPosition() == null || icon == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            float left = p.x - marker.getAnchorU() * icon.getWidth();
            float top = p.y - marker.getAnchorV() * icon.getHeight();
            if (x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight()
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        return hit;
    }
}
