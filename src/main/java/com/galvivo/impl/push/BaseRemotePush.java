package com.galvivo.impl.push;

import android.content.Context;

import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.PushImpl;

/**
 * Base of the remote push services.
 */
public class BaseRemotePush {
    protected Context context;
    protected boolean isEnablePush;

    public BaseRemotePush(Context context, PushImpl.RemotePushType remotePushType) {
        this.context = context;
    }

    public void initialize(String[] userSenderIDs, AuthV4Impl.AccountV4 account) {
    }

    protected void registerToken(Object first, String reason) {
    }
}
