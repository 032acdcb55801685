package com.galvivo.impl;

import static org.junit.Assert.assertEquals;

import com.galvivo.SdkTestCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import backend.AnalyticsEndpoints;

/** A started activity with a signed-in account reports concurrent users to the CCU addresses. */
public class ConcurrentUserTest extends SdkTestCase {

    /** A player signs in, then the host starts again. */
    private AuthV4Impl.AccountV4 startSignedIn(String user) throws InterruptedException {
        hostController.pause().stop();
        signInPlayer(user);
        hostController.restart().resume();
        return AuthV4Impl.getAccountV4();
    }

    @After
    public void signOut() throws InterruptedException {
        hostController.pause().stop();
        signOutPlayer();
    }

    @Test
    public void reportGoesToActivateThenStandbyWhenActivateFails() throws Exception {
        AuthV4Impl.AccountV4 account = startSignedIn("dave");
        await(() -> backend.received("/ccu/activate/ccu").size() == 1);
        JSONObject report = AnalyticsEndpoints.ccu(backend.received("/ccu/activate/ccu").get(0).body);
        assertEquals(Long.parseLong(account.vid), report.getLong("vid"));
        assertEquals(Long.parseLong(account.did), report.getLong("did"));
        assertEquals(1, report.getLong("appIndex"));
        assertEquals("GLOBAL-1", report.getString("serverId"));

        // The sender takes the signed-in vid as sent when the answer comes back: let it come first.
        Thread.sleep(500);
        backend.fail("/ccu/activate/ccu", true);
        // Another account starts its own cycle at once.
        String vid = startSignedIn("erin").vid;
        await(() -> backend.received("/ccu/standby/ccu").size() == 1);
        assertEquals(Long.parseLong(vid), AnalyticsEndpoints.ccu(backend.received("/ccu/standby/ccu").get(0).body).getLong("vid"));
    }
}
