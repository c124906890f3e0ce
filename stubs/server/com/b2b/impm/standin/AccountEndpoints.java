// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Login, self registration, wallet balance and password change.
package com.b2b.impm.standin;

import org.json.JSONObject;

/** loginLink, signupurl, userWalletBalLink, changePasswordLink. */
public final class AccountEndpoints {

    private AccountEndpoints() {
    }

    public static void register(StandInServer s) {
        s.register("loginLink", AccountEndpoints::login);
        s.register("signupurl", AccountEndpoints::signup);
        s.register("userWalletBalLink", AccountEndpoints::balance);
        s.register("changePasswordLink", AccountEndpoints::changePassword);
    }

    /**
     * {user_name = sha1(mobile), password = sha1(plain), imei [, std]}. No token check: the app has
     * none yet (OfflineActivity's re-login sends none either). Each success issues a new token.
     */
    static JSONObject login(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.identify();
            if (u == null || !st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Invalid username or password");
            }
            State.User dis = st.ancestor(u, State.TYPE_DISTRIBUTOR);
            State.User sds = st.ancestor(u, State.TYPE_SUPER_DISTRIBUTOR);
            return Endpoint.success("Login successful")
                    .put("token", st.newToken(u))
                    .put("user_type", u.type)
                    .put("name", u.name)
                    .put("mobile", u.mobile)
                    .put("agency_name", u.agencyName)
                    .put("email", u.email)
                    .put("email_verify", u.emailVerify)
                    .put("money_transfer", u.moneyTransfer)
                    .put("fund_req", u.fundReq)
                    .put("sds_id", sds == null ? "" : String.valueOf(sds.id))
                    .put("dis_id", dis == null ? "" : String.valueOf(dis.id))
                    .put("is_secure_login", u.isSecureLogin)
                    .put("is_gateway", u.isGateway)
                    .put("dmr_location", u.dmrLocation)
                    .put("balance", State.format(st.balance(u, State.WALLET_MAIN)));
        }
    }

    /**
     * Signup.java, two steps:
     * verify_type=mobile_process {mobile_number, retailer_email} -> OTP "sent" (logged), {message, otp_no};
     * verify_type=register {..., password (plain), otp, otp_no} -> retailer created.
     */
    static JSONObject signup(Call c) throws Exception {
        State st = c.state;
        String mobile = c.param("mobile_number", "").trim();
        synchronized (st) {
            if ("mobile_process".equals(c.param("verify_type"))) {
                if (st.userByMobile(mobile) != null) {
                    return Endpoint.failed("Mobile number " + mobile + " is already registered");
                }
                State.Otp otp = st.newOtp(mobile);
                return Endpoint.success("OTP sent to " + mobile).put("otp_no", otp.otpNo);
            }
            if ("register".equals(c.param("verify_type"))) {
                String otpNo = c.param("otp_no");
                if (!st.otpMatches(otpNo, mobile, c.param("otp"))) {
                    return Endpoint.failed("Invalid OTP");
                }
                if (st.userByMobile(mobile) != null) {
                    return Endpoint.failed("Mobile number " + mobile + " is already registered");
                }
                State.User u = st.addUser(mobile, c.param("password", ""), c.param("retailer_name", ""),
                        c.param("agency_name", ""), c.param("retailer_email", ""), State.TYPE_RETAILER, 0);
                u.profile.put("address", c.param("address", ""));
                u.profile.put("city", c.param("city", ""));
                u.profile.put("state", c.param("state", ""));
                u.profile.put("pincode", c.param("pin_code", ""));
                u.profile.put("gender", c.param("gender", ""));
                u.profile.put("aadhaar", c.param("aadhaar", ""));
                st.useOtp(otpNo);
                return Endpoint.success("Registration successful. Login with " + mobile + " and your password.");
            }
            return Endpoint.failed("Unknown verify_type");
        }
    }

    /** {user_name, std} -> {status, message = main balance "150.00", aeps_bal}; bad user/token -> failed. */
    static JSONObject balance(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            return Endpoint.success(State.format(st.balance(u, State.WALLET_MAIN)))
                    .put("aeps_bal", State.format(st.balance(u, State.WALLET_AEPS)));
        }
    }

    /** {user_name, current_password = sha1(old plain), new_password = plain, std}. */
    static JSONObject changePassword(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            if (!st.passwordMatches(u, c.param("current_password"))) {
                return Endpoint.failed("Current password is wrong");
            }
            st.setPassword(u, c.param("new_password", ""));
            return Endpoint.success("Password changed. Please login with your new password.");
        }
    }
}
