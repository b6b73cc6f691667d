package com.braribex.mytot.custom_view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.braribex.mytot.R;

/**
 * Colours the status bar of an activity's window.
 */
public class StatusBar {

    /**
     * Paints the status bar with a colour resource and leaves the icon colour as it is.
     */
    public static void changeStatusBarColor(Activity activity, int colorResId) {
        setColor(activity.getWindow(), ContextCompat.getColor(activity, colorResId));
    }

    /**
     * Paints the status bar with a dark colour resource and switches to light icons.
     */
    public static void setDarkColor(Activity activity, int colorResId) {
        changeStatusBarColor(activity, colorResId);
        setLightIcons(activity.getWindow(), true);
    }

    /**
     * Brings back the app's white status bar with dark icons.
     */
    public static void setWhiteColor(Activity activity) {
        changeStatusBarColor(activity, R.color.white);
        setLightIcons(activity.getWindow(), false);
    }

    /**
     * Makes the status bar transparent and lays the content out behind it.
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setColor(window, Color.TRANSPARENT);
    }

    private static void setColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    private static void setLightIcons(Window window, boolean lightIcons) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags = lightIcons ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }
}
