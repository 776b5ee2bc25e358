/*
 * Wraps the weather HTTP calls behind a lazily created singleton that shares one BaseRequest. The
 * point-weather and blocked-road calls hand their callback straight to the request. The traffic
 * calls post a fixed type, parse the JSON reply into WeatherTraffic, then download the files that
 * reply names. getWeatherTraffic fetches both the zipped road-level binary and the color-scale
 * file; getWeatherTraffic2 fetches only the color scale. Each outcome is reported separately on
 * the WeatherTrafficCallback: reply-level results carry the server's request id, download results
 * carry the id generated locally.
 */
package com.melrenia.android.serve;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.RoadInfo;
import com.melrenia.android.serve.base.BaseRequest;
import com.melrenia.android.serve.callback.BlockRoadCallback;
import com.melrenia.android.serve.callback.Callback;
import com.melrenia.android.serve.callback.WeatherCallback;
import com.melrenia.android.serve.callback.WeatherTrafficCallback;
import com.melrenia.android.serve.vo.WeatherTraffic;
import com.melrenia.android.slicemap.base.FileApi;
import com.melrenia.android.slicemap.base.OnFileCallback;
import com.melrenia.android.slicemap.util.RainbowUtil;
import com.melrenia.android.slicemap.vo.ColorBatch;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lingala.zip4j.exception.ZipException;

public class WeatherService {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed object to another thread.
     */
    private static volatile WeatherService instance;

    /**
     * The one request object that every call on the singleton goes through.
     */
    private BaseRequest request;

