// Stand-in for the app's server: the API methods, answered from the in-memory data of BackendServer. Every
// method acts for the signed-in user; what edits and orders change stays in the data.
package com.fennovel.stub.server;

import com.fennovel.stub.server.BackendServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Answers the server's API methods from one in-memory Gson tree. Each call runs under a lock on
 * that tree and dispatches on the method name, handing any method it does not list to Gas or Rai
 * over the same data. Devices, alarms and risk-alert pages are limited to the given user by
 * matching a record's userId to the user's id; a device of another user gives NO_RIGHT. SMS codes
 * wait in smsCodes per phone or account until a matching code consumes them. Every edit is written
 * straight into the tree, so later calls see it.
 */
class Api {
    /**
     * Error codes a Reply carries instead of success; COMMAND_SENT replaces the success code once
     * a device command is stored.
     */
    static final int WRONG_CODE = 3;
    static final int BAD_PARAMETER = 4;
    static final int NO_RIGHT = 5;
    static final int TRIAL_USED = 6;
    static final int COMMAND_SENT = 255;
    static final long DAY = 86_400_000L;

    /**
     * The whole store, edited in place by every method; it is also the lock that serialises calls.
     */
    private final JsonObject data;
    private final Random random = new Random();

    Api(JsonObject data) {
        this.data = data;
    }

    /**
     * p holds the request's positional parameters, and each method reads its own slots: for
     * example, GetLocation takes the IMEI from p[1] while GetCarDetail takes it from p[0].
     */
    Reply call(String method, JsonObject user, String[] p) {
        // Gas and Rai run inside this lock too, so each request reads and edits the tree without
        // another request interleaving.
        synchronized (data) {
            switch (method) {
                case "push_haiwei":
                    return Reply.ok(null);
                case "GetCarList":
                    return carList(user, p);
                case "GetCarDetail":
                    return deviceReply(user, p[0], null);
                case "GetLocation":
                    // Only these six fields go back; a field the device lacks comes out as JSON
                    // null.
                    return deviceReply(user, p[1], new String[]{"imei", "lat", "lng", "icon", "status", "direction"});
                case "GetDeviceinfoDes":
                    return shareDes(user, p[0], p[1]);
                case "send_Custom_Instruct":
                    return sendCommand(user, p[0], p[1]);
                case "IsShowGas":
                    return Reply.ok(data.get("gasActivity"));
                case "SendSmsValidCode":
                    return sendCode(p[0]);
                case "EditUserPhone":
                    return editPhone(user, p[0], p[1]);
                case "SendUnbindValidCode":
                    // The unbind code is keyed by the user's account rather than a phone number,
                    // which is the key unbindAll later checks.
                    return sendCode(user.get("account").getAsString());
                case "BatchUnBindEquipment":
                    return unbindAll(user, p[0]);
                case "GetOrganizeForDevList":
                    return deviceList(user, p[1]);
                case "GetAlarmInfo":
                    return alarms(user, p);
                case "getSimIsCardOperator":
                    return simOf(user, p[0]);
                case "raiShowPage":
                    return raiShowPage(user, p[0]);
                default:
                    // A fresh Gas or Rai is built per call over the same data, so neither keeps
                    // state between calls.
                    return Gas.handles(method) ? new Gas(data).call(method, user, p) : new Rai(data).call(method, user, p);
            }
        }
    }

    // devices

