package com.valretix.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ResourceUtil {

    /** A drawable from the app's assets, or null when the file is missing. */
    public static Drawable getResource(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            Drawable drawable = Drawable.createFromStream(in, fileName);
            in.close();
            return drawable;
        } catch (Exception e) {
            return null;
        }
    }

    /** The id of a resource of the app by name and type ("drawable", ...), 0 when missing. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
