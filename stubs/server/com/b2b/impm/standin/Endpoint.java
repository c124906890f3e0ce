// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
package com.b2b.impm.standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server call, registered under the app's URLS field name (see StandInServer.register).
 * The returned object is sent as the JSON reply body with HTTP 200.
 */
@FunctionalInterface
public interface Endpoint {

    JSONObject handle(Call c) throws Exception;

    /** {status:"success", message:message}; message may be a String, JSONArray or JSONObject. */
    static JSONObject success(Object message) {
        return reply("success", message);
    }

    /** {status:"failed", message:message}. */
    static JSONObject failed(Object message) {
        return reply("failed", message);
    }

    static JSONObject reply(String status, Object message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
