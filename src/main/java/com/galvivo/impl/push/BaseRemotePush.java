package com.galvivo.impl.push;

import android.content.Context;

import com.galvivo.Push;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.PushImpl;

/**
 * Base of the remote push services: keeps the account a service is initialized for and registers
 * the stored token for it on the push server.
 */
public class BaseRemotePush {
    protected Context context;
    protected boolean isEnablePush;
    private final PushImpl.RemotePushType remotePushType;
    private AuthV4Impl.AccountV4 account;

    public BaseRemotePush(Context context, PushImpl.RemotePushType remotePushType) {
        this.context = context;
        this.remotePushType = remotePushType;
    }

    public void initialize(String[] userSenderIDs, AuthV4Impl.AccountV4 account) {
        this.account = account;
    }

    /** A null listener sends the registration synchronously on the calling thread. */
    protected void registerToken(HttpClient.HttpRequestListener listener, String reason) {
        if (!isEnablePush) {
            return;
        }
        String token = Property.getInstance().getValue(PushKeys.REGID_FCM);
        LoggerImpl.iB(Push.TAG, "registerToken (" + reason + ") : " + token);
        PushNetwork.register(remotePushType, token, account, reason, listener);
    }
}
