/*
 * Holds a get-profile listener and its result, and passes both to
 * ProviderImpl.callGetProfileListener when run, so the call can be posted to a handler or thread.
 */
package com.galvivo.impl;

import com.galvivo.ResultAPI;

public final class ProviderImplGetProfileRunnable implements Runnable
{
    private final ProviderImpl.ProviderGetProfileListener listener;
    private final ResultAPI result;

    public ProviderImplGetProfileRunnable(ProviderImpl.ProviderGetProfileListener listener, ResultAPI result)
    {
        this.listener = listener;
        this.result = result;
    }

    public final void run()
    {
        ProviderImpl.callGetProfileListener(listener, result);
    }
}
