package com.galvivo;

import android.app.Activity;
import android.content.Context;

import com.galvivo.impl.ConfigurationImpl;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Configuration의 설정 구성<br/>
 * Configuration settings
 */
public class Configuration {

	/** @classdesc 사용자 정의 UI유형 */
	public enum HIVECustomUIType {
		/** 권한 설정 */
		SIGN_IN("signIn"),
		/** 로그인 설정 */
		CONNECT("connect"),
		/** 업적 설정 */
		ACHIEVEMENT("achievement"),
		/** 설정 1주일간 계정에 대한 알람 보기 */
		SYNC_ACCOUNT("syncAccount");

		private String value;

		private HIVECustomUIType(String value) {
			this.value = value;
		}

		/** 사용자 정의 UI 유형의 문자열 값을 반환 */
		public String getValue() {
			return value;
		}
	}
	/** @classdesc 하이브 권환 타입 - v4 전용 */
	public enum HIVEPermissionType {
		/** 스토리지 쓰기 */
		SDWRITE("sdwrite");

		private String value;

		private HIVEPermissionType(String value) {
			this.value = value;
		}

		/** 권한 타입의 문자열 값을 반환 */
		public String getValue() {
			return value;
		}
	}
	/** @classdesc 대상 환경 유형 */
	public enum ZoneType {
		/** 샌드박스 */
		SANDBOX("sandbox"),
		/** 테스트 */
		TEST("test"),
		/** 실서버 */
		REAL("real"),
		/** 개발환경 서버 */
		DEV("dev");

		private String value;

		/**
		 * getEnum matches against these strings exactly, so changing one changes which input maps
		 * to the constant.
		 */
		private ZoneType(String value) {
			this.value = value;
		}

		/** ZoneType 열겨형을 문자열로 반환 */
		public String getValue() {
			return value;
		}

		/** 주어진 값에 matching ZoneType 열거형 값을 반환 */
		public static ZoneType getEnum(String value) {
			// value.equals runs first, so a null value throws NullPointerException instead of
			// falling back to REAL.
			for (ZoneType zoneType : ZoneType.values()) {
				if (value.equals(zoneType.getValue())) {
					return zoneType;
				}
			}
			// Any unmatched string, including a case variant like "Real", yields REAL.
			return REAL;
		}
	}

	/*
	 * 하이브 언어 <br/>
	 * Hive language */
	public static enum HIVELanguage {
		/** 독일어 */
		HIVELanguageDE("de"),
		/** 영어 */
		HIVELanguageEN("en"),
		/** 스페인어 */
		HIVELanguageES("es"),
		/** 프랑스어 */
		HIVELanguageFR("fr"),
		/** 인도네시아어 */
		HIVELanguageIN("in"),
		/** 이탈리아어 */
		HIVELanguageIT("it"),
		/** 일본어 */
		HIVELanguageJA("ja"),
		/** 한국어 */
		HIVELanguageKO("ko"),
		/** 포르투갈어 */
		HIVELanguagePT("pt"),
		/** 러시아어 */
		HIVELanguageRU("ru"),
		/** 태국어 */
		HIVELanguageTH("th"),
		/** 터키어 */
		HIVELanguageTR("tr"),
		/** 베트남어 */
		HIVELanguageVI("vi"),
		/** 중국어(간체) */
		HIVELanguageZHS("zh-hans"),
		/** 중국어(정체) */
		HIVELanguageZHT("zh-hant");

		private String value;

		private HIVELanguage(String value) {
			this.value = value;
		}

		/** Returns a string value of the HIVELanguage type enumeration */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Only setContext assigns these; getContext prefers the Activity.
	 */
	private static Activity activityContext;
	private static Context context;

	public static String getReferenceSDKVersion() {
		return ConfigurationImpl.getInstance().getReferenceSDKVersion();
	}

	/** @privateapi */
	public static Context getContext() {
		// Once an Activity has been set it keeps being returned, even after a later non-Activity
		// context is passed to setContext, since nothing here clears activityContext.
		return (activityContext != null) ? activityContext : context;
	}

	/** @privateapi */
	public static Activity getActivityContext() {
		return activityContext;
	};

	/**
	 * @privateapi
	 */
	public static void setContext(Context context) {
		// Activity is a Context, so this check must come first or an Activity would land in the
		// plain field; a null context matches neither branch and is ignored.
		if (context instanceof Activity) {
			activityContext = (Activity) context;
		} else if (context instanceof Context) {
			// Qualified with the class because the parameter shadows the static field.
			Configuration.context = context;
		}
	}

	/**
	 * AppId를 반환 <br/>
	 * Returns the App ID
	 */
	public static String getAppId() {
		return ConfigurationImpl.getInstance().getAppId();
	}

	/**
	 * AppId 설정 <br/>
	 * AppId Settings
	 */
	public static void setAppId(String appId) {
		ConfigurationImpl.getInstance().setAppId(appId);
	}

	/**
	 * ZoneType<br/>
	 * ZoneType
	 */
	public static ZoneType getZone() {
		return ConfigurationImpl.getInstance().getZone();
	}

