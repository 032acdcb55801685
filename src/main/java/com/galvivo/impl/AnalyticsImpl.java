package com.galvivo.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.galvivo.Auth;
import com.galvivo.AuthV4;
import com.galvivo.Configuration;
import com.galvivo.base.Android;
import com.galvivo.base.Property;
import com.galvivo.impl.analytics.AnalyticsCCUSender;
import com.galvivo.impl.analytics.AnalyticsLogTransfer;
import com.galvivo.impl.analytics.AnalyticsProviderAdapter;
import com.galvivo.installreferrer.ReferrerService;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics 관련 기능 구현부
 */
public class AnalyticsImpl {
    /**
     * Eager singleton. Its constructor also creates the AnalyticsLogTransfer instance.
     */
    private static final AnalyticsImpl analyticsImpl = new AnalyticsImpl();

    /**
     * Holds the funnels already sent, so each funnel is logged at most once for the life of this
     * instance.
     */
    private HashSet<String> usedFunnelStrings;

    private AnalyticsImpl() {
        usedFunnelStrings = new HashSet<>();
        AnalyticsLogTransfer.getInstance();
    }

    /**
     * AnalyticsImpl 객체 반환
     *
     * @return AnalyticsImpl 객체
     */
    public static AnalyticsImpl getInstance() {
        return analyticsImpl;
    }

    /**
     * AnalyticsImpl 초기화
     */
    public void initialize() {
        // The transfer is initialized before sendInstallOrUpdate, which emits the first logs.
        AnalyticsLogTransfer.getInstance().initialize();
        sendInstallOrUpdate();
    }

    /**
     * 트래커 초기화
     */
    protected void initializeTrackers() {
        AnalyticsProviderAdapter.initializeProviders();
    }

    /**
     * 사용자 정의 Log 를 Analytics Log 에 추가한다
     *
     * @param logData 추가할 Log
     * @return 성공여부
     */
    public boolean sendAnalyticsLog(Map<String, Object> logData) {
        return AnalyticsLogTransfer.getInstance().sendAnalyticsLog(logData);
    }

    /**
     * 사용자 정의 Log 를 Analytics Log 에 추가한다
     *
     * @param jsonObject 추가할 JsonObject Log
     * @return 성공여부
     */
    public boolean sendAnalyticsLog(JSONObject jsonObject) {
        return AnalyticsLogTransfer.getInstance().sendAnalyticsLog(jsonObject);
    }

    /**
     * 13세 미만 설정
     */
    protected void setAgeGateU13() {
        AnalyticsProviderAdapter.setAgeGateUnder13();
    }

    /**
     * 사용자 정의 Log 를 HIVE Log 로 보낸다
     *
     * @param jsonObject 추가할 JsonObject Log
     * @return 결과
     */
    public boolean sendAnalyticsHiveLog(JSONObject jsonObject) {
        return AnalyticsLogTransfer.getInstance().sendAnalyticsHiveLog(jsonObject);
    }

    /**
     * 특정 트래커의 활성화 여부를 지정
     *
     * @param providerName 트래커 명
     * @param value        결과
     */
    public void setEnableTracker(String providerName, Boolean value) {
        AnalyticsProviderAdapter.setEnableProvider(providerName, value);
    }

    /**
     * 동시 사용자 체크 시작
     */
    public void activateConCurrentUserLog() {
        // Concurrent-user logging starts only when the V4 account has a non-empty vid.
        if (!TextUtils.isEmpty(AuthV4Impl.getAccountV4().vid)) {
            AnalyticsCCUSender.getInstance().onStart();
        }
    }

    /**
     * 동시 사용자 체크 종료
     */
    public void deactivateConcurrentUserLog() {
        AnalyticsCCUSender.getInstance().onStop();
    }

