/*
 * Tests the alarm list: paging, polling for new alarms that are then spoken, that a pause and
 * resume leaves one poll loop, failures, and the detail and recharge screens a row leads to. With
 * a null imei the screen lists all alarms; with a device's imei, only that device's. Polling is
 * driven by advancing the main looper's clock.
 */
package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.setting.PayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

public class AlarmTest extends AppTestCase {
    private AlarmActivity alarms;
    private ListView list;

    private void openAlarms(String imei) {
        login();
        alarms = launch(AlarmActivity.class, new Intent(app, AlarmActivity.class).putExtra("imei", imei));
        list = list(alarms);
    }

    /**
     * Skips the list's header views, so index 0 is the first alarm.
     */
    private AlarmInfo row(int index) {
        return (AlarmInfo) list.getItemAtPosition(index + list.getHeaderViewsCount());
    }

    @Test
    public void theListShowsPageOneAndLoadsPageTwoOnPullUp() {
        openAlarms(null);
        // Page one holds 10 alarms, newest A0014 first; pulling up adds the remaining four for 14.
        waitUntil("page 1", () -> rows(alarms) == 10);
        assertEquals("A0014", row(0).id);
        pullUp(alarms);
        waitUntil("page 2", () -> rows(alarms) == 14);
    }

    /** Puts a new emergency alarm of the first device on the server. */
    private void addAlarm() {
        // Added straight to the backend data, so the next poll returns it.
        JsonObject alarm = new JsonObject();
        alarm.addProperty("id", "A0099");
        alarm.addProperty("userId", "1001");
        alarm.addProperty("imei", "868120000000001");
        alarm.addProperty("devName", "粤B·12345");
        alarm.addProperty("statusName", "紧急报警");
        alarm.addProperty("lat", "22.543100");
        alarm.addProperty("lng", "114.057900");
        alarm.addProperty("pushTime", "2026-12-31 23:59:00");
        backend.data.getAsJsonArray("alarms").add(alarm);
    }

    @Test
    public void aPolledNewAlarmIsAddedAndSpoken() {
        openAlarms("868120000000001");
        waitUntil("the alarms", () -> rows(alarms) == 3);
        addAlarm();
        waitUntilLater("the new alarm", () -> rows(alarms) == 4);
        // The new alarm is placed at the top, and its text is spoken through text-to-speech.
        assertEquals("A0099", row(0).id);
        assertEquals("0 0 0 0 1 紧急报警", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void aPauseWithoutAStopLeavesOnePollLoop() {
        login();
        // Built through a controller so the test can pause and resume the screen by hand.
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("imei", "868120000000001")).setup();
        alarms = screen.get();
        waitUntil("the alarms", () -> rows(alarms) == 3);
        addAlarm();
        // Timeline: alarm added at 0 s, pause and resume at 10 s, still 3 rows at 25 s, and the
        // alarm shown at 30 s, 20 s after the resume; a second loop left running from the start
        // would have shown it earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil("the replies", AppTestCase::repliesHandled);
        assertEquals(3, rows(alarms));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("the poll 20 s after resuming", () -> rows(alarms) == 4);
        // Torn down through the controller so the poll loop is stopped.
        screen.pause().stop().destroy();
    }

    @Test
    public void aFailedPollLeavesTheListShown() {
        openAlarms("868120000000001");
        waitUntil("the alarms", () -> rows(alarms) == 3);
        backend.stop();
        // 20 s lets one poll run against the stopped backend; after its reply, the loading view
        // must stay hidden over the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil("the poll's reply", AppTestCase::repliesHandled);
        assertEquals(View.GONE, alarms.findViewById(R.id.common_loadingview).getVisibility());
    }

    @Test
    public void aRowOpensTheDetailWithThePlaceAndAddress() {
        openAlarms("868120000000001");
        waitUntil("the alarms", () -> rows(alarms) == 3);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = waitForStart(AlarmDetailActivity.class);
        // The detail is opened with source 7; its map is then centred on the alarm's latitude.
        assertEquals(7, open.getIntExtra("source", 0));
        AlarmDetailActivity detail = launch(AlarmDetailActivity.class, open);
        waitUntil("the address", () -> ((TextView) detail.findViewById(R.id.track_hint_device_name)).getText()
                .toString().equals("广东省深圳市福田区深南大道6008号"));
        com.fennovel.map.Map map = field(detail, "mMap");
        waitUntil("the marker", () -> map.getMarkers().size() == 1);
        assertEquals(22.5431, map.getMainMap().getMapStatus().target.latitude, 0.01);
    }

    @Test
    public void theSimExpiryRowLeadsToTheRecharge() {
        openAlarms("868120000000003");
        waitUntil("the alarms", () -> rows(alarms) == 4);
        // Builds the first row's view from the adapter to reach its recharge button, visible for
        // this device's first alarm.
        View recharge = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.alarm_recharge);
        assertEquals(View.VISIBLE, recharge.getVisibility());
        recharge.performClick();
        Intent pay = waitForStart(PayActivity.class);
        // The pay screen gets the device's SIM number and sim_type 1.
        assertEquals("8986868120000000003", pay.getStringExtra("simNo"));
        assertEquals(1, pay.getIntExtra("sim_type", 0));
    }

    @Test
    public void aFailedRequestShowsTheNetworkError() {
        login();
        backend.stop();
        // Opened without an imei and with the backend stopped, so the first load fails and the
        // loading view stays up with the network error.
        alarms = launch(AlarmActivity.class);
        TextView state = alarms.findViewById(R.id.loading_text);
        waitUntil("the network error", () -> state.getText().toString().startsWith("网络连接失败"));
        assertTrue(alarms.findViewById(R.id.common_loadingview).getVisibility() == View.VISIBLE);
    }
}