    static List<JsonObject> all(JsonObject data, String collection) {
        // The collection must be present as an array, or the loop fails on null; the returned
        // objects are the stored ones, so editing them edits the data.
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(collection)) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    static String text(JsonObject object, String key) {
        // A missing key or JSON null gives "", so callers compare without null checks; numbers
        // come back in their text form.
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private List<JsonObject> devicesOf(JsonObject user) {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonObject device : all(data, "devices")) {
            // Ownership is matched as text, so a numeric id and the same id stored as a string
            // still match.
            if (text(device, "userId").equals(text(user, "id"))) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Gives null both for an unknown IMEI and for another user's device; callers turn either case
     * into NO_RIGHT.
     */
    private JsonObject deviceOf(JsonObject user, String imei) {
        for (JsonObject device : devicesOf(user)) {
            if (text(device, "imei").equals(imei)) {
                return device;
            }
        }
        return null;
    }

    /** The user's devices inside the box NE (lat1, lng1) to SW (lat2, lng2); all of them when the box is all zeros
     *  or the user has 50 or fewer, as the app then keeps the whole list and does not refetch when the map moves. */
    private Reply carList(JsonObject user, String[] p) {
        // p[1] to p[4] are the NE latitude, NE longitude, SW latitude and SW longitude; a value
        // that is not a number throws NumberFormatException.
        double north = Double.parseDouble(p[1]);
        double east = Double.parseDouble(p[2]);
        double south = Double.parseDouble(p[3]);
        double west = Double.parseDouble(p[4]);
        List<JsonObject> devices = devicesOf(user);
        // With 30 devices, the whole list goes back whatever the box is. With 80 devices and a box
        // from (40, 117) to (39, 116), only devices with latitude 39 to 40 and longitude 116 to
        // 117 go back.
        boolean whole = devices.size() <= 50 || north == 0 && east == 0 && south == 0 && west == 0;
        JsonArray inBox = new JsonArray();
        for (JsonObject device : devices) {
            String lat = text(device, "lat");
            String lng = text(device, "lng");
            // A device with no latitude never counts as inside; the isEmpty test runs first, so
            // parseDouble is not reached for it.
            boolean inside = !lat.isEmpty() && Double.parseDouble(lat) <= north && Double.parseDouble(lat) >= south
                    && Double.parseDouble(lng) <= east && Double.parseDouble(lng) >= west;
            if (whole || inside) {
                inBox.add(device);
            }
        }
        Reply reply = Reply.ok(inBox);
        // The total is the user's full device count, not the number inside the box.
        reply.dataTotalRows = devices.size();
        return reply;
    }

    /** A device of the user, whole or only the given fields; a device of another user is refused. */
    private Reply deviceReply(JsonObject user, String imei, String[] fields) {
        JsonObject device = deviceOf(user, imei);
        if (device == null) {
            return Reply.error(NO_RIGHT, "无权查看该设备");
        }
        if (fields == null) {
            return Reply.ok(device);
        }
        JsonObject part = new JsonObject();
        for (String field : fields) {
            part.add(field, device.get(field));
        }
        return Reply.ok(part);
    }

    /** A share token for the device's live position, valid for the given hours. */
    private Reply shareDes(JsonObject user, String imei, String hours) {
        if (deviceOf(user, imei) == null) {
            return Reply.error(NO_RIGHT, "无权分享该设备");
        }
        // For hours "2", the expiry is now plus 7,200,000 ms, and the token encrypts
        // "imei,expiry".
        long until = System.currentTimeMillis() + Long.parseLong(hours) * 3_600_000L;
        return Reply.ok(new JsonPrimitive(BackendServer.desEncrypt(imei + "," + until)));
    }

    private Reply sendCommand(JsonObject user, String imei, String command) {
        JsonObject device = deviceOf(user, imei);
        if (device == null || command == null || command.isEmpty()) {
            // An unknown device is reported ahead of an empty command.
            return Reply.error(device == null ? NO_RIGHT : BAD_PARAMETER, "指令发送失败");
        }
        // The first command creates the commands array; later ones append to the same array, and
        // re-adding it simply replaces the member with itself.
        JsonArray sent = device.has("commands") ? device.getAsJsonArray("commands") : new JsonArray();
        sent.add(command);
        device.add("commands", sent);
        Reply reply = Reply.ok(null);
        reply.code = COMMAND_SENT;
        return reply;
    }

    /** Counts and the devices of one state: all, online, offline or inactive. */
    private Reply deviceList(JsonObject user, String state) {
        int online = 0;
        int offline = 0;
        int inactive = 0;
        JsonArray list = new JsonArray();
        List<JsonObject> devices = devicesOf(user);
        for (JsonObject device : devices) {
            String deviceState = stateOf(device);
            if (deviceState.equals("online")) {
                online++;
            } else if (deviceState.equals("offline")) {
                offline++;
            } else {
                inactive++;
            }
            // The filter takes "all", "online", "offline" or "inactive"; any other value still
            // fills the counts but leaves the list empty.
            if (state.equals("all") || state.equals(deviceState)) {
                list.add(device);
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("total", devices.size());
        counts.addProperty("onlineCount", online);
        counts.addProperty("offlineCount", offline);
        counts.addProperty("inactiveCount", inactive);
        counts.add("list", list);
        Reply reply = Reply.ok(counts);
        // Set when the filtered list is empty, even if the user has devices in other states.
        reply.isNullRecord = list.size() == 0;
        return reply;
    }

    private static String stateOf(JsonObject device) {
        // An inactive device counts as inactive whatever its status; otherwise a status of "0" is
        // offline, and anything else, including a missing status, is online.
        if (text(device, "activationFlag").equals("0")) {
            return "inactive";
        }
        return text(device, "status").equals("0") ? "offline" : "online";
    }

    // SMS codes: the code sent to a phone (or account) waits in smsCodes until it is used.

    private Reply sendCode(String to) {
        if (to == null || to.isEmpty()) {
            return Reply.error(BAD_PARAMETER, "号码不能为空");
        }
        // Six digits, zero-padded (4217 becomes "004217"); a new request replaces any code still
        // waiting for the same recipient.
        data.getAsJsonObject("smsCodes").addProperty(to, String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
        return Reply.ok(null);
    }

    private boolean takeCode(String to, String code) {
        JsonObject codes = data.getAsJsonObject("smsCodes");
        // A code works once; a wrong code leaves the stored code in place for another try.
        if (codes.has(to) && codes.get(to).getAsString().equals(code)) {
            codes.remove(to);
            return true;
        }
        return false;
    }

    private Reply editPhone(JsonObject user, String phone, String code) {
        if (!takeCode(phone, code)) {
            return Reply.error(WRONG_CODE, "验证码错误");
        }
        // The user object is edited in place, so the new phone shows in later calls.
        user.addProperty("phone", phone);
        return Reply.ok(null);
    }

    private Reply unbindAll(JsonObject user, String code) {
        if (!takeCode(text(user, "account"), code)) {
            return Reply.error(WRONG_CODE, "验证码错误");
        }
        // The devices collection is rebuilt without the user's devices and swapped in whole.
        JsonArray kept = new JsonArray();
        for (JsonObject device : all(data, "devices")) {
            if (!text(device, "userId").equals(text(user, "id"))) {
                kept.add(device);
            }
        }
        data.add("devices", kept);
        return Reply.ok(null);
    }

    // alarms

    /** The user's alarms, of one device when an IMEI is given, newest first, one page. */
    private Reply alarms(JsonObject user, String[] p) {
        // p[1] is the page, p[2] the size and p[3] the optional IMEI; an empty or null IMEI means
        // all the user's devices.
        String imei = p[3];
        List<JsonObject> alarms = new ArrayList<>();
        for (JsonObject alarm : all(data, "alarms")) {
            if (text(alarm, "userId").equals(text(user, "id")) && (imei == null || imei.isEmpty() || text(alarm, "imei").equals(imei))) {
                alarms.add(alarm);
            }
        }
        // pushTime is compared as text, so this order is chronological only when every timestamp
        // has the same fixed-width, most-significant-first format.
        alarms.sort(Comparator.comparing((JsonObject alarm) -> text(alarm, "pushTime")).reversed());
        return page(alarms, p[1], p[2]);
    }

    /** One page (1 for the first) of size items. */
    static Reply page(List<JsonObject> items, String pageText, String sizeText) {
        int page = Integer.parseInt(pageText);
        int size = Integer.parseInt(sizeText);
        JsonArray shown = new JsonArray();
        // Page 2 with size 10 takes indices 10 to 19; page 0 or below starts at a negative index,
        // so the i >= 0 test ends the loop at once and the page is empty.
        for (int i = (page - 1) * size; i >= 0 && i < items.size() && i < page * size; i++) {
            shown.add(items.get(i));
        }
        Reply reply = Reply.ok(shown);
        // The total counts every matching item before paging, so the app can tell how many pages
        // exist.
        reply.dataTotalRows = items.size();
        return reply;
    }

    private Reply simOf(JsonObject user, String imei) {
        JsonObject device = deviceOf(user, imei);
        if (device == null) {
            return Reply.error(NO_RIGHT, "无权查看该设备");
        }
        JsonObject sim = new JsonObject();
        sim.add("iccid", device.get("iccid"));
        sim.add("simType", device.get("simType"));
        return Reply.ok(sim);
    }

    /** Which risk-alert screen the device opens: the management ("1") once one of its alerts is in use. */
    private Reply raiShowPage(JsonObject user, String imei) {
        if (deviceOf(user, imei) == null) {
            return Reply.error(NO_RIGHT, "无权查看该设备");
        }
        boolean inUse = false;
        for (JsonObject product : all(data, "raiProducts")) {
            // Every product is checked, with no early exit; a device counts as in use when any one
            // alert's status is TRYING or BUYED.
            String status = Rai.useOf(data, imei, text(product, "raiType")).get("status").getAsString();
            inUse |= status.equals("TRYING") || status.equals("BUYED");
        }
        JsonObject page = new JsonObject();
        page.addProperty("imei", imei);
        page.addProperty("pageStatus", inUse ? "1" : "0");
        return Reply.ok(page);
    }

    static String now(String pattern) {
        // Formats the current time in the JVM's default time zone, with US locale symbols.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
