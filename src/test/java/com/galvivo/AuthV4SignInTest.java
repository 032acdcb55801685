/*
 * Signs in with HIVE, LINE, QQ and Twitter through the public AuthV4 calls. Each provider's login
 * screen, launched for result from the host activity, is answered through the host's
 * onActivityResult; the HIVE membership page is answered by posting its data and following its
 * redirect. Every listener writes its arguments into the single answer field, which each helper
 * sets to null before its call and then waits on. assertSignedIn ties the reported player to the
 * stored PlayerInfo and AccountV4 and to the last /authv4/signin request. The tests sign out
 * before signing in so that an earlier session cannot skip a login screen.
 */
package com.galvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.galvivo.base.HttpClient;
import com.galvivo.base.Property;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.Provider.ProviderQQImpl;
import com.galvivo.impl.authv4.AuthV4WebViewDialog;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/** Sign-in with each provider through the public AuthV4 calls, as a game runs them. */
public class AuthV4SignInTest extends SdkTestCase {
    /**
     * Arguments of the latest listener call, e.g. {result, player} for sign-in; null means no
     * answer yet.
     */
    private Object[] answer;

    /**
     * Clears the slot before the call so awaitAnswer sees only this sign-in's answer.
     */
    private void signIn(AuthV4.ProviderType type) {
        answer = null;
        AuthV4.signIn(type, (result, player) -> answer = new Object[] {result, player});
    }

    private ResultAPI awaitAnswer() throws InterruptedException {
        await(() -> answer != null);
        return (ResultAPI) answer[0];
    }

    /**
     * Fails with the result's text when the sign-in did not succeed.
     */
    private AuthV4.PlayerInfo awaitPlayer() throws InterruptedException {
        assertTrue(awaitAnswer().toString(), ((ResultAPI) answer[0]).isSuccess());
        return (AuthV4.PlayerInfo) answer[1];
    }

    /**
     * Signing out must succeed, clear PlayerInfo and leave AccountV4 with an empty vid.
     */
    private void signOut() throws InterruptedException {
        answer = null;
        AuthV4.signOut(result -> answer = new Object[] {result});
        assertTrue(awaitAnswer().isSuccess());
        assertNull(AuthV4.getPlayerInfo());
        assertEquals("", AuthV4Impl.getAccountV4().vid);
    }

    /** Signed in: the listener's player is the one PlayerInfo and AccountV4 hold, from the server's answer. */
    private AuthV4.PlayerInfo assertSignedIn(String providerUserId) throws Exception {
        // The stored account's vid is the player id as a string (e.g. 42 gives "42"), and its did
        // is the value under "authv4.did".
        AuthV4.PlayerInfo player = awaitPlayer();
        assertEquals(player, AuthV4.getPlayerInfo());
        assertEquals(String.valueOf(player.playerId), AuthV4Impl.getAccountV4().vid);
        assertEquals(Property.getInstance().getValue("authv4.did"), AuthV4Impl.getAccountV4().did);
        JSONObject sent = last("/authv4/signin");
        assertEquals(providerUserId, sent.getString("provider_user_id"));
        return player;
    }

    /**
     * Body of the newest request the backend received on the path.
     */
    private JSONObject last(String path) throws Exception {
        return backend.received(path).get(backend.received(path).size() - 1).json();
    }

    /**
     * Each provider tested here answers a friends request with errorCode -2.
     */
    private void assertNoFriends(AuthV4.ProviderType type) throws InterruptedException {
        answer = null;
        AuthV4.getProviderFriends(type, (result, friends) -> answer = new Object[] {result});
        assertEquals(-2, awaitAnswer().errorCode);
    }

    private String[] profile(AuthV4.ProviderType type) throws InterruptedException {
        answer = null;
        AuthV4.getProviderProfile(type, (result, name, image) -> answer = new Object[] {result, name, image});
        assertTrue(awaitAnswer().isSuccess());
        return new String[] {(String) answer[1], (String) answer[2]};
    }

