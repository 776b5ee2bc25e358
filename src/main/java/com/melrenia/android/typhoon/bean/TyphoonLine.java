/*
 * Carries one typhoon's parsed header (names, number, title), its live and forecast track points,
 * the forecast-area flag and the publisher codes, with toString rendering all but the codes for
 * logging.
 */
package com.melrenia.android.typhoon.bean;

import java.util.List;

public class TyphoonLine {

    private String cname;
    private String ename;
    private String no;
    private String title;
    /**
     * Null unless the XML contained the matching path container; otherwise this is the list the
     * parser appends to.
     */
    private List<TyphoonItem> liveItems;
    private List<TyphoonItem> forecastItems;
    /**
     * False unless the ShowForecastArea text is exactly "1".
     */
    private boolean isShowForecastArea;
    /**
     * Null when ShowPublisher was absent or empty; otherwise the comma-split codes.
     */
    private String[] publishers;

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TyphoonItem> getLiveItems() {
        return liveItems;
    }

    public void setLiveItems(List<TyphoonItem> liveItems) {
        this.liveItems = liveItems;
    }

    public List<TyphoonItem> getForecastItems() {
        return forecastItems;
    }

    public void setForecastItems(List<TyphoonItem> forecastItems) {
        this.forecastItems = forecastItems;
    }

    public boolean isShowForecastArea() {
        return isShowForecastArea;
    }

    public void setShowForecastArea(boolean isShowForecastArea) {
        this.isShowForecastArea = isShowForecastArea;
    }

    public String[] getPublishers() {
        return publishers;
    }

    public void setPublishers(String[] publishers) {
        this.publishers = publishers;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TYPHOON_LINE:{");
        sb.append("名称:").append(cname).append(" ").append(ename).append("  编号:").append(no).append("  标题:").append(title).append("\n");
        // Appending a list uses its toString, which calls TyphoonItem.toString for each item; a
        // null list prints as "null".
        sb.append("台风实况：").append(liveItems).append("\n");
        sb.append("台风预报：").append(forecastItems).append("\n");
        sb.append("是否显示落区：").append(isShowForecastArea);
        sb.append("}");
        return sb.toString();
    }
}
