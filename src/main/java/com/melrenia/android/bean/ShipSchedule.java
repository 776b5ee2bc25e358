package com.melrenia.android.bean;

/**
 * 航船班期
 */
public class ShipSchedule {

}
