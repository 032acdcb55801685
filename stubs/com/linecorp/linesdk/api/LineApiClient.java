// Stand-in for the LINE SDK's LineApiClient (not served); only the members this SDK calls.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public interface LineApiClient {
    LineApiResponse<LineCredential> verifyToken();

    LineApiResponse<LineProfile> getProfile();

    LineApiResponse<?> logout();
}