    /**
     * Waits until the host has launched an activity for result, then takes it off the shadow so a
     * later peek sees only newer launches.
     */
    private ShadowActivity.IntentForResult awaitLoginScreen() throws InterruptedException {
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** From signed out, a login screen closed without an answer gives a cancel (-6) and no player. */
    private void assertLoginScreenCancels(AuthV4.ProviderType type) throws InterruptedException {
        // Signing out first makes sure a login screen is shown at all.
        signOut();
        signIn(type);
        answerLoginScreen(awaitLoginScreen(), Activity.RESULT_CANCELED, null);
        assertEquals(-6, awaitAnswer().errorCode);
        assertNull(answer[1]);
    }

    /**
     * Hands the result to the host with the request code the SDK launched, as Android would on
     * return.
     */
    private void answerLoginScreen(ShadowActivity.IntentForResult login, int resultCode, Intent data) {
        shadowOf(host).callOnActivityResult(login.requestCode, resultCode, data);
    }

    @Test
    public void hiveSignsInWithTheMembershipPageAnswer() throws Exception {
        // Signed out, the next sign-in is a new member, with a profile of its own.
        Set<String> profiles = new HashSet<>();
        // Two rounds from signed out: each gives a new member, and the set of profiles must end
        // with two distinct entries.
        for (int member = 0; member < 2; member++) {
            signOut();
            signIn(AuthV4.ProviderType.HIVE);
            shadowOf(getMainLooper()).idle();
            // The membership page opens in HiveInternalNonClearActivity with url and postData
            // extras.
            Intent page = shadowOf(host).getNextStartedActivity();
            assertEquals(HiveInternalNonClearActivity.class.getName(), page.getComponent().getClassName());
            Robolectric.buildActivity(HiveInternalNonClearActivity.class, page).setup();
            shadowOf(getMainLooper()).idle();
            AuthV4WebViewDialog dialog = (AuthV4WebViewDialog) ShadowDialog.getLatestDialog();

            // What the web view does: post the data to the page, then follow its redirect.
            HttpClient.HttpClientResponse response = new HttpClient(page.getStringExtra("url")).requestHttp(page.getStringExtra("postData"), null);
            assertEquals("init", last("/membership/main/login").getString("member"));
            String location = new JSONObject(response.content).getString("location");
            WebView webView = webView(dialog.getWindow().getDecorView());
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));

            Uri redirect = Uri.parse(location);
            // From the redirect, hive_member_session is stored in a property, hive_uid is sent as
            // provider_user_id and hive_session as provider_token.
            assertEquals(redirect.getQueryParameter("hive_member_session"), Property.getInstance().getValue("authv4.hive_member_session"));
            assertSignedIn(redirect.getQueryParameter("hive_uid"));
            assertEquals(redirect.getQueryParameter("hive_session"), last("/authv4/signin").getString("provider_token"));
            assertNoFriends(AuthV4.ProviderType.HIVE);
            String[] profile = profile(AuthV4.ProviderType.HIVE);
            // The profile name is "member" followed by the uid, and the picture path ends in the
            // uid's .png.
            assertEquals("member" + redirect.getQueryParameter("hive_uid"), profile[0]);
            assertTrue(profile[1].endsWith("/membership/picture/" + redirect.getQueryParameter("hive_uid") + ".png"));
            profiles.add(profile[0] + " " + profile[1]);
        }
        assertEquals(2, profiles.size());

