/*
 * Singleton, file-backed FIFO queue of purchase log requests that an IAPV4LogWorker drains in the
 * background. The constructor loads the saved queue. offer, list offer and poll each rewrite the
 * file while holding the queue lock, so pending entries survive a restart. The public offer
 * validates input, enqueues and starts the worker. The worker removes entries with peek and poll
 * and hands failures back through the list overload. reset empties both the memory queue and the
 * file.
 */
package com.galvivo.impl.iapv4;

import android.text.TextUtils;

import com.galvivo.base.Android;
import com.galvivo.base.LoggerImpl;
import com.galvivo.base.Property;
import com.galvivo.impl.AnalyticsImpl;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class IAPV4LogSender {
    private IAPV4LogWorker worker;
    private Property property;
    /**
     * Used as the lock for every read and write of the queue, including serialization in
     * writeFile.
     */
    private final LinkedList<IAPV4LogRequestData> taskQueue = new LinkedList<IAPV4LogRequestData>();

    ///////// Singleton
    ///// DoubleLock Checking
    private static volatile IAPV4LogSender instance = null;
    /**
     * Automatic load and save are turned off so the file changes only when this class writes it.
     * readFile runs here, so entries from an earlier run are queued before the first offer.
     */
    private IAPV4LogSender(){
        LoggerImpl.dB(null, "[IAPV4LogSender] create IAPV4LogSender");
        worker = new IAPV4LogWorker();
        property = new Property("hiveiapv4log.dat");
        property.setIsPrefixFileName(false);
        property.setIsAutoLoad(false);
        property.setIsAutosave(false);
        readFile();
    }

    public static IAPV4LogSender getInstance(){
        // Double-checked locking on a volatile field creates exactly one instance, even with
        // concurrent first calls.
        if(instance == null){
            synchronized (IAPV4LogSender.class){
                if(instance == null){
                    instance = new IAPV4LogSender();
                }
            }
        }
        return instance;
    }

    public boolean offer(String url, String originalJson, AnalyticsImpl.AnalyticsRevenue analyticsRevenue){
        LoggerImpl.dB(null, "[IAPV4LogSender] offerTaskQueue url : "+url);

        if(TextUtils.isEmpty(url)){
            LoggerImpl.wB(null, "[IAPV4LogSender] offerTaskQueue url is empty");
            return false;
        }

        if(TextUtils.isEmpty(originalJson)){
            LoggerImpl.wB(null, "[IAPV4LogSender] offerTaskQueue originalJson is empty");
            return false;
        }

        synchronized (taskQueue) {
            try {
                // Parsing only validates the body and pretty-prints it for the log; the original
                // string is what gets queued. Malformed JSON throws, and the method returns false
                // without enqueuing.
                JSONObject jsonObject = new JSONObject(originalJson);
                LoggerImpl.d(null, "[IAPV4LogSender] offerTaskQueue originalJson : \n"+jsonObject.toString(4));

                taskQueue.offer(new IAPV4LogRequestData(url, originalJson, analyticsRevenue));

                // save
                writeFile();
            }
            catch(Exception e) {
                return false;
            }
        }

        // Called outside the lock. If the worker is already running, the call returns without
        // starting a second thread.
        doWork();

        return true;
    }

    /**
     * Package-private and used by the worker to requeue failures. It does not call doWork, so
     * these entries wait for the next doWork instead of being retried in a tight loop.
     */
    void offer(ArrayList<IAPV4LogRequestData> requestDataArrayList) {
        LoggerImpl.dB(null, "[IAPV4LogSender] offer list");

        synchronized (taskQueue) {
            for (IAPV4LogRequestData requestData : requestDataArrayList) {
                taskQueue.offer(requestData);
            }

            // save
            writeFile();
        }
    }

    IAPV4LogRequestData peek(){
        LoggerImpl.dB(null, "[IAPV4LogSender] peekTaskQueue");
        synchronized (taskQueue) {
            return taskQueue.peek();
        }
    }

    /**
     * The file is rewritten without the removed entry. From this point the entry exists only in
     * memory, until the worker requeues it after a failed send.
     */
    IAPV4LogRequestData poll(){
        LoggerImpl.dB(null, "[IAPV4LogSender] pollTaskQueue");
        synchronized (taskQueue) {
            IAPV4LogRequestData iapv4LogRequestData = taskQueue.poll();

            // save
            writeFile();

            return iapv4LogRequestData;
        }
    }

    private void writeFile(){
        LoggerImpl.dB(null, "[IAPV4LogSender] writeFile");

        // Re-entering the lock is fine, since Java monitors are reentrant. If serialization
        // returns an empty string, the file keeps its previous contents.
        synchronized (taskQueue) {
            String serialized = Android.serialize(taskQueue);
            if(!TextUtils.isEmpty(serialized)) {
                property.setValue("iapv4.purchase_log_data", serialized);
                property.writeProperties();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void readFile(){
        LoggerImpl.dB(null, "[IAPV4LogSender] readFile");

        property.loadProperties();

        String serialized = property.getValue("iapv4.purchase_log_data");
        if(!TextUtils.isEmpty(serialized)) {
            try {
                // The restored list replaces the queue contents. Unreadable or wrongly typed data
                // only prints a stack trace and leaves the queue as it was.
                LinkedList<IAPV4LogRequestData> iapv4LogRequestDatas = (LinkedList<IAPV4LogRequestData>)Android.deserialize(serialized);
                if(iapv4LogRequestDatas != null) {
                    synchronized (taskQueue) {
                        taskQueue.clear();

                        for(IAPV4LogRequestData requestData : iapv4LogRequestDatas) {
                            taskQueue.add(requestData);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void doWork(){
        worker.work();
    }

    /**
     * Clears the queue and deletes the file; a worker thread that is already running is not
     * stopped.
     */
    public void reset(){
        LoggerImpl.dB(null, "[IAPV4LogSender] reset");

        synchronized (taskQueue) {
            taskQueue.clear();

            property.deletePropertyFile();
        }
    }
}
