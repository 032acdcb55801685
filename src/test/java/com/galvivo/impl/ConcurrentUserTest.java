package com.galvivo.impl;

import static org.junit.Assert.assertEquals;

import com.galvivo.SdkTestCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import backend.AnalyticsEndpoints;

/** Job 6: a started activity with a signed-in account reports concurrent users to the CCU addresses. */
public class ConcurrentUserTest extends SdkTestCase {

    /** Signs in as the sign-in does (issue 4 fills these two fields) and starts the host again. */
    private void startSignedIn(String vid, String did) {
        hostController.pause().stop();
        AuthV4Impl.getAccountV4().vid = vid;
        AuthV4Impl.getAccountV4().did = did;
        hostController.restart().resume();
    }

    @After
    public void signOut() {
        hostController.pause().stop();
        AuthV4Impl.getAccountV4().vid = "";
        AuthV4Impl.getAccountV4().did = "";
    }

    @Test
    public void reportGoesToActivateThenStandbyWhenActivateFails() throws Exception {
        startSignedIn("20001", "30001");
        await(() -> backend.received("/ccu/activate/ccu").size() == 1);
        JSONObject report = AnalyticsEndpoints.ccu(backend.received("/ccu/activate/ccu").get(0).body);
        assertEquals(20001, report.getLong("vid"));
        assertEquals(30001, report.getLong("did"));
        assertEquals(1, report.getLong("appIndex"));
        assertEquals("GLOBAL-1", report.getString("serverId"));

        backend.fail("/ccu/activate/ccu", true);
        // Another account starts its own cycle at once.
        startSignedIn("20002", "30002");
        await(() -> backend.received("/ccu/standby/ccu").size() == 1);
        assertEquals(20002, AnalyticsEndpoints.ccu(backend.received("/ccu/standby/ccu").get(0).body).getLong("vid"));
    }
}
