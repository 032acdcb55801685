// Stand-in for the Tencent QQ SDK's QQToken (not served); only what Tencent and UserInfo use.
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public final String openId;
    public final String accessToken;
    public final String nickname;

    public QQToken(String appId, String openId, String accessToken, String nickname) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickname = nickname;
    }
}
