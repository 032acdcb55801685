package com.galvivo.base;

import android.content.Context;

import com.galvivo.Configuration;

/** Looks up the SDK's resources by name in the app's package. */
public class Resource {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The string in the resource context's language, or null when there is none. */
    public static String getString(String name) {
        Context context = HiveContext.getResourceContext() != null ? HiveContext.getResourceContext() : Configuration.getContext();
        int id = getId(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
