package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fennovel.app.MainApplication;
import com.google.gson.JsonObject;

/** The app's saved settings and the signed-in user's details. */
public class SharedPre {
    private final SharedPreferences sp;

    private SharedPre(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("fennovel", Context.MODE_PRIVATE);
    }

    public static SharedPre getInstance(Context context) {
        return new SharedPre(context);
    }

    private void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    private String get(String key) {
        return sp.getString(key, "");
    }

    // start-up and server
    public int isApiHost() {
        return sp.getInt("apiHost", 0);
    }

    public boolean getJustInstall() {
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
        return MainApplication.APP_STATUS == MainApplication.APP_STATUS_NORMAL;
    }

    public void saveQuitApp(boolean quit) {
        put("quitApp", quit);
    }

    public void saveVersionCode(int versionCode) {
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
        JsonObject info = new JsonObject();
        info.addProperty("account", getAccount());
        info.addProperty("userId", getUserID());
        info.addProperty("name", getUserName());
        info.addProperty("type", getUserType());
        return Uri.encode(info.toString());
    }
}
