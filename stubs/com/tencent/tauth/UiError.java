// Stand-in for the Tencent QQ SDK's UiError (not served); only the members this SDK calls.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
