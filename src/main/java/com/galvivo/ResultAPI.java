/*
 * Describes an API call's outcome with an int error code, a Code and a message. Every constructor
 * ends in the three-argument one. isSuccess reads errorCode alone, so a result built with
 * Code.Success but a nonzero errorCode still counts as failed.
 */
package com.galvivo;

/**
 * API 호출 결과<br/>
 * Result of an API call: an error code (0 on success), a detailed code and a message.
 */
public class ResultAPI {

    /** 상세 결과 코드<br/>Detailed result code */
    public enum Code {
        /**
         * Enum constants are listed in declaration order; reordering them changes their ordinal()
         * values.
         */
        Success,
        CommonUnknown,
        CommonHTTPConnectionException,
        CommonHTTPResponseException,
        AuthInvalidParam,
        AuthInvalidServerResponse,
        AuthInvalidUser,
        AuthNetworkErrorRequestAdultConfirm,
        AuthServerResponseNotSuccessful,
        AuthUserCanceled,
        AuthV4HIVECancel,
        AuthV4HIVEInvalidParam,
        AuthV4HIVEResponseError,
        AuthV4InvalidResponseData,
        AuthV4LineCancel,
        AuthV4LineNetworkError,
        AuthV4LineResponseError,
        AuthV4NotSupportedProviderType,
        AuthV4ProviderNotSupportGetFriends,
        AuthV4QQCancel,
        AuthV4QQCancelUploadProfile,
        AuthV4QQInvalidResponseData,
        AuthV4QQNetworkErrorUploadProfile,
        AuthV4QQNotInitialized,
        AuthV4QQResponseFailLogout,
        AuthV4QQResponseFailUploadProfile,
        AuthV4TwitterInvalidParam,
        AuthV4TwitterResponseError,
        IAPV4CancelPayment,
        IAPV4FailPayment,
        IAPV4NetworkError,
        IAPV4NotSupportedMarket,
        IAPV4ProductInfoJsonException,
        IAPV4ProductNotExist,
        IAPV4ServerResponseError,
        IAPV4TransactionNotExist,
        PromotionShareFailed,
        PromotionServerResponseError,
        PromotionNoContents,
        PromotionVideoCanceled,
        PromotionVideoFailed,
        SocialResponseError
    }

    public int errorCode;
    public Code code;
    public String message;

    public ResultAPI() {
        // The default result is errorCode 0, Code.Success and the message "Success".
        this(0, Code.Success, "Success");
    }

    public ResultAPI(int errorCode, Code code) {
        // The message becomes the constant's name, e.g. Code.IAPV4NetworkError gives
        // "IAPV4NetworkError"; a null code throws a NullPointerException here.
        this(errorCode, code, code.name());
    }

    public ResultAPI(int errorCode, Code code, String message) {
        this.errorCode = errorCode;
        this.code = code;
        this.message = message;
    }

    /** An error code of -1, for a failure that carries no other code. */
    public ResultAPI(Code code, String message) {
        // Success maps to 0 and every other code to -1. For example, (Code.PromotionNoContents,
        // "empty") gives errorCode -1.
        this(code == Code.Success ? 0 : -1, code, message);
    }

    public boolean isSuccess() {
        // The Code is not consulted here.
        return errorCode == 0;
    }

    @Override
    public String toString() {
        // For example, the default result prints "ResultAPI { errorCode: 0, code: Success,
        // message: Success }".
        return "ResultAPI { errorCode: " + errorCode + ", code: " + code + ", message: " + message + " }";
    }
}
