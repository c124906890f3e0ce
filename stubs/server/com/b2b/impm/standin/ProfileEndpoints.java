// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// The user's own profile and his upline.
package com.b2b.impm.standin;

import org.json.JSONObject;

/** USER_DETAILS_PROCESS (MyProfileFragment) and PARENT_DETAILS (ParentDetailsFragment). */
public final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    public static void register(StandInServer s) {
        s.register("USER_DETAILS_PROCESS", ProfileEndpoints::details);
        s.register("PARENT_DETAILS", ProfileEndpoints::parents);
    }

    /**
     * {user_name, password = sha1(plain), type, std}. type=edu loads the profile: message {username,
     * name, agency_name, email, dob, mobile, alt_mobile, address, address2, city, state, pincode,
     * pan_no, gst_no, gender, email_verify}. type=kudu saves {agency_name, email, dob, alt_mob,
     * address, area, city, state, pincode, pan, gst, gender, aadhar} and answers {message, m = the
     * email state}. This server sends no mail: a well-formed address counts as verified ("1") once
     * saved.
     */
    static JSONObject details(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            if (!st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Invalid password. Please login again");
            }
            if ("edu".equals(c.param("type"))) {
                return Endpoint.success(new JSONObject()
                        .put("username", u.mobile)
                        .put("name", u.name)
                        .put("agency_name", u.agencyName)
                        .put("email", u.email)
                        .put("dob", field(u, "dob"))
                        .put("mobile", u.mobile)
                        .put("alt_mobile", field(u, "alt_mobile"))
                        .put("address", field(u, "address"))
                        .put("address2", field(u, "address2"))
                        .put("city", field(u, "city"))
                        .put("state", field(u, "state"))
                        .put("pincode", field(u, "pincode"))
                        .put("pan_no", field(u, "pan_no"))
                        .put("gst_no", field(u, "gst_no"))
                        .put("gender", field(u, "gender"))
                        .put("email_verify", u.emailVerify));
            }
            if ("kudu".equals(c.param("type"))) {
                String email = c.param("email", "").trim();
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return Endpoint.failed("Enter a valid email address");
                }
                String pincode = c.param("pincode", "").trim();
                if (!pincode.isEmpty() && !pincode.matches("\\d{6}")) {
                    return Endpoint.failed("Pincode must be 6 digits");
                }
                u.agencyName = c.param("agency_name", u.agencyName);
                u.email = email;
                if (!email.isEmpty()) u.emailVerify = "1";
                u.profile.put("dob", c.param("dob", ""));
                u.profile.put("alt_mobile", c.param("alt_mob", ""));
                u.profile.put("address", c.param("address", ""));
                u.profile.put("address2", c.param("area", ""));
                u.profile.put("city", c.param("city", ""));
                u.profile.put("state", c.param("state", ""));
                u.profile.put("pincode", pincode);
                u.profile.put("pan_no", c.param("pan", ""));
                u.profile.put("gst_no", c.param("gst", ""));
                u.profile.put("gender", c.param("gender", ""));
                if (!c.param("aadhar", "").isEmpty()) u.profile.put("aadhaar", c.param("aadhar"));
                return Endpoint.success("Profile updated").put("m", u.emailVerify);
            }
            return Endpoint.failed("Unknown type");
        }
    }

    /**
     * {user_name, password, sdsid, disid (retailers), utype, std} -> sds_details, and for a
     * retailer dis_details: {name, agency_name, mobile, email, username, address, city} of the
     * user's super-distributor and distributor, taken from the user's own upline (the ids sent
     * must be those). A user without them is refused.
     */
    static JSONObject parents(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            if (!st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Invalid password. Please login again");
            }
            State.User sds = st.ancestor(u, State.TYPE_SUPER_DISTRIBUTOR);
            State.User dis = st.ancestor(u, State.TYPE_DISTRIBUTOR);
            if (sds == null || !String.valueOf(sds.id).equals(c.param("sdsid"))) {
                return Endpoint.failed("No super distributor is linked to your account");
            }
            JSONObject reply = Endpoint.success("Parent details").put("sds_details", card(sds));
            if (State.TYPE_RETAILER.equals(u.type)) {
                if (dis == null || !String.valueOf(dis.id).equals(c.param("disid"))) {
                    return Endpoint.failed("No distributor is linked to your account");
                }
                reply.put("dis_details", card(dis));
            }
            return reply;
        }
    }

    private static JSONObject card(State.User p) throws Exception {
        return new JSONObject()
                .put("name", p.name)
                .put("agency_name", p.agencyName)
                .put("mobile", p.mobile)
                .put("email", p.email)
                .put("username", p.mobile)
                .put("address", field(p, "address"))
                .put("city", field(p, "city"));
    }

    private static String field(State.User u, String key) {
        String v = u.profile.get(key);
        return v == null ? "" : v;
    }
}
