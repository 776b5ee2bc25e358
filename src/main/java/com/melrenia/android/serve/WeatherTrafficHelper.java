/*
 * Parses the traffic-weather binary into a flat list of RoadInfo. The stream holds a title, then a
 * length-prefixed block of road records, then a block of cover entries. Each road record has name,
 * code, province, city and county strings, followed by symbol units whose points carry coordinates
 * and a road level. Each cover entry has a position and an image URL. Strings are UTF-8 prefixed
 * by a short length, every short and int passes through AppMethod's swap helpers, and
 * getColorByLevel turns levels into colors.
 */
package com.melrenia.android.serve;

import android.graphics.Color;

import com.melrenia.android.bean.RoadInfo;
import com.melrenia.android.bean.RoadPoint;
import com.melrenia.android.common.AppMethod;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WeatherTrafficHelper {
    /**
     * Reads until the stream reports no bytes left and closes the stream in finally. On an
     * IOException it prints the error and returns whatever was parsed so far, so the result is
     * never null.
     */
    public static List<RoadInfo> getRoadInfoBinary(InputStream stream) {

        DataInputStream inputstream = new DataInputStream(stream);
        List<RoadInfo> list = new ArrayList<>();
        try {
            // The title is decoded but never stored; reading it only moves the stream past it.
            int s = checkLength(AppMethod.swap16(inputstream.readShort()));//标题长度
            byte[] title = new byte[s];
            inputstream.readFully(title, 0, s);
            String theme = new String(title, "UTF-8");//标题

            // len is the size of the road block. Each record subtracts its 4-byte length field
            // plus its declared length, so len 100 with one record declaring 96 stops after that
            // record.
            int len = AppMethod.swap32(inputstream.readInt());//路段数据长度

            // len is never reset. After the first pass it is zero or below, so any further pass
            // while bytes remain reads only another cover block.
            while (inputstream.available() != 0) {
                while (len > 0) {
                    RoadInfo roadInfo = new RoadInfo();
                    List<RoadPoint[]> foredata = new ArrayList<>();
                    int routlen = AppMethod.swap32(inputstream.readInt());//路段数据单元长度
                    len = len - 4;
                    len = len - routlen;

                    s = checkLength(AppMethod.swap16(inputstream.readShort()));
                    byte[] name = new byte[s];
                    inputstream.readFully(name, 0, s);
                    roadInfo.setName(new String(name, "UTF-8"));//路段名称

                    s = checkLength(AppMethod.swap16(inputstream.readShort()));
                    byte[] linecode = new byte[s];
                    inputstream.readFully(linecode, 0, s);
                    roadInfo.setCode(new String(linecode, "UTF-8"));//路段编码

                    s = checkLength(AppMethod.swap16(inputstream.readShort()));
                    byte[] province = new byte[s];
                    inputstream.readFully(province, 0, s);
                    roadInfo.setProvinceName(new String(province, "UTF-8"));//所属省
                    s = checkLength(AppMethod.swap16(inputstream.readShort()));
                    byte[] cityname = new byte[s];
                    inputstream.readFully(cityname, 0, s);
                    roadInfo.setCityName(new String(cityname, "UTF-8"));//所属市
                    s = checkLength(AppMethod.swap16(inputstream.readShort()));
                    byte[] countyname = new byte[s];
                    inputstream.readFully(countyname, 0, s);
                    roadInfo.setCountyName(new String(countyname, "UTF-8"));//所属县

                    int forelen = AppMethod.swap32(inputstream.readInt());//路段路况信息数据长度
                    // iLevel holds a higher level seen on this road. That level is adopted only
                    // when a later point repeats it, so a single stray high point does not change
                    // the road's level.
                    int iLevel = 0;
                    while (forelen > 0) {
                        int unitlen = AppMethod.swap32(inputstream.readInt());//每个符号数据长度
                        // The extra 8 covers the unit's own length field and its point-count
                        // field.
                        forelen = forelen - unitlen - 8;

                        int size = AppMethod.swap32(inputstream.readInt());//符号坐标数
                        // The count is capped by the bytes still available, so a corrupt value
                        // cannot force a huge array.
                        if (size < 0 || size > inputstream.available()) {
                            throw new IOException("Invalid point count: " + size);
                        }
                        RoadPoint[] roadPoints = new RoadPoint[size];
                        // The 4 bytes of the point-count field are taken out of the unit's length.
                        unitlen = unitlen - 4;//符号坐标个数所占字节数
                        int addnum = 0;
                        while (unitlen > 0) {
                            // Coordinates are stored as integers in hundredths of a degree; 11634
                            // becomes 116.34.
                            float lon = AppMethod.swap32(inputstream.readInt()) / 100.0F;
                            unitlen = unitlen - 4;
                            float lat = AppMethod.swap32(inputstream.readInt()) / 100.0F;
                            // These two ints and the index below are read only to move the stream
                            // forward.
                            AppMethod.swap32(inputstream.readInt());
                            AppMethod.swap32(inputstream.readInt());
                            // This accounts for the latitude and the two skipped ints. The
                            // longitude was already subtracted above.
                            unitlen = unitlen - 4 - 8;
                            AppMethod.swap32(inputstream.readInt());//指数
                            byte iLevel2 = inputstream.readByte();//路况等级

                            int color = getColorByLevel(iLevel2);

                            // Traced with point levels 2, 3, 3: the first point sets the road to
                            // 2. The second point is above 2, so iLevel becomes 3. The third point
                            // matches iLevel, so the road becomes 3.
                            if (roadInfo.getiLevel() == 0) {
                                roadInfo.setiLevel(iLevel2);
                                roadInfo.setColor(color);
                            }
                            if (iLevel == iLevel2) {
                                roadInfo.setiLevel(iLevel2);
                                roadInfo.setColor(color);
                            }
                            // 记下高于当前路段等级的等级，再次出现时才采用
                            if (iLevel2 > roadInfo.getiLevel()) {
                                iLevel = iLevel2;
                            }

                            RoadPoint roadPoint = new RoadPoint();
                            roadPoint.setLatitude(lat);
                            roadPoint.setLongitude(lon);
                            roadPoint.setColor(color);
                            roadPoint.setiLevel(iLevel2);
                            // Guards against a unit holding more points than its declared count.
                            if (addnum >= roadPoints.length) {
                                throw new IOException("Point count exceeded: " + roadPoints.length);
                            }
                            roadPoints[addnum] = roadPoint;
                            addnum++;
                            s = checkLength(AppMethod.swap16(inputstream.readShort()));//天气类型长度
                            // Subtracts the 4-byte index, the level byte plus the 2-byte length,
                            // and the string itself.
                            unitlen = unitlen - 4 - 3 - s;
                            byte[] weatherType = new byte[s];
                            inputstream.readFully(weatherType, 0, s);
                            // Each point overwrites the road's weather type, so the road keeps the
                            // value of its last point.
                            roadInfo.setWeatherType(new String(weatherType, "UTF-8"));
                        }
                        foredata.add(roadPoints);
                    }
                    roadInfo.setList(foredata);
                    list.add(roadInfo);
                }

                // The cover block follows the roads, and its length is counted the same way as
                // len.
                int imagelen = AppMethod.swap32(inputstream.readInt());//封面数据长度
                while (imagelen > 0) {
                    imagelen = imagelen - 4;
                    RoadInfo roadInfo = new RoadInfo();
                    // Level -1 marks cover entries, which share the same list as the roads.
                    roadInfo.setiLevel(-1);
                    int imagelen2 = AppMethod.swap32(inputstream.readInt());//封面数据单元长度
                    imagelen = imagelen - imagelen2;
                    float lon = AppMethod.swap32(inputstream.readInt()) / 100.0F;//封面经度
                    float lat = AppMethod.swap32(inputstream.readInt()) / 100.0F;//封面纬度

                    roadInfo.setLatitude(lat);
                    roadInfo.setLongitude(lon);
                    s = checkLength(AppMethod.swap16(inputstream.readShort()));//封面URL长度
                    byte[] inamgeurl = new byte[s];
                    inputstream.readFully(inamgeurl, 0, s);
                    roadInfo.setImgUrl(new String(inamgeurl, "UTF-8"));
                    list.add(roadInfo);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * A negative length fails here with an IOException. Otherwise allocating the byte array would
     * throw a NegativeArraySizeException that the caller's catch blocks do not handle.
     */
    private static int checkLength(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        return length;
    }

    /**
     * Levels 1 and 2 share the same green. Any level outside 1 to 5 gets 0, which as an Android
     * color int is fully transparent.
     */
    private static int getColorByLevel(int level) {
        int color = 0;
        switch (level) {
            case 1:
                //普通为#55ff00
                color = Color.argb(0xFF, 0x55, 0xFF, 0x00);
                break;
            case 2:
                color = Color.argb(0xFF, 0x55, 0xFF, 0x00);
                break;
            case 3:
                //黄色为   #FFFF73
                color = Color.argb(0xFF, 0xFF, 0xFF, 0x73);
                break;
            case 4:
                //色为#FF00f0
                color = Color.argb(0xFF, 0xFF, 0x00, 0xF0);
                break;
            case 5:
                // 红色 Red     #FF0000
                color = Color.argb(0xFF, 0xFF, 0x00, 0x00);
                break;
            default:
                break;

        }

        return color;
    }
}
