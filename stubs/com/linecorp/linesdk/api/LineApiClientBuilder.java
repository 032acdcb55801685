// Stand-in for the LINE SDK's LineApiClientBuilder (not served); only the members this SDK calls.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    // The client answers from the session the login screen left for its channel; without one, INTERNAL_ERROR.
    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<LineCredential> verifyToken() {
                LineLoginResult session = LineLoginApi.SESSIONS.get(channelId);
                return session == null ? new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null)
                        : new LineApiResponse<>(LineApiResponseCode.SUCCESS, session.getLineCredential());
            }

            @Override
            public LineApiResponse<LineProfile> getProfile() {
                LineLoginResult session = LineLoginApi.SESSIONS.get(channelId);
                return session == null ? new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null)
                        : new LineApiResponse<>(LineApiResponseCode.SUCCESS, session.getLineProfile());
            }

            @Override
            public LineApiResponse<?> logout() {
                // Logout only drops the stored session and always reports SUCCESS, while the real
                // client revokes the token over the network and can fail.
                LineLoginApi.SESSIONS.remove(channelId);
                return new LineApiResponse<>(LineApiResponseCode.SUCCESS, null);
            }
        };
    }
}
