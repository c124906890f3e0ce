// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Money transfer through the "accupay" provider (FragmentMoneyTransferAccu).
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Do_MT_ACCU, by req_type, on the shared {@link DmtData} (remitter book {@link DmtData#ACCUPAY}):
 * send_otp opens a session and sends an OTP to the sender (an unknown sender is taken on, not yet
 * active); verify_otp confirms it (registering a new sender under rmtt_name) and lists the
 * sender's beneficiaries; make_trans with dmr_bid "new" adds a beneficiary, with a beneficiary id
 * it is the transfer; unlink removes a beneficiary. Also get_bank_details and verification_charge /
 * account_verification.
 */
public final class AccuEndpoints {

    private AccuEndpoints() {
    }

    public static void register(StandInServer s) {
        s.register("Do_MT_ACCU", AccuEndpoints::doMtAccu);
    }

    static JSONObject doMtAccu(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null || !st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Session expired. Please login again");
            }
            DmtData d = DmtData.of(st);
            String reqType = c.param("req_type", "");
            if ("send_otp".equals(reqType)) {
                return sendOtp(c, d, u);
            }
            if ("get_bank_details".equals(reqType)) {
                return Endpoint.success(YaPayEndpoints.banks(d, false));
            }
            DmtData.Remitter r = d.session(u, c.param("dmr_id"), c.param("dmr_session"));
            if (r == null) {
                return Endpoint.failed("Session expired. Send the OTP again");
            }
            switch (reqType) {
                case "verify_otp":
                    return verifyOtp(c, d, r);
                case "unlink":
                    return unlink(c, d, r);
                case "make_trans":
                    return "new".equals(c.param("dmr_bid")) ? addBeneficiary(c, d, r) : transfer(c, d, u, r);
                case "verification_charge":
                case "account_verification":
                    return YaPayEndpoints.verify(c, d, u, r, d.bankByIfsc(c.param("dmr_ifsc")), reqType);
                default:
                    return Endpoint.failed("Unknown req_type " + reqType);
            }
        }
    }

    /** {customer_number, amount}: OTP to the sender; id and session. */
    static JSONObject sendOtp(Call c, DmtData d, State.User u) throws Exception {
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[0-9]{10}")) {
            return Endpoint.failed("Enter a valid 10 digit sender mobile");
        }
        DmtData.Remitter r = d.remitter(DmtData.ACCUPAY, mobile);
        if (r == null) {
            r = d.addRemitter(DmtData.ACCUPAY, mobile, "", "", false, u.id);
        }
        d.sendOtp(c.state, r);
        return Endpoint.success("OTP sent to " + mobile).put("id", String.valueOf(r.id))
                .put("session", d.openSession(u, r));
    }

    /** {dmr_otp_number, rmtt_name}: remitter_name, remitter_limit and the records. */
    static JSONObject verifyOtp(Call c, DmtData d, DmtData.Remitter r) throws Exception {
        if (!d.confirmOtp(c.state, r, c.param("dmr_otp_number"))) {
            return Endpoint.failed("Invalid OTP");
        }
        if (!r.active) {
            String name = c.param("rmtt_name", "").trim();
            int space = name.indexOf(' ');
            r.firstName = space < 0 ? name : name.substring(0, space);
            r.lastName = space < 0 ? "" : name.substring(space + 1).trim();
            r.active = true;
        }
        return Endpoint.success("Sender " + r.mobile + " verified").put("remitter_name", r.name())
                .put("remitter_limit", "Available limit ₹" + r.available().intValue() + " of ₹" + r.limit.intValue())
                .put("records", records(r));
    }

    /** {dmr_bid}: removes the beneficiary; the records left. */
    static JSONObject unlink(Call c, DmtData d, DmtData.Remitter r) throws Exception {
        DmtData.Beneficiary b = d.beneficiary(r, c.param("dmr_bid"));
        if (b == null) {
            return Endpoint.failed("Beneficiary " + c.param("dmr_bid") + " not found");
        }
        r.beneficiaries.remove(b);
        return Endpoint.success("Beneficiary " + b.name + " removed").put("records", records(r));
    }

    /**
     * {dmr_name, dmr_acc, dmr_ifsc, bene_phone}: adds the beneficiary; bene_id and the records.
     * One the sender already has is refused with its bene_id.
     */
    static JSONObject addBeneficiary(Call c, DmtData d, DmtData.Remitter r) throws Exception {
        String ifsc = c.param("dmr_ifsc", "").trim();
        DmtData.Bank bank = d.bankByIfsc(ifsc);
        if (bank == null) {
            return Endpoint.failed("Select the beneficiary's bank");
        }
        String account = c.param("dmr_acc", "").trim();
        if (d.account(bank, account) == null) {
            return Endpoint.failed("Account " + account + " not found at " + bank.name);
        }
        for (DmtData.Beneficiary b : r.beneficiaries) {
            if (b.bank == bank && b.account.equals(account)) {
                return Endpoint.failed("Beneficiary " + b.name + " is already added").put("bene_id", String.valueOf(b.id));
            }
        }
        DmtData.Beneficiary b = d.addBeneficiary(r, c.param("dmr_name"), account, ifsc, bank, c.param("bene_phone"));
        return Endpoint.success("Beneficiary " + b.name + " added").put("bene_id", String.valueOf(b.id))
                .put("records", records(r));
    }

    /** {dmr_bid = bene_id, amount}: the transfer, by IMPS. */
    static JSONObject transfer(Call c, DmtData d, State.User u, DmtData.Remitter r) throws Exception {
        DmtData.Beneficiary b = d.beneficiary(r, c.param("dmr_bid"));
        if (b == null) {
            return Endpoint.failed("Beneficiary " + c.param("dmr_bid") + " not found");
        }
        DmtData.Result res = d.transfer(c.state, u, r, b, State.parseAmount(c.param("amount")), "IMPS",
                State.WALLET_MAIN);
        if (!res.ok()) {
            return Endpoint.failed(res.error);
        }
        return Endpoint.success(YaPayEndpoints.sent(res, b));
    }

    private static JSONArray records(DmtData.Remitter r) throws Exception {
        JSONArray records = new JSONArray();
        for (DmtData.Beneficiary b : r.beneficiaries) {
            records.put(new JSONObject().put("bene_acount", b.account).put("bene_name", b.name).put("bene_ifsc", b.ifsc)
                    .put("bene_id", String.valueOf(b.id)).put("bene_phone", b.mobile));
        }
        return records;
    }
}
