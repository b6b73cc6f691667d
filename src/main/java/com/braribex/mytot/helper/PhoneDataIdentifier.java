package com.braribex.mytot.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.braribex.mytot.R;

import java.util.Locale;
import java.util.UUID;

public class PhoneDataIdentifier {
    private static final String APP_INSTANCE_ID_KEY = "preferences_app_instance_id";

    /**
     * The phone's language as an ISO 639 code, for example "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The SIM's country as an upper-case ISO 3166 code, or the locale's country when the phone
     * has no SIM country. For example "FR".
     */
    public static String getCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * A random id made on the first call and kept in the app's preferences, so it stays the same
     * for this installation.
     */
    public static String getAppInstanceID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences_filekey), Context.MODE_PRIVATE);
        String appInstanceID = preferences.getString(APP_INSTANCE_ID_KEY, null);
        if (appInstanceID == null) {
            appInstanceID = UUID.randomUUID().toString();
            preferences.edit().putString(APP_INSTANCE_ID_KEY, appInstanceID).apply();
        }
        return appInstanceID;
    }
}
