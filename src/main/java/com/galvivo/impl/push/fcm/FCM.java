/*
 * Registers the device with Firebase Cloud Messaging. initialize asks the server for its sender
 * IDs through PushNetwork.sender, merges them with any caller-supplied IDs, removes duplicates and
 * sorts them, then requests a token for the comma-joined set on a new thread. A non-empty token is
 * saved with the sender set through PushConfig and Property before registerToken is called. Each
 * failure along the way is logged and ends the flow without a retry.
 */
package com.galvivo.impl.push.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galvivo.Push;
import com.galvivo.ResultAPI;
import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.PushImpl;
import com.galvivo.impl.push.BaseRemotePush;
import com.galvivo.impl.push.PushConfig;
import com.galvivo.impl.push.PushKeys;
import com.galvivo.impl.push.PushNetwork;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @ingroup push
 */
public class FCM extends BaseRemotePush {
    public FCM(Context context, PushImpl.RemotePushType remotePushType) {
        super(context, remotePushType);
        // The inherited isEnablePush flag is set as soon as the object is built, before initialize
        // has obtained any token.
        this.isEnablePush = true;
        LoggerImpl.dB(Push.TAG, "FCM enable.");
    }

    @Override
    public void initialize(String[] userSenderIDs, AuthV4Impl.AccountV4 account) {
        super.initialize(userSenderIDs, account);

        // Missing caller IDs are only logged, and the server's IDs are then used alone;
        // Arrays.toString prints "null" for a null array.
        if (userSenderIDs == null || userSenderIDs.length == 0) {
            LoggerImpl.iB(Push.TAG, "No extend senderIds. This is not error.");
        }
        LoggerImpl.iB(Push.TAG, "SenderIds : " + Arrays.toString(userSenderIDs));

        // The request runs asynchronously, so everything below happens in the listener after the
        // server answers.
        PushNetwork.sender(new HttpClient.HttpRequestListener() {
            @Override
            public void onHttpRequest(ResultAPI resultAPI, HttpClient.HttpClientResponse httpClientResponse) {
                if (!resultAPI.isSuccess()) {
                    LoggerImpl.wB(Push.TAG, "[PushImpl::initialize] <PushNetwork.sender> failed : " + resultAPI.toString());
                    return;
                }

                // A completed request with a non-200 status carries an error body, which is parsed
                // only for logging.
                if (httpClientResponse.code != HttpURLConnection.HTTP_OK) {
                    PushNetwork.ResponseError error = new PushNetwork.ResponseError(httpClientResponse.content);
                    LoggerImpl.iB(Push.TAG, "[PushNetwork::ResponseSender] " + error.toString());
                    return;
                }

                PushNetwork.ResponseSender response = new PushNetwork.ResponseSender(httpClientResponse.content);
                LoggerImpl.iB(Push.TAG, "[PushNetwork::ResponseSender] " + response.originalJson);

                final String[] fCustomizedSenderIDs = userSenderIDs;
                final String[] fRegistratedSenderIDs = response.senderIds;
                // Registration goes ahead only when the server returned at least one ID and the
                // first entry is non-empty; otherwise the callback ends without touching the
                // stored token.
                if (fRegistratedSenderIDs.length > 0 && !TextUtils.isEmpty(fRegistratedSenderIDs[0]))
                {
                    try {
                        String registrationId = Property.getInstance().getValue(PushKeys.REGID_FCM);
                        // The previously saved sender set is read only to be logged next to the
                        // new one.
                        final String[] oldSenderIDs = PushConfig.loadSenderIDs(context);
                        final String[] fNewIntegratedSenderIDs;
                        String[] integratedSenderIDs = fRegistratedSenderIDs;

                        // Caller IDs go first and server IDs are appended after them: caller
                        // ["b","a"] with server ["a","c"] gives ["b","a","a","c"].
                        if (!(null == fCustomizedSenderIDs || fCustomizedSenderIDs.length == 0))
                        {
                            // integrate customized and default senderIDs
                            int customizedLength = fCustomizedSenderIDs.length;
                            int defaultLength = fRegistratedSenderIDs.length;
                            integratedSenderIDs = Arrays.copyOf(fCustomizedSenderIDs, customizedLength + defaultLength);
                            for (int index = 0 ; index < defaultLength ; ++index) {
                                integratedSenderIDs[customizedLength + index] = fRegistratedSenderIDs[index];
                            }
                        }

                        // To get unique value
                        try {
                            fNewIntegratedSenderIDs = new HashSet<String>(Arrays.asList(integratedSenderIDs)).toArray(new String[0]);
                            LoggerImpl.iB(Push.TAG, "set unique SenderIDs : " + Arrays.toString(fNewIntegratedSenderIDs));
                        } catch (Exception e) {
                            LoggerImpl.wB(Push.TAG, "Wrong SenderIDs : " + e.toString());
                            throw e;
                        }

                        // Deduplicating through the HashSet loses the order, so sorting makes the
                        // result stable; the example above ends as ["a","b","c"].
                        Arrays.sort(fNewIntegratedSenderIDs);

                        LoggerImpl.iB(Push.TAG, "registrationAccount - RegistrationId : " + registrationId);
                        LoggerImpl.iB(Push.TAG, "registrationAccount - old senderIDs : " + Arrays.toString(oldSenderIDs));
                        LoggerImpl.iB(Push.TAG, "registrationAccount - new senderIDs : " + Arrays.toString(fNewIntegratedSenderIDs));

                        if(fNewIntegratedSenderIDs.length != 0) {
                            LoggerImpl.iB(Push.TAG, "registrationAccount : regist");

                            final String fMergedSenderIds = getFlatSenderIds(fNewIntegratedSenderIDs);
                            // getToken with a sender and a scope blocks on network I/O, so it runs
                            // on its own thread rather than inside the HTTP callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        FirebaseOptions options
                                                = new FirebaseOptions.Builder()
                                                .setApplicationId("YOUR_FIREBASE_APPLICATION_ID")
                                                .setApiKey("YOUR_FIREBASE_API_KEY")
                                                .build();

                                        FirebaseApp firebase = FirebaseApp.initializeApp(context, options, "hivesdkfcm");
                                        FirebaseInstanceId instance = FirebaseInstanceId.getInstance(firebase);
                                        String token = instance.getToken(fMergedSenderIds, "FCM");
                                        LoggerImpl.iB(Push.TAG, "registration Account - FirebaseInstanceId token : " + token);
                                        if (!TextUtils.isEmpty(token)) {
                                            // The sender set and token are saved only after a
                                            // non-empty token arrives, so a failed attempt leaves
                                            // the previously stored values in place.
                                            PushConfig.saveSenderIDs(context, fNewIntegratedSenderIDs);
                                            Property.getInstance().setValue(PushKeys.REGID_FCM, token);
                                            Property.getInstance().writeProperties(context);

                                            registerToken(null, "initialize");
                                        } else {
                                            // Thrown so that it reaches the catch below, where an
                                            // empty token is logged like any other failure and
                                            // registerToken is skipped.
                                            throw new Exception("FCM Token is empty.");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LoggerImpl.wB(Push.TAG, "registration Account - failed to FirebaseInstanceId getToken. : " + e.toString());
                                    }
                                }
                            }).start();
                        } else {
                            registerToken(null, "initialize");
                        }
                    } catch (Exception e) {
                        // Exceptions from merging, deduplicating or joining the IDs end up here,
                        // including the one rethrown at the HashSet step; they are printed and the
                        // callback returns normally.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Joins the IDs with commas and no spaces, the form passed to getToken as its sender argument:
     * ["a","b","c"] gives "a,b,c", and a single ID is returned unchanged. A null or empty array
     * throws IllegalArgumentException.
     */
    private String getFlatSenderIds(String... senderIds) {

        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }

        StringBuilder senderIdsBuilder = new StringBuilder(senderIds[0]);
        for (int i = 1; i < senderIds.length; i++) {
            senderIdsBuilder.append(',').append(senderIds[i]);
        }

        return senderIdsBuilder.toString();
    }
}
