/*
 * Runs the risk alert screens against the base test case's backend data for two devices: one that
 * can still take a trial and one with alert services in use. Tests cover the product list with its
 * free trial and purchase, the management screen with use status and paged alarms, switching the
 * smart alert, loading, editing and saving the hotel alert settings, and searching the order list.
 * Each screen is opened after a login with the device in an "imei" extra. Many checks then read
 * backend.data to see what the screen sent. Wheels in dialogs are driven by settle, and dialogs
 * kept in fields are read only after the main looper has run its posted work.
 */
package com.fennovel.app.modules.rai;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.R;
import com.fennovel.app.modules.rai.activity.IntellectActivity;
import com.fennovel.app.modules.rai.activity.IntroduceRaiActivity;
import com.fennovel.app.modules.rai.activity.OrderRaiActivity;
import com.fennovel.app.modules.rai.activity.RiskManagementActivity;
import com.fennovel.app.modules.rai.activity.SceneRaiActivity;
import com.fennovel.app.views.wheelview.views.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class RaiTest extends AppTestCase {
    /**
     * IN_USE has settings, use records and alarms in the backend data; PLAIN is the device used
     * for the trial and the purchase.
     */
    private static final String PLAIN = "868120000000001";
    private static final String IN_USE = "868120000000005";

    private <T extends Activity> T open(Class<T> screen, String imei) {
        login();
        // Each screen here reads the device from the "imei" extra of an intent built with app as
        // context.
        return launch(screen, new Intent(app, screen).putExtra("imei", imei));
    }

    /** Opens the hotel alert of the device in use and waits until its settings are shown and every reply is handled. */
    private SceneRaiActivity openHotel() {
        SceneRaiActivity hotel = open(SceneRaiActivity.class, IN_USE);
        View loading = hotel.findViewById(R.id.common_loadingview);
        // A hidden loading view is not enough on its own: waiting for repliesHandled as well keeps
        // a late reply from overwriting values the test is about to change.
        waitUntil("the settings", () -> loading.getVisibility() == View.GONE && repliesHandled());
        return hotel;
    }

    /** The row at index of the screen's list, made by its adapter. */
    private static View row(Activity activity, int index) {
        // Positions are shifted past the header views, and each call binds a new row to the
        // adapter's current data, so tests call row again after a change instead of keeping an old
        // row.
        ListView list = list(activity);
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets a wheel settle on index, as a drag that ends there would. */
    private static void settle(WheelView wheel, int index) {
        // Both events use the same time and point, so no scroll happens between them and the wheel
        // stays on index.
        wheel.setCurrentItem(index);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private JsonObject use(String imei, String raiType) {
        // Reads one device's record for one alert type; for example use(PLAIN, "SCENE_RAI") holds
        // the status that turns TRYING after the trial.
        return backend.data.getAsJsonObject("raiUse").getAsJsonObject(imei).getAsJsonObject(raiType);
    }

    @Test
    public void theIntroductionListsProductsAndPricesAndGivesOneTrial() {
        IntroduceRaiActivity intro = open(IntroduceRaiActivity.class, PLAIN);
        // Row 0 is the hotel alert, and each package button holds its duration and price on two
        // lines.
        waitUntil("the products", () -> rows(intro) == 2);
        View scene = row(intro, 0);
        assertEquals("酒店预警", text(scene, R.id.rai_name));
        assertEquals("免费试用3天", text(scene, R.id.rai_trial));
        ViewGroup packages = scene.findViewById(R.id.rai_buy_types);
        assertEquals("1个月\n¥9.9", ((TextView) packages.getChildAt(0)).getText().toString());
        assertEquals("12个月\n¥99", ((TextView) packages.getChildAt(1)).getText().toString());
        assertEquals("智能预警", text(row(intro, 1), R.id.rai_name));

        scene.findViewById(R.id.rai_trial).performClick();
        // The dialog can exist before its message view does, so both are checked before the
        // message is read.
        waitUntil("the trial granted", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_message) != null);
        Dialog granted = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得酒店预警3天免费试用", text(granted.getWindow().getDecorView(), R.id.alert_message));
        granted.findViewById(R.id.alert_cancel).performClick();
        // Once the trial is granted, the row's trial button reads 查看 and opens management for the
        // same device.
        waitUntil("the list again", () -> text(row(intro, 0), R.id.rai_trial).equals("查看"));
        assertEquals("TRYING", use(PLAIN, "SCENE_RAI").get("status").getAsString());
        row(intro, 0).findViewById(R.id.rai_trial).performClick();
        assertEquals(PLAIN, waitForStart(RiskManagementActivity.class).getStringExtra("imei"));
    }

    @Test
    public void buyingCreatesUnpaidOrdersAndNeitherPaymentPays() {
        IntroduceRaiActivity intro = open(IntroduceRaiActivity.class, PLAIN);
        waitUntil("the products", () -> rows(intro) == 2);
        // Paying stays disabled until a package is picked.
        assertFalse(intro.findViewById(R.id.confirm_pay).isEnabled());
        ((ViewGroup) row(intro, 0).findViewById(R.id.rai_buy_types)).getChildAt(0).performClick();
        ((ViewGroup) row(intro, 1).findViewById(R.id.rai_buy_types)).getChildAt(1).performClick();
        // Row 0's one-month package at 9.9 plus row 1's twelve-month package makes 208.90, so the
        // second package costs 199.
        assertEquals("合计：¥208.90", ((TextView) intro.findViewById(R.id.all_money)).getText().toString());
        click(intro, R.id.confirm_pay);
        // The first payment method fails for want of its client app, yet the order is already
        // created: the list grows to four, and the last order is UNPAID.
        waitForToast("未检测到手机微信客户端，无法调用微信支付！");
        JsonArray orders = backend.data.getAsJsonArray("raiOrders");
        assertEquals(4, orders.size());
        assertEquals("UNPAID", orders.get(3).getAsJsonObject().get("status").getAsString());

        intro.findViewById(R.id.alipay).performClick();
        click(intro, R.id.confirm_pay);
        waitForToast("支付失败");
        // The Alipay attempt adds two more orders, and the smart alert stays NOT_TRY since no
        // payment went through.
        assertEquals(6, orders.size());
        assertEquals("NOT_TRY", use(PLAIN, "INTELLECT_RAI").get("status").getAsString());
    }

    @Test
    public void managementShowsTheUseStatusAndPagesTheAlarmsByType() {
        RiskManagementActivity management = open(RiskManagementActivity.class, IN_USE);
        // Two rows, one per alert service, with a notice that the smart alert is about to expire.
        waitUntil("the use status", () -> rows(management) == 2);
        assertEquals("智能预警服务即将过期，", ((TextView) management.findViewById(R.id.expired_rai)).getText().toString());
        row(management, 1).findViewById(R.id.layout).performClick();
        assertEquals(IN_USE, waitForStart(IntellectActivity.class).getStringExtra("imei"));
        management.getNavigation().getRightIv().performClick();
        ListView choices = ((ChooseRaiPopup) field(management, "chooseRaiPopup")).getContentView().findViewById(R.id.list_view);
        // Item 3 of the popup's list opens the order screen.
        choices.getAdapter().getView(3, null, choices).findViewById(R.id.layout).performClick();
        waitForStart(OrderRaiActivity.class);

        // The same screen with isAlarm true lists alarms instead: ten per page, two more on the
        // next page, and six once the list is narrowed to hotel alarms.
        RiskManagementActivity alarms = launch(RiskManagementActivity.class,
                new Intent(app, RiskManagementActivity.class).putExtra("imei", IN_USE).putExtra("isAlarm", true));
        waitUntil("page 1 of the alarms", () -> rows(alarms) == 10);
        pullUp(alarms);
        waitUntil("page 2 of the alarms", () -> rows(alarms) == 12);
        alarms.findViewById(R.id.rai_alarm_type_02).performClick();
        waitUntil("the hotel alarms", () -> rows(alarms) == 6);
    }

    @Test
    public void smartRaiTurnsOffAndOn() {
        IntellectActivity smart = open(IntellectActivity.class, IN_USE);
        CheckBox onOff = smart.findViewById(R.id.on_off);
        waitUntil("the setting", onOff::isChecked);
        // This backend record is what the switch writes to, so its enabled flag shows what each
        // tap sent.
        JsonObject config = backend.data.getAsJsonObject("riskRaiConfig").getAsJsonObject(IN_USE);
        onOff.setPressed(true);
        onOff.performClick();
        // The reply to the first tap is handled before the second tap, or it would uncheck the box again.
        waitUntil("turned off", () -> !config.get("enabled").getAsBoolean() && repliesHandled());
        onOff.performClick();
        waitUntil("turned on", () -> config.get("enabled").getAsBoolean());
        assertTrue(onOff.isChecked());
    }

    @Test
    public void hotelSettingsLoadChangeAndSave() {
        SceneRaiActivity hotel = openHotel();
        // The loaded settings come from the backend record for IN_USE.
        assertEquals("广东—东莞", ((TextView) hotel.findViewById(R.id.address)).getText().toString());
        SeekBar radius = hotel.findViewById(R.id.radius_progress);
        assertEquals(150, radius.getProgress());
        assertEquals(80, ((SeekBar) hotel.findViewById(R.id.stop_time_progress)).getProgress());

        // Progress is not stored as it stands: radius 250 is saved as 300 and stay time 50 as 60,
        // as the checks after the save show.
        radius.setProgress(250);
        ((SeekBar) hotel.findViewById(R.id.stop_time_progress)).setProgress(50);
        ViewGroup stars = hotel.findViewById(R.id.wineshop_star_flow);
        // Chip 3 adds HT4 to the hotel types beside HT2, which was already chosen.
        stars.getChildAt(3).performClick();
        ViewGroup times = hotel.findViewById(R.id.monitor_time_flow);
        times.getChildAt(4).performClick();
        // Running the main looper's posted work lets the custom time dialog be created before it
        // is read from its field.
        shadowOf(Looper.getMainLooper()).idle();
        CustomizeTimeDialog custom = field(hotel, "customizeTimeDialog");
        // The start wheel is set to 8; end_time_rb then moves the same wheel to the end time,
        // which is set to 18, giving 08:00-18:00.
        settle(custom.getView().findViewById(R.id.wheel_start), 8);
        custom.getView().findViewById(R.id.end_time_rb).performClick();
        settle(custom.getView().findViewById(R.id.wheel_start), 18);
        custom.getView().findViewById(R.id.id_right_ok_text).performClick();
        assertEquals("自定义 08:00-18:00", ((TextView) times.getChildAt(4)).getText().toString());

        click(hotel, R.id.changing_over);
        // As with the time dialog, posted work must run before the location dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        SwitchLocationDialog location = field(hotel, "switchLocationDialog");
        WheelView cities = location.getView().findViewById(R.id.wheel_city);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.getViewAdapter().getItemsCount(); i++) {
            // A null convertView makes getItem build each item view, whose text is the city name.
            names.add(((TextView) cities.getViewAdapter().getItem(i, null, cities).findViewById(R.id.views_tempValue)).getText().toString());
        }
        assertEquals(asList("广州", "深圳", "东莞"), names);
        // Index 1 is 深圳; confirming reloads the district chips, whose first one becomes 福田区.
        settle(cities, 1);
        location.getView().findViewById(R.id.id_right_ok_text).performClick();
        waitUntil("Shenzhen's districts", () -> ((TextView) ((ViewGroup) hotel.findViewById(R.id.wineshop_location_flow))
                .getChildAt(0)).getText().toString().equals("福田区"));

        click(hotel, R.id.save_rai);
        waitForToast("保存成功！");
        JsonObject saved = backend.data.getAsJsonObject("hotelRaiConfig").getAsJsonObject(IN_USE);
        assertEquals("300", saved.get("radius").getAsString());
        assertEquals("60", saved.get("stay").getAsString());
        assertEquals("custom", saved.get("monitorTimeType").getAsString());
        assertEquals("08:00-18:00", saved.get("monitorTimeExtra").getAsString());
        assertEquals("[\"HT2\",\"HT4\"]", saved.get("hotelType").toString());
        assertEquals("[\"440304\"]", saved.get("districtCode").toString());
        assertEquals("深圳", saved.get("cityCode").getAsString());
    }

    @Test
    public void aProvinceWithoutCitiesLeavesNoCityToPick() {
        // Adds a province whose city list is empty, placed after the provinces already in the
        // backend data.
        JsonObject hainan = new JsonObject();
        hainan.addProperty("name", "海南");
        hainan.addProperty("code", "460000");
        backend.data.getAsJsonArray("provinces").add(hainan);
        backend.data.getAsJsonObject("cities").add("460000", new JsonArray());
        SceneRaiActivity hotel = openHotel();
        click(hotel, R.id.changing_over);
        shadowOf(Looper.getMainLooper()).idle();
        SwitchLocationDialog location = field(hotel, "switchLocationDialog");
        WheelView cities = location.getView().findViewById(R.id.wheel_city);
        // Three cities are shown before the province changes.
        assertEquals(3, cities.getViewAdapter().getItemsCount());
        // Index 2 is the added province, so the backend lists two provinces before it.
        settle(location.getView().findViewById(R.id.wheel_province), 2);
        // The wheel is read only once every reply is handled, so an empty count means the empty
        // list arrived, not a pending one.
        waitUntil("Hainan's cities", AppTestCase::repliesHandled);
        assertEquals(0, cities.getViewAdapter().getItemsCount());
    }

    @Test
    public void aSaveThatFailsLeavesTheAlertOnForTheNextSave() {
        SceneRaiActivity hotel = openHotel();
        JsonObject configs = backend.data.getAsJsonObject("hotelRaiConfig");
        JsonObject config = configs.getAsJsonObject(IN_USE);
        // Swapping the record for a string makes the save fail; config keeps the object so that it
        // can be put back.
        configs.addProperty(IN_USE, "unreadable");
        click(hotel, R.id.save_rai);
        waitForToast("网络连接失败");
        // The same object is put back, so the check below reads what the second save wrote into
        // it.
        configs.add(IN_USE, config);
        click(hotel, R.id.save_rai);
        waitForToast("保存成功！");
        assertTrue(config.get("enabled").getAsBoolean());
    }

    @Test
    public void theOrderListFindsAnOrderByKeyword() {
        OrderRaiActivity orders = open(OrderRaiActivity.class, "");
        waitUntil("the orders", () -> rows(orders) == 2);
        // The keyword narrows two orders to the one whose code contains it; copying puts the full
        // order code on the clipboard.
        type(orders, R.id.order_input, "RAI2025");
        click(orders, R.id.tv_search);
        waitUntil("the found order", () -> rows(orders) == 1);
        View found = row(orders, 0);
        assertTrue(text(found, R.id.order_code).contains("RAI202511200007"));
        found.findViewById(R.id.order_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RAI202511200007", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
