// Stand-in for the app's server: the fuel methods (stations, favourites, orders) over BackendServer's data.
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

class Gas {
    private static final List<String> METHODS = Arrays.asList("QueryGasStationList", "QueryLoveGasList", "QueryIsLoveGas",
            "CreateGasOrder", "QueryGasOrder");
    /** What an order fills when it is created: the amount the gun shows, in yuan. */
    private static final double FILL_AMOUNT = 300;

    private final JsonObject data;

    Gas(JsonObject data) {
        this.data = data;
    }

    static boolean handles(String method) {
        return METHODS.contains(method);
    }

    Reply call(String method, JsonObject user, String[] p) {
        switch (method) {
            case "QueryGasStationList":
                return stations(user, p[0], p[1], Double.parseDouble(p[4]), Double.parseDouble(p[3]));
            case "QueryLoveGasList":
                return favourites(user, Double.parseDouble(p[2]), Double.parseDouble(p[1]), p[3], p[4]);
            case "QueryIsLoveGas":
                return setFavourite(user, p[1], Boolean.parseBoolean(p[2]));
            case "CreateGasOrder":
                return createOrder(user, p[1], Integer.parseInt(p[2]));
            default:
                return orders(user, p[1], p[2]);
        }
    }

    private JsonArray favouriteIds(JsonObject user) {
        JsonObject favourites = data.getAsJsonObject("gasFavourites");
        String id = text(user, "id");
        if (!favourites.has(id)) {
            favourites.add(id, new JsonArray());
        }
        return favourites.getAsJsonArray(id);
    }

    /** A station as the list shows it: its distance from (lat, lng) in km and whether the user keeps it. */
    private JsonObject shown(JsonObject station, JsonObject user, double lat, double lng) {
        JsonObject copy = station.deepCopy();
        copy.addProperty("distance", Math.round(distanceKm(lat, lng, Double.parseDouble(text(station, "lat")),
                Double.parseDouble(text(station, "lng"))) * 100) / 100.0);
        copy.addProperty("isLove", favouriteIds(user).contains(new JsonPrimitive(text(station, "gasId"))));
        return copy;
    }

    private static JsonObject grade(JsonObject station, String oilNo) {
        for (JsonElement grade : station.getAsJsonArray("oilPriceList")) {
            if (text(grade.getAsJsonObject(), "oilNo").equals(oilNo)) {
                return grade.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stations with the grade, nearest first (sort "0") or cheapest first (sort "1"). */
    private Reply stations(JsonObject user, final String sort, String oilNo, double lat, double lng) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject station : all(data, "gasStations")) {
            JsonObject grade = grade(station, oilNo);
            if (grade != null) {
                JsonObject copy = shown(station, user, lat, lng);
                copy.add("priceYfq", grade.get("priceYfq"));
                found.add(copy);
            }
        }
        found.sort(Comparator.comparingDouble((JsonObject station) ->
                Double.parseDouble(text(station, sort.equals("1") ? "priceYfq" : "distance"))));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return Reply.ok(list);
    }

    private Reply favourites(JsonObject user, double lat, double lng, String page, String size) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject station : all(data, "gasStations")) {
            if (favouriteIds(user).contains(new JsonPrimitive(text(station, "gasId")))) {
                JsonObject copy = shown(station, user, lat, lng);
                copy.add("priceYfq", station.getAsJsonArray("oilPriceList").get(0).getAsJsonObject().get("priceYfq"));
                kept.add(copy);
            }
        }
        return Api.page(kept, page, size);
    }

    private Reply setFavourite(JsonObject user, String gasId, boolean love) {
        JsonArray ids = favouriteIds(user);
        ids.remove(new JsonPrimitive(gasId));
        if (love) {
            ids.add(gasId);
        }
        return Reply.ok(new JsonPrimitive(love));
    }

    /** An order for the grade of the gun, filled for FILL_AMOUNT; the data is its pay page. */
    private Reply createOrder(JsonObject user, String gasId, int gunNo) {
        for (JsonObject station : all(data, "gasStations")) {
            if (!text(station, "gasId").equals(gasId)) {
                continue;
            }
            for (JsonElement element : station.getAsJsonArray("oilPriceList")) {
                JsonObject grade = element.getAsJsonObject();
                for (JsonElement gun : grade.getAsJsonArray("gunNos")) {
                    if (gun.getAsJsonObject().get("gunNo").getAsInt() == gunNo) {
                        return Reply.ok(new JsonPrimitive(order(user, station, grade)));
                    }
                }
            }
        }
        return Reply.error(Api.BAD_PARAMETER, "该油枪不可用");
    }

    private String order(JsonObject user, JsonObject station, JsonObject grade) {
        double price = Double.parseDouble(text(grade, "priceYfq"));
        double reduce = Double.parseDouble(text(station, "reducePrice"));
        double litre = FILL_AMOUNT / (price + reduce);
        JsonObject order = new JsonObject();
        String orderId = "GO" + Api.now("yyyyMMddHHmmssSSS");
        order.addProperty("userId", text(user, "id"));
        order.addProperty("orderId", orderId);
        order.add("gasName", station.get("gasName"));
        order.addProperty("oilNo", text(grade, "oilName"));
        order.addProperty("orderTime", Api.now("yyyy-MM-dd HH:mm:ss"));
        order.addProperty("orderStatusName", "待支付");
        order.addProperty("amountGun", String.format(Locale.US, "%.2f", FILL_AMOUNT));
        order.addProperty("amountDiscounts", String.format(Locale.US, "%.2f", litre * reduce));
        order.addProperty("amountPay", String.format(Locale.US, "%.2f", FILL_AMOUNT - litre * reduce));
        order.addProperty("litre", String.format(Locale.US, "%.2f", litre));
        data.getAsJsonArray("gasOrders").add(order);
        return "http://gas.tracker.example/h5/pay.html?orderId=" + orderId;
    }

    private Reply orders(JsonObject user, String page, String size) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject order : all(data, "gasOrders")) {
            if (text(order, "userId").equals(text(user, "id"))) {
                mine.add(0, order);
            }
        }
        return Api.page(mine, page, size);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
