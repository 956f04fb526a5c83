package com.fennovel.app.common;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's texts: a language pack (key to text) fetched from Constant.LANGUAGE_PATH for the phone's
 * language. The last pack that came stays in use when a later fetch fails.
 */
public class LanguageUtil {
    private static LanguageUtil sInstance;

    private volatile Map<String, String> texts;

    public interface ILoadingLanguageListener {
        void onSuccess();

        void onFail();
    }

    public static synchronized LanguageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageUtil();
        }
        return sInstance;
    }

    /** Fetches the pack of the phone's language (zh_ALL when the server has none) and tells the listener on the main thread. */
    public void loading(final ILoadingLanguageListener listener) {
        String language = Locale.getDefault().getLanguage();
        String name = language.isEmpty() ? Constant.DEFAUL_LANGUAGE : language + "_ALL";
        Request request = new Request.Builder().url(Constant.LANGUAGE_PATH + "language/" + name + ".json").build();
        OkHttp3Utils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        Map<String, String> pack = new Gson().fromJson(response.body().string(),
                                new TypeToken<HashMap<String, String>>() { }.getType());
                        if (pack != null) {
                            texts = pack;
                        }
                    }
                } catch (RuntimeException e) {
                    LogUtil.e("language pack unreadable: " + e);
                } finally {
                    response.close();
                }
                finish(listener);
            }
        });
    }

    private void finish(final ILoadingLanguageListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (texts != null) {
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /** The text of key, or the key itself when the pack has none. */
    public String getString(String key) {
        Map<String, String> pack = texts;
        String text = pack == null ? null : pack.get(key);
        return text == null ? key : text;
    }
}
