/*
 * Hands out a data-access object for each table. Every getter builds a new implementation around
 * the given Context and returns it as its interface type, so callers depend only on the
 * interfaces. Nothing is cached, so each call yields a new object and two calls never share one.
 */
package com.melrenia.android.dao;

import android.content.Context;

import com.melrenia.android.dao.abstr.ConsumeRecordDao;
import com.melrenia.android.dao.abstr.FeedbackDao;
import com.melrenia.android.dao.abstr.FeedbackResponseDao;
import com.melrenia.android.dao.abstr.PathPlanningDao;
import com.melrenia.android.dao.abstr.PoiItemDao;
import com.melrenia.android.dao.abstr.PoiWeatherDao;
import com.melrenia.android.dao.abstr.PushMessageDao;
import com.melrenia.android.dao.abstr.RechargeHistoryDao;
import com.melrenia.android.dao.impl.ConsumeRecordDaoImpl;
import com.melrenia.android.dao.impl.FeedbackDaoImpl;
import com.melrenia.android.dao.impl.FeedbackResponseDaoImpl;
import com.melrenia.android.dao.impl.PathPlanningDaoImpl;
import com.melrenia.android.dao.impl.PoiItemDaoImpl;
import com.melrenia.android.dao.impl.PoiWeatherDaoImpl;
import com.melrenia.android.dao.impl.PushMessageDaoImpl;
import com.melrenia.android.dao.impl.RechargeHistoryDaoImpl;

public class DBFactory {
	
	/**
	 * The Context is passed straight to the constructor with no check here, so a null is handed on
	 * to the implementation.
	 */
	public static PathPlanningDao getPathDao(Context ctx)
	{
		PathPlanningDao dao = new PathPlanningDaoImpl(ctx);
		return dao;
	}
	
	public static PoiItemDao getPoiDao(Context ctx)
	{
		PoiItemDao dao = new PoiItemDaoImpl(ctx);
		return dao;
	}
	
	public static PoiWeatherDao getWeatherDao(Context ctx)
	{
		PoiWeatherDao dao = new PoiWeatherDaoImpl(ctx);
		return dao;
	}
	
	public static PushMessageDao getPushMessageDao(Context ctx)
	{
		PushMessageDao dao = new PushMessageDaoImpl(ctx);
		return dao;
	}
	
	/**
	 * Consume records and recharge history each have their own getter and implementation class.
	 */
	public static ConsumeRecordDao getConsumeRecordDao(Context ctx)
	{
		ConsumeRecordDao dao = new ConsumeRecordDaoImpl(ctx);
		return dao;
	}
	
	public static RechargeHistoryDao getRechargeHistoryDao(Context ctx)
	{
		RechargeHistoryDao dao = new RechargeHistoryDaoImpl(ctx);
		return dao;
	}
	
	public static FeedbackResponseDao getFeedbackResponseDao(Context ctx)
	{
		FeedbackResponseDao dao = new FeedbackResponseDaoImpl(ctx);
		return dao;
	}
	
	/**
	 * Feedback and feedback responses also have separate getters, each backed by its own
	 * implementation class.
	 */
	public static FeedbackDao getFeedbackDao(Context ctx)
	{
		FeedbackDao dao = new FeedbackDaoImpl(ctx);
		return dao;
	}

}
