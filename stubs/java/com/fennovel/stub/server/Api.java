// Stand-in for the app's server: the API methods, answered from the in-memory data of BackendServer.
package com.fennovel.stub.server;

import com.fennovel.stub.server.BackendServer.Reply;
import com.google.gson.JsonObject;

class Api {
    private final BackendServer server;

    Api(BackendServer server) {
        this.server = server;
    }

    Reply call(String method, JsonObject user, String[] p) {
        switch (method) {
            default:
                return Reply.error(4, "unknown method " + method);
        }
    }
}
