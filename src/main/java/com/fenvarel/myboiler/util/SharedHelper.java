/*
 * Reads and writes the app's persisted state in one private preference file, keyed by the
 * constants below: the boiler phone, the last boiler snapshot and three G SMS flags. Writes use
 * apply, so later reads in the same process see the value at once while the disk write happens in
 * the background.
 */
package com.fenvarel.myboiler.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fenvarel.myboiler.model.Boiler;

public class SharedHelper {

    private static final String APP_PREF = "my_settings";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_BOILER = "boiler";
    private static final String KEY_G_SMS_SENDED = "isSendGSms";
    private static final String KEY_G_SMS_NEEDED = "isNeedGSms";
    private static final String KEY_FIRST_NO_G = "isFirstNoGSms";

    public static void setPhone(Context context, String phone) {
        getPrefs(context)
                .edit()
                .putString(KEY_PHONE, phone)
                .apply();
    }

    public static String getPhone(Context context) {
        return getPrefs(context).getString(KEY_PHONE, "");
    }

    public static void setBoiler(Context context, Boiler boiler) {
        // Gson serializes the public fields; fields left null are omitted from the JSON and come
        // back null on reading.
        String s = new Gson().toJson(boiler);
        getPrefs(context)
                .edit()
                .putString(KEY_BOILER, s)
                .apply();
    }

    public static Boiler getBoiler(Context context) {
        // With nothing stored, the default empty string makes Gson return null, which getOutSms
        // treats as no data and answers with an empty string.
        return new Gson().fromJson(getPrefs(context).getString(KEY_BOILER, ""), Boiler.class);
    }

    public static boolean isGSmsSended(Context context) {
        return getPrefs(context).getBoolean(KEY_G_SMS_SENDED, false);
    }

    public static void setGSmsSended(Context context, boolean isSended) {
        getPrefs(context)
                .edit()
                .putBoolean(KEY_G_SMS_SENDED, isSended)
                .apply();
    }

    public static void setNeedGSms(Context context, boolean isNeed) {
        getPrefs(context)
                .edit()
                .putBoolean(KEY_G_SMS_NEEDED, isNeed)
                .apply();
    }

    public static boolean isNeedGSms(Context context) {
        return getPrefs(context).getBoolean(KEY_G_SMS_NEEDED, false);
    }

    public static boolean isFirstNoGSms(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_NO_G, false);
    }

    public static void setFirstNoGSms(Context context, boolean isFirst) {
        getPrefs(context)
                .edit()
                .putBoolean(KEY_FIRST_NO_G, isFirst)
                .apply();
    }


    private static SharedPreferences getPrefs(Context context) {
        // Going through the application context means every caller, whatever its context, reaches
        // the same file.
        return context.getApplicationContext().getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
    }
}