	/**
	 * ZoneType 설정 <br/>
	 * ZoneType Settings
	 */
	public static void setZone(ZoneType zone) {
		ConfigurationImpl.getInstance().setZone(zone);
	}

	/**
	 * 서버 아이디<br/>
	 * ServerId
	 */
	public static String getServerId() {
		return ConfigurationImpl.getInstance().getServerId();
	}

	/**
	 * 서버 아이디 설정<br/>
	 * ServerId Settings
	 *
	 */
	public static void setServerId(String serverId) {
		ConfigurationImpl.getInstance().setServerId(serverId);
	}
	
	/**
	 * 게임 언어 설정<br/>
	 * Game language settings
	 *
	 * @return 적용된 언어 코드<br/>
	 * 		   Return localeCode
	 */
	public static String setGameLanguage(String gameLang) {
		return ConfigurationImpl.getInstance().setHiveLanguage(gameLang, true);
	}

	/**
	 * 로그 출력여부<br/>
	 * Whether to log output
	 */
	public static Boolean getUseLog() {
		return ConfigurationImpl.getInstance().getUseLog();
	}

	/**
	 * 로그 출력여부 설정<br/>
	 * Whether to log output
	 *
	 */
	public static void setUseLog(Boolean useLog) {
		ConfigurationImpl.getInstance().setUseLog(useLog);
	}

	/**
	 * 연령게이트와 서버 암호화 사용 여부<br/>
	 * Whether the age gate is used
	 *
	 */
	public static boolean getAgeGateU13() {
		return ConfigurationImpl.getInstance().getAgeGateU13();
	}

	/**
	 * 연령게이트와 서버 암호화 설정<br/>
	 * Age gate setting
	 *
	 */
	public static void setAgeGateU13(boolean useAgeGate) {
		ConfigurationImpl.getInstance().setAgeGateU13(useAgeGate);
	}

	/**
	 * 권한목록<br/>
	 * permission list
	 *
	 * v4 전용
	 */
	public static Map<HIVEPermissionType, Object> getPermissions() {
		return ConfigurationImpl.getInstance().getPermissions();
	}

	/**
	 * 권한목록설정<br/>
	 * permission lists Setting
	 *
	 * v4 전용
	 */
	public static void setPermissions(Map<HIVEPermissionType, Object> permissions) {
		ConfigurationImpl.getInstance().setPermissions(permissions);
	}

	/**
	 * 회사 (Rakuten , MC)<br/>
	 * Company (Rakuten , MC)
	 */
	public static String getCompany() {
		return ConfigurationImpl.getInstance().getCompany();
	}

	/**
	 * 회사 설정<br/>
	 * Company Settings
	 *
	 */
	public static void setCompnay(String company) {
		ConfigurationImpl.getInstance().setCompany(company);
	}

	/**
	 * 회사 값(index)<br/>
	 * Company value (index)
	 */
	public static int getCompanyIndex() {
		return ConfigurationImpl.getInstance().getCompanyIndex();
	}

	/**
	 * 회사 값(index) 설정<br/>
	 * Company value (index) Settings
	 *
	 */
	public static void setCompnayIndex(int companyIndex) {
		ConfigurationImpl.getInstance().setCompanyIndex(companyIndex);
	}

	/**
	 * 채널일 경우 채널의 이름<br/>
	 * Name of the channel if channel
	 */
	public static String getChannel() {
		return ConfigurationImpl.getInstance().getChannel();
	}

	/**
	 * 현재 디바이스가 실행중인 마켓 이름<br/>
	 * The name of the market where current device is running
	 */
	public static String getMarket() {
		return ConfigurationImpl.getInstance().getMarket();
	}

	/**
	 * 하이브 국가코드<br/>
	 * Hive Country Code
	 */
	public static String getHiveCountry() {
		return ConfigurationImpl.getInstance().getHiveCountry();
	}

	/**
	 * Http 연결 시간 초과<br/>
	 * Http Connection Timeout
	 */
	public static int getHttpConnectTimeout() {
		return ConfigurationImpl.getInstance().getHttpConnectTimeout();
	}

	/**
	 * Http 연결 시간 초과 설정<br/>
	 * Http Connection Timeout Settings
	 *
	 */
	public static void setHttpConnectTimeout(int httpConnectTimeout) {
		ConfigurationImpl.getInstance().setHttpConnectTimeout(httpConnectTimeout);
	}

	/**
	 * HTTP 읽기 시간 초과<br/>
	 * HTTP read timeout
	 */
	public static int getHttpReadTimeout() {
		return ConfigurationImpl.getInstance().getHttpReadTimeout();
	}

	/**
	 * HTTP 읽기 시간 초과 설정<br/>
	 * Http Timeout Settings
	 *
	 */
	public static void setHttpReadTimeout(int httpReadTimeout) {
		ConfigurationImpl.getInstance().setHttpReadTimeout(httpReadTimeout);
	}

	/**
	 * 최대 게임 로그 사이즈<br/>
	 * Maximum game log size
	 */
	public static int getMaxGameLogSize() {
		return ConfigurationImpl.getInstance().getMaxGameLogSize();
	}