    /**
     * Event 전송
     *
     * @param event 이벤트 명
     */
    public void sendEvent(String event) {
        Auth.getAccount();
        AuthV4.getPlayerInfo();

        AnalyticsProviderAdapter.sendEvents(event);

        // Only install and update events also produce a hive_first_open log. Every other event
        // goes only to the providers.
        String installType = "";
        if (event.equals(AnalyticsDefineEvent.INSTALL.getValue())) {
            installType = "install";
        } else if (event.equals(AnalyticsDefineEvent.UPDATE.getValue())) {
            installType = "update";
        } else {
            return;
        }

        JSONObject eventLog = new JSONObject();
        try {
            // Properties are loaded on demand before auth.referrer is read.
            if (!Property.getInstance().isLoaded()) {
                Property.getInstance().loadProperties(Configuration.getContext());
            }
            eventLog.put("category", "hive_first_open");
            eventLog.put("referrer", Property.getInstance().getValue("auth.referrer"));
            eventLog.put("adid", Android.getAdvertisingId());
            eventLog.put("installType", installType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAnalyticsHiveLog(eventLog);
    }

    /**
     * 사용자 시작 퍼널 로그
     *
     * @param funnel 퍼널 타입
     */
    public static void sendUserEntryFunnelsLogs(FunnelsTrack funnel) {
        // The int code becomes its decimal string, for example PERMISSION_POPUP gives "410", with
        // no tag.
        AnalyticsImpl.getInstance().sendUserEntryFunnelsLogs("" + funnel.getValue(), null);
    }

    /**
     * 사용자 시작 퍼널 로그
     *
     * @param funnel 퍼널 타입
     * @param tag    사용자 정의 부가 정보
     */
    public void sendUserEntryFunnelsLogs(String funnel, String tag) {
        if (TextUtils.isEmpty(funnel) ||
                usedFunnelStrings.contains(funnel)) {
            return;
        }

        try {
            JSONObject entryLog = new JSONObject();
            if (!Property.getInstance().isLoaded()) {
                Property.getInstance().loadProperties(Configuration.getContext());
            }

            entryLog.put("category", "hive_user_entry_log");
            // The funnel string must be an integer, for example FunnelsTrack.LOGIN gives "900",
            // which becomes 900.
            entryLog.put("sectionId", Integer.valueOf(funnel));
            if (!TextUtils.isEmpty(tag)) {
                entryLog.put("tag3", tag);
            }
            sendAnalyticsHiveLog(entryLog);
            // The funnel is recorded only after its log is handed on. A non-numeric funnel throws
            // at Integer.valueOf first, is not recorded and fails the same way every time.
            usedFunnelStrings.add(funnel);
        } catch (JSONException e) {
            if (Configuration.getUseLog()) {
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            if (Configuration.getUseLog()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 유료 아이템 결제에 대한 이벤트 전송
     *
     * @param purchaseData 결제 관련 정보 Class
     */
    public void sendRevenueEvent(AnalyticsRevenue purchaseData) {
        sendRevenueEvent(AnalyticsDefineEvent.PURCHASE.getValue(), purchaseData);
    }

    /**
     * 유료 아이템 결제에 대한 이벤트 전송
     *
     * @param event        이벤트 명
     * @param purchaseData 결제 관련 정보 Class
     */
    public void sendRevenueEvent(String event, AnalyticsRevenue purchaseData) {
        AnalyticsProviderAdapter.sendRevenueEvents(event, purchaseData);
    }

    /**
     * 서비스 인스톨 / 업데이트 보내기
     */
    private void sendInstallOrUpdate() {
        // The property store is keyed by the simple class name "AnalyticsImpl" and holds appVer,
        // recentlySentType and sentTime.
        Property property = new Property(getClass().getSimpleName());
        property.loadProperties();

        AnalyticsDefineEvent send_event = AnalyticsDefineEvent.OPEN;
        String property_appVer = property.getValue("appVer", "");

        // 설치 정보가 없는 경우
        if (property_appVer.length() == 0) {
            send_event = AnalyticsDefineEvent.INSTALL;
        } else {
            if (!TextUtils.equals(property_appVer, Android.getAppVersion(Configuration.getContext()))) {
                send_event = AnalyticsDefineEvent.UPDATE;
            }
        }

        // 설치 또는 업데이트인 경우, install referrer 실행 후 이벤트 전송
        if (send_event != AnalyticsDefineEvent.OPEN) {
            // install referrer 실행
            playServiceReferrerStart();

            // first_open / update 이벤트 전송
            sendEvent(send_event.getValue());

            // define now date time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            // GMT and Locale.US keep sentTime the same for every device zone and language, in the
            // form "yyyy-MM-dd HH:mm:ss.SSS".
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
            String sendEventTime = sdf.format(calendar.getTime());

            // These values are written only on install or update, so a run with an unchanged
            // version keeps the earlier appVer and sentTime.
            property.setValue("appVer", Android.getAppVersion(Configuration.getContext()));
            property.setValue("recentlySentType", send_event.getValue());
            property.setValue("sentTime", sendEventTime);

            property.writeProperties();
        }

        // 접속 이벤트 전송
        sendEvent(AnalyticsDefineEvent.OPEN.getValue());

    }

    private void playServiceReferrerStart() {
        final InstallReferrerClient referrerClient;
        referrerClient = InstallReferrerClient.newBuilder(Configuration.getContext()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    // Only OK reads the referrer. Every other response code is ignored.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            Intent serviceIntent = new Intent(Configuration.getContext(), ReferrerService.class);
                            serviceIntent.putExtra("referrer", referrerUrl);
                            // From Android O on, a service started from the background must go
                            // through startForegroundService. The service then has to call
                            // startForeground.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Configuration.getContext().startForegroundService(serviceIntent);
                            } else {
                                Configuration.getContext().startService(serviceIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        //API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        //Connection couldn't be established.
                        break;
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * @param buttonType 버튼 타입
     */
    public void sendReviewClick(String buttonType) {
        JSONObject eventLog = new JSONObject();

        try {
            eventLog.put("category", "hive_review_click");
            // buttonType must be non-null. Locale.US keeps lower-casing independent of the device
            // language.
            eventLog.put("buttontype", buttonType.toLowerCase(Locale.US));
            int orientation = Configuration.getContext().getResources().getConfiguration().orientation;
            // Portrait gives "1". Any other orientation, including undefined, gives "2".
            String orientationType = orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT ? "1" : "2"; // 1 : 세로보기 / 2 : 가로보기
            eventLog.put("orient", orientationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAnalyticsHiveLog(eventLog);
    }

    /**
     * 세션 시작 시각과 길이 로그 전송
     *
     * @param sessionStart
     * @param sessionLength
     */
    public void sendSessionTimespan(long sessionStart, long sessionLength) {
        JSONObject eventLog = new JSONObject();

        try {
            eventLog.put("category", "hive_session_timespan");
            eventLog.put("session_start", sessionStart);
            eventLog.put("session_length", sessionLength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAnalyticsHiveLog(eventLog);
    }

    /**
     * 로그인 서버 선택 로그
     */
    public void sendLoginServerSelectLog() {
        JSONObject eventLog = new JSONObject();
        try {
            eventLog.put("category", "hive_login_server_select_log");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendAnalyticsHiveLog(eventLog);
    }

    /**
     * @param emulator 에뮬레이터 상태
     * @param baseData 기본 데이터
     */
    public void sendClientEmulatorBaseDataLog(String emulator, String baseData) {
        JSONObject eventLog = new JSONObject();
        try {
            eventLog.put("category", "hive_client_emulator_base_data_log");
            eventLog.put("emulator", emulator);
            eventLog.put("baseData", baseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendAnalyticsHiveLog(eventLog);
    }

    /**
     * Customer User Id 저장
     *
     * @param customUserId Customer User Id
     */
    public void setCustomUserID(String customUserId) {
        AnalyticsProviderAdapter.setCustomUserID(customUserId);
    }

    /**
     * Analytics 전송이 안된 로그 갯수 반환
     *
     * @return 저장된 Log 갯수
     */
    public int remainAnalyticsLogCount() {
        return AnalyticsLogTransfer.getInstance().remainLogCount();
    }

    /**
     * Activity 의 onResume 이벤트 대체용 모듈
     * Analytics 라이브러리 작동 이후 Log 추가 수행 용
     *
     * @param activity Activity 객체
     */
    public void onResume(Activity activity) {
        // Saved logs are reloaded after the providers resume.
        AnalyticsProviderAdapter.onResumed();
        AnalyticsLogTransfer.getInstance().loadSavedLog();
    }

    /**
     * Activity 의 onPause 이벤트 대체용 모듈
     * Analytics 라이브러리 작동 중지 이후 Log 저장 수행용
     *
     * @param activity Activity 객체
     */
    public void onPause(Activity activity) {
        // Pending logs are saved and cleared after the providers pause.
        AnalyticsProviderAdapter.onPaused();
        AnalyticsLogTransfer.getInstance().saveAndClearLog();
    }

    /**
     * 설치 리퍼러 수신 시 수행
     *
     * @param context Context
     * @param intent  리퍼러에서 받은 인텐트
     */
    public void onReferrerReceive(Context context, Intent intent) {
        AnalyticsProviderAdapter.onReferrerReceives(context, intent);
    }

    /**
     * 로그 전송가능 여부 설정
     *
     * @param state 전송가능 여부
     */
    public void setTransferReadyState(boolean state) {
        AnalyticsLogTransfer.getInstance().setSenderReadyState(state);
    }

    /**
     * 결제에 대한 이벤트를 전송하기 위한 데이터 클래스
     */
    public static class AnalyticsRevenue implements Serializable {
        /**
         * Changing this value makes earlier serialized instances fail to deserialize.
         */
        private static final long serialVersionUID = 4325983L;
        /**
         * 결제 상품 명
         */
        public String title;
        
        /**
         * 결제 상품 설명
         */
        public String description;
        
        /**
         * 통화 기호
         */
        public String currency;

        /**
         * 결제 상품 가격 문자열 형식
         * ex) "\\24,000", "ƍ100.123.456"
         */
        public String price;

        /**
         * 결제 상품 가격 문자열 형식 (일부 통화 기호 미지원)
         * ex) "KRW 24,000", "USD 1000.12"
         */
        public String formattedString;

        /**
         * 결제 상품 가격
         * 단위: micro(10^-6)
         */
        public long amountMicros;
        
        /**
         * 결제 상품 ID
         */
        public String pid;
        
        /**
         * 결제 거래 ID
         */
        public String refId;

        /**
         * 결제 상품 갯수
         */
        public int itemCount = 1;

        /**
         * 직렬화 직접구현을 위한 시리얼 라이즈에서 사용하지 않은 멤버변수 초기화
         * @throws InvalidObjectException
         */
        private void readObjectNoData() throws InvalidObjectException
        {
            // Runs when the stream holds no data for this class. It restores the field defaults of
            // 0 and 1.
            this.amountMicros = 0;
            this.itemCount = 1;
        }

        /**
         * 결제 상품 가격 문자열 정보를 숫자로 변환 하여 반환
         * "\\24,000" -> 24000
         * "KRW 24,000" -> 24000
         * "USD 1000.12" -> 1000.12
         *
         * @return 결제 상품 가격
         */
        public float getPriceFloat() {
            // The price string takes precedence. When it is null, a non-zero amountMicros is used,
            // for example 24000000000 / 1e6 = 24000.0. Failing that, formattedString is used with
            // everything but digits and dots stripped, for example "KRW 24,000" becomes 24000. If
            // neither is set, the result is 0.
            float floatValue = 0;
            if (this.price == null) {
                if (this.amountMicros != 0) {
                    floatValue = (float) this.amountMicros;
                    floatValue /= 1e6f; // micro to whole unit (10^-6).
                } else if (this.formattedString != null) {
                    floatValue = Float.valueOf(this.formattedString.replaceAll("[^0-9.]", ""));
                }
            } else {
                try {
                    // NumberFormat parses with the device locale, so grouping and decimal marks
                    // follow that locale. A leading currency sign such as "\\24,000" makes parse
                    // throw, and the stripping fallback then yields 24000.
                    floatValue = NumberFormat.getInstance().parse(this.price).floatValue();
                } catch (Exception e) {
                    // If stripping leaves no digits, Float.valueOf throws NumberFormatException
                    // out of this method.
                    floatValue = Float.valueOf(this.price.replaceAll("[^0-9.]", ""));
                }
            }
            return floatValue;
        }

        /**
         * 결제 상품 가격 문자열 정보를 숫자로 변환 하여 반환
         * "\\24,000" -> 24000
         * "KRW 24,000" -> 24000
         * "USD 1000.12" -> 1000.12
         *
         * @return 결제 상품 가격
         */
        public double getPriceDouble() {
            // Same rules as getPriceFloat at double precision, for example "USD 1000.12" becomes
            // 1000.12.
            double doubleValue = 0;
            if (this.price == null) {
                if (this.amountMicros != 0) {
                    doubleValue = (double) this.amountMicros;
                    doubleValue /= 1e6; // micro to whole unit (10^-6).
                } else if (this.formattedString != null) {
                    doubleValue = Double.valueOf(this.formattedString.replaceAll("[^0-9.]", ""));
                }
            } else {
                try {
                    doubleValue = NumberFormat.getInstance().parse(this.price).doubleValue();
                } catch (Exception e) {
                    doubleValue = Double.valueOf(this.price.replaceAll("[^0-9.]", ""));
                }
            }
            return doubleValue;
        }
    }

    /**
     * 이벤트 정의
     */
    public enum AnalyticsDefineEvent {
        /**
         * These strings are the event names passed to the providers. sendEvent compares incoming
         * names against INSTALL and UPDATE.
         */
        OPEN("Open"),
        LOGIN("Login"),
        INSTALL("Install"),
        UPDATE("Update"),
        PURCHASE("Purchase"),
        TUTORIAL_COMPLETE ("TutorialComplete");


        private String value;

        AnalyticsDefineEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

    }

    /**
     * 유저 진입 퍼널
     */
    public enum FunnelsTrack {
        /**
         * These codes are sent as sectionId in hive_user_entry_log.
         */
        CREATE_ANALYTICS_ID(400),
        PERMISSION_POPUP(410),
        NOTICE_POPUP(420),
        AGREEMENT_POPUP(430),
        SELECT_SERVER(500),
        SERVER_MAINTENANCE_POPUP(600),
        ADDITIONAL_DOWNLOAD(700),
        ADDITIONAL_DOWNLOAD_COMPLETE(800),
        LOGIN(900),
		PROMOTION_BANNER(1000);

        private int value;

        FunnelsTrack(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

}
