/*
 * Exposes com.galvivo.SocialHive's profile, friend, message, dialog and badge calls to a game
 * engine that talks in method names and JSON. executeNative takes a method name, a caller-chosen
 * functionName and a JSON request, moves to the UI thread of the recent HiveActivity, and
 * dispatches to the matching public method. Each of those methods reads its arguments from the
 * request, starts the SDK call and returns "" without waiting. When the SDK listener fires, the
 * method builds a JSON reply with HivePlugin.createResponse, adds any profile list or badge, and
 * hands it to the shared ICallEngine under the same functionName, so the engine can match replies
 * to requests by that name.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges engine requests to com.galvivo.SocialHive. Each method returns "" at once; the real result
 * goes back later through callEngine, tagged with the caller's functionName.
 */
public class SocialHive {
    /**
     * Receives every reply; only the constructor assigns it, and every listener created in this
     * class reports through it.
     */
    private ICallEngine callEngine;

    public SocialHive(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Returns "" in every case, and the real result arrives later through callEngine. If there is
     * no recent HiveActivity, it logs and drops the request, so the engine never gets a reply for
     * that functionName.
     */
    public String executeNative(String methodName, String functionName, JSONObject jsonObject) {
        if(HiveActivity.getRecentActivity() == null) {
            LoggerImpl.eB("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }
        // runOnUiThread runs the dispatch at once when already on the UI thread and otherwise
        // posts it, so each SDK call below starts on the UI thread.
        HiveActivity.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Names are compared exactly and case-sensitively; an unknown methodName falls
                // through every branch and produces no reply at all.
                if("getMyProfile".equals(methodName)) {
                    getMyProfile(functionName, jsonObject);
                } else if("setMyProfile".equals(methodName)) {
                    setMyProfile(functionName, jsonObject);
                } else if("getProfiles".equals(methodName)) {
                    getProfiles(functionName, jsonObject);
                } else if("getFriends".equals(methodName)) {
                    getFriends(functionName, jsonObject);
                } else if("sendMessage".equals(methodName)) {
                    sendMessage(functionName, jsonObject);
                } else if("sendInvitationMessage".equals(methodName)) {
                    sendInvitationMessage(functionName, jsonObject);
                } else if("showHiveDialog".equals(methodName)) {
                    showHiveDialog(functionName, jsonObject);
                } else if("getBadgeInfo".equals(methodName)) {
                    getBadgeInfo(functionName, jsonObject);
                }
            }
        });
        return "";
    }

    public String getMyProfile(final String functionName, final JSONObject jsonObject) {
        com.galvivo.SocialHive.getMyProfile(new com.galvivo.SocialHive.ProfileListener() {
            @Override
            public void onProfile(ResultAPI result, List<com.galvivo.SocialHive.ProfileHive> profileHives) {
                // Same reply shape as setMyProfile, getProfiles and getFriends: the createResponse
                // object plus a profileList array of each profile's toJSON output.
                JSONObject response = HivePlugin.createResponse(result, jsonObject);
                JSONArray jsonArray = new JSONArray();
                // A null list from the SDK still yields an empty profileList array, so the reply
                // carries the key either way.
                if(profileHives != null) {
                    for (com.galvivo.SocialHive.ProfileHive profileHive : profileHives) {
                        jsonArray.put(profileHive.toJSON());
                    }
                }
                try {
                    response.put("profileList", jsonArray);
                } catch (JSONException e) {
                }
                callEngine.callEngine(functionName, response.toString());
            }
        });
        return "";
    }

    public String setMyProfile(final String functionName, final JSONObject jsonObject) {
        // optString gives "" when comment is missing, so the SDK receives an empty comment rather
        // than null.
        com.galvivo.SocialHive.setMyProfile(jsonObject.optString("comment"), new com.galvivo.SocialHive.ProfileListener() {
            @Override
            public void onProfile(ResultAPI result, List<com.galvivo.SocialHive.ProfileHive> profileHives) {
                JSONObject response = HivePlugin.createResponse(result, jsonObject);
                JSONArray jsonArray = new JSONArray();
                if(profileHives != null) {
                    for (com.galvivo.SocialHive.ProfileHive profileHive : profileHives) {
                        jsonArray.put(profileHive.toJSON());
                    }
                }
                try {
                    response.put("profileList", jsonArray);
                } catch (JSONException e) {
                }
                callEngine.callEngine(functionName, response.toString());
            }
        });
        return "";
    }

