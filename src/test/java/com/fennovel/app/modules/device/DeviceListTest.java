/*
 * Exercises the device list tab and the single-device screen against a test backend that starts
 * with six devices. The tests open the main screen, switch to the list tab and read private fields
 * by name to reach the list fragment and its pages, waiting for asynchronous replies before
 * checking views. The backend's JSON data is edited in place before a screen fetches it, so a test
 * can change a device's state or position, and stopping the backend makes requests fail. Activity
 * starts are caught as intents and then launched by hand.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.map.Map;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class DeviceListTest extends AppTestCase {
    /**
     * Set by openList; the helpers tab and page read these, so openList must run first.
     */
    private MainActivity main;
    private ListFragment list;

    /**
     * The first tab reading all six devices marks the point where the counts have arrived from the
     * backend.
     */
    private void openList() {
        login();
        main = launch(MainActivity.class);
        click(main, R.id.main_tab_list);
        list = field(main, "mListFragment");
        waitUntil("the counts", () -> tab(0).equals("全部(6)"));
    }

    /**
     * Label of the tab at index inside ct_tab; the test below shows the order as all, online,
     * offline and not activated.
     */
    private String tab(int index) {
        return ((TextView) ((ViewGroup) main.findViewById(R.id.ct_tab)).getChildAt(index)).getText().toString();
    }

    /**
     * The ListView inside the fragment at index of the list fragment's pages; it reads the
     * fragment's view, so that view must already exist.
     */
    private ListView page(int index) {
        List<ListItemFragment> pages = field(list, "mFragmentList");
        return pages.get(index).getView().findViewById(R.id.device_list);
    }

    /** Opens the list and the first device on it, 粤B·12345. */
    private DeviceSingleActivity openFirstDevice() {
        openList();
        ListView all = page(0);
        waitUntil("the rows", () -> all.getCount() == 6);
        all.performItemClick(null, 0, 0);
        // waitForStart returns the intent of the started screen, and launch then runs the screen
        // with it.
        return launch(DeviceSingleActivity.class, waitForStart(DeviceSingleActivity.class));
    }

    @Test
    public void theFourPagesListTheDevicesWithTheirCounts() {
        openList();
        assertEquals("在线(4)", tab(1));
        assertEquals("离线(1)", tab(2));
        assertEquals("未激活(1)", tab(3));
        // Moves the pager through every page in turn before their rows are counted.
        for (int i = 1; i < 4; i++) {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(i);
        }
        // Expected rows per page in tab order, matching the counts in the labels: 6, 4, 1 and 1.
        int[] counts = {6, 4, 1, 1};
        for (int i = 0; i < 4; i++) {
            final int index = i;
            waitUntil("page " + i, () -> page(index).getCount() == counts[index]);
        }
        ((TextView) main.findViewById(R.id.id_change)).performClick();
        waitUntil("the names in order", () -> "冷链车03".equals(((Device) page(0).getItemAtPosition(0)).deviceName));
    }

    @Test
    public void aTapOpensTheDeviceWhichShowsItsPositionAndMovesToTheNext() {
        openList();
        ListView all = page(0);
        waitUntil("the rows", () -> all.getCount() == 6);
        // The first row starts the single-device screen with type 4 and the whole list of six,
        // which is what next moves through.
        all.performItemClick(null, 0, 0);
        Intent open = waitForStart(DeviceSingleActivity.class);
        assertEquals(4, open.getIntExtra("type", 0));
        assertEquals(6, ((List<?>) open.getSerializableExtra("arraylist")).size());
        DeviceSingleActivity single = launch(DeviceSingleActivity.class, open);
        Map map = field(single, "mMap");
        waitUntil("the position and details", () -> map.getMarkers().size() == 1
                && text(single, R.id.main_home_foot_title).equals("粤B·12345")
                && text(single, R.id.main_home_foot_drive_status).equals("行驶"));
        assertEquals(22.5431, ((Device) field(single, "mCurrentDevice")).latitudeAsDouble(), 1e-6);
        click(single, R.id.iv_main_home_foot_before_next);
        waitUntil("the next device", () -> text(single, R.id.main_home_foot_title).equals("粤B·67890"));
    }

    @Test
    public void theNextDeviceWithoutAnyStateKeepsNoStateOfTheOneBefore() {
        // Blanks every state field of the second device in the backend before it is fetched, so
        // its state line has nothing to show.
        JsonObject plain = backend.data.getAsJsonArray("devices").get(1).getAsJsonObject();
        for (String state : new String[]{"posType", "accFlag", "speed", "powerValue", "powerStatus", "oilEleStatus"}) {
            plain.addProperty(state, "");
        }
        DeviceSingleActivity single = openFirstDevice();
        // The first device's state line must be filled first, so the check below proves it is
        // cleared rather than never set.
        waitUntil("the state line", () -> text(single, R.id.vehicle_info).startsWith("ACC"));
        click(single, R.id.iv_main_home_foot_before_next);
        // repliesHandled also waits for pending replies, so the empty line cannot come from a
        // reply still on its way.
        waitUntil("the next device", () -> text(single, R.id.main_home_foot_title).equals("粤B·67890") && repliesHandled());
        assertEquals("", text(single, R.id.vehicle_info));
    }

    @Test
    public void theFenceAfterTheTrackGetsTheDevicesPosition() {
        DeviceSingleActivity single = openFirstDevice();
        Map map = field(single, "mMap");
        // Waiting for replies as well ensures the screen's data is in before the track and the
        // menu are used.
        waitUntil("the position and menu", () -> map.getMarkers().size() == 1 && repliesHandled());
        click(single, R.id.main_home_foot_track);
        waitForStart(DeviceTrackActivity.class);
        // With the single screen as both host and activity, picks the menu entry 围栏; the fence
        // screen started after the track must carry a position.
        menu(single, single, "围栏");
        assertTrue(waitForStart(FenceApplyActivity.class).hasExtra("latlng"));
    }

    @Test
    public void theAddressIsLookedUpAtThePositionTheDeviceMovedTo() {
        openList();
        ListView all = page(0);
        waitUntil("the rows", () -> all.getCount() == 6);
        // Moves the first device after the list has loaded; the single screen fetches again, and
        // the address must be looked up at 22.56, 114.10, not at the list's position.
        JsonObject moved = backend.data.getAsJsonArray("devices").get(0).getAsJsonObject();
        moved.addProperty("lat", "22.560000");
        moved.addProperty("lng", "114.100000");
        all.performItemClick(null, 0, 0);
        DeviceSingleActivity single = launch(DeviceSingleActivity.class, waitForStart(DeviceSingleActivity.class));
        Map map = field(single, "mMap");
        waitUntil("the position", () -> map.getMarkers().size() == 1);
        click(single, R.id.main_home_foot_see_addr);
        waitUntil("the new address", () -> text(single, R.id.main_home_foot_addr).equals("广东省深圳市罗湖区东门北路"));
    }

    @Test
    public void aFailedLocationIsTold() {
        // A minimal device built by hand, and the backend stopped before launch, so the screen's
        // first request fails and its failure toast is shown.
        login();
        Device device = new Device();
        device.imei = "868120000000001";
        device.deviceName = "粤B·12345";
        java.util.ArrayList<Device> devices = new java.util.ArrayList<>();
        devices.add(device);
        backend.stop();
        launch(DeviceSingleActivity.class, new Intent(app, DeviceSingleActivity.class)
                .putExtra("type", 4).putExtra("device", device).putExtra("arraylist", devices));
        waitForToast("请求失败，请稍后重试");
    }

    @Test
    public void unbindAllRefusesAWrongCodeAndUnbindsWithTheRightOne() {
        openList();
        // The unbind-all button is shown only once the list data is in.
        waitUntil("the unbind button", () -> main.findViewById(R.id.all_untying).getVisibility() == View.VISIBLE);
        click(main, R.id.all_untying);
        // Confirms the agreement dialog first; the unbind dialog with the code field opens after
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.xieyi_confirm).performClick();
        AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
        unbind.findViewById(R.id.bt_getcode).performClick();
        // The backend records the code it sent under the account name demo.
        waitUntil("the code", () -> backend.data.getAsJsonObject("smsCodes").has("demo"));
        ((TextView) unbind.findViewById(R.id.ed_code)).setText("000000");
        unbind.findViewById(R.id.bt_yes).performClick();
        waitForToast("验证码错误");
        // A wrong code unbinds nothing; the flow starts again with a new dialog and the code the
        // backend recorded.
        click(main, R.id.all_untying);
        ShadowDialog.getLatestDialog().findViewById(R.id.xieyi_confirm).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) again.findViewById(R.id.ed_code)).setText(backend.data.getAsJsonObject("smsCodes").get("demo").getAsString());
        again.findViewById(R.id.bt_yes).performClick();
        waitForToast("解綁成功！");
        waitUntil("the empty list", () -> tab(0).equals("全部(0)"));
    }

    @Test
    public void searchFindsADeviceByName() {
        login();
        // Type 3 opens search; the same type is handed on to the device screen below.
        DeviceSearchActivity search = launch(DeviceSearchActivity.class,
                new Intent(app, DeviceSearchActivity.class).putExtra("type", 3));
        ((TextView) search.findViewById(R.id.search_input)).setText("冷链");
        ListView found = search.findViewById(R.id.search_list);
        // The text 冷链 matches exactly one device.
        waitUntil("the device", () -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent open = waitForStart(DeviceSingleActivity.class);
        assertEquals(3, open.getIntExtra("type", 0));
        assertEquals("868120000000003", ((Device) open.getSerializableExtra("device")).imei);
        // The list handed on holds only the found device.
        assertTrue(((List<?>) open.getSerializableExtra("arraylist")).size() == 1);
    }
}
