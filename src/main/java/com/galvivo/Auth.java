package com.galvivo;

import com.galvivo.base.Android;
import com.galvivo.base.DataModel;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.AuthImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 인증 관련 기능<br/>
 * Authentication related features
 */
public class Auth {

	/** @classdesc 로그인 유형<br/>Login Type */
	public enum LoginType {
		/** 게스트<br/>Guest */
		GUEST("guest"),
		/** 계정<br/>Account */
		ACCOUNT("account"),
		/** 선택<br/>Select */
		SELECT("select"),
		/** 자동 로그인<br/>Auto Login */
		AUTO("auto");

		/**
		 * Used as the key in map, so getLoginType(String) only finds a type by this exact string.
		 */
		private String value;

		private LoginType(String value) {
			this.value = value;
		}

		/** 로그인 유형의 문자열 값 반환<br/>Returns the string value of the loginType */
		public String getValue() {
			return value;
		}

		/** 로그인 유형 반환<br/>Return of loginType */
		public static LoginType getLoginType(String key) {
			// Lookup is exact and case-sensitive: "guest" gives GUEST, while "Guest", an unknown
			// key or null gives null.
			return map.get(key);
		}

		/**
		 * Static initialisers run in textual order, so this map must be created before the block
		 * below fills it.
		 */
		private static HashMap<String, LoginType> map = new HashMap<String, LoginType>();

		static {
			// Keys are the lower-case values, e.g. "auto" maps to AUTO; the enum constants are
			// already built when this runs.
			LoginType[] values = LoginType.values();
			for (int index = 0; index < values.length; index++) {
				LoginType type = values[index];
				map.put(type.getValue(), type);
			}
		}
	}

	/** @classdesc 부가 계정 버튼 액션<br/>Extra account button action */
	public static enum AuthMaintenanceActionType {
		/** 미정의<br/>Undefined */
		UNDEFINED(-1),
		/** 시간초과 (내부)<br/>Time out (internal) */
		TIMEOVER(0),
		/** URL을 오픈<br/>Open the URL */
		OPEN_URL(1),
		/** 게임을 종료<br/>Terminate the game */
		EXIT(2),
		/** 동작하지 않고 창만 닫기 <br/>Close the window without any action */
		DONE(3);

		/**
		 * The numbers findValue compares against and getStringValue turns into text.
		 */
		private int value;

		public static AuthMaintenanceActionType findValue(int value) {
			// Starting at index 1 skips UNDEFINED, so findValue(-1) returns null, as does any
			// value outside 0 to 3.
			for (int index = 1; index < AuthMaintenanceActionType.values().length; index++) {
				if (value == AuthMaintenanceActionType.values()[index].getValue()) {
					return AuthMaintenanceActionType.values()[index];
				}
			}
			// null, not UNDEFINED, signals no match; callers must check for it.
			return null;
		}

		private AuthMaintenanceActionType(int value) {
			this.value = value;
		}

		/**
		 * 내부 값(int)을 문자열 값으로 반환
		 * 
		 * Returns internal value (int) as string value
		 */
		public String getStringValue() {
			// E.g. OPEN_URL gives "1", EXIT gives "2".
			return String.valueOf(value);
		}

		/**
		 * 내부 값(int)을 반환
		 * 
		 * Returns internal value (int)
		 */
		public int getValue() {
			return value;
		}
	}

	/** 부가 계정 버튼 <br/>Extra account button */
	public static class AuthMaintenanceExtraButton {
		/** 부가 계정 버튼 액션<br/>Extra account button action */
		public AuthMaintenanceActionType action;
		/** 부가 계정 버튼 URL<br/>Extra account button URL */
		public String url;
		/** 부가 계정 버튼<br/>Extra account button */
		public String button;

		public AuthMaintenanceExtraButton() {
		}

		public AuthMaintenanceExtraButton(AuthMaintenanceActionType action, String url, String button) {
			this.action = action;
			this.url = url;
			this.button = button;
		}
	}

	/** 서버 점검 정보 (상세) <br/>Service Check Information (Details) */
	public static class AuthMaintenanceInfo extends DataModel {
		/** 서버 점검 제종<br/>Server check title */
		public String title;
		/** 서버 점검 사유<br/>Server check reason */
		public String message;
		/** 서버 점검 버튼<br/>Server check button */
		public String button;
		/** 서버 점검 액션<br/>Server check action */
		public AuthMaintenanceActionType action;
		/** 서버 점검 URL<br/>Server check URL */
		public String url;
		/** 서버 점검 남은시간 (초)<br/>Server check time remaining(seconds) */
		public int remainingTime;
		/** 서버 점검 고객센터 버튼<br/>Server Service Center Button */
		public String customerButton;
		/** 서버 점검 고객센터 링크<br/>Server Service Center Link */
		public String customerLink;
		/** 서버 점검 부가 계정 버튼 배열<br/>Server extra check button */
		public List<AuthMaintenanceExtraButton> exButtons = null;

