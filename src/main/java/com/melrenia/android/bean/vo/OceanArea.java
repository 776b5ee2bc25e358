/*
 * Describes one sea area as a name, a center point and the ordered boundary points of its outline,
 * all held as LatLngPoint objects.
 */
package com.melrenia.android.bean.vo;

import java.util.List;

/**
 * 海区：名称、中心点与边界点
 */
public class OceanArea {
    private String name;
    private LatLngPoint center;
    /**
     * Boundary points; the list reference is stored as given, not copied.
     */
    private List<LatLngPoint> location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLngPoint getCenter() {
        return center;
    }

    public void setCenter(LatLngPoint center) {
        this.center = center;
    }

    public List<LatLngPoint> getLocation() {
        return location;
    }

    public void setLocation(List<LatLngPoint> location) {
        this.location = location;
    }
}
