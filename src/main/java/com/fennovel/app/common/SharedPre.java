/*
 * Keeps the app's settings and the signed-in user's details in one private SharedPreferences file
 * named "fennovel". getInstance builds a new wrapper on each call, but every wrapper reads and
 * writes that same file, so they share state through it and not through fields. Writes use
 * apply(), which updates the in-memory values at once and writes them to disk later, so a read
 * right after a write already sees the new value. String getters fall back to "" except the fuel
 * grade, and getAppstatus reads process state rather than the file.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fennovel.app.MainApplication;
import com.google.gson.JsonObject;

/** The app's saved settings and the signed-in user's details. */
public class SharedPre {
    /**
     * The only state; everything this class knows is read from or written to this file on each
     * call.
     */
    private final SharedPreferences sp;

    /**
     * Taking the preferences from the application context means the passed context, often an
     * activity, is not what the file hangs on; MODE_PRIVATE limits the file to this app.
     */
    private SharedPre(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("fennovel", Context.MODE_PRIVATE);
    }

    /**
     * No caching here: callers may create as many wrappers as they like, since all of them share
     * the one file.
     */
    public static SharedPre getInstance(Context context) {
        return new SharedPre(context);
    }

    /**
     * Each put opens its own editor and applies it alone, so two puts in a row are two separate
     * commits and nothing groups them.
     */
    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as "", so callers cannot tell a value never saved from an empty one
     * saved on purpose.
     */
    private String get(String key) {
        return sp.getString(key, "");
    }

    // start-up and server
    public int isApiHost() {
        return sp.getInt("apiHost", 0);
    }

    public boolean getJustInstall() {
        // Defaults to true, so a fresh install reads true until saveJustInstall(false) is called.
        return sp.getBoolean("justInstall", true);
    }

    public void saveJustInstall(boolean justInstall) {
        put("justInstall", justInstall);
    }

    public String getLanguage() {
        return get("language");
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    /** True while the process runs as started from the splash, false after the system restored it. */
    public boolean getAppstatus() {
        // Compares a static field of MainApplication, not a saved key, so the answer starts over
        // with every new process.
        return MainApplication.APP_STATUS == MainApplication.APP_STATUS_NORMAL;
    }

    public void saveQuitApp(boolean quit) {
        put("quitApp", quit);
    }

    public void saveVersionCode(int versionCode) {
        // Kept under "ignoredVersionCode"; getVersionCode reads 0 until some version is saved.
        sp.edit().putInt("ignoredVersionCode", versionCode).apply();
    }

    public int getVersionCode() {
        return sp.getInt("ignoredVersionCode", 0);
    }

    public String getAlarmId() {
        return get("alarmId");
    }

    public void saveAlarmId(String alarmId) {
        put("alarmId", alarmId);
    }

    public boolean getNaviOnDestroy() {
        return sp.getBoolean("naviOnDestroy", true);
    }

    public void setNaviOnDestroy(boolean onDestroy) {
        put("naviOnDestroy", onDestroy);
    }

    // map
    public boolean getSingleShowpanorama() {
        return sp.getBoolean("singleShowPanorama", false);
    }

    public void setSingleShowpanorama(boolean show) {
        put("singleShowPanorama", show);
    }

    /**
     * Writes "showPanorama", a different key from the "singleShowPanorama" pair above.
     */
    public void setShowpanorama(boolean show) {
        put("showPanorama", show);
    }

    /** Whether new alarms are spoken; on unless turned off. */
    public boolean getVoiceAlarmSetting() {
        return sp.getBoolean("voiceAlarm", true);
    }

    // fuel
    /** The station list's order: 0 nearest first, 1 cheapest first. */
    public int getGasSort() {
        return sp.getInt("gasSort", 0);
    }

    public void setGasSort(int sort) {
        // Written with putInt directly because the private put overloads take only String and
        // boolean.
        sp.edit().putInt("gasSort", sort).apply();
    }

    /** The fuel grade without "#", "92" unless chosen. */
    public String getOilNo() {
        // Read directly instead of through get, so that the default is "92" rather than "".
        return sp.getString("oilNo", "92");
    }

    public void setOilNo(String oilNo) {
        put("oilNo", oilNo);
    }

    // ads
    public String getHomeDialogAdUrl() {
        return get("homeDialogAdUrl");
    }

    public void saveHomeDialogAdUrl(String url) {
        put("homeDialogAdUrl", url);
    }

    /** When the home ad was last closed, in milliseconds as text, or "". */
    public String getHomeDialogAdShowtime() {
        // Parse the text as a long before comparing times; "" means the ad was never closed.
        return get("homeDialogAdShowtime");
    }

    public void saveHomeDialogAdShowtime(String millis) {
        put("homeDialogAdShowtime", millis);
    }

    public String getListAdUrl() {
        return get("listAdUrl");
    }

    public void saveListAdUrl(String url) {
        put("listAdUrl", url);
    }

    public String getListAdShowtime() {
        return get("listAdShowtime");
    }

    public void saveListAdShowtime(String millis) {
        put("listAdShowtime", millis);
    }

    /** The ad of a place (type) shown last; -1 before any. */
    public int getLastAdIndex(int type) {
        // The key carries the type, e.g. type 2 reads "adIndex2", so each ad place keeps its own
        // position.
        return sp.getInt("adIndex" + type, -1);
    }

    public void saveCurrentAdIndex(int type, int index) {
        sp.edit().putInt("adIndex" + type, index).apply();
    }

    public void saveCurrentAdVersion(int type, long version) {
        // Keyed the same way, e.g. type 3 writes "adVersion3" as a long.
        sp.edit().putLong("adVersion" + type, version).apply();
    }

    // account
    public boolean getAutoLogin() {
        return sp.getBoolean("autoLogin", false);
    }

    public void saveAutoLogin(boolean autoLogin) {
        put("autoLogin", autoLogin);
    }

    public String getAccount() {
        return get("account");
    }

    public void saveAccount(String account) {
        put("account", account);
    }

    public String getUserPswd() {
        return get("password");
    }

    public void saveUserPswd(String password) {
        put("password", password);
    }

    public String getUserID() {
        return get("userId");
    }

    public void saveUserID(String userId) {
        put("userId", userId);
    }

    public String getUserName() {
        return get("userName");
    }

    public void saveUserName(String name) {
        put("userName", name);
    }

    public String getUserCompany() {
        return get("userCompany");
    }

    public void saveUserCompany(String company) {
        put("userCompany", company);
    }

    public String getUserType() {
        return get("userType");
    }

    public void saveUserType(String type) {
        put("userType", type);
    }

    public String getUserParentFlag() {
        return get("userParentFlag");
    }

    public void saveUserParentFlag(String parentFlag) {
        put("userParentFlag", parentFlag);
    }

    /** The signed-in user for a web page: account, id, name and type as JSON, URL-encoded. */
    public String getUserInfo() {
        // Empty saved values still appear as "" properties, because every getter here defaults to
        // ""; note the JSON names "name" and "type" differ from the stored keys.
        JsonObject info = new JsonObject();
        info.addProperty("account", getAccount());
        info.addProperty("userId", getUserID());
        info.addProperty("name", getUserName());
        info.addProperty("type", getUserType());
        // Uri.encode escapes everything but letters, digits and a few marks, e.g. {"account":"a
        // b"} becomes %7B%22account%22%3A%22a%20b%22%7D.
        return Uri.encode(info.toString());
    }
}
