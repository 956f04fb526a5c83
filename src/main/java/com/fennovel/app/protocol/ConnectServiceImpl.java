/*
 * Runs HTTP GETs on the RxJava IO scheduler and reverse-geocodes GPS points from the JSON reply.
 * geocoderForGoogle builds the request URL and hands it to DynamicUrl. Its observer turns a
 * success, an unreadable reply or a failed request into a single callback posted to the main
 * thread.
 */
package com.fennovel.app.protocol;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.common.LogUtil;
import com.fennovel.map.listener.OnGetAddressCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class ConnectServiceImpl {
    /**
     * The point is appended to this query as given, without escaping.
     */
    private static final String GEOCODER_URL = "http://maps.googleapis.com/maps/api/geocode/json?language=zh-CN&latlng=";

    /**
     * Looks the address of a GPS point ("lat,lng") up with the geocoder; the callback gets the first
     * address, or "" when there is none, with the point as it was sent.
     */
    public static void geocoderForGoogle(final String latLng, final OnGetAddressCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("url", GEOCODER_URL + latLng);
        DynamicUrl(map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Network and HTTP failures still answer the callback, with an empty address.
                deliver("");
            }

            @Override
            public void onNext(ResponseBody body) {
                String address = "";
                try {
                    // A reply with no results array, or an empty one, leaves the address empty.
                    JSONArray results = new JSONObject(body.string()).optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        address = results.getJSONObject(0).optString("formatted_address");
                    }
                } catch (IOException | JSONException e) {
                    LogUtil.e("geocoder reply unreadable: " + e);
                }
                deliver(address);
            }

            private void deliver(final String address) {
                // Observer methods run on the IO thread, so the callback is posted to the main
                // looper where UI code can use it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetAddress(address, latLng);
                    }
                });
            }
        });
    }

    /** GETs map's "url" off the main thread and hands the body to the observer. */
    public static void DynamicUrl(Map<String, String> map, Observer<ResponseBody> observer) {
        final String url = map.get("url");
        Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                Response response = OkHttp3Utils.getClient().newCall(new Request.Builder().url(url).build()).execute();
                // A non-2xx reply is closed and turned into an IOException, so the observer gets
                // onError instead of onNext.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return response.body();
            }
        }).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
