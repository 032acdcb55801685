/*
 * Wraps java.util.Properties with a file under the app's files directory, guarded by the instance
 * lock. Loading replaces the map with the file's contents, and writing replaces the whole file
 * with the map. The no-argument load and write take the directory from Configuration.getContext().
 */
package com.galvivo.base;

import android.content.Context;

import com.galvivo.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * String keys and values kept in a file in the app's storage. getInstance() is the shared store;
 * new Property(fileName) a named one. The file name gets the "hive." prefix unless that is turned
 * off. With autoload a read or write loads the file first; with autosave each setValue writes it.
 */
public class Property {

    private static final String SHARED_FILE_NAME = "property.dat";
    private static final String PREFIX = "hive.";

    private static Property instance;

    private final String fileName;
    private final Properties properties = new Properties();
    /**
     * Set to true even when the file is missing or fails to load, so autoload tries only once and
     * later reads see the empty map.
     */
    private boolean isLoaded = false;
    private boolean isAutoLoad = true;
    private boolean isAutosave = true;
    private boolean isPrefixFileName = true;

    public Property(String fileName) {
        this.fileName = fileName;
    }

    public static synchronized Property getInstance() {
        if (instance == null) {
            instance = new Property(SHARED_FILE_NAME);
        }
        return instance;
    }

    public synchronized boolean isLoaded() {
        return isLoaded;
    }

    public boolean isAutosave() {
        return isAutosave;
    }

    public void setIsAutosave(boolean autosave) {
        this.isAutosave = autosave;
    }

    public void setIsAutoLoad(boolean autoLoad) {
        this.isAutoLoad = autoLoad;
    }

    public void setIsPrefixFileName(boolean prefix) {
        this.isPrefixFileName = prefix;
    }

    private File getFile(Context context) {
        // For the shared store the file is hive.property.dat. Turning the prefix off after loading
        // makes later writes go to a different file.
        return new File(context.getFilesDir(), isPrefixFileName ? PREFIX + fileName : fileName);
    }

    public void loadProperties() {
        loadProperties(Configuration.getContext());
    }

    public synchronized void loadProperties(Context context) {
        // Clearing first drops any values set before this load that were never written.
        properties.clear();
        File file = getFile(context);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LoggerImpl.wB(null, "[Property] load failed : " + e);
            }
        }
        isLoaded = true;
    }

    public void writeProperties() {
        writeProperties(Configuration.getContext());
    }

    public synchronized void writeProperties(Context context) {
        try (OutputStream out = new FileOutputStream(getFile(context))) {
            properties.store(out, null);
        } catch (IOException e) {
            LoggerImpl.wB(null, "[Property] write failed : " + e);
        }
    }

    private void autoLoad() {
        // An explicit loadProperties call always reloads; only this automatic path is skipped once
        // the store is loaded.
        if (isAutoLoad && !isLoaded) {
            loadProperties();
        }
    }

    public synchronized String getValue(String key) {
        autoLoad();
        return properties.getProperty(key);
    }

    public synchronized String getValue(String key, String defaultValue) {
        autoLoad();
        return properties.getProperty(key, defaultValue);
    }

    /** A null value removes the key. */
    public synchronized void setValue(String key, String value) {
        autoLoad();
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        // With autosave on, each call writes the whole file, so setting many keys in a row writes
        // it once per key. Turning autosave off and calling writeProperties at the end writes it
        // once.
        if (isAutosave) {
            writeProperties();
        }
    }

    public synchronized void deletePropertyFile() {
        properties.clear();
        // isLoaded is left as it was, so a loaded store keeps serving the empty map instead of
        // reading the file again.
        getFile(Configuration.getContext()).delete();
    }
}
