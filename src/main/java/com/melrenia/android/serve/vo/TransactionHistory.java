package com.melrenia.android.serve.vo;

/**
 * 历史航行信息
 */
public class TransactionHistory {

}
