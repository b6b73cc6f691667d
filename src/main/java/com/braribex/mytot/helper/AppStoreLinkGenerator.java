package com.braribex.mytot.helper;

import android.content.Context;
import android.net.Uri;

public class AppStoreLinkGenerator {

    /**
     * The app's page in the store app, for example market://details?id=com.braribex.mytot.
     */
    public static Uri generateNativeLink(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }

    /**
     * The app's page on the store's web site, opened when no store app can take the native link.
     */
    public static Uri generateCommonLink(Context context) {
        return Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
}