		/**
		 * Leaves action, exButtons and the customer fields null and remainingTime 0.
		 */
		public AuthMaintenanceInfo() {
		}

		/**
		 * customerButton, customerLink and exButtons stay null.
		 */
		public AuthMaintenanceInfo(String title, String message, String button, AuthMaintenanceActionType action, String url,
				int remainingTime) {
			this.title = title;
			this.message = message;
			this.button = button;
			this.action = action;
			this.url = url;
			this.remainingTime = remainingTime;
		}

		public AuthMaintenanceInfo(String title, String message, String button, AuthMaintenanceActionType action, String url,
				int remainingTime, String customerButton, String customerLink) {
			this.title = title;
			this.message = message;
			this.button = button;
			this.action = action;
			this.url = url;
			this.remainingTime = remainingTime;
			this.customerButton = customerButton;
			this.customerLink = customerLink;
		}

		/**
		 * Keeps the caller's list itself, so later changes to it show up here; the customer fields
		 * stay null.
		 */
		public AuthMaintenanceInfo(String title, String message, String button, AuthMaintenanceActionType action, String url,
				int remainingTime, List<AuthMaintenanceExtraButton> exButtons) {
			this.title = title;
			this.message = message;
			this.button = button;
			this.action = action;
			this.url = url;
			this.remainingTime = remainingTime;
			this.exButtons = exButtons;
		}
	}

	/**
	 * 계정 정보<br/>Account information
	 */
	public static class Account extends DataModel {
		/**
		 * 버즈빌 계정 아이디(빈값인경우 로그인안됨) <br/>
		 * Buzz Bill account ID(No logged in if empty)
		 */
		public String vid;
		/**
		 * 유저 아이디<br/>
		 * User ID
		 */
		public String uid;
		/**
		 * 디바이스 아이디<br/>
		 * Device ID
		 */
		public String did;
		/**
		 * 인증 엑세스 토큰 (Auth API, HTTP 전용)<br/>
		 * Auth API, HTTP Exclusive
		 */
		public String accessToken;

		public Account() {
		}

		public Account(String vid, String uid, String did, String accessToken) {
			this.vid = vid;
			this.uid = uid;
			this.did = did;
			this.accessToken = accessToken;
		}
	}

	/** 인증 초기화 결과<br/> Authentication initialization result */
	public static class AuthInitResult extends DataModel {
		/** 로그인 상태인지 여부<br/>Whether it is login status */
		public Boolean isAuthorized;
		/** 로그인된 하이브 계정 유형<br/>Logged in hive account type */
		public LoginType loginType = LoginType.GUEST;
		/** 로그인된 하이브 계정의 HIVE did 값<br/>HIVE did value of logged in hive account */
		public String did;
		/** PGS 로그인 여부<br/>PGS Login Status */
		public Boolean isPGSLogin;
		/** PGS 로그인 사용자 이름<br/>PGS Login User Name */
		public String playerName;
		/** PGS 로그인 사용자 아이디<br/>PGS Login User ID */
		public String playerId;

		/**
		 * loginType starts as GUEST; the Boolean fields stay null, not false.
		 */
		public AuthInitResult() {
		}

		/**
		 * A null loginType here replaces the GUEST default.
		 */
		public AuthInitResult(Boolean isAuthorized, LoginType loginType, String did, Boolean isPGSLogin, String playerName, String playerId) {
			this.isAuthorized = isAuthorized;
			this.loginType = loginType;
			this.did = did;
			this.isPGSLogin = isPGSLogin;
			this.playerName = playerName;
			this.playerId = playerId;
		}
	}

	/**
	 * Auth 로그인 API 결과 반환 리스너<br/>
	 * Auth login API result return Listener
	 */
	public interface AuthLoginListener {
		/**
		 * {@link Auth#login(LoginType, AuthLoginListener)} API 결과 리턴<br/>
		 * API result return
		 * 
		 * @param result
		 *            Auth Login API 결과 값<br/>
		 *            API result value
		 * @param loginType
		 *            로그인 타입<br/>
		 *            LoginType
		 * @param account
		 *            계정정보<br/>
		 *            Account Info
		 * @param linkedAccount
		 *            연동계정 정보<br/>
		 *            Linked Account Info
		 */
		void onAuthLogin(ResultAPI result, LoginType loginType, Account account, Account linkedAccount);
	}

