/*
 * Runs at most one background thread at a time to drain the sender's queue. For each entry it
 * posts the JSON to the entry's URL, reads "result" from the reply, and passes that code with the
 * revenue record to IAPV4Network. Entries whose revenue send returns false are requeued in one
 * batch after the queue runs empty.
 */
package com.galvivo.impl.iapv4;

import com.galvivo.base.HttpClient;
import com.galvivo.base.LoggerImpl;

import java.util.ArrayList;

class IAPV4LogWorker {
    private boolean isIdle = true;
    /**
     * The object's identity hash, used only to tell workers apart in logs.
     */
    private int hashCode = hashCode();

    /**
     * The synchronized check of isIdle turns a call made while a thread is active into an
     * immediate return.
     */
    synchronized void work(){
        if(!isIdle){
            LoggerImpl.dB(null, "[IAPV4LogWorker]("+hashCode+") is working");
            return;
        }

        LoggerImpl.vB(null, "[IAPV4LogWorker]("+hashCode+") work!");
        isIdle = false;

        /* 무조건 Thread Queue.  */
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<IAPV4LogRequestData> failList = new ArrayList<IAPV4LogRequestData>();
                IAPV4LogRequestData iapv4LogRequestData;
                // The loop ends when peek finds the queue empty. Each entry is taken with poll
                // before it is sent, so entries offered during the run are also processed in this
                // thread.
                while((iapv4LogRequestData = IAPV4LogSender.getInstance().peek()) != null) {
                    iapv4LogRequestData = IAPV4LogSender.getInstance().poll();
                    HttpClient.HttpClientResponse httpClientResponse = new HttpClient(iapv4LogRequestData.getUrl()).requestHttp(iapv4LogRequestData.getOriginalJson(), null);

                    // Stays -1 when there is no content, the body is not JSON, or "result" is
                    // missing.
                    int code = -1;
                    if(httpClientResponse.content != null) {
                        IAPV4Network.Response response = new IAPV4Network.Response(httpClientResponse.content);
                        if(response.mJson != null) {
                            code = response.mJson.optInt("result", -1);
                        }
                    }

                    boolean isResult = IAPV4Network.getInstance().sendAnalyticsRevenue(code, iapv4LogRequestData.getAnalyticsRevenue());
                    if(!isResult) {
                        failList.add(iapv4LogRequestData);
                    }
                }

                // failList가 있다면 다시 원복.
                if(failList.size() > 0) {
                    // Failures are requeued only after the loop, so they are not retried within
                    // this run. Retrying inside the loop would spin forever while the server keeps
                    // failing.
                    IAPV4LogSender.getInstance().offer(failList);
                }

                // Set only after requeueing, so a work() call can start a new thread only once
                // this thread has finished its run.
                isIdle = true;
            }
        });
        t.start();
    }
}
