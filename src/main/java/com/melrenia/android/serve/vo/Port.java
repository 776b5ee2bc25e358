package com.melrenia.android.serve.vo;

/**
 * 港口（waternavigation/GetPortList 的条目）
 * <p>
 * The same port record that PortSearchByName and PortSearchByLocation give, so it is the bean.vo
 * Port under this package's name.
 */
public class Port extends com.melrenia.android.bean.vo.Port {

}