    public String getProfiles(final String functionName, final JSONObject jsonObject) {
        JSONArray jsonArray = new JSONArray();
        String[] vidList = null;
        try {
            // getJSONArray throws when vidList is absent or not an array, and the catch then
            // leaves vidList null, which is passed on to the SDK as is. For ["a","b"] the loop
            // fills a String[2] with "a" and "b".
            jsonArray = jsonObject.getJSONArray("vidList");
            vidList = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                vidList[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {

        }
        com.galvivo.SocialHive.getProfiles(vidList, new com.galvivo.SocialHive.ProfileListener() {
            @Override
            public void onProfile(ResultAPI result, List<com.galvivo.SocialHive.ProfileHive> profileHives) {
                JSONObject response = HivePlugin.createResponse(result, jsonObject);
                JSONArray jsonArray = new JSONArray();
                if(profileHives != null) {
                    for (com.galvivo.SocialHive.ProfileHive profileHive : profileHives) {
                        jsonArray.put(profileHive.toJSON());
                    }
                }
                try {
                    response.put("profileList", jsonArray);
                } catch (JSONException e) {
                }
                callEngine.callEngine(functionName, response.toString());
            }
        });
        return "";
    }

    public String getFriends(final String functionName, final JSONObject jsonObject) {
        // friendType is uppercased with Locale.US so that lowercase input matches the upper-case
        // enum names whatever the device locale. A missing key gives "", and a name with no
        // matching constant makes valueOf throw IllegalArgumentException before the SDK call, so
        // no reply is sent.
        com.galvivo.SocialHive.getFriends(com.galvivo.SocialHive.FriendType.valueOf(jsonObject.optString("friendType").toUpperCase(Locale.US)),
                new com.galvivo.SocialHive.ProfileListener() {
                    @Override
                    public void onProfile(ResultAPI result, List<com.galvivo.SocialHive.ProfileHive> profileHives) {
                        JSONObject response = HivePlugin.createResponse(result, jsonObject);
                        JSONArray jsonArray = new JSONArray();
                        if(profileHives != null) {
                            for (com.galvivo.SocialHive.ProfileHive profileHive : profileHives) {
                                jsonArray.put(profileHive.toJSON());
                            }
                        }
                        try {
                            response.put("profileList", jsonArray);
                        } catch (JSONException e) {
                        }
                        callEngine.callEngine(functionName, response.toString());
                    }
                });
        return "";
    }

    public String sendMessage(final String functionName, final JSONObject jsonObject) {
        // optJSONObject returns null when messageContent is missing or not an object; in that case
        // null is passed to the SDK instead of a MessageContent.
        JSONObject messageContentJson = jsonObject.optJSONObject("messageContent");
        com.galvivo.SocialHive.MessageContent messageContent = null;
        if(messageContentJson != null) {
            // Android.fromJSON is given the target class and returns the MessageContent built from
            // this JSON.
            messageContent = Android.fromJSON(messageContentJson, com.galvivo.SocialHive.MessageContent.class);
        }
        com.galvivo.SocialHive.sendMessage(
                messageContent,
                new com.galvivo.SocialHive.SendMessageListener() {
                    @Override
                    public void onSendMessage(ResultAPI result) {
                        callEngine.callEngine(functionName, HivePlugin.createResponse(result, jsonObject).toString());
                    }
                });
        return "";
    }

    public String sendInvitationMessage(final String functionName, final JSONObject jsonObject) {
        // Invitations use the same MessageContent type but read it from the inviteContents key,
        // with the same null handling as sendMessage.
        JSONObject inviteContentsJson = jsonObject.optJSONObject("inviteContents");
        com.galvivo.SocialHive.MessageContent messageContent = null;
        if(inviteContentsJson != null) {
            messageContent = Android.fromJSON(inviteContentsJson, com.galvivo.SocialHive.MessageContent.class);
        }
        com.galvivo.SocialHive.sendInvitationMessage(
                messageContent,
                new com.galvivo.SocialHive.SendMessageListener() {
                    @Override
                    public void onSendMessage(ResultAPI result) {
                        callEngine.callEngine(functionName, HivePlugin.createResponse(result, jsonObject).toString());
                    }
                });
        return "";
    }

    public String showHiveDialog(final String functionName, final JSONObject jsonObject) {
        // Same Locale.US uppercasing and valueOf rule as getFriends: a missing or unknown
        // hiveDialogType throws here, and no dialog or reply follows.
        com.galvivo.SocialHive.HiveDialogType hiveDialogType = com.galvivo.SocialHive.HiveDialogType.valueOf(jsonObject.optString("hiveDialogType").toUpperCase(Locale.US));
        String vidCode = jsonObject.optString("vid");
        String additionalInfo = jsonObject.optString("additionalInfo");
        com.galvivo.SocialHive.ShowHiveDialogListener listener = new com.galvivo.SocialHive.ShowHiveDialogListener() {
            @Override
            public void onShowHiveDialog(ResultAPI result) {
                callEngine.callEngine(functionName, HivePlugin.createResponse(result, jsonObject).toString());
            }
        };
        // A missing or empty additionalInfo selects the three-argument overload; any non-empty
        // text goes to the four-argument one. A missing vid is passed as "".
        if(TextUtils.isEmpty(additionalInfo)) {
            com.galvivo.SocialHive.showHiveDialog(hiveDialogType, vidCode, listener);
        } else {
            com.galvivo.SocialHive.showHiveDialog(hiveDialogType, vidCode, additionalInfo, listener);
        }
        return "";
    }

    public String getBadgeInfo(final String functionName, final JSONObject jsonObject) {
        com.galvivo.SocialHive.getBadgeInfo(new com.galvivo.SocialHive.SocialBadgeListener() {
            @Override
            public void onSocialBadge(ResultAPI result, com.galvivo.SocialHive.SocialBadge socialBadge) {
                JSONObject response = HivePlugin.createResponse(result, jsonObject);
                // Without a badge, the reply holds only the createResponse fields and has no
                // socialBadge key.
                if(socialBadge != null) {
                    try {
                        response.put("socialBadge", socialBadge.toJSON());
                    } catch (JSONException e) {
                    }
                }
                callEngine.callEngine(functionName, response.toString());
            }
        });
        return "";
    }
}
