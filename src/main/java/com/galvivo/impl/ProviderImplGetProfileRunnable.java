package com.galvivo.impl;

import com.galvivo.ResultAPI;

/**
 * Defers ProviderImpl's getProfile callback, so run() passes the captured listener and result to
 * it unchanged.
 */
public final class ProviderImplGetProfileRunnable implements Runnable
{
    private final ProviderImpl.ProviderGetProfileListener listener;
    private final ResultAPI api;

    public ProviderImplGetProfileRunnable(ProviderImpl.ProviderGetProfileListener providergetprofilelistener, ResultAPI resultapi)
    {
        listener = providergetprofilelistener;
        api = resultapi;
    }

    public final void run()
    {
        ProviderImpl._lambda$getProfile$0(listener, api);
    }
}
