/*
 * Checks that FCM push setup merges the sender ids from the back-end with the host's own, stores
 * them sorted with the token, and registers that token for the signed-in account. Each test runs
 * with player "frank" signed in before it and signed out after it. Tests steer the sender answer
 * through PushEndpoints.SENDER_IDS: an app with no entry makes the sender endpoint throw, so the
 * back-end answers 500.
 */
package com.galvivo.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvivo.SdkTestCase;
import com.galvivo.base.Property;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.PushImpl;
import com.galvivo.impl.push.PushConfig;
import com.galvivo.impl.push.PushKeys;
import com.galvivo.impl.push.fcm.FCM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import backend.PushEndpoints;

public class PushTest extends SdkTestCase {
    private static final String APP = "com.galvivo.sdk.example";

    @Before
    public void signIn() throws InterruptedException {
        signInPlayer("frank");
    }

    @After
    public void signOut() throws InterruptedException {
        signOutPlayer();
    }

    private JSONObject awaitRegistration() throws Exception {
        // Waits until at least one registration has reached the back-end, then returns the JSON
        // body of the first one only.
        await(() -> !backend.received(PushEndpoints.REGISTER).isEmpty());
        return backend.received(PushEndpoints.REGISTER).get(0).json();
    }

    @Test
    public void startAfterSignInRegistersMergedSenderIdsAndToken() throws Exception {
        // The server's ids are given out of order, so the stored result also shows the sort:
        // {200…2, 100…1} plus the host's 300…3 gives {100…1, 200…2, 300…3}.
        PushEndpoints.SENDER_IDS.put(APP, Arrays.asList("200000000002", "100000000001"));
        // The host comes back from the sign-in: hive_config.xml gives 300000000003.
        hostController.pause().stop().restart().start().resume();

        JSONObject registration = awaitRegistration();
        assertArrayEquals(new String[] {"100000000001", "200000000002", "300000000003"}, PushConfig.loadSenderIDs(host));
        String token = Property.getInstance().getValue(PushKeys.REGID_FCM);
        assertEquals(token, registration.getString("regid"));
        assertEquals(AuthV4Impl.getAccountV4().vid, registration.getString("vid"));
        assertEquals(AuthV4Impl.getAccountV4().did, registration.getString("did"));
        assertEquals(APP, registration.getString("appid"));

        // Only once per signed-in account.
        hostController.pause().stop().restart().start().resume();
        // Gives a second sender request time to arrive before the count is checked, so a count of
        // 1 means none was sent.
        Thread.sleep(300);
        assertEquals(1, backend.received(PushEndpoints.SENDER).size());
    }

    @Test
    public void errorAnswerLeavesStoreUntouched() throws Exception {
        // The stored ids and token are set beforehand so that any write by the failed setup would
        // show.
        PushConfig.saveSenderIDs(host, new String[] {"9"});
        Property.getInstance().setValue(PushKeys.REGID_FCM, "old");
        // The stand-in does not know the app: it answers an error.
        new FCM(host, PushImpl.RemotePushType.FCM).initialize(new String[] {"300000000003"}, AuthV4Impl.getAccountV4());

        // Waits for the sender request, then sleeps so the SDK has handled the 500 answer before
        // the store is read.
        await(() -> !backend.received(PushEndpoints.SENDER).isEmpty());
        Thread.sleep(300);
        assertArrayEquals(new String[] {"9"}, PushConfig.loadSenderIDs(host));
        assertEquals("old", Property.getInstance().getValue(PushKeys.REGID_FCM));
        assertTrue(backend.received(PushEndpoints.REGISTER).isEmpty());
    }

    @Test
    public void noSenderIdsFromHostIsNoError() throws Exception {
        PushEndpoints.SENDER_IDS.put(APP, Arrays.asList("200000000002", "100000000001"));
        // With null host ids, the stored list is just the server's two ids, sorted.
        new FCM(host, PushImpl.RemotePushType.FCM).initialize(null, AuthV4Impl.getAccountV4());

        String token = awaitRegistration().getString("regid");
        assertEquals(Property.getInstance().getValue(PushKeys.REGID_FCM), token);
        assertArrayEquals(new String[] {"100000000001", "200000000002"}, PushConfig.loadSenderIDs(host));
    }
}
