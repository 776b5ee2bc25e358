/*
 * Turns navigation events and caller text into spoken prompts and keeps a speech recognizer whose
 * results go to one registered listener. Prompts and their titles wait in two parallel lists whose
 * head is the item being spoken; isfinish lets only one synthesis run at a time. When speech
 * completes, onCompleted drops the head and posts the next one after 10 seconds (20 in test mode).
 * While isPhoneCall is set, items are queued but not started, and clearing it resumes the queue.
 * playMore runs a second, de-duplicated queue with its own flag and a 1-second gap, and the
 * recognizer methods need init to have run first.
 */
package com.melrenia.android.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melrenia.android.safenavi.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TTSController implements AMapNaviListener, SynthesizerListener {
	public static final int TYPE_FIFTY = 3;
	public static final int TYPE_FIVE = 1;
	public static final int TYPE_THIRTY = 2;
	// 语音合成对象
	private SpeechSynthesizer mSpeechSynthesizer;
	/**
	 * Process-wide instance; only the first getInstance call's Context is kept, and later Contexts
	 * are ignored.
	 */
	public static TTSController ttsManager;

	private Context mContext;
	/**
	 * True while no item from voices is being synthesized; playText and playNext start speech only
	 * when it is true, and onCompleted sets it back.
	 */
	boolean isfinish = true;
	TTSController(Context context) {
		mContext = context;
	}

	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	/**
	 * Registers the app id, then builds and configures the synthesizer; mSpeechRecognizer is
	 * assigned only here, so startRecognizer, stopRecognizer and cancelRecognizer dereference it
	 * after init.
	 */
	public void init() {
		SpeechUtility.createUtility(mContext, "appid="
				+ mContext.getString(R.string.app_id));
		mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext,
				null);
		initSpeechSynthesizer();
		
		mSpeechRecognizer = SpeechRecognizer.createRecognizer(mContext,null);
		if(mSpeechRecognizer != null){
			initSpeechRecognizer();
		}
		
	}

	/**
	 * Kept index-aligned with titles, and in test mode with mVoiceTypes: every add goes to each
	 * list and onCompleted removes index 0 from each, so index 0 is always the item currently
	 * spoken or next to speak.
	 */
	private List<String> voices = new LinkedList<String>();
	private List<String> titles = new LinkedList<String>();

	// 合成监听器
	private SpeechListener listener = new SpeechListener() {
		@Override
		public void onEvent(int arg0, Bundle arg1) {
		}

		@Override
		public void onCompleted(SpeechError arg0) {
		}

		@Override
		public void onBufferReceived(byte[] arg0) {
		}
	};

	/**
	 * 播报语音
	 * 
	 * @param voice
	 * @param title
	 */
	public void playText(String voice, String title) {
		// The text is queued even during a phone call or while busy, so it is spoken later rather
		// than dropped.
		voices.add(voice);
		titles.add(title);
		// Once test mode is on, a -1 placeholder keeps mVoiceTypes the same length as voices, so
		// playTestNext can read index 0.
		if (isTest) {
			mVoiceTypes.add(-1);
		}
		if (!isPhoneCall) {
			// A busy queue returns here; the new item is reached later through onCompleted's
			// delayed playNext.
			if(!isfinish){
				Logger.d("未播报完成");
				return;
			}
			if (mSpeechSynthesizer == null) {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
						mContext, null);
				initSpeechSynthesizer();
			}
			if (voices == null || voices.isEmpty()) {
				return;
			}
			isfinish = false;
			Logger.d("播报第一个:"+voices.get(0));
			// Speaks the oldest queued item, not necessarily the one just added: with "A" left
			// over from a phone call, playText("B") speaks "A" first.
			mSpeechSynthesizer.startSpeaking(voices.get(0), this);
			dispatchVoice(titles.get(0), voices.get(0));
		}
	}

	public void playText(String voice) {
		playText(voice, null);
	}

	/**
	 * Starts the queue head if idle, not in a call and the queue is non-empty; it is reached from
	 * onCompleted's delayed post and from setIsPhoneCall(false).
	 */
	private void playNext() {
		if (!isPhoneCall) {
			if (voices == null || voices.isEmpty() || !isfinish) {
				return;
			}
			if (mSpeechSynthesizer == null) {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
						mContext, null);
				initSpeechSynthesizer();
			}
			isfinish = false;
			mSpeechSynthesizer.startSpeaking(voices.get(0), this);
			Logger.d("播报下一个："+voices.get(0));
			dispatchVoice(titles.get(0), voices.get(0));
			
		}
	}

	public void stopSpeaking() {
		if (mSpeechSynthesizer != null) {
			mSpeechSynthesizer.stopSpeaking();
		}
	}

	/**
	 * Only clears the busy flag and starts nothing; the next playText or playNext can then begin
	 * speaking even if a synthesis is still running.
	 */
	public void startSpeaking() {
		isfinish = true;
	}

	/**
	 * Voice name, speed, volume and pitch are all read from string resources, so changing them
	 * needs no code change here.
	 */
	private void initSpeechSynthesizer() {
		if(mSpeechSynthesizer != null){
			mSpeechSynthesizer.setParameter("voice_name", // 根据合成引擎设置相应音发人（Voicer）参数
					mContext.getString(R.string.preference_default_tts_role));
			mSpeechSynthesizer.setParameter("speed", ""
					+ mContext.getString(R.string.preference_key_tts_speed)); // 设置播报语速
			mSpeechSynthesizer.setParameter("volume", ""
					+ mContext.getString(R.string.preference_key_tts_volume)); // 设置播音音量
			mSpeechSynthesizer.setParameter("pitch", ""
					+ mContext.getString(R.string.preference_key_tts_pitch)); // 设置播音音调
		}
	}
	
	
	//语音识别
	// 语音识别对象
	private SpeechRecognizer mSpeechRecognizer ;
	private OnRecognizerListener mListener ;
	private RecognizerListener mRecognizerListener ;
	private void initSpeechRecognizer(){
		mSpeechRecognizer.setParameter("domain", "poi");
		mSpeechRecognizer.setParameter("language", "zh_cn");
		mSpeechRecognizer.setParameter("accent", "mandarin ");
		mSpeechRecognizer.setParameter("asr_ptt", "0");
	}
	
	/**
	 * The same lazily built listener is passed on every start, so calling setOnRecognizerListener
	 * between sessions is enough.
	 */
	public void startRecognizer(){
		if(!mSpeechRecognizer.isListening()){
			mSpeechRecognizer.startListening(getRecognizerListener());
		}
	}
	public void stopRecognizer(){
		if(mSpeechRecognizer.isListening()){
			mSpeechRecognizer.stopListening();
		}
	}
	public void cancelRecognizer(){
		mSpeechRecognizer.cancel();
	}
	
	public void setOnRecognizerListener(OnRecognizerListener l){
		mListener = l;
	}
	public void removeOnRecognizerListener(){
		mListener = null;
	}
	private RecognizerListener getRecognizerListener(){

		// mListener is read on each callback rather than captured, so a listener set or removed
		// later takes effect at once, and none is called after removeOnRecognizerListener.
		if(mRecognizerListener == null){
			mRecognizerListener = new RecognizerListener() {

				@Override
				public void onVolumeChanged(int volume, byte[] data) {
					if(mListener!= null){
						mListener.onVolumeChanged(volume);
					}
				}

				@Override
				public void onResult(RecognizerResult results, boolean isLast) {
					if (mListener != null) {
						mListener.onResult(results,isLast);
					}
				}

				@Override
				public void onEvent(int eventType, int arg1, int arg2,
						Bundle obj) {
				}

				@Override
				public void onError(SpeechError error) {
					if(mListener!=null){
						mListener.onError(error);
					}
				}

				@Override
				public void onEndOfSpeech() {
					// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
					if(mListener!=null){
						mListener.onEndOfSpeech();
					}
				}

				@Override
				public void onBeginOfSpeech() {
				}
			};
		}
		return mRecognizerListener;
	
	}

	
	/**
	 * The recognizer callback forwards onResult, onEndOfSpeech, onVolumeChanged and onError to this
	 * interface.
	 */
	public interface OnRecognizerListener{
		public void onResult(RecognizerResult results, boolean isLast);
		public void onEndOfSpeech();
		public void onVolumeChanged(int volume);
		public void onError(SpeechError error);
	}
	
	
	

	@Override
	public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

	}

	/**
	 * The SpeechError argument is ignored, so a failed synthesis advances the queue just like a
	 * finished one.
	 */
	@Override
	public void onCompleted(SpeechError error) {
		isfinish = true;
		// The isEmpty guard matters when clear ran during speech: the lists are already empty and
		// nothing is removed.
		if (!voices.isEmpty()) {
			voices.remove(0);
			titles.remove(0);
		}
		Logger.d("当前剩余未播放数量:"+voices.size());
		if (isTest && !mVoiceTypes.isEmpty()) {
			// mVoiceTypes is filled only in test mode, so it is popped only in test mode.
			mVoiceTypes.remove(0);
		}
		if (voices.size() > 0) {
			if (isTest) {
				// The Handler binds to the looper of the thread that delivers this callback; the
				// next item starts 20 seconds later in test mode, otherwise 10 seconds later.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						playTestNext();
					}
				},20000);
			} else {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						playNext();
					}
				},10000);
				
			}
		}
	}

	@Override
	public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

	}

	@Override
	public void onSpeakBegin() {
		// Marks the queue busy again as the engine reports start.
		isfinish = false;

	}

	@Override
	public void onSpeakPaused() {

	}

	@Override
	public void onSpeakProgress(int arg0, int arg1, int arg2) {

	}

	@Override
	public void onSpeakResumed() {

	}

	/**
	 * Stops current speech only; queued items and the busy flag stay, so a later onCompleted or
	 * playNext may continue the queue.
	 */
	public void destroy() {
		if (mSpeechSynthesizer!=null) {
			mSpeechSynthesizer.stopSpeaking();
		}
	}

	/**
	 * Empties all three parallel lists together so they stay aligned; speech already under way is
	 * not stopped.
	 */
	public void clear(){
		isfinish = true;
		if (voices != null) {
			voices.clear();
		}
		if(titles != null){
			titles.clear();
		}
		mVoiceTypes.clear();
	}
	@Override
	public void onArriveDestination() {
		playText("到达目的地");
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
		playText("到达途径点");
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		playText("路径计算失败，请检查网络或输入参数");
	}

	@Override
	public void onCalculateRouteSuccess() {
		playText("路径计算就绪");
	}

	@Override
	public void onEndEmulatorNavi() {
		playText("导航结束");
	}

	/**
	 * The navigator's own prompt text is queued as is; the int argument is ignored.
	 */
	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		playText(arg1);
	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		playText("前方路线拥堵，路线重新规划");
	}

	@Override
	public void onReCalculateRouteForYaw() {
		playText("您已偏航");
	}

	@Override
	public void onStartNavi(int arg0) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {

	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {

	}

	@Override
	public void showCross(AMapNaviCross arg0) {

	}

	@Override
	public void hideCross() {

	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {

	}

	@Override
	public void hideLaneInfo() {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] arg0) {

	}

	@Override
	public void notifyParallelRoad(int arg0) {

	}

	@Override
	public void onArriveDestination(NaviStaticInfo arg0) {

	}

	@Override
	public void onArriveDestination(AMapNaviStaticInfo arg0) {

	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] arg0) {

	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat arg0) {

	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {

	}

	private boolean isPhoneCall = false;

	public boolean isPhoneCall() {
		return isPhoneCall;
	}

	public void setIsPhoneCall(boolean isPhoneCall) {
		this.isPhoneCall = isPhoneCall;
		// Ending a call resumes only the main queue; items left in mVoices start on the next
		// non-duplicate playMore call.
		if (!isPhoneCall) {
			playNext();
		}
	}

	// ==================================================================
	// 播放多次
	private List<String> mVoices = new LinkedList<String>();
	public void playMore(String text){
		// De-duplicates only against pending texts; play removes a text before speaking it, so the
		// one being spoken can be queued again.
		if(!mVoices.contains(text)){
			mVoices.add(text);
			if (!isPhoneCall) {
				if (mSpeechSynthesizer == null) {
					mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
							mContext, null);
					initSpeechSynthesizer();
				}
				if(!isMorePlaying){
					play();
				}
			}
		}
	}
	private boolean isMorePlaying = false;
	/**
	 * Uses its own listener, so it never touches voices, titles or isfinish; isMorePlaying keeps a
	 * single play chain running.
	 */
	private void play(){
		if(mVoices == null || mVoices.size()==0){
			return;
		}
		String text = mVoices.remove(0);
		isMorePlaying = true;
		Logger.d("剩余需要播放的数量:"+mVoices.size());
		mSpeechSynthesizer.startSpeaking(text, new SynthesizerListener() {
			
			@Override
			public void onSpeakResumed() {
			}
			
			@Override
			public void onSpeakProgress(int arg0, int arg1, int arg2) {
			}
			
			@Override
			public void onSpeakPaused() {
			}
			
			@Override
			public void onSpeakBegin() {
				
			}
			
			@Override
			public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
				
			}
			
			@Override
			public void onCompleted(SpeechError arg0) {
				// Clears the flag before the delayed call so a playMore arriving in the 1-second
				// gap can start play itself.
				isMorePlaying = false;
				if(mVoices == null || mVoices.isEmpty()){
					return;
				}
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						play();
					}
				}, 1000);
				
			}
			
			@Override
			public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
			}
		});
	}
	// =================================================================
	private OnVoiceListener mVoiceListener;
	public  interface OnVoiceListener{
		public void onVoice(String title,String voice);
	}
	public void setOnVoiceListener(OnVoiceListener l){
		mVoiceListener = l;
	}
	/**
	 * Called as each main-queue item starts, with that item's title, which may be null from
	 * playText(String).
	 */
	private void dispatchVoice(String title, String voice){
		if(mVoiceListener!=null){
			mVoiceListener.onVoice(title, voice);
		}
	}
	
	// =================================================================
	//测试播放
	private List<Integer> mVoiceTypes = new ArrayList<Integer>();
	private boolean isTest = false;
	
	/**
	 * Ignores text already queued in voices; each accepted item carries its type through
	 * mVoiceTypes to dispatchTestVoice.
	 */
	public void playTestText(String voice,String title,int type) {
		if(voices.contains(voice)){
			return;
		}
		voices.add(voice);
		titles.add(title);
		mVoiceTypes.add(type);
		// Nothing in this class sets isTest back to false, so from here on playText adds -1
		// placeholders and completions wait 20 seconds.
		isTest = true;
		if (!isPhoneCall) {
			if(!isfinish){
				Logger.d("未播报完成");
				return;
			}
			if (mSpeechSynthesizer == null) {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
						mContext, null);
				initSpeechSynthesizer();
			}
			if (voices == null || voices.isEmpty()) {
				return;
			}
			isfinish = false;
			mSpeechSynthesizer.startSpeaking(voices.get(0), this);
			Logger.d("播报完成,播报下一个");
			dispatchTestVoice(titles.get(0), voices.get(0), mVoiceTypes.get(0));
		}
	}
	public void playTestText(String voice) {
		playTestText(voice, null, -1);
	}
	/**
	 * Called only from onCompleted's 20-second post; it starts the head and reports its type to
	 * the test listener.
	 */
	private void playTestNext() {
		if (!isPhoneCall) {
			if (voices == null || voices.isEmpty() || !isfinish) {
				return;
			}
			if (mSpeechSynthesizer == null) {
				mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(
						mContext, null);
				initSpeechSynthesizer();
			}
			
			mSpeechSynthesizer.startSpeaking(voices.get(0), this);
			dispatchTestVoice(titles.get(0), voices.get(0), mVoiceTypes.get(0));
		}
	}
	
	
	private OnVoiceTestListener mVoiceTestListener;
	public  interface OnVoiceTestListener{
		public void onVoice(String title,String voice,int type);
	}
	public void setOnOnVoiceTestListener(OnVoiceTestListener l){
		mVoiceTestListener = l;
	}
	private void dispatchTestVoice(String title, String voice,int type){
		if(mVoiceTestListener!=null){
			mVoiceTestListener.onVoice(title, voice,type);
		}
	}
	
	
	
	
}