	/**
	 * Auth 로그아웃 API 결과 반환 리스너<br/>
	 * Auth logout API result return Listener
	 */
	public interface AuthLogoutListener {
		/**
		 * {@link Auth#logout(AuthLogoutListener)} API 결과 리턴<br/>
		 * API result return
		 * 
		 * @param result
		 *            Auth Logout API 결과 값<br/>
		 *            API result value
		 */
		void onAuthLogout(ResultAPI result);
	}

	/**
	 * Auth 서버 점검 API 결과 반환 리스너<br/>
	 * Auth server inspection API result return listener
	 */
	public interface AuthMaintenanceListener {
		/**
		 * {@link Auth#checkMaintenance(boolean, AuthMaintenanceListener)} API 결과 리턴<br/>
		 * API result return
		 *
		 * @param result
		 *            Auth maintenance API 결과 값<br/>
		 *            API result value
		 * @param info
		 *            서버 점검 정보 (상세)<br/>
		 *            Server check information (Details)
		 */
		void onAuthMaintenance(ResultAPI result, AuthMaintenanceInfo info);
	}

	/**
	 * Auth 연령증명 API 결과 반환 리스너<br/>
	 * Auth age proof API result returns listener
	 */
	public interface AuthAdultConfirmListener {
		/**
		 * {@link Auth#showAdultConfirm(AuthAdultConfirmListener)} API 결과 리턴<br/>
		 * API result return
		 *
		 * @param result
		 *            Auth showAdultConfirmDialog API 결과 값<br/>
		 *            API result value
		 */
		void onAuthAdultConfirm(ResultAPI result);
	}

	/** @privateapi 게임초기화 결과 반환 리스너<br/> Game initialization result return listener*/
	public interface AuthInitializeListener {
		/**
		 * {@link Auth#initialize(AuthInitializeListener)} API 결과 리턴<br/>
		 * API result return
		 *
		 * @param result
		 *            Auth initialize API 결과 값<br/>
		 *            API result value
		 * @param authInitResult
		 *            초기화 결과 값<br/>
		 *            Return value of initialize
		 */
		void onAuthInitialize(ResultAPI result, AuthInitResult authInitResult);
	}

	/**
	 * Auth 약관보기 API 결과 반환 리스너<br/>
	 * Auth show Terms API result return listener
	 */
	public interface AuthShowTermsListener {
		/**
		 * {@link Auth#showTerms(AuthShowTermsListener)} API 결과 리턴<br/>
		 * API result return
		 * 
		 * @param result
		 *            Auth Terms API 결과 값<br/>
		 *            API result value
		 */
		void onAuthShowTerms(ResultAPI result);
	}

	/**
	 * Passed to every apiCalledLog and apiReturnLog call in this class.
	 */
	public static final String TAG = "Auth";

