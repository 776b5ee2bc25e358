package com.melrenia.android.bean.vo;

/**
 * 多路线中一条路线的概要：费用（元）、长度（米）、时间（秒）
 * <p>
 * The same summary as RouteGuide, which it is; the guide text and traffic lights stay unset.
 */
public class RoutePath extends RouteGuide {

}
