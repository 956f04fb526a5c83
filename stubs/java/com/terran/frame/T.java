// Stand-in for the com.terran.frame framework, which no registry serves: T.http()'s builder keeps the base
// URLs and the default reply type the app configures; T.Ext keeps the debug flag and the application.
package com.terran.frame;

import android.app.Application;

import com.terran.frame.http.TDefultOkhttpClient;

public class T {
    private static final Http HTTP = new Http();

    public static Http http() {
        return HTTP;
    }

    public static class Http {
        private Builder config;

        public Builder constructBuilder() {
            return new Builder(this);
        }
    }

    public static class Builder {
        private final Http http;
        public TDefultOkhttpClient client;
        public String baseUrl;
        public String dynamicBaseUrlSpace;
        public String secondBaseUrl;
        public String secondDynamicBaseUrlSpace;
        public Class<?> defultJsonType;

        Builder(Http http) {
            this.http = http;
        }

        public Builder client(TDefultOkhttpClient okhttpClient) {
            client = okhttpClient;
            return this;
        }

        public Builder addBaseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public Builder addDynamicBaseUrlSpace(String space) {
            dynamicBaseUrlSpace = space;
            return this;
        }

        public Builder addSecondBaseUrl(String url) {
            secondBaseUrl = url;
            return this;
        }

        public Builder addSecondDynamicBaseUrlSpace(String space) {
            secondDynamicBaseUrlSpace = space;
            return this;
        }

        public Builder setDefultJsonType(Class<?> type) {
            defultJsonType = type;
            return this;
        }

        public Http build() {
            http.config = this;
            return http;
        }
    }

    public static class Ext {
        private static boolean debug;
        private static Application application;

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }

        public static void init(Application app) {
            application = app;
        }
    }
}
