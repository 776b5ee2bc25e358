/*
 * Reads typhoon data from local XML files with an Android pull parser. getTyhoonLine walks the
 * document once, filling a TyphoonLine with header text and building TyphoonItem objects, each
 * appended to the live or forecast list according to whichever path container was opened most
 * recently. getTyphoonArea instead takes the text of a string element, decodes it as a JSON array
 * of points and converts each point to a LatLon. Both return null when the file does not exist,
 * and they log parse and I/O errors rather than rethrow them, so callers must handle a null or
 * partly filled result.
 */
package com.melrenia.android.typhoon;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.melrenia.android.typhoon.bean.LatLon;
import com.melrenia.android.typhoon.bean.LatLonPoint;
import com.melrenia.android.typhoon.bean.TyphoonItem;
import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TyphoonFileParser {

    /**
     * 获取台风路径
     *
     * @param fileName
     * @return
     */
    public static TyphoonLine getTyhoonLine(String fileName) {
        // Stays null if the file is missing; otherwise it is created on the START_DOCUMENT event,
        // so fields set before a parse error are kept and returned.
        TyphoonLine line = null;
        File to = new File(fileName);
        if (to.exists()) {
            XmlPullParser parser = Xml.newPullParser();
            InputStream inputStream = null;
            List<TyphoonItem> liveItems = null;
            List<TyphoonItem> forecastItems = null;
            TyphoonItem item = null;
            // Chooses which list a finished ClientTyphoonItem joins; it starts true and is
            // switched by each LivePaths or ForecastPaths start tag, so the order of tags in the
            // file decides where items go.
            boolean isLive = true;
            try {
                inputStream = new FileInputStream(to);
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType(); // 获取事件类型
                while (eventType != XmlPullParser.END_DOCUMENT) { // 一直解析完文档
                    switch (eventType) {
                    // getEventType first reports START_DOCUMENT, so the result object exists
                    // before any START_TAG handler writes to it.
                    case XmlPullParser.START_DOCUMENT: // 开始读取文档
                        line = new TyphoonLine();
                        break;
                    case XmlPullParser.START_TAG: // 开始解析元素
                        // nextText consumes the element's text and stops on its end tag, so the
                        // END_TAG case below never sees these simple elements.
                        if (parser.getName().equals("NameCn")) {
                            line.setCname(parser.nextText());
                        } else if (parser.getName().equals("NameEn")) {
                            line.setEname(parser.nextText());
                        } else if (parser.getName().equals("No")) {
                            line.setNo(parser.nextText());
                        } else if (parser.getName().equals("Title")) {
                            line.setTitle(parser.nextText());
                        } else if (parser.getName().equals("LivePaths")) {
                            isLive = true;
                            // Each container start tag installs a new empty list, so a repeated
                            // LivePaths section drops the items gathered in earlier ones from the
                            // result.
                            liveItems = new ArrayList<TyphoonItem>();
                            line.setLiveItems(liveItems);
                        } else if (parser.getName().equals("ForecastPaths")) {
                            isLive = false;
                            forecastItems = new ArrayList<TyphoonItem>();
                            line.setForecastItems(forecastItems);
                        } else if (parser.getName().equals("ShowForecastArea")) {
                            String text = parser.nextText();
                            // Only the exact text "1" turns the flag on; empty text or any other
                            // value, such as "true", leaves it false.
                            if (StringUtils.isNullOrEmpty(text))
                                line.setShowForecastArea(false);
                            else line.setShowForecastArea(text.equals("1")?true:false);
                        } else if (parser.getName().equals("ClientTyphoonItem")) {
                            // Starts a new item; the child tags that follow write into this object
                            // until its end tag appends it.
                            item = new TyphoonItem();
                        } else if (parser.getName().equals("Fenglifor10")) {
                            String text = parser.nextText();
                            // When StringUtils.isNumber rejects the text, the sentinel -1 is
                            // stored instead of throwing; the other numeric fields below follow
                            // the same rule.
                            if (!StringUtils.isNumber(text)) item.setWind10(-1f);
                            else item.setWind10(Float.parseFloat(text));
                        } else if (parser.getName().equals("Fenglifor7")) {
                            String text = parser.nextText();
                            if (!StringUtils.isNumber(text)) item.setWind7(-1f);
                            else item.setWind7(Float.parseFloat(text));
                        } else if (parser.getName().equals("Latitude")) {
                            String text = parser.nextText();
                            // The raw text is kept beside the parsed value, so the original string
                            // survives even when the number becomes -1.
                            item.setLat(text);
                            if (!StringUtils.isNumber(text)) item.setLatitude(-1);
                            else item.setLatitude(Double.parseDouble(text));
                        } else if (parser.getName().equals("Longitude")) {
                            String text = parser.nextText();
                            item.setLon(text);
                            if (!StringUtils.isNumber(text)) item.setLongitude(-1);
                            else item.setLongitude(Double.parseDouble(text));
                        } else if (parser.getName().equals("NowString")) {
                            String text = parser.nextText();
                            // The value is multiplied by 1000 to give the milliseconds that
                            // TyphoonItem.toString passes to Date; for example "90" becomes 90000.
                            if (!StringUtils.isNumber(text)) item.setTime(-1);
                            else item.setTime(1000l * Long.parseLong(text));
                        } else if (parser.getName().equals("Publisher")) {
                            item.setPublisher(parser.nextText());
                        } else if (parser.getName().equals("TType")) {
                            String text = parser.nextText();
                            if (!StringUtils.isNumber(text)) item.setType(-1);
                            else item.setType(Integer.parseInt(text));
                        } else if (parser.getName().equals("Interval")) {
                            String text = parser.nextText();
                            if (!StringUtils.isNumber(text)) item.setInterval(-1);
                            else item.setInterval(Integer.parseInt(text));
                        } else if (parser.getName().equals("ShowPublisher")) {
                            String showPublisher = parser.nextText();
                            if (!StringUtils.isNullOrEmpty(showPublisher)) {
                                // The comma-separated text is split into publisher codes, so "A,B"
                                // gives ["A", "B"]; empty text leaves the previous value, which is
                                // null by default.
                                line.setPublishers(showPublisher.split(","));
                            }
                        } else if (parser.getName().equals("TipColor")) {
                            item.setTipColor(parser.nextText());
                        } else if (parser.getName().equals("ShowTip")) {
                            item.setTipText(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG: // 完成元素解析
                        // Items are added only on their end tag, after all child values are set;
                        // an item closed before any path container has no list to join and is
                        // dropped.
                        if (parser.getName().equals("ClientTyphoonItem")) {
                            if (isLive && liveItems != null) liveItems.add(item);
                            else if (!isLive && forecastItems != null) forecastItems.add(item);
                        }
                        break;
                    }
                    eventType = parser.next(); // 获取下一个解析事件，进行循环
                }
                inputStream.close();
            } catch (FileNotFoundException e) {
                // Errors are only logged; the method still returns whatever line was built up to
                // that point.
                Logger.d(e);
            } catch (XmlPullParserException e) {
                Logger.d(e);
            } catch (IOException e) {
                Logger.d(e);
            } finally {
                // The finally block closes the stream on both the success and the error paths.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.d(e);
                    }
                }
            }
        }
        return line;
    }

    /**
     * 获取台风预报落区
     *
     * @param fileName
     * @return
     */
    public static List<LatLon> getTyphoonArea(String fileName) {
        // Null unless a string element is found and its text parses as a JSON array.
        List<LatLon> list = null;
        File to = new File(fileName);
        if (to.exists()) {
            String arrJson = null;
            XmlPullParser parser = Xml.newPullParser();
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(to);
                parser.setInput(inputStream, "UTF-8");
                int eventType = parser.getEventType(); // 获取事件类型
                while (eventType != XmlPullParser.END_DOCUMENT) { // 一直解析完文档
                    switch (eventType) {
                    case XmlPullParser.START_TAG: // 开始解析元素
                        // Every string element overwrites arrJson, so only the text of the last
                        // one in the document is decoded.
                        if (parser.getName().equals("string")) {
                            arrJson = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG: // 完成元素解析
                        break;
                    }
                    eventType = parser.next(); // 获取下一个解析事件，进行循环
                }
                inputStream.close();
            } catch (FileNotFoundException e) {
                Logger.d(e);
            } catch (XmlPullParserException e) {
                Logger.d(e);
            } catch (IOException e) {
                Logger.d(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.d(e);
                    }
                }
            }
            // Decoding runs after the stream is closed, and it still runs if parsing stopped
            // early, provided some string text was captured.
            if (arrJson != null) {
                try {
                    // A JSON error is logged and leaves list null, which the caller sees the same
                    // way as a missing file.
                    List<LatLonPoint> points = JSON.parseArray(arrJson, LatLonPoint.class);
                    list = new ArrayList<LatLon>();
                    for (LatLonPoint p : points) {
                        // Each point's y value goes in as the first LatLon argument and x as the
                        // second, so this order must match the LatLon constructor's parameters.
                        list.add(new LatLon(p.getY(), p.getX()));
                    }
                } catch (JSONException e) {
                    Logger.d(e);
                }
            }
        }
        return list;
    }
}