    private WeatherService() {
        request = new BaseRequest();
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating one.
     */
    public static WeatherService getInstance() {
        if (instance == null) {
            synchronized (WeatherService.class) {
                if (instance == null) {
                    instance = new WeatherService();
                }
            }
        }
        return instance;
    }

    /**
     * 获取某个点天气信息
     */
    public void getWeather(double latitude, double longitude, WeatherCallback callback) {
        // Any coordinate below 0.1 is rejected before a network call. A southern latitude such as
        // -33.9, or a zero from an unset location, gets code -1000009 and no request is sent.
        if (latitude < 0.1 || longitude < 0.1) {
            callback.onFailed(-1000009, "经纬度错误", null);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("latitude", latitude + "");
        map.put("longitude", longitude + "");
        // A fresh random id is made for each call. The overload below lets the caller supply its
        // own id so it can match the response.
        String requestId = UUID.randomUUID().toString();
        map.put("request_id", requestId);
        request.httpPost(ServeConfig.WEATHER_URL, map, callback);
    }

    /**
     * 获取某个点天气信息
     */
    public void getWeather(String requestId, double latitude, double longitude, WeatherCallback callback) {
        if (latitude < 0.1 || longitude < 0.1) {
            callback.onFailed(-1000009, "经纬度错误", null);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("latitude", latitude + "");
        map.put("longitude", longitude + "");
        // The caller's id is sent exactly as given, with no check for null or empty.
        map.put("request_id", requestId);
        request.httpPost(ServeConfig.WEATHER_URL, map, callback);
    }

    /**
     * 获取交通气象等级分布图
     */
    public void getWeatherTraffic(final WeatherTrafficCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "SynthesisNew/Traffic");
        final String requestId = UUID.randomUUID().toString();
        map.put("request_id", requestId);
        // translate parses the reply body with fastjson, and onSuccess then receives the parsed
        // WeatherTraffic, or null when parsing yields nothing.
        request.httpPost(ServeConfig.WEATHER_TRAFFIC_URL, map, new Callback<String, WeatherTraffic>() {
            @Override
            public WeatherTraffic translate(String resultData) {
                return JSON.parseObject(resultData, WeatherTraffic.class);
            }

            @Override
            public void onSuccess(int code, String message, String responseRequestId, WeatherTraffic data) {
                // A null reply ends the flow. Neither file is downloaded and onRainbow is never
                // called.
                if (data == null) {
                    callback.onWeatherTraffic(code, "无交通气象等级分布图数据", responseRequestId, null);
                    return;
                }
                // The road file here and the color scale further down are handled independently.
                // Both downloads start from this one onSuccess, so the callback may get
                // onWeatherTraffic and onRainbow in either order, and a failure in one does not
                // stop the other.
                if (StringUtils.isNullOrEmpty(data.getBinUrl())) {
                    callback.onWeatherTraffic(code, "无交通气象等级分布图数据", responseRequestId, null);
                } else {
                    Logger.d("下载交通气象等级文件路径:" + data.getBinUrl());
                    // The relative path from the reply is appended to the server base, and
                    // backslashes become the platform separator; "\data\t.zip" becomes
                    // "/data/t.zip" on Android.
                    String url = (ServeConfig.SERVER_URL + data.getBinUrl()
                    ).replace("\\", File.separator);
                    FileApi.downloadFile(url, new OnFileCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            if (result == null) {
                                // Download results use the locally generated requestId, not
                                // responseRequestId from the reply.
                                callback.onWeatherTraffic(-1, "下载文件失败", requestId, null);
                            } else {
                                try {
                                    String path = result.getAbsolutePath();
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // The archive is unzipped into a directory named after it
                                        // with ".zip" removed, so /x/t.zip extracts into /x/t.
                                        String dirName = path.replace(".zip", "");
                                        ZipUtil.unzip(path, dirName, "ZIP_PASSWORD");
                                        File dirFile = new File(dirName);
                                        // If the directory has entries, the first one listed is
                                        // parsed. Otherwise path still points to the downloaded
                                        // archive and that file is parsed. File.listFiles gives no
                                        // ordering guarantee.
                                        if (dirFile != null && dirFile.isDirectory() && dirFile.list() != null && dirFile.list().length > 0) {
                                            path = dirFile.listFiles()[0].getPath();
                                        }
                                        Logger.d("本地交通等级分布数据路径:" + path);
                                        // WeatherTrafficHelper closes the stream it is given,
                                        // whether parsing succeeds or not.
                                        List<RoadInfo> list = WeatherTrafficHelper.getRoadInfoBinary(new FileInputStream(path));
                                        // A null or empty parse result is reported as code 0 with
                                        // a no-data message, not through onFailed.
                                        if (list != null && !list.isEmpty()) {
                                            callback.onWeatherTraffic(0, "成功", requestId, list);
                                        } else {
                                            callback.onWeatherTraffic(0, "无交通气象等级分布图数据", requestId, null);
                                        }

                                    }
                                } catch (ZipException e) {
                                    callback.onFailed(-1, "解压缩错误", requestId);
                                } catch (FileNotFoundException e) {
                                    callback.onFailed(-1, "文件不存在", requestId);
                                }

                            }
                        }

                        @Override
                        public File translate(File response) {
                            return response;
                        }

                        @Override
                        public void onFailed(String errMessage) {
                            // Any download error is replaced by a fixed message. The color-scale
                            // handler below keeps a non-empty errMessage instead.
                            callback.onFailed(-1, "交通气象等级数据下载失败", requestId);
                        }
                    });
                }
                if (StringUtils.isNullOrEmpty(data.getRainbowUrl())) {
                    callback.onRainbow(code, "无交通气象等级分布色标信息", responseRequestId, null);
                } else {
                    Logger.d("下载交通气象等级色标信息:" + data.getRainbowUrl());
                    String url = (ServeConfig.SERVER_URL + data.getRainbowUrl()
                    ).replace("\\", File.separator);
                    FileApi.downloadFile(url, new OnFileCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            if (result == null) {
                                // A null download is reported as onRainbow with code 0 and a null
                                // list. A file that parses to nothing goes to onFailed instead.
                                callback.onRainbow(0, "无色标信息", requestId, null);
                            } else {
                                Logger.d("本地交通等级分布数据路径:" + result.getAbsolutePath());

                                // RainbowUtil reads the downloaded color-scale file from its
                                // absolute path.
                                List<ColorBatch> colorBatchList = RainbowUtil.getRainbow(result.getAbsolutePath());
                                if (colorBatchList == null || colorBatchList.isEmpty()) {
                                    callback.onFailed(-1, "解析色标失败", requestId);
                                } else {
                                    callback.onRainbow(0, "成功", requestId, colorBatchList);
                                }
                            }
                        }

                        @Override
                        public File translate(File response) {
                            return response;
                        }

                        @Override
                        public void onFailed(String errMessage) {
                            if (StringUtils.isNullOrEmpty(errMessage)) {
                                errMessage = "获取交通气象等级分布色标失败";
                            }
                            callback.onFailed(-1, errMessage, requestId);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String message, String requestId) {
                // An empty message is replaced with a default. The code and the server's request
                // id pass through unchanged.
                if (StringUtils.isNullOrEmpty(message)) {
                    message = "获取交通气象等级分布图失败";
                }
                callback.onFailed(code, message, requestId);
            }
        });
    }

    /**
     * 获取交通气象等级分布色标
     */
    public void getWeatherTraffic2(final WeatherTrafficCallback callback) {
        // Sends the same request as getWeatherTraffic but follows only the color-scale URL; any
        // road binary URL in the reply is ignored.
        Map<String, String> map = new HashMap<>();
        map.put("type", "SynthesisNew/Traffic");
        final String requestId = UUID.randomUUID().toString();
        map.put("request_id", requestId);
        request.httpPost(ServeConfig.WEATHER_TRAFFIC_URL, map, new Callback<String, WeatherTraffic>() {
            @Override
            public WeatherTraffic translate(String resultData) {
                return JSON.parseObject(resultData, WeatherTraffic.class);
            }

            @Override
            public void onSuccess(int code, String message, String responseRequestId, WeatherTraffic data) {
                // A null reply is still reported through onWeatherTraffic, although everything
                // else in this method reports through onRainbow or onFailed.
                if (data == null) {
                    callback.onWeatherTraffic(code, "无交通气象等级分布图数据", responseRequestId, null);
                    return;
                }
                if (StringUtils.isNullOrEmpty(data.getRainbowUrl())) {
                    callback.onRainbow(code, "无交通气象等级分布色标信息", responseRequestId, null);
                } else {
                    Logger.d("下载交通气象等级色标信息:" + data.getRainbowUrl());
                    String url = (ServeConfig.SERVER_URL + data.getRainbowUrl()
                    ).replace("\\", File.separator);
                    FileApi.downloadFile(url, new OnFileCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            if (result == null) {
                                callback.onRainbow(0, "无色标信息", requestId, null);
                            } else {
                                Logger.d("本地交通等级分布数据路径:" + result.getAbsolutePath());

                                List<ColorBatch> colorBatchList = RainbowUtil.getRainbow(result.getAbsolutePath());
                                if (colorBatchList == null || colorBatchList.isEmpty()) {
                                    callback.onFailed(-1, "解析色标失败", requestId);
                                } else {
                                    callback.onRainbow(0, "成功", requestId, colorBatchList);
                                }
                            }
                        }

                        @Override
                        public File translate(File response) {
                            return response;
                        }

                        @Override
                        public void onFailed(String errMessage) {
                            if (StringUtils.isNullOrEmpty(errMessage)) {
                                errMessage = "获取交通气象等级分布色标失败";
                            }
                            callback.onFailed(-1, errMessage, requestId);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String message, String requestId) {
                if (StringUtils.isNullOrEmpty(message)) {
                    message = "获取交通气象等级分布图失败";
                }
                callback.onFailed(code, message, requestId);
            }
        });
    }

    public void getBlockRoads(BlockRoadCallback callback) {
        // Posts an empty parameter map, and BaseRequest delivers the parsed result or the failure
        // to the given callback.
        request.httpPost(ServeConfig.LAND_BLOCK_ROAD_URL, new HashMap<>(), callback);
    }


}
