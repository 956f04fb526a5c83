// Stand-in for the app's server: the risk-alert methods (products, trials, orders, settings, alarms, areas)
// over BackendServer's data. An alert's use per device is NOT_TRY, TRYING, BUYED or EXPIRED.
package com.fennovel.stub.server;

import static com.fennovel.stub.server.Api.all;
import static com.fennovel.stub.server.Api.text;

import com.fennovel.stub.server.BackendServer.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Rai {
    private static final long REMIND_BEFORE = 3 * Api.DAY;

    private final JsonObject data;

    Rai(JsonObject data) {
        this.data = data;
    }

    Reply call(String method, JsonObject user, String[] p) {
        switch (method) {
            case "HotelType":
                return Reply.ok(data.get("hotelTypes"));
            case "AreaProvince":
                return Reply.ok(data.get("provinces"));
            case "AreaCity":
                return Reply.ok(data.getAsJsonObject("cities").get(p[0]));
            case "AreaDistrict":
                return Reply.ok(data.getAsJsonObject("districts").get(p[0]));
            case "queryRaiOrder":
                return orders(user, p[1], p[2], p[3]);
            case "creatOrder":
                return order(user, p[0], p[2], p[3]);
            default:
                break;
        }
        String imei = p.length > 0 ? p[0] : "";
        if (!ownsDevice(user, imei)) {
            return Reply.error(Api.NO_RIGHT, "无权操作该设备");
        }
        switch (method) {
            case "introduce":
                return introduce(imei);
            case "raiProbation":
                return trial(imei, p[1]);
            case "getRaiUseStatus":
                return useStatus(imei);
            case "raiAlarmInfoList":
                return alarms(imei, p[1], p[2], p[3]);
            case "getRiskRaiConfig":
                return Reply.ok(config("riskRaiConfig", imei));
            case "editRiskRaiConfig":
                config("riskRaiConfig", imei).addProperty("enabled", Boolean.parseBoolean(p[1]));
                return Reply.ok(config("riskRaiConfig", imei));
            case "getHotelRaiConfig":
                return Reply.ok(config("hotelRaiConfig", imei));
            case "editHotelRaiConfig":
                return editHotel(imei, p);
            case "editHotelRaiStatus":
                config("hotelRaiConfig", imei).addProperty("enabled", Boolean.parseBoolean(p[1]));
                return Reply.ok(null);
            default:
                return Reply.error(Api.BAD_PARAMETER, "未知的方法 " + method);
        }
    }

    private boolean ownsDevice(JsonObject user, String imei) {
        for (JsonObject device : all(data, "devices")) {
            if (text(device, "imei").equals(imei) && text(device, "userId").equals(text(user, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The use of an alert on a device; a given number of days runs from the first time it is read, and a past end is EXPIRED. */
    static JsonObject useOf(JsonObject data, String imei, String raiType) {
        JsonObject uses = data.getAsJsonObject("raiUse");
        if (!uses.has(imei)) {
            uses.add(imei, new JsonObject());
        }
        JsonObject ofDevice = uses.getAsJsonObject(imei);
        if (!ofDevice.has(raiType)) {
            JsonObject notTried = new JsonObject();
            notTried.addProperty("status", "NOT_TRY");
            ofDevice.add(raiType, notTried);
        }
        JsonObject use = ofDevice.getAsJsonObject(raiType);
        if (use.has("days")) {
            use.addProperty("expires", System.currentTimeMillis() + use.remove("days").getAsLong() * Api.DAY);
        }
        if (use.has("expires") && use.get("expires").getAsLong() < System.currentTimeMillis()) {
            use.addProperty("status", "EXPIRED");
        }
        return use;
    }

    private static long left(JsonObject use) {
        return use.has("expires") ? use.get("expires").getAsLong() - System.currentTimeMillis() : 0;
    }

    private Reply introduce(String imei) {
        JsonArray products = new JsonArray();
        for (JsonObject product : all(data, "raiProducts")) {
            JsonObject use = useOf(data, imei, text(product, "raiType"));
            JsonObject shown = product.deepCopy();
            shown.add("status", use.get("status"));
            boolean inUse = text(use, "status").equals("TRYING") || text(use, "status").equals("BUYED");
            shown.addProperty("remainTime", inUse ? String.valueOf(left(use)) : "");
            shown.addProperty("currentTime", String.valueOf(System.currentTimeMillis()));
            products.add(shown);
        }
        return Reply.ok(products);
    }

    /** One trial per device and alert. */
    private Reply trial(String imei, String raiType) {
        JsonObject use = useOf(data, imei, raiType);
        if (!text(use, "status").equals("NOT_TRY")) {
            return Reply.error(Api.TRIAL_USED, "已经试用过了");
        }
        for (JsonObject product : all(data, "raiProducts")) {
            if (text(product, "raiType").equals(raiType)) {
                use.addProperty("status", "TRYING");
                use.addProperty("expires", System.currentTimeMillis() + Long.parseLong(text(product, "freeDay")) * Api.DAY);
                return Reply.ok(null);
            }
        }
        return Reply.error(Api.BAD_PARAMETER, "没有该服务");
    }

    private Reply useStatus(String imei) {
        JsonArray statuses = new JsonArray();
        for (JsonObject product : all(data, "raiProducts")) {
            String raiType = text(product, "raiType");
            JsonObject use = useOf(data, imei, raiType);
            String status = text(use, "status");
            boolean inUse = status.equals("TRYING") || status.equals("BUYED");
            JsonObject shown = new JsonObject();
            shown.addProperty("name", raiType.equals("SCENE_RAI") ? "酒店预警" : "智能预警");
            shown.addProperty("raiType", raiType);
            shown.addProperty("raiStatus", status);
            shown.addProperty("raiRemindFlag", status.equals("EXPIRED") ? "EXPIRED"
                    : inUse && left(use) < REMIND_BEFORE ? "GOIND_EXPIRED" : "");
            statuses.add(shown);
        }
        return Reply.ok(statuses);
    }

    private Reply alarms(String imei, String type, String page, String size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject alarm : all(data, "raiAlarms")) {
            if (text(alarm, "imei").equals(imei) && (type.equals("ALL") || text(alarm, "status").equals(type))) {
                found.add(alarm);
            }
        }
        found.sort(Comparator.comparing((JsonObject alarm) -> text(alarm, "pushTime")).reversed());
        return Api.page(found, page, size);
    }

    private JsonObject config(String collection, String imei) {
        JsonObject configs = data.getAsJsonObject(collection);
        if (!configs.has(imei)) {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("enabled", false);
            configs.add(imei, fresh);
        }
        return configs.getAsJsonObject(imei);
    }

    /** Stores the hotel settings: enabled, stay, radius, period and its times, districts, types, name, province and city. */
    private Reply editHotel(String imei, String[] p) {
        JsonObject config = config("hotelRaiConfig", imei);
        config.addProperty("enabled", Boolean.parseBoolean(p[1]));
        config.addProperty("stay", p[2]);
        config.addProperty("radius", p[3]);
        config.addProperty("monitorTimeType", p[4]);
        config.addProperty("monitorTimeExtra", p[5]);
        config.add("districtCode", list(p[6]));
        config.add("hotelType", list(p[7]));
        config.addProperty("hotelName", p[8]);
        config.addProperty("provinceCode", p[9]);
        config.addProperty("cityCode", p[10]);
        return Reply.ok(null);
    }

    private static JsonArray list(String commaSeparated) {
        JsonArray items = new JsonArray();
        for (String item : commaSeparated.split(",")) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    /** An unpaid order per alert of the chosen packages, and what the payment needs: a WeChat pay request or an Alipay H5 URL. */
    private Reply order(JsonObject user, String payType, String imei, String typeIds) {
        if (!ownsDevice(user, imei)) {
            return Reply.error(Api.NO_RIGHT, "无权操作该设备");
        }
        List<String> ids = Arrays.asList(typeIds.split(","));
        List<String> codes = new ArrayList<>();
        double total = 0;
        for (JsonObject product : all(data, "raiProducts")) {
            for (JsonElement element : product.getAsJsonArray("buyType")) {
                JsonObject buyType = element.getAsJsonObject();
                if (!ids.contains(text(buyType, "typeId"))) {
                    continue;
                }
                JsonObject order = new JsonObject();
                String code = "RAI" + Api.now("yyyyMMddHHmmssSSS") + codes.size();
                order.addProperty("userId", text(user, "id"));
                order.addProperty("orderCode", code);
                order.add("raiType", product.get("raiType"));
                order.addProperty("imei", imei);
                order.add("payMonth", buyType.get("month"));
                order.add("payMoney", buyType.get("price"));
                order.addProperty("payType", payType);
                order.addProperty("expirationDate", "");
                order.addProperty("status", "UNPAID");
                data.getAsJsonArray("raiOrders").add(order);
                codes.add(code);
                total += Double.parseDouble(text(buyType, "price"));
            }
        }
        if (codes.isEmpty()) {
            return Reply.error(Api.BAD_PARAMETER, "请选择套餐");
        }
        String joined = String.join(",", codes);
        if (payType.equals("ALIPAY")) {
            return Reply.ok(new JsonPrimitive(String.format(Locale.US,
                    "https://mclient.alipay.com/h5pay/cashier?order=%s&total=%.2f", joined, total)));
        }
        JsonObject wechat = new JsonObject();
        wechat.addProperty("appid", "YOUR_WEIXIN_PAY_APPID");
        wechat.addProperty("partnerid", "stand-in");
        wechat.addProperty("prepayid", joined);
        wechat.addProperty("package", "Sign=WXPay");
        wechat.addProperty("noncestr", Long.toHexString(System.nanoTime()));
        wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wechat.addProperty("sign", BackendServer.desEncrypt(joined));
        return Reply.ok(new JsonPrimitive(wechat.toString()));
    }

    /** The user's orders whose code or IMEI holds keyword, newest first, one page. */
    private Reply orders(JsonObject user, String keyword, String page, String size) {
        List<JsonObject> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        for (JsonObject order : all(data, "raiOrders")) {
            if (text(order, "userId").equals(text(user, "id"))
                    && (text(order, "orderCode").contains(key) || text(order, "imei").contains(key))) {
                found.add(0, order);
            }
        }
        return Api.page(found, page, size);
    }
}