        signOut();
        // After the final sign-out, the stored hive session is the empty string.
        assertEquals("", Property.getInstance().getValue("authv4.hive_session"));
    }

    @Test
    public void lineSignsInWithItsLoginScreenOrAVerifiedToken() throws Exception {
        assertLoginScreenCancels(AuthV4.ProviderType.LINE);

        signIn(AuthV4.ProviderType.LINE);
        ShadowActivity.IntentForResult login = awaitLoginScreen();
        // The LINE login screen is launched with the LINE SDK's login action, and the userName
        // extra added to a copy of its intent stands for the user who logs in.
        assertEquals("com.linecorp.linesdk.auth.LOGIN", login.intent.getAction());
        Intent alice = new Intent(login.intent).putExtra("userName", "alice");
        answerLoginScreen(login, Activity.RESULT_OK, alice);
        // The id sent to the server is the user id of the LINE profile read from that same intent.
        long playerId = assertSignedIn(LineLoginApi.getLoginResultFromIntent(alice).getLineProfile().getUserId()).playerId;
        signOut();

        // LINE still holds alice's sign-in from an earlier run: no login screen, the same player.
        LineLoginApi.getLoginResultFromIntent(alice);
        // The same player comes back without a login screen; the profile name is alice and there
        // are no friends.
        signIn(AuthV4.ProviderType.LINE);
        assertEquals(playerId, awaitPlayer().playerId);
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
        assertEquals("alice", profile(AuthV4.ProviderType.LINE)[0]);
        assertNoFriends(AuthV4.ProviderType.LINE);
        signOut();
    }

    @Test
    public void qqSignsInWithTheOpenIdAndReadsTheProfile() throws Exception {
        assertLoginScreenCancels(AuthV4.ProviderType.QQ);

        signIn(AuthV4.ProviderType.QQ);
        ShadowActivity.IntentForResult login = awaitLoginScreen();
        // The QQ login screen is launched with request code 11101.
        assertEquals(11101, login.requestCode);
        answerLoginScreen(login, Activity.RESULT_OK, new Intent().putExtra("userName", "bob"));
        // The id sent to the server is the openId of the token the Tencent instance holds.
        assertSignedIn(ProviderQQImpl.mTencent.getQQToken().openId);
        String[] profile = profile(AuthV4.ProviderType.QQ);
        assertEquals("bob", profile[0]);
        assertNotNull(profile[1]);
        assertNoFriends(AuthV4.ProviderType.QQ);
        signOut();

        // A game whose hive_config gives no QQ app id hears at once that QQ is not ready.
        Field appId = ProviderQQImpl.class.getDeclaredField("QQ_ID");
        appId.setAccessible(true);
        Object configured = appId.get(ProviderQQImpl.getInstance());
        Tencent tencent = ProviderQQImpl.mTencent;
        appId.set(ProviderQQImpl.getInstance(), "");
        ProviderQQImpl.mTencent = null;
        try {
            signIn(AuthV4.ProviderType.QQ);
            assertEquals(ResultAPI.Code.AuthV4QQNotInitialized, awaitAnswer().code);
            assertNull(shadowOf(host).peekNextStartedActivityForResult());
        } finally {
            appId.set(ProviderQQImpl.getInstance(), configured);
            ProviderQQImpl.mTencent = tencent;
        }
    }

    @Test
    public void twitterSignsInReadsTheProfileImageAndConfirmsAdult() throws Exception {
        signOut();
        // With /authv4/signin failing, a login screen answered OK still ends in
        // CommonHTTPResponseException and no stored player.
        backend.fail("/authv4/signin", true);
        signIn(AuthV4.ProviderType.TWITTER);
        answerLoginScreen(awaitLoginScreen(), Activity.RESULT_OK, new Intent().putExtra("userName", "carol"));
        assertEquals(ResultAPI.Code.CommonHTTPResponseException, awaitAnswer().code);
        assertNull(AuthV4.getPlayerInfo());

        // Twitter kept its session: signing in again needs no login screen.
        backend.fail("/authv4/signin", false);
        // With the server answering again, sign-in succeeds without a login screen; the profile
        // image URL contains the provider_user_id that was sent.
        signIn(AuthV4.ProviderType.TWITTER);
        AuthV4.PlayerInfo player = awaitPlayer();
        assertNull(shadowOf(host).peekNextStartedActivityForResult());
        String[] profile = profile(AuthV4.ProviderType.TWITTER);
        assertEquals("carol", profile[0]);
        assertTrue(profile[1], profile[1].contains(last("/authv4/signin").getString("provider_user_id")));
        assertNoFriends(AuthV4.ProviderType.TWITTER);

        // The adult confirm check goes out with the V4 player's id and token.
        backend.on("/auth/adult_confirm", request -> new JSONObject().put("result",
                request.json().getString("vid_sessionkey").equals(player.playerToken) ? "N" : "E"));
        answer = null;
        AuthV4.showAdultConfirm(result -> answer = new Object[] {result});
        // Builds the activity that showAdultConfirm started so the check can run.
        Robolectric.buildActivity(HiveInternalActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(awaitAnswer().toString(), ((ResultAPI) answer[0]).isSuccess());
        assertEquals(String.valueOf(player.playerId), last("/auth/adult_confirm").getString("vid"));
        signOut();
    }
}
