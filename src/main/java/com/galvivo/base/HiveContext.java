/*
 * Keeps one shared resource context in a static field and derives language-specific contexts from
 * any base context. Until setResourceContext has run, updateOrientation returns at once and does
 * nothing.
 */
package com.galvivo.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/** The context the SDK takes its resources from, wrapped in the game's language. */
public class HiveContext {

    private static Context resourceContext;

    public static void setResourceContext(Context context) {
        resourceContext = context;
    }

    public static Context getResourceContext() {
        return resourceContext;
    }

    /** A context whose resources resolve in the given language code ("en", "zh-hans" ...). */
    public static ContextWrapper wrap(Context baseContext, String language) {
        if (TextUtils.isEmpty(language)) {
            return new ContextWrapper(baseContext);
        }
        // The configuration is copied, so the base context's own resources keep their locale and
        // only the new context resolves in the requested language.
        Configuration configuration = new Configuration(baseContext.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        return new ContextWrapper(baseContext.createConfigurationContext(configuration));
    }

    @SuppressWarnings("deprecation")
    public static void updateOrientation(int orientation) {
        if (resourceContext == null) {
            return;
        }
        Resources resources = resourceContext.getResources();
        Configuration configuration = resources.getConfiguration();
        // Here the live configuration is changed in place, so every user of this context's
        // resources sees the new orientation.
        configuration.orientation = orientation;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
