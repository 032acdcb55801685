/*
 * Sends social requests for the account signed in with Auth. Each request body joins AuthImpl's
 * body for that account with call-specific key/value pairs and goes through AuthImpl.request with
 * SocialResponseError as the failure code. Replies are mapped with Android.fromJSON before the
 * listener gets them. showHiveDialog and startDialog open HiveInternalActivity on a URL, and the
 * dialog listener is kept in a public field. The activity-result and permission hooks do nothing.
 */
package com.galvivo.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvivo.Configuration;
import com.galvivo.HiveInternalActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.base.Android;
import com.galvivo.base.UrlManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * SocialHive 관련 기능 구현부: each call goes to the back-end for the player signed in with Auth.
 */
public class SocialHiveImpl {
    private static final SocialHiveImpl socialHiveImpl = new SocialHiveImpl();

    /**
     * Replaced on each showHiveDialog call, so only the latest caller's listener is kept.
     */
    public SocialHive.ShowHiveDialogListener showHiveDialogListener;

    private SocialHiveImpl() {
    }

    public static SocialHiveImpl getInstance() {
        return socialHiveImpl;
    }

    /** Each public field of the object under its own name. */
    public static JSONObject toJSON(Object object) {
        JSONObject json = new JSONObject();
        // getFields returns public fields, inherited ones included. A field whose read or put
        // throws is skipped, and org.json's put with a null value leaves that key out.
        for (Field field : object.getClass().getFields()) {
            try {
                json.put(field.getName(), field.get(object));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    private static JSONObject body(Object... pairs) {
        // The pairs are added after the account body, for example body("comment", c) adds a
        // "comment" key.
        return AuthImpl.json(AuthImpl.body(AuthImpl.getInstance().getAccount()), pairs);
    }

    private void profiles(UrlManager.UrlKeys key, JSONObject body, final SocialHive.ProfileListener listener) {
        AuthImpl.request(key, body, ResultAPI.Code.SocialResponseError, (result, response) -> {
            // profiles stays null on failure; on success without a "profiles" array it is an empty
            // list.
            List<SocialHive.ProfileHive> profiles = null;
            if (result.isSuccess()) {
                profiles = new ArrayList<>();
                JSONArray array = response.optJSONArray("profiles");
                // The null check sits in the loop condition, so a missing array simply ends the
                // loop.
                for (int i = 0; array != null && i < array.length(); i++) {
                    profiles.add(Android.fromJSON(array.optJSONObject(i), SocialHive.ProfileHive.class));
                }
            }
            listener.onProfile(result, profiles);
        });
    }

    public void getProfiles(String[] vidList, SocialHive.ProfileListener listener) {
        profiles(UrlManager.UrlKeys.SOCIAL_PROFILES, body("vid_list", vidList == null ? null : new JSONArray(Arrays.asList(vidList))), listener);
    }

    public void setMyProfile(String comment, SocialHive.ProfileListener listener) {
        profiles(UrlManager.UrlKeys.SOCIAL_PROFILE_SET, body("comment", comment), listener);
    }

    public void getFriends(SocialHive.FriendType friendType, SocialHive.ProfileListener listener) {
        profiles(UrlManager.UrlKeys.SOCIAL_FRIENDS, body("friend_type", friendType.name().toLowerCase(Locale.US)), listener);
    }

    public void sendMessage(boolean invitation, SocialHive.MessageContent content, final SocialHive.SendMessageListener listener) {
        // invitation picks the endpoint, and the message content is serialized with toJSON, or
        // sent as null.
        AuthImpl.request(invitation ? UrlManager.UrlKeys.SOCIAL_INVITATION : UrlManager.UrlKeys.SOCIAL_MESSAGE,
                body("message", content == null ? null : toJSON(content)), ResultAPI.Code.SocialResponseError,
                (result, response) -> listener.onSendMessage(result));
    }

    public void getBadgeInfo(final SocialHive.SocialBadgeListener listener) {
        // On failure the badge passed to the listener is null.
        AuthImpl.request(UrlManager.UrlKeys.SOCIAL_BADGE, body(), ResultAPI.Code.SocialResponseError, (result, response) ->
                listener.onSocialBadge(result, result.isSuccess() ? Android.fromJSON(response.optJSONObject("badge"), SocialHive.SocialBadge.class) : null));
    }

    /** Opens the type's page in SocialDialog; the listener is told when it closes. */
    public void showHiveDialog(SocialHive.HiveDialogType type, String vid, String additionalInfo, SocialHive.ShowHiveDialogListener listener) {
        showHiveDialogListener = listener;
        // Builds the dialog URL plus "?type=<value>&vid=<vid>"; appendQueryParameter encodes both
        // values.
        startDialog("ShowHiveDialog", Uri.parse(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.SOCIAL_DIALOG)).buildUpon()
                .appendQueryParameter("type", type.getValue()).appendQueryParameter("vid", vid).toString(), type.getValue(), additionalInfo);
    }

    /** Opens url in SocialDialog under HiveInternalActivity's action; the dialog type picks the form that posts additionalInfo. */
    public static void startDialog(String action, String url, String dialogType, String additionalInfo) {
        // Started from the application context taken from Configuration, not from an activity.
        Intent intent = new Intent(Configuration.getContext(), HiveInternalActivity.class).setAction(action);
        intent.putExtra("url", url);
        intent.putExtra("additionalInfo", additionalInfo);
        // shouldShow is always true on this path.
        intent.putExtra("shouldShow", true);
        intent.putExtra("socialDialogType", dialogType);
        Configuration.getContext().startActivity(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
