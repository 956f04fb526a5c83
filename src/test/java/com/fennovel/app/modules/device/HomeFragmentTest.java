/*
 * Tests the home map tab: device markers, the bottom panel filled when a marker is tapped, the
 * menu entries that start other screens, the locate and street-view buttons, sharing, commands,
 * the fuel entry's phone binding and a saved line ad. Markers are tapped with real touch events on
 * the map surface, at the marker's screen point after the camera is moved onto it. As in the list
 * tests, the backend's JSON data is changed in place before the screen fetches it, and screen
 * starts are caught as intents.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.oil.view.GasStationsActivity;
import com.fennovel.app.modules.rai.activity.IntroduceRaiActivity;
import com.fennovel.app.modules.rai.activity.RiskManagementActivity;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

public class HomeFragmentTest extends AppTestCase {
    /**
     * Set by openHome and used by every helper below.
     */
    private MainActivity main;
    private HomeFragment home;
    private Map map;

    /**
     * The default data gives five markers; the refresh test gives device 868120000000006 a
     * position and then expects six.
     */
    private void openHome() {
        login();
        main = launch(MainActivity.class);
        home = field(main, "mHomeFragment");
        map = field(home, "mMap");
        waitUntilLater("the devices' markers", () -> map.getMarkers().size() == 5);
    }

    /**
     * Returns the live backend object for the imei, so edits change what the server answers next;
     * an unknown imei fails the test with the imei as its message.
     */
    private JsonObject device(String imei) {
        for (com.google.gson.JsonElement device : backend.data.getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("imei").getAsString().equals(imei)) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError(imei);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps the device's marker on the map and waits for its details. */
    private void pick(String imei, String name) {
        for (MyMarker marker : map.getMarkers()) {
            if (imei.equals(marker.getExtraInfo().getString("marker"))) {
                // Centres the camera on the marker at zoom 17 so its projected point lies on the
                // surface.
                map.animateCamera(new MyCameraUpdate().newLatLngZoom(marker.mMyLatLng, 17));
                Point point = map.getProjection().toScreenLocation(marker.mMyLatLng);
                View surface = ((ViewGroup) home.mMapView).getChildAt(0);
                // Down and up share one timestamp, so they form a tap with no duration.
                long now = SystemClock.uptimeMillis();
                surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
                surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
            }
        }
        // The panel is done when the title shows the name and its loading view is gone.
        waitUntilLater("the details of " + name, () -> text(R.id.main_home_foot_title).equals(name)
                && main.findViewById(R.id.device_home_foot_loadingview).getVisibility() == View.GONE);
    }

    /**
     * Shorthand with the home fragment as host and the main screen as activity.
     */
    private void menu(String label) {
        menu(home, main, label);
    }

    @Test
    public void devicesAppearAsMarkersAndTheRefreshFetchesThemAgain() {
        openHome();
        device("868120000000006").addProperty("lat", "22.600000");
        device("868120000000006").addProperty("lng", "114.000000");
        click(main, R.id.iv_refresh);
        waitUntilLater("the new marker", () -> map.getMarkers().size() == 6);
        // The refresh also restarts the countdown label that ends with 秒后刷新.
        assertTrue(text(R.id.main_home_refresh_text).endsWith("秒后刷新"));
    }

    @Test
    public void pickingADeviceFillsThePanelAndNextMovesOn() {
        openHome();
        pick("868120000000001", "粤B·12345");
        assertEquals("行驶", text(R.id.main_home_foot_drive_status));
        assertTrue(text(R.id.vehicle_info).contains("46km/h"));
        assertEquals(1f, map.getMarkers().get(map.getMarkers().size() - 1).getAlpha(), 0);
        View next = main.findViewById(R.id.iv_main_home_foot_before_next);
        // When the next button is hidden, iv_main_home_foot_before_car is tapped instead; either
        // way the title must change to another device.
        if (next.getVisibility() == View.VISIBLE) {
            click(main, R.id.iv_main_home_foot_before_next);
        } else {
            click(main, R.id.iv_main_home_foot_before_car);
        }
        waitUntilLater("another device", () -> !text(R.id.main_home_foot_title).equals("粤B·12345")
                && main.findViewById(R.id.device_home_foot_loadingview).getVisibility() == View.GONE);
        click(main, R.id.bottom_panel_close);
        assertEquals(View.GONE, main.findViewById(R.id.main_home_slideView).getVisibility());
    }

    @Test
    public void theAddressOfTheDeviceIsLookedUp() {
        openHome();
        pick("868120000000001", "粤B·12345");
        click(main, R.id.main_home_foot_see_addr);
        waitUntil("the address", () -> text(R.id.main_home_foot_addr).equals("广东省深圳市福田区深南大道6008号"));
    }

    @Test
    public void locateSwitchesBetweenThePhoneAndAllDevicesAndStreetViewShowsTheDevice() {
        // The phone's reported position for this test; locate must move the camera to the position
        // held in GlobalData.
        placePhone(22.70, 114.20);
        openHome();
        waitUntil("the phone's position", () -> GlobalData.getLatLng() != null);
        click(main, R.id.map_control_location);
        waitUntil("the camera on the phone", () -> Math.abs(map.getMainMap().getMapStatus().target.latitude
                - GlobalData.getLatLng().mLatLng.latitude) < 1e-6);
        pick("868120000000001", "粤B·12345");
        click(main, R.id.map_control_panorama);
        // Street view shows the picked device's position, whose latitude starts with 22.5.
        assertTrue(text(R.id.panorama_view).startsWith("22.5"));
    }

    @Test
    public void locateGoesToThePhonesNewPositionAfterItMoved() {
        // An old position is stored globally before the phone reports a new one; locate must go to
        // 22.80, not 22.70.
        GlobalData.setLatLng(new MyLatLng(22.70, 114.20));
        placePhone(22.80, 114.30);
        openHome();
        click(main, R.id.map_control_location);
        waitUntil("the camera on the phone's new position",
                () -> Math.abs(map.getMainMap().getMapStatus().target.latitude - 22.80) < 0.01);
    }

    @Test
    public void aMenuEntryOpensItsScreenWithTheDevice() {
        openHome();
        pick("868120000000001", "粤B·12345");
        menu("指令");
        Intent command = waitForStart(CommandActivity.class);
        assertEquals("868120000000001", command.getStringExtra("imei"));
        // The command screen gets the device's icon name car along with the imei.
        assertEquals("car", command.getStringExtra("icon"));
        menu("告警");
        assertEquals("868120000000001", waitForStart(com.fennovel.app.modules.message.AlarmActivity.class).getStringExtra("imei"));
    }

    @Test
    public void theFenceAfterTheTrackGetsTheDevicesPosition() {
        openHome();
        pick("868120000000001", "粤B·12345");
        main.findViewById(R.id.main_home_foot_track).performClick();
        waitForStart(DeviceTrackActivity.class);
        menu("围栏");
        assertTrue(waitForStart(FenceApplyActivity.class).hasExtra("latlng"));
    }

    @Test
    public void theRiskEntryOpensTheIntroductionOrTheManagementOfTheDevice() {
        openHome();
        pick("868120000000001", "粤B·12345");
        // The same entry opens the introduction for the first device but the management screen for
        // device 05, so the target depends on the device picked.
        menu("风控预警");
        assertEquals("868120000000001", waitForStart(IntroduceRaiActivity.class).getStringExtra("imei"));
        pick("868120000000005", "货车05");
        menu("风控预警");
        assertEquals("868120000000005", waitForStart(RiskManagementActivity.class).getStringExtra("imei"));
    }

    @Test
    public void shareAsksForTheLinkAndHandsItToTheSystemShare() {
        openHome();
        pick("868120000000001", "粤B·12345");
        menu("分享");
        Dialog window = ShadowDialog.getLatestDialog();
        // Confirming the time dialog opens a new share sheet; its last item hands the link to the
        // system chooser, whose wrapped intent carries the link text.
        window.findViewById(R.id.share_time_confirm).performClick();
        waitUntil("the share sheet", () -> ShadowDialog.getLatestDialog() != window && ShadowDialog.getLatestDialog().isShowing());
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        sheet.performItemClick(null, sheet.getCount() - 1, 0);
        Intent chooser = waitForIntent("the system share", intent -> Intent.ACTION_CHOOSER.equals(intent.getAction()));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("api/share?ver=2&method=trackDevice&deviceinfo="));
    }

    @Test
    public void aTl310CommandReportsSent() {
        openHome();
        pick("868120000000002", "粤B·67890");
        // This device shows a third command row, and its first command is sent; the backend
        // records the exact command text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom_command_3).getVisibility());
        click(main, R.id.tv_command_1);
        waitForToast("发送指令成功");
        assertEquals("UART1TC,c20100c3#", device("868120000000002").getAsJsonArray("commands").get(0).getAsString());
    }

    @Test
    public void searchAndAddDeviceButtonsOpenTheirScreens() {
        openHome();
        click(main, R.id.iv_sousuo);
        assertEquals(2, waitForStart(DeviceSearchActivity.class).getIntExtra("type", 0));
        click(main, R.id.account_swich);
        waitForStart(DeviceAddActivity.class);
    }

    @Test
    public void theFuelEntryBindsAPhoneFirstAndRefusesAWrongCode() {
        // Clearing the user's phone in the backend makes the fuel entry ask for a phone to be
        // bound first.
        backend.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("phone", "");
        openHome();
        waitUntil("the fuel entry", () -> main.findViewById(R.id.iv_oiling).getVisibility() == View.VISIBLE);
        click(main, R.id.iv_oiling);
        Dialog bind = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) bind.findViewById(R.id.et_phone)).setText("13912345678");
        bind.findViewById(R.id.tv_send_ver_code).performClick();
        waitForToast("验证码已发送");
        ((TextView) bind.findViewById(R.id.et_verification_code)).setText("000000");
        bind.findViewById(R.id.tv_confirm_improve_phone).performClick();
        // A wrong code leaves the same dialog open, so the real code from the backend can be typed
        // into it.
        waitForToast("验证码错误");
        String code = backend.data.getAsJsonObject("smsCodes").get("13912345678").getAsString();
        ((TextView) bind.findViewById(R.id.et_verification_code)).setText(code);
        bind.findViewById(R.id.tv_confirm_improve_phone).performClick();
        waitForStart(GasStationsActivity.class);
        // The bound phone is stored on the global user.
        assertEquals("13912345678", GlobalData.getUser().phone);
    }

    @Test
    public void aSavedLineAdShowsAndOpensItsPage() {
        // A type 2 ad valid from one minute before now to one minute after, saved to the local
        // file before home opens so it is read at start.
        ADbean ad = new ADbean();
        ad.type = 2;
        ad.content = "双十二加油特惠";
        ad.clickUrl = "http://ads.tracker.example/h5/promo.html";
        ad.startTime = System.currentTimeMillis() - 60_000;
        ad.endTime = System.currentTimeMillis() + 60_000;
        ADListBean ads = new ADListBean();
        ads.beans.add(ad);
        FileSaveUtil.saveObject(app, ads);
        openHome();
        waitUntil("the line ad", () -> text(R.id.home_text_top_ad_content).equals("双十二加油特惠"));
        click(main, R.id.linear_ad_click);
        Intent page = waitForStart(AdWebViewActivity.class);
        assertEquals(ad.clickUrl, page.getStringExtra("mUrl"));
        // The page is opened with the clear flag set.
        assertTrue(page.getBooleanExtra("clear", false));
    }
}
