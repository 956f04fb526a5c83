/*
 * Builds one shared OkHttpClient on first use, with 30-second connect and read timeouts and a
 * cookie jar backed by the static COOKIES list, so every request made through getClient carries
 * the cookies the server has set. A cookie from a response replaces any held cookie of the same
 * name, and it is then sent on later requests whose URL it matches. clearSession empties the list,
 * so requests after it go out without the session. COOKIES is guarded by its own monitor, which is
 * separate from the class lock getClient takes. A connectivity check reports whether an active
 * network is connected.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** The app's HTTP client. Its cookies hold the signed-in session. */
public class OkHttp3Utils {
    /**
     * Held only in memory, so the session lasts as long as the process unless clearSession empties
     * it.
     */
    private static final List<Cookie> COOKIES = new ArrayList<>();
    private static OkHttpClient sClient;

    /**
     * Synchronized so that concurrent first calls build a single client; all callers then share
     * its cookie jar.
     */
    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            synchronized (COOKIES) {
                                for (Cookie cookie : cookies) {
                                    // Replacement goes by name alone, whatever the domain or path:
                                    // if two cookies named X are held and a new X arrives, only
                                    // the new X remains.
                                    removeCookie(cookie.name());
                                    COOKIES.add(cookie);
                                }
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            // Matches are copied into a fresh list, so OkHttp gets a snapshot it
                            // can use outside the lock. Which cookies match is decided by
                            // Cookie.matches against the request URL.
                            List<Cookie> matching = new ArrayList<>();
                            synchronized (COOKIES) {
                                for (Cookie cookie : COOKIES) {
                                    if (cookie.matches(url)) {
                                        matching.add(cookie);
                                    }
                                }
                            }
                            return matching;
                        }
                    })
                    .build();
        }
        return sClient;
    }

    /**
     * Called only while the COOKIES lock is held, from saveFromResponse. It walks from the end so
     * that removing index i doesn't shift the indices still to be visited.
     */
    private static void removeCookie(String name) {
        for (int i = COOKIES.size() - 1; i >= 0; i--) {
            if (COOKIES.get(i).name().equals(name)) {
                COOKIES.remove(i);
            }
        }
    }

    /** Forgets the signed-in session. */
    public static void clearSession() {
        synchronized (COOKIES) {
            COOKIES.clear();
        }
    }

    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as unreachable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