	/**
	 * 최대 게임 로그 사이즈 설정<br/>
	 * Maximum Game Log Size Configuration
	 *
	 */
	public static void setMaxGameLogSize(int maxGameLogSize) {
		ConfigurationImpl.getInstance().setMaxGameLogSize(maxGameLogSize);
	}

	/**
	 * 트래커 정보 목록<br/>
	 * Tracker information list
	 */
	@Deprecated
	public static JSONArray getTrackers() {
		return ConfigurationImpl.getInstance().getTrackers();
	}

	/**
	 * 트래커 설정 정보<br/>
	 * Tracker setting information<br/>
	 *
	 */
	@Deprecated
	public static void setTrackers(JSONArray trackers) {
		ConfigurationImpl.getInstance().setTrackers(trackers);
	}

	/**
	 * Hive SDK 버전<br/>
	 * version of Hive SDK
	 */
	public static String getHiveSDKVersion() {
		// Read from the Const constant, not from ConfigurationImpl, so it does not depend on the
		// instance's state.
		return Const.HIVE_SDK_VERSION;
	}

	/**
	 * Config 목록 반환
	 *
	 * @return 성공 시 Map, 실패 시 null
	 */
	public static Map<String, Object> getConfiguration() {
		// A fresh ConfigurationImpl is used rather than getInstance(); its map is returned only
		// when parsing the XML configuration file succeeds, otherwise null.
		ConfigurationImpl configurationImpl = new ConfigurationImpl();
		if (configurationImpl.parseXmlConfigurationFile()) {
			return configurationImpl.toMap();
		}
		return null;
	}

	/**
	 * QQAppID<br/>
	 * Returns the QQ App ID */
	public static String getQQAppId() {
		return ConfigurationImpl.getInstance().getQQAppId();
	}

	/**
	 * VKAppID<br/>
	 * Returns the VK App ID */
	public static String getVKAppId() {
		return ConfigurationImpl.getInstance().getVKAppId();
	}

	/**
	 * vkAppID 설정<br/>
	 * Set the VK App ID
	 *
	 */
	public static void setVKAppId(String vkAppId) {
		ConfigurationImpl.getInstance().setVKAppId(vkAppId);
	}

	/**
	 * App ID<br/>
	 * Returns the App ID */
	public static String getWechatAppId() {
		return ConfigurationImpl.getInstance().getWechatAppId();
	}

	/**
	 * App Secret<br/>
	 * Returns the App Secret */
	public static String getWechatAppSecret() {
		return ConfigurationImpl.getInstance().getWechatAppSecret();
	}

	/**
	 * Returns the Payment key */
	public static String getWechatPaymentKey() {
		return ConfigurationImpl.getInstance().getWechatPaymentKey();
	}

	/**
	 * 시스템 UI 가져오기
	 * Get System UI
	 */
	public static int getSystemUI() {
		return ConfigurationImpl.getInstance().getSystemUI();
	}

	/**
	 * 시스템 UI 설정
	 * set System UI
	 *
	 */
	public static void setSystemUI(int systemUI) {
		ConfigurationImpl.getInstance().setSystemUI(systemUI);
	}

	/**
	 * exit event true or false
	 */
	public static boolean getExitEventEnabled() {
		return ConfigurationImpl.getInstance().getExitEventEnabled();
	}

	/**
	 * Facebook Permissions
	 */
	public static List<String> getFacebookPermissions() {
		return ConfigurationImpl.getInstance().getFacebookPermissions();
	}

	/**
	 * Unlike Auth.setFacebookPermission, a null list is not filtered out here.
	 */
	public static void setFacebookPermissions(List<String> permissions) {
		ConfigurationImpl.getInstance().setFacebookPermissions(permissions);
	}

	public static int getAnalyticsSendLimit() {
		return ConfigurationImpl.getInstance().getAnalyticsSendLimit();
	}

	public static void setAnalyticsSendLimit(int analyticsSendLimit) {
		ConfigurationImpl.getInstance().setAnalyticsSendLimit(analyticsSendLimit);
	}

	public static int getAnalyticsQueueLimit() {
		return ConfigurationImpl.getInstance().getAnalyticsQueueLimit();
	}

	public static void setAnalyticsQueueLimit(int analyticsQueueLimit) {
		ConfigurationImpl.getInstance().setAnalyticsQueueLimit(analyticsQueueLimit);
	}

	public static float getAnalyticsSendCycleSeconds() {
		return ConfigurationImpl.getInstance().getAnalyticsSendCycleSeconds();
	}

	public static void setAnalyticsSendCycleSeconds(float analyticsSendCycleSeconds) {
		ConfigurationImpl.getInstance().setAnalyticsSendCycleSeconds(analyticsSendCycleSeconds);
	}

	public static void setHivePermissionViewOn(boolean isOn) {
		ConfigurationImpl.getInstance().setHivePermissionViewOn(isOn);
	}

	/** @privateapi */
	public static PermissionView.PermissionViewData getPermissionViewData(HIVELanguage hiveLanguage) {
		return ConfigurationImpl.getInstance().getPermissionViewData(hiveLanguage);
	}
}
