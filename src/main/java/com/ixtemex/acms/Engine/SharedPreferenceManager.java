package com.ixtemex.acms.Engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Wraps one preference file. Every setter writes with commit(), which blocks until the value is
 * stored.
 */
public class SharedPreferenceManager {

    // Shared Preferences
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    // Shared pref mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    public static final String PREF_NAME = "Pref";

    // First Run
    public static final String IS_FIRST_RUN = "is_first_run";

    public static final String IS_NO_INTERNT_ALERT_SHOWN = "is_no_internet_alert_shown";

    private static final String IS_LOGIN = "IsLoggedIn";

    public static String USERNAME = "username";

    public static String USERPASS = "userpass";

    public static String USERTOKEN = "token";

    public static String MESSAGE_KEYHASH = "message_keyhash";

    // PIN value
    public static final String KEY_PIN = "Is_PIN_created";
    public static final String KEY_PIN_VALUE = "pin_value";

    // Fingerprint
    public static final String IS_FINGERPRINT_AVAILABLE = "is_fingerprint_available";

    public static final String IS_FINGERPRINT_ENABLED = "is_fingerprint_enabled";

    // Constructor
    public SharedPreferenceManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // A single editor is created here and reused by every setter for the object's lifetime.
        editor = pref.edit();
    }

    //Set IsFirst run
    public void setIsFirstRun(boolean isFirstRun) {
        editor.putBoolean(IS_FIRST_RUN, isFirstRun);
        editor.commit();
    }

    //Get IsFirst run
    public boolean getIsFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until this is set to false.
        return pref.getBoolean(IS_FIRST_RUN, true);
    }

    //Set isLogin
    public void setIsLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(IS_LOGIN, isLoggedIn);
        editor.commit();
    }

    //Get isLogin
    public boolean getIsLoggedIn() {
        // Like the other flags except first run, this reads false when it was never stored.
        return pref.getBoolean(IS_LOGIN, false);
    }

    //Set Fingerprint Authentication is available
    public void setIsFingerprintAvailable(boolean isFingerprintAvailable) {
        editor.putBoolean(IS_FINGERPRINT_AVAILABLE, isFingerprintAvailable);
        editor.commit();
    }

    //Get fingerprint authentication is available or not
    public boolean getIsFingerprintAvailable() {
        return pref.getBoolean(IS_FINGERPRINT_AVAILABLE, false);
    }

    //Set Fingerprint is enabled
    public void setIsFingerprintEnabled(boolean isFingerprintEnabled) {
        editor.putBoolean(IS_FINGERPRINT_ENABLED, isFingerprintEnabled);
        editor.commit();
    }

    //Get Fingerprint enabled
    public boolean getIsFingerprintEnabled() {
        return pref.getBoolean(IS_FINGERPRINT_ENABLED, false);
    }

    //Set user name
    public void setUserName(String username) {
        editor.putString(USERNAME, username);
        editor.commit();
    }

    //Get user name
    public String getUserName() {
        // Returns null when no user name was stored. The password, token and key hash getters
        // behave the same way.
        return pref.getString(USERNAME, null);
    }

    //Set user password
    public void setUserPassword(String password) {
        editor.putString(USERPASS, password);
        editor.commit();
    }

    //Get user password
    public String getUserPassword() {
        return pref.getString(USERPASS, null);
    }

    //Set user token
    public void setToken(String token) {
        editor.putString(USERTOKEN, token);
        editor.commit();
    }

    //Get user token
    public String getToken() {
        return pref.getString(USERTOKEN, null);
    }

    //Set user message key hash
    public void setMessageKeyHash(String key_hash) {
        editor.putString(MESSAGE_KEYHASH, key_hash);
        editor.commit();
    }

    //Get user message key hash
    public String getMessageKeyHash() {
        return pref.getString(MESSAGE_KEYHASH, null);
    }

    // Set user PIN created or not
    public void setIsPINCreated(boolean isPINCreated) {
        editor.putBoolean(KEY_PIN, isPINCreated);
        editor.commit();
    }

    // Get user PIN created ro not
    public boolean getIsPINCreated() {
        return pref.getBoolean(KEY_PIN, false);
    }

    // Set PIN value
    public void setPINvalue(List<Integer> pin_value) {

        // The PIN digits are kept as one JSON array string, e.g. [1, 2, 3, 4] is stored as
        // "[1,2,3,4]".
        Gson gson = new Gson();
        String json = gson.toJson(pin_value);

        editor.putString(KEY_PIN_VALUE, json);
        editor.commit();
    }

    // Get PIN value
    public List<Integer> getPIN_value() {

        Gson gson = new Gson();
        // With no stored PIN the empty string is parsed. Gson returns null for empty input, so
        // callers get null rather than an empty list.
        String json = pref.getString(KEY_PIN_VALUE, "");
        // The anonymous TypeToken subclass keeps the List<Integer> element type, so numbers come
        // back as Integer instead of Gson's default Double.
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        List<Integer> pin_value = gson.fromJson(json, type);

        return pin_value;
    }

    // Set No internet connection alert shown or not
    public void setIsNoInternetAlertShown(boolean is_no_internet_alert_shown) {
        editor.putBoolean(IS_NO_INTERNT_ALERT_SHOWN, is_no_internet_alert_shown);
        editor.commit();
    }

    // Get No internet connection alert shown or not
    public boolean getIsNoInternetAlertShown() {
        return pref.getBoolean(IS_NO_INTERNT_ALERT_SHOWN, false);
    }
}
