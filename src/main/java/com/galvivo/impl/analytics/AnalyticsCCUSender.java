/*
 * Reports the signed-in account's accumulated play time to the concurrent-user service every two
 * minutes while the app is started. onStart schedules a repeating timer and onStop cancels it,
 * saving when the last run happened and when the stop occurred. The next onStart uses those two
 * times to delay its first run by what was left of the period and to deduct the time spent stopped
 * from that run. Each run adds seconds to the running playTime total and hands the total to
 * AnalyticsNetwork.concurrent. If the signed-in vid differs from the one saved by the last
 * successful send, all counters are cleared first.
 */
package com.galvivo.impl.analytics;

import com.galvivo.ResultAPI;
import com.galvivo.base.HIVETime;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.AuthV4Impl;

import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsCCUSender {
    private static final String TAG = AnalyticsCCUSender.class.getSimpleName();
    private static AnalyticsCCUSender _instance = null;
    /**
     * 120,000 ms, used both as the repeat interval and as the cap on deducted background time.
     */
    private static final long timerPeriodTime = 2 * 60 * 1000L;
    /**
     * Saved by onStop from the task's last scheduled execution so the next start can resume
     * mid-period.
     */
    private long timerTaskLastTime = 0;
    private long timerStopTime = 0;
    private long playTime = 0;
    /**
     * Milliseconds spent stopped, deducted from the first run after a start only.
     */
    private long backgroundTime;
    /**
     * Set only when a send succeeds, so a vid that has never been sent successfully resets the
     * counters on every start.
     */
    private String beforeVid = "";

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Guards against a repeated onStart or onStop without its counterpart.
     */
    private Boolean isStarted = false;

    private AnalyticsCCUSender() {
    }

    public static AnalyticsCCUSender getInstance() {
        if (_instance == null) {
            _instance = new AnalyticsCCUSender();
        }
        return _instance;
    }

    public void onStart() {
        LoggerImpl.i(TAG, "onStart()");
        if (isStarted) {
            LoggerImpl.i(TAG, "already onStart()");
            return;
        }
        isStarted = true;
        if (beforeVid.equals(AuthV4Impl.getAccountV4().vid) == false) {
            //로그인한 Vid가 바뀐 경우.
            reset();
        }
        // Example: the last run was 50,000 ms before now, so the first run waits 70,000 ms; a last
        // run more than a period ago fires at once.
        long remainTime = timerPeriodTime - (getCurrentTime() - timerTaskLastTime);
        if (remainTime < 0) {
            remainTime = 0;
        }
        // After a reset timerStopTime is 0, so this is huge and gets capped to 120,000, making the
        // first run add nothing.
        backgroundTime = getCurrentTime() - timerStopTime;
        if (backgroundTime > timerPeriodTime) {
            backgroundTime = timerPeriodTime;
        }
        timer = new Timer(AnalyticsCCUSender.class.getName());
        timerTask = new TimerTask() {
            @Override
            public void run() {
               // Example: stopped for 40,000 ms gives (120,000 - 40,000) / 1000 = 80 seconds
               // added; the total sent is cumulative, not a delta.
               playTime = (playTime + ((timerPeriodTime - backgroundTime) / 1000));
                // Cleared so later runs count the full 120 seconds.
                backgroundTime = 0;
                AnalyticsNetwork.getInstance().concurrent(playTime, new HttpClient.HttpRequestListener() {
                    @Override
                    public void onHttpRequest(ResultAPI result, HttpClient.HttpClientResponse httpResponse) {
                        if (result.isSuccess()) {
                            beforeVid = AuthV4Impl.getAccountV4().vid;
                        } else {
                            LoggerImpl.d(TAG, "AnalyticsNetwork.concurrent is failed.");
                        }
                    }
                });
            }
        };
        // First run after remainTime ms, then every 120,000 ms on the timer's own thread.
        timer.scheduleAtFixedRate(timerTask, remainTime, timerPeriodTime);
    }

    public void onStop() {
        LoggerImpl.i(TAG, "onStop");
        if (isStarted == false) {
            LoggerImpl.i(TAG, "already onStop()");
            return;
        }
        isStarted = false;
        if (timerTask != null) {
            // Must be read before cancel so the next start can compute the remaining delay.
            timerTaskLastTime = timerTask.scheduledExecutionTime();
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            // A cancelled Timer cannot be reused, so onStart always builds a fresh one.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timerStopTime = getCurrentTime();
    }

    private void reset() {
        timerTaskLastTime = 0;
        timerStopTime = 0;
        playTime = 0;
        beforeVid = "";
    }

    private long getCurrentTime() {
        return HIVETime.HIVEGetHIVETimeTimestamp().getTime();
    }
}
