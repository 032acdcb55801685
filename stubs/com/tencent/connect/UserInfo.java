// Stand-in for the Tencent QQ SDK's UserInfo (not served); only the members this SDK calls.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    // get_user_info answered for the signed-in user; without a token, ret -1 and a msg.
    public void getUserInfo(IUiListener listener) {
        try {
            if (token == null || token.accessToken == null) {
                listener.onComplete(new JSONObject().put("ret", -1).put("msg", "not signed in"));
                return;
            }
            String figure = "https://qq.invalid/" + token.appId + "/" + token.openId;
            listener.onComplete(new JSONObject().put("ret", 0).put("msg", "").put("nickname", token.nickname)
                    .put("figureurl", figure + "/30").put("figureurl_qq_2", figure + "/100"));
        } catch (JSONException e) {
            listener.onError(new UiError(e.toString()));
        }
    }
}
