/*
 * Runs the SDK end to end in a Robolectric test and prints each outcome. The steps are Auth
 * initialization, guest login, one queued analytics log and a wait for it to drain, and a notice
 * promotion. It then destroys the host and prints the back-end calls counted by path, followed by
 * every remote-log body. Each SDK callback appends its outcome to answers, and next() blocks until
 * one is there. Because of that, every step prints its own answer before the next step starts.
 */
package com.galvivo.example;

import static org.robolectric.Shadows.shadowOf;

import com.galvivo.Analytics;
import com.galvivo.Auth;
import com.galvivo.Configuration;
import com.galvivo.HiveInternalActivity;
import com.galvivo.Promotion;
import com.galvivo.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start: the example host game runs the SDK on the back-end stand-in and prints what the SDK
 * did. Run it with `mvn -B -o test -Dtest=ExampleRun` (the normal test run leaves it out).
 */
public class ExampleRun extends SdkTestCase {
    /**
     * SDK callbacks fill this list and next() drains it oldest first, one entry per callback.
     */
    private final List<Object> answers = new ArrayList<>();

    private Object next() throws InterruptedException {
        // Blocks until some callback has added an answer, then removes the oldest, so answers come
        // out in the order the callbacks fired.
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void run() throws Exception {
        print("back-end stand-in at " + backend.url());
        print("configuration: appId " + Configuration.getAppId() + ", zone " + Configuration.getZone()
                + ", server " + Configuration.getServerId() + ", market " + Configuration.getMarket());

        // A null init is printed as "device null" instead of failing.
        Auth.initialize((result, init) -> answers.add(result + ", device " + (init == null ? null : init.did)));
        print("Auth.initialize: " + next());
        print("tracker calls (Adjust stand-in): " + com.adjust.sdk.Adjust.received);
        Auth.login(Auth.LoginType.GUEST, (result, type, account, linked) -> answers.add(result + ", vid " + (account == null ? null : account.vid)));
        print("guest login: " + next());

        Map<String, Object> log = new TreeMap<>();
        log.put("category", "example");
        log.put("action", "start");
        print("analytics log queued: " + Analytics.sendAnalyticsLog(log));
        // Polls every 100 ms until no analytics logs are pending, for at most 6000 ms. If time
        // runs out, the count still left is printed below.
        for (long end = System.currentTimeMillis() + 6000; Analytics.getRemainAnalyticsLogCount() > 0 && System.currentTimeMillis() < end; ) {
            await(() -> true);
            Thread.sleep(100);
        }
        print("analytics logs left to send: " + Analytics.getRemainAnalyticsLogCount());

        // The SDK asks for its dialog host; Android would start it.
        Promotion.showPromotion(Promotion.PromotionWebviewType.NOTICE, true, answers::add);
        // Two things can happen first: the SDK asks the host to start an Activity, or the listener
        // answers without one. Only the first case needs the internal Activity driven below.
        await(() -> shadowOf(host).peekNextStartedActivity() != null || !answers.isEmpty());
        if (answers.isEmpty()) {
            // Robolectric does not launch started Activities, so the intent is taken from the
            // host's shadow and built by hand; setup() takes it through create, start and resume.
            ActivityController<HiveInternalActivity> internal = Robolectric.buildActivity(HiveInternalActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            print("promotion shown: " + internal.get().getIntent().getAction() + " in " + internal.get().getClass().getSimpleName());
            // The internal Activity is taken through pause, stop and destroy before next() waits
            // for the promotion listener's answer.
            internal.pause().stop().destroy();
        }
        print("promotion closed: " + next());

        // The host is destroyed before the counting, so requests made while it shuts down are
        // counted too.
        hostController.pause().stop().destroy();
        Map<String, Integer> calls = new TreeMap<>();
        // Iterates over a copy, so requests added meanwhile by other threads do not disturb the
        // loop.
        for (backend.BackendStandIn.Request request : new ArrayList<>(backend.received)) {
            // Counts requests per path, and the TreeMap sorts the paths: two requests to /a and
            // one to /b print {/a=2, /b=1}.
            calls.merge(request.path, 1, Integer::sum);
        }
        print("back-end calls: " + calls);
        for (backend.BackendStandIn.Request request : backend.received("/log/remote")) {
            print("remote log: " + request.text());
        }
    }
}
