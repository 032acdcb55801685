package com.galvivo;

import com.galvivo.base.DataModel;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.AnalyticsImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 애널리틱스<br/>
 * Analytics
 */
public class Analytics {

	public static final String TAG = "Analytics";

	/** @classdesc 트랙커 유형<br/>Tracking type */
	@Deprecated
	public enum TrackingType {
		/** 싱귤러 트래커<br/>Singular Tracker */
		SINGULAR("Singular"),
		/** 어댑트 트래커<br/> Adjust Tracker */
		ADJUST("Adjust"),
		/** 어펄스플러이어 트래커<br/>AppsFlyer Tracker */
		APPSFLYER("AppsFlyer");

		/**
		 * Sent by setEnableTracker(TrackingType, Boolean) in place of the constant, so changing it
		 * changes what the impl receives.
		 */
		private String value;

		private TrackingType(String value) {
			this.value = value;
		}

		/** 트래커 유형 열거형의 문자열 값을 반환 <br/> Returns the string value enumeration of tracker type */
		public String getValue() {
			return value;
		}
	}

	/** 트래커 <br/> Tracker */
	@Deprecated
	public static class Tracker extends DataModel {
		/** 트래킹 유형<br/> Tracking type */
		public TrackingType trackingType;
		/** 트래커 이름<br/> Tracker name */
		public String name;
		/** 트래커 아이디<br/> Tracker id */
		public String id;
		/** 트래커 키<br/> Tracker key */
		public String key;
		/** 트래커 이벤트<br/> Tracker events */
		public Map<String, String> trackerEvents = new HashMap<String, String>();

		public Tracker() {
		}

		/**
		 * trackerEvents still starts as an empty map here, not null.
		 */
		public Tracker(TrackingType trackingType, String name, String id, String key) {
			this.trackingType = trackingType;
			this.name = name;
			this.id = id;
			this.key = key;
		}

		public String secretId;
		public String secretInfo1;
		public String secretInfo2;
		public String secretInfo3;
		public String secretInfo4;
	}

	/**
	 * 분석 데이터 전송<br/>
	 * Send analitics data
	 * 
	 * @param logData
	 *            분석 데이터<br/>
	 *            Analitics data
	 * @return 분석 데이터 전송 시작 여부<br/>
	 *         Whether to start sending analytics data
	 */
	public static boolean sendAnalyticsLog(Map<String, Object> logData) {
		LoggerImpl.apiCalledLog(TAG, String.format("logData = %s", logData));
		// The result tells only whether sending started, not whether the data arrived.
		return AnalyticsImpl.getInstance().sendAnalyticsLog(logData);
	}

	/**
	 * 분석 데이터 전송<br/>
	 * Send analitics data
	 * 
	 * @param logData
	 *            분석 데이터<br/>
	 *            Analitics data
	 * @return 분석 데이터 전송 시작 여부<br/>
	 *         Whether to start sending analytics data
	 */
	public static boolean sendAnalyticsLog(JSONObject logData) {
		LoggerImpl.apiCalledLog(TAG, String.format("logData = %s", logData));
		return AnalyticsImpl.getInstance().sendAnalyticsLog(logData);
	}

	@Deprecated
	/**
	 * 트랙커 사용여부 설정<br/>
	 * Set tracker use status
	 * 
	 * @param trackingType
	 *            트랙킹 유형<br/>
	 *            Tracking type
	 * @param isEnable
	 *            사용 여부<br/>
	 *            Use state
	 */
	public static void setEnableTracker(TrackingType trackingType, Boolean isEnable) {
		// trackingType.getValue() runs first, so a null trackingType throws NullPointerException
		// before anything is logged or forwarded.
		String debugMessage = String.format("trackingType = %s, isEnable = %b", trackingType.getValue(), isEnable);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		// Only the enum's string reaches the impl, so this overload and the String one end in the
		// same call; ADJUST forwards "Adjust".
		AnalyticsImpl.getInstance().setEnableTracker(trackingType.getValue(), isEnable);
	}

	/**
	 * Any string is forwarded unchecked; it does not have to match a TrackingType value.
	 */
	public static void setEnableTracker(String trackingType, Boolean isEnable) {
		String debugMessage = String.format("trackingType = %s, isEnable = %b", trackingType, isEnable);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AnalyticsImpl.getInstance().setEnableTracker(trackingType, isEnable);
	}

	/**
	 * 이벤트 전송<br/>
	 * Send event
	 * 
	 * @param event
	 *            이벤트 문자열<br/>
	 *            Event string
	 */
	public static void sendEvent(String event) {
		String debugMessage = String.format("event = %s", event);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AnalyticsImpl.getInstance().sendEvent(event);
	}

	/**
	 * 남은 로그 카운트 반환<br/>
	 * Returns count remain log
	 */
	public static int getRemainAnalyticsLogCount() {
		return AnalyticsImpl.getInstance().remainAnalyticsLogCount();
	}

	/**
	 * 튜토리얼 완료 전송<br/>
	 * Send a complete tutorial
	 */
	public static void sendTutorialComplete() {
		// Goes through sendEvent so the event is logged under TAG like a caller-made one.
		sendEvent(AnalyticsImpl.AnalyticsDefineEvent.TUTORIAL_COMPLETE.getValue());
	}

	/**
	 * 유저 엔트리 퍼널 로그 전송<br/>
	 * Send user entry funnel log
	 * 
	 * @param funnelTrack
	 *            퍼널 트랙 이벤트 이름<br/>
	 *            Funnel Track event name
	 */
	public static void sendUserEntryFunnelsLogs(String funnelTrack, String funnelData) {
		// funnelData is passed through but not logged.
		String debugMessage = String.format("funnelTrack = %s", funnelTrack);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AnalyticsImpl.getInstance().sendUserEntryFunnelsLogs(funnelTrack, funnelData);
	}
}
