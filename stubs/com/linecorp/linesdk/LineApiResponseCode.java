// Stand-in for the LINE SDK's LineApiResponseCode (not served); only the members this SDK calls.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, NETWORK_ERROR, INTERNAL_ERROR
}
