package com.fennovel.app.protocol;

import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class ConnectServiceImpl {

    /** GETs map's "url" off the main thread and hands the body to the observer. */
    public static void DynamicUrl(Map<String, String> map, Observer<ResponseBody> observer) {
        final String url = map.get("url");
        Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                Response response = OkHttp3Utils.getClient().newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new java.io.IOException("HTTP " + response.code() + " for " + url);
                }
                return response.body();
            }
        }).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
