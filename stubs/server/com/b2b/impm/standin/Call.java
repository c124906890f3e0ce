// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
package com.b2b.impm.standin;

import java.util.Map;

/** One request as an Endpoint sees it: its parameters, the caller and the server state. */
public final class Call {

    /** The URLS field name the request was sent to, e.g. "loginLink". */
    public final String endpoint;
    public final String method;
    /** Query string and form body parameters (body wins on a clash). */
    public final Map<String, String> params;
    /** File parts of a multipart body, by part name (filled by a registered BodyParser). */
    public final Map<String, byte[]> files;
    public final State state;

    Call(String endpoint, String method, Map<String, String> params, Map<String, byte[]> files, State state) {
        this.endpoint = endpoint;
        this.method = method;
        this.params = params;
        this.files = files;
        this.state = state;
    }

    /** The parameter, or null when it was not sent. */
    public String param(String key) {
        return params.get(key);
    }

    /** The parameter, or def when it was not sent. */
    public String param(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    /**
     * The calling user by identity only: user_name (sha1 of mobile; "username" on the calls that
     * send that key) when sent non-empty, else user_mob. No token check. Null when unknown.
     */
    public State.User identify() {
        String userName = param("user_name");
        if (userName == null || userName.isEmpty()) userName = param("username");
        if (userName != null && !userName.isEmpty()) return state.userByUserName(userName);
        String mobile = param("user_mob");
        if (mobile != null && !mobile.isEmpty()) return state.userByMobile(mobile);
        return null;
    }

    /**
     * The calling user as {@link #identify()}, refused (null) when the request sends a token that
     * is not one issued to that user at login.
     */
    public State.User user() {
        State.User u = identify();
        if (u == null) {
            StandInServer.log("  no such user");
            return null;
        }
        if (params.containsKey("token") && !state.tokenValid(u, param("token"))) {
            StandInServer.log("  token not valid for user " + u.mobile);
            return null;
        }
        return u;
    }
}
