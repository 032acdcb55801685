/*
 * Checks the engine bridge SocialHive, which takes a method name, a callback name and a JSON
 * request, returns an empty string at once and answers later through its callback. Each test runs
 * signed in as a fresh guest; profiles, friends, messages, invitations and badges are checked
 * against a scripted social backend whose state sits in static fields of SocialEndpoints, and
 * signing out partway through a test shows the signed-out answers.
 */
package com.galvivo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galvivo.Auth;
import com.galvivo.HiveActivity;
import com.galvivo.HiveInternalActivity;
import com.galvivo.SdkTestCase;
import com.galvivo.base.Resource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.SocialEndpoints;

public class SocialHiveTest extends SdkTestCase {

    /**
     * Each callback, as its function name and its JSON response.
     */
    private final List<String[]> calls = new ArrayList<>();
    private final SocialHive bridge = new SocialHive((functionName, response) -> calls.add(new String[] {functionName, response}));
    private String vid;

    @Before
    public void signIn() throws Exception {
        Auth.reset();
        // Login is chained into the initialize listener, so it runs only after initialization
        // answers; the guest's vid being set marks the end of sign-in.
        Auth.initialize((result, init) -> Auth.login(Auth.LoginType.GUEST, (r, type, account, linked) -> vid = account.vid));
        await(() -> vid != null);
    }

    @After
    public void signOut() {
        Auth.reset();
    }

    /** Sends an engine request and answers the engine's response. */
    private JSONObject call(String method, String json) throws Exception {
        // Clears earlier callbacks, tags the request with class and method, and expects the answer
        // through the callback named on plus the method, echoing the method.
        calls.clear();
        assertEquals("", bridge.executeNative(method, "on" + method, new JSONObject(json).put("class", "SocialHive").put("method", method)));
        await(() -> !calls.isEmpty());
        assertEquals("on" + method, calls.get(0)[0]);
        JSONObject response = new JSONObject(calls.get(0)[1]);
        assertEquals(method, response.getString("method"));
        return response;
    }

    private static String code(JSONObject response) throws Exception {
        return response.getJSONObject("resultAPI").getString("code");
    }

    /**
     * Space-separated vids of profileList, such as 1 2.
     */
    private static String vids(JSONObject response) throws Exception {
        StringBuilder vids = new StringBuilder();
        JSONArray profiles = response.getJSONArray("profileList");
        for (int i = 0; i < profiles.length(); i++) {
            vids.append(profiles.getJSONObject(i).getString("vid")).append(' ');
        }
        return vids.toString().trim();
    }

    @Test
    public void profilesAndFriendsOfTheSignedInPlayer() throws Exception {
        // The handler value travels back unchanged; an empty request returns only the signed-in
        // player's profile.
        JSONObject profiles = call("getProfiles", "{\"vidList\":[\"1\",\"2\"],\"handler\":7}");
        assertEquals("Success", code(profiles));
        assertEquals(7, profiles.getInt("handler"));
        assertEquals("1 2", vids(profiles));
        assertEquals("player1", profiles.getJSONArray("profileList").getJSONObject(0).getString("nickname"));
        assertEquals(vid, vids(call("getProfiles", "{}")));

        // A comment set through setMyProfile is read back by getMyProfile.
        assertEquals("hello", call("setMyProfile", "{\"comment\":\"hello\"}").getJSONArray("profileList").getJSONObject(0).getString("comment"));
        assertEquals("hello", call("getMyProfile", "{}").getJSONArray("profileList").getJSONObject(0).getString("comment"));

        // The friends list is seeded for the signed-in vid.
        SocialEndpoints.friends.put(vid, Arrays.asList("7", "8"));
        assertEquals("7 8", vids(call("getFriends", "{\"friendType\":\"friend\"}")));

        // Once signed out, the request fails with SocialResponseError and an empty profile list.
        Auth.reset();
        JSONObject signedOut = call("getFriends", "{\"friendType\":\"friend\"}");
        assertEquals("SocialResponseError", code(signedOut));
        assertEquals(0, signedOut.getJSONArray("profileList").length());
    }

    @Test
    public void messagesInvitationsAndBadges() throws Exception {
        assertEquals("Success", code(call("sendMessage", "{\"messageContent\":{\"vid\":\"" + vid + "\",\"message\":\"hi\",\"data\":\"gift\"}}")));
        // The first recorded message carries from, message and data as sent.
        JSONObject sent = SocialEndpoints.messages.get(0);
        assertEquals(vid + " hi gift", sent.getString("from") + " " + sent.getString("message") + " " + sent.getString("data"));
        // A missing messageContent, or an invitation given messageContent instead of
        // inviteContents, is answered with SocialResponseError.
        assertEquals("SocialResponseError", code(call("sendMessage", "{}")));
        assertEquals("Success", code(call("sendInvitationMessage", "{\"inviteContents\":{\"vid\":\"" + vid + "\",\"message\":\"join\"}}")));
        assertEquals("SocialResponseError", code(call("sendInvitationMessage", "{\"messageContent\":{\"vid\":\"5\"}}")));

        // The badge counts the message and the invitation sent above, one each; signed out, there
        // is no badge at all.
        JSONObject badge = call("getBadgeInfo", "{}").getJSONObject("socialBadge");
        assertEquals(1, badge.getInt("messages"));
        assertEquals(1, badge.getInt("invitations"));
        Auth.reset();
        assertFalse(call("getBadgeInfo", "{}").has("socialBadge"));
    }

    @Test
    public void showHiveDialogOpensTheSocialDialogAndAnswersWhenItCloses() throws Exception {
        // One dialog type with additionalInfo and one without; optString gives null when it is
        // absent, matching the missing extra.
        for (String request : new String[] {"{\"hiveDialogType\":\"chatbot\",\"vid\":\"7\",\"additionalInfo\":\"order 5\"}",
                "{\"hiveDialogType\":\"inquiry\",\"vid\":\"7\"}"}) {
            calls.clear();
            bridge.executeNative("showHiveDialog", "onShow", new JSONObject(request));
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals("ShowHiveDialog", intent.getAction());
            assertEquals(new JSONObject(request).optString("additionalInfo", null), intent.getStringExtra("additionalInfo"));
            assertTrue(intent.getStringExtra("url").endsWith("/social/dialog?type=" + new JSONObject(request).getString("hiveDialogType") + "&vid=7"));
            Activity internal = Robolectric.buildActivity(HiveInternalActivity.class, intent).setup().get();
            WebView webView = ShadowDialog.getLatestDialog().findViewById(Resource.getViewId(host, "social_HiveWebview"));
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "c2s://close"));
            await(() -> !calls.isEmpty());
            assertEquals("Success", code(new JSONObject(calls.get(0)[1])));
            assertTrue(internal.isFinishing());
        }
    }

    @Test
    public void nothingIsDispatchedWithoutARecentActivity() throws Exception {
        // With the static recentActivity cleared, executeNative still returns an empty string, but
        // no callback follows.
        Field recent = HiveActivity.class.getDeclaredField("recentActivity");
        recent.setAccessible(true);
        recent.set(null, null);
        assertEquals("", bridge.executeNative("getMyProfile", "onProfile", new JSONObject()));
        await(() -> true);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void facebookIsReadiedWithTheAppIdOfHiveConfig() {
        // The SDK is initialized with the app id and client token from the configuration; canShow
        // only has to run without throwing.
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("100000000000001", FacebookSdk.getApplicationId());
        assertEquals("sampleFacebookClientToken", FacebookSdk.getClientToken());
        ShareDialog.canShow(ShareLinkContent.class);
    }
}