	/**
	 * 인증 초기화 <br/>
	 * Authorization initialization
	 */
	public static void initialize(AuthInitializeListener listener) {
		// The second impl argument is always null here, and only the return is logged, unlike the
		// other calls in this class.
		AuthImpl.getInstance().initialize(listener, null);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * 로그인 유형 가져오기<br/>
	 * Get login type
	 * 
	 * @return 로그인 유형<br/>
	 *         LoginType
	 */
	public static LoginType getLoginType() {
		LoggerImpl.apiCalledLog(TAG, "");
		LoginType result = AuthImpl.getInstance().getLoginType();
		// A null result is logged as "LoginType : null" and still returned.
		LoggerImpl.apiReturnLog(TAG, "LoginType : " + result);
		return result;
	}

	/**
	 * 지정된 로그인 방법으로 로그인 int 이 메소드의 호출 완료는 비동기로 처리 된다. 그리고 그것을 위해 해야 할 추가 처리 사항은 없습니다.<br/>
	 * Login with the specified login method The call completion of this method is processed asynchronously.The additional processing that needs to be done for it.
	 * 
	 * @param authType
	 *            로그인 유형<br/>
	 *            Login type
	 * @param listener
	 *            로그인 결과 값 처리 콜백<br/>
	 *            Login result value handling callback
	 */
	public static void login(final LoginType authType, AuthLoginListener listener) {
		// authType.getValue() throws NullPointerException on a null authType before the impl is
		// reached; a null listener is only formatted as "null".
		String debugMessage = String.format("authType = %s, listener = %s", authType.getValue(), listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AuthImpl.getInstance().login(authType, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * 제공되는 로그인 유형을 선택하는 UI를 표시 <br/>
	 * Displays the UI to select the login type provided
	 * 
	 * @param preventedLoginTypes
	 *            표시되지 않도록하는 로그인 유형<br/>
	 *            Login type to prevent display
	 * @param authInitResult
	 *            인증 초기화 결과<br/>
	 *            Authorization initialization result
	 * @param listener
	 *            로그인 결과 값 처리 콜백<br/>
	 *            Login result value handling callback
	 */
	public static void showLoginSelection(Map<String, Object> preventedLoginTypes, Map<String, Object> authInitResult, AuthLoginListener listener) {
		// Only the listener is logged; both maps go to the impl as given.
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AuthImpl.getInstance().showLoginSelection(preventedLoginTypes, authInitResult, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * 로그인된 Hive 계정에 새로운 계정을 연결한다.<br/>
	 * Associate a new account with a logged in Hive account.
	 * 
	 * @param authType
	 *            로그인 유형<br/>
	 *            Login type
	 * @param listener
	 *            로그인 결과 값 처리 콜백<br/>
	 *            Login result value handling callback
	 */
	public static void bindLogin(String authType, AuthLoginListener listener) {
		// authType is a plain string here and is not logged.
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AuthImpl.getInstance().bindLogin(authType, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * 로그아웃<br/>
	 * Log Out
	 * 
	 * @param listener
	 *            로그아웃 결과 값 처리 콜백<br/>
	 *            Log Out result value handling callback
	 */
	public static void logout(AuthLogoutListener listener) {
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AuthImpl.getInstance().logout(listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * 계정 가져오기<br/>
	 * Get Account
	 * 
	 * @return account 계정 <br/>
	 *         Account
	 */
	public static Account getAccount() {
		LoggerImpl.apiCalledLog(TAG, "");
		Account result = AuthImpl.getInstance().getAccount();
		LoggerImpl.apiReturnLog(TAG, "Account : " + result);
		return result;
	}

	/**
	 * 약관 보기 <br/>
	 * View terms and Conditions
	 * 
	 * @param listener
	 *            약관 보기 결과 값 처리 콜백<br/>
	 *            View terms and Conditions result value process callback
	 */
	public static void showTerms(final AuthShowTermsListener listener) {
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		// The terms UI is handed to Android.runOnMainThread; listener is final so the anonymous
		// Runnable can capture it.
		Android.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AuthImpl.getInstance().showTerms(listener);
			}
		});
		// This return log marks the hand-off, not the listener's result.
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/**
	 * 서버 점검 여부를 확인하는 기능을 지원 <br/>
	 * Support to check whether to check the server
	 * 
	 * @param isState
	 *            super 점검 상태 유지 (Auth API 전용)<br/>
	 *            Keep Super service check state (Only for Auth API)
	 * @param listener
	 *            서버 점검 결과 처리 콜백 <br/>
	 *            Server inspection result processing callback
	 */
	public static void checkMaintenance(boolean isState, AuthMaintenanceListener listener) {
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		// isState is forwarded but not logged.
		AuthImpl.getInstance().checkMaintenance(isState, listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/** @privateapi permission view data request */
	@Deprecated
	public static void requestPermissionViewData(PermissionView.PermissionViewDataListener listener) {
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		AuthImpl.getInstance().requestPermissionViewData(listener);
		LoggerImpl.apiReturnLog(TAG, "");
	}

	public static void showAdultConfirm(final AuthAdultConfirmListener listener) {
		String debugMessage = String.format("listener = %s", listener);
		LoggerImpl.apiCalledLog(TAG, debugMessage);
		// Same hand-off to the main thread as showTerms, with the same capture of the final
		// listener.
		Android.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AuthImpl.getInstance().showAdultConfirm(listener);
			}
		});
		LoggerImpl.apiReturnLog(TAG, "");
  }

	/** @privateapi reset all modules */
	public static void reset() {
		LoggerImpl.apiCalledLog(TAG, "");
		AuthImpl.getInstance().reset();
		LoggerImpl.apiReturnLog(TAG, "");
	}

	/** @privateapi sets permissions for Facebook policy */
	public static void setFacebookPermission(List<String> permissions) {
		// A null list is dropped without a log or impl call; an empty list is still forwarded.
		if (permissions != null) {
			AuthImpl.getInstance().setFacebookPermission(permissions);
		}
	}

	/** @privateapi enable emergency mode */
	public static boolean setEmergencyMode() {
		LoggerImpl.apiCalledLog(TAG, "");
		boolean result = AuthImpl.getInstance().setEmergencyMode();
		LoggerImpl.apiReturnLog(TAG, "result = " + result);
		return result;
	}
}
