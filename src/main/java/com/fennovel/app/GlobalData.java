package com.fennovel.app;

import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;

/** The running app's shared state: the server, the signed-in user, the phone's position. */
public class GlobalData {
    /** The push platform in use: "1" Huawei, "4" JPush. */
    public static String ROOM_TYPE = "";
    public static String DEVICE_ID = "";
    public static int mScreenWidth;
    /** Set when a user signs in, so the list and map load afresh. */
    public static boolean isFirstLoad;
    public static boolean isChangeForListFragment;
    public static boolean isPush;
    public static boolean isNormalUser = true;
    /** Seconds left before another SMS code may be asked for; 60 when none is pending. */
    public static int mTime = 60;

    private static String sApiHost = Constant.API_HOST;
    private static UserInfo sUser;
    private static MyLatLng sLatLng;
    private static Device sDevice;

    public static void initApiHost() {
        sApiHost = Constant.API_HOST;
    }

    public static void toTestApiHost() {
        sApiHost = Constant.TEST_HOST;
    }

    public static void toTakeApiHost() {
        sApiHost = Constant.TAKE_HOST;
    }

    public static String getApiHost() {
        return sApiHost;
    }

    public static UserInfo getUser() {
        return sUser;
    }

    public static void setUser(UserInfo user) {
        sUser = user;
    }

    public static MyLatLng getLatLng() {
        return sLatLng;
    }

    public static void setLatLng(MyLatLng latLng) {
        sLatLng = latLng;
    }

    /** The device the user picked last. */
    public static void setDevice(Device device) {
        sDevice = device;
    }

    /** Whether the signed-in user may see the state of the devices' SIM cards. */
    public static boolean getPermitted() {
        return sUser != null;
    }

    /** Forgets the signed-in user. */
    public static void logout() {
        sUser = null;
        sDevice = null;
        isFirstLoad = false;
        isChangeForListFragment = false;
        mTime = 60;
    }
}
