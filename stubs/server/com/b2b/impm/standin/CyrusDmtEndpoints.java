// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Money transfer through the "cyrusdmt" provider (FragmentMoneyTransferCyrusdmt).
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * cyr_dmt, by req_type, on the shared {@link DmtData} (remitter book {@link DmtData#CYRUSDMT}):
 * get_cus finds the sender (unknown or unconfirmed: status "pending", type open_reg; without KYC:
 * type kyc_alert; with KYC: type continue); customer_register + authenticate register a sender
 * by OTP; kyc_register gives an active sender KYC (and the higher limit); benef opens a session
 * with the sender's records and the banks; enrolment is the transfer (a new beneficiary is added
 * first). Also verification_charge / account_verification.
 */
public final class CyrusDmtEndpoints {

    private CyrusDmtEndpoints() {
    }

    public static void register(StandInServer s) {
        s.register("cyr_dmt", CyrusDmtEndpoints::cyrDmt);
    }

    static JSONObject cyrDmt(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null || !st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Session expired. Please login again");
            }
            DmtData d = DmtData.of(st);
            String mobile = c.param("customer_number", "").trim();
            String reqType = c.param("req_type", "");
            switch (reqType) {
                case "get_cus":
                    return getCustomer(d, mobile);
                case "customer_register":
                    return register(c, d, u, mobile);
                case "authenticate":
                    return authenticate(c, d, mobile);
                case "kyc_register":
                    return kyc(c, d, mobile);
                case "benef":
                    return benef(d, u, mobile);
                case "enrolment":
                    return enrolment(c, d, u);
                case "verification_charge":
                case "account_verification": {
                    DmtData.Remitter r = d.session(u, c.param("dmr_id"), c.param("dmr_session"));
                    if (r == null) {
                        return Endpoint.failed("Session expired. Search the sender again");
                    }
                    return YaPayEndpoints.verify(c, d, u, r, d.bankByIfsc(c.param("dmr_ifsc")), reqType);
                }
                default:
                    return Endpoint.failed("Unknown req_type " + reqType);
            }
        }
    }

    /** {customer_number, amount}: the sender's state, limit, available_limit and name. */
    static JSONObject getCustomer(DmtData d, String mobile) throws Exception {
        if (!mobile.matches("[0-9]{10}")) {
            return Endpoint.failed("Enter a valid 10 digit sender mobile");
        }
        DmtData.Remitter r = d.remitter(DmtData.CYRUSDMT, mobile);
        if (r == null || !r.active) {
            return Endpoint.reply("pending", "Sender " + mobile + " is not registered. Register the sender.")
                    .put("type", "open_reg");
        }
        JSONObject reply = r.kyc
                ? Endpoint.success("Sender " + mobile + " found").put("type", "continue")
                : Endpoint.success("Sender " + mobile + " has no KYC: the limit is ₹"
                + DmtData.LIMIT_NON_KYC.intValue() + " a month (₹" + DmtData.LIMIT_KYC.intValue() + " with KYC).")
                .put("type", "kyc_alert");
        return reply.put("limit", String.valueOf(r.limit.intValue()))
                .put("available_limit", String.valueOf(r.available().intValue())).put("name", r.name());
    }

    /** {customer_number, fname, lname}: a new sender (no KYC), OTP to its mobile. */
    static JSONObject register(Call c, DmtData d, State.User u, String mobile) throws Exception {
        DmtData.Remitter r = d.remitter(DmtData.CYRUSDMT, mobile);
        if (r != null && r.active) {
            return Endpoint.failed("Sender " + mobile + " is already registered");
        }
        String first = c.param("fname", "").trim();
        if (first.isEmpty()) {
            return Endpoint.failed("Enter the sender's first name");
        }
        if (r == null) {
            r = d.addRemitter(DmtData.CYRUSDMT, mobile, first, c.param("lname"), false, u.id);
        } else {
            r.firstName = first;
            r.lastName = c.param("lname", "").trim();
        }
        d.sendOtp(c.state, r);
        return Endpoint.success("OTP sent to " + mobile);
    }

    /** {customer_number, otp_number}: confirms the registration OTP. */
    static JSONObject authenticate(Call c, DmtData d, String mobile) throws Exception {
        DmtData.Remitter r = d.remitter(DmtData.CYRUSDMT, mobile);
        if (r == null || r.otp == null) {
            return Endpoint.failed("No registration waiting for " + mobile);
        }
        if (!d.confirmOtp(c.state, r, c.param("otp_number"))) {
            return Endpoint.failed("Invalid OTP");
        }
        r.active = true;
        return Endpoint.success("Sender " + mobile + " (" + r.name() + ") registered");
    }

    /** {customer_number, pan_number, aadhar}: KYC for a registered sender. */
    static JSONObject kyc(Call c, DmtData d, String mobile) throws Exception {
        DmtData.Remitter r = d.remitter(DmtData.CYRUSDMT, mobile);
        if (r == null || !r.active) {
            return Endpoint.failed("Sender " + mobile + " is not registered");
        }
        String pan = c.param("pan_number", "").trim().toUpperCase();
        if (!pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
            return Endpoint.failed("Enter a valid PAN");
        }
        String aadhar = c.param("aadhar", "").trim();
        if (!aadhar.matches("[0-9]{12}")) {
            return Endpoint.failed("Enter a valid 12 digit Aadhaar number");
        }
        r.profile.put("pan_number", pan);
        r.profile.put("aadhar", aadhar);
        d.setKyc(r, true);
        return Endpoint.success("KYC registered for sender " + mobile + ". Monthly limit ₹" + r.limit.intValue());
    }

    /** {customer_number, amount, kyc_req}: type open_benef, id, session, records and banks. */
    static JSONObject benef(DmtData d, State.User u, String mobile) throws Exception {
        DmtData.Remitter r = d.remitter(DmtData.CYRUSDMT, mobile);
        if (r == null || !r.active) {
            return Endpoint.failed("Sender " + mobile + " is not registered");
        }
        JSONArray records = new JSONArray();
        for (DmtData.Beneficiary b : r.beneficiaries) {
            records.put(new JSONObject().put("beneaccno", b.account).put("benename", b.name).put("IFSC", b.ifsc)
                    .put("BENEFICIARYID", String.valueOf(b.id)).put("address", "India").put("benemobile", b.mobile)
                    .put("bankid", b.bank.id).put("banknameUnique", b.bank.name));
        }
        return Endpoint.success("Sender " + mobile + " found").put("type", "open_benef")
                .put("id", String.valueOf(r.id)).put("session", d.openSession(u, r))
                .put("records", records).put("banks", YaPayEndpoints.banks(d, true));
    }

    /**
     * The transfer {dmr_id, dmr_session, amount, recipient (record id, or "0" for the new one in
     * dmr_name, dmr_acc, dmr_ifsc, bank_id, dmr_mobile), dmr_type}.
     */
    static JSONObject enrolment(Call c, DmtData d, State.User u) throws Exception {
        DmtData.Remitter r = d.session(u, c.param("dmr_id"), c.param("dmr_session"));
        if (r == null) {
            return Endpoint.failed("Session expired. Search the sender again");
        }
        String recipient = c.param("recipient", "").trim();
        DmtData.Beneficiary b;
        if (!recipient.isEmpty() && !"0".equals(recipient)) {
            b = d.beneficiary(r, recipient);
            if (b == null) {
                return Endpoint.failed("Beneficiary " + recipient + " not found");
            }
        } else {
            String ifsc = c.param("dmr_ifsc", "").trim();
            DmtData.Bank bank = d.bank(c.param("bank_id"));
            if (bank == null) bank = d.bankByIfsc(ifsc);
            if (bank == null) {
                return Endpoint.failed("Select the beneficiary's bank");
            }
            if (!bank.ifscMatches(ifsc)) {
                return Endpoint.failed("IFSC " + ifsc + " is not a " + bank.name + " IFSC");
            }
            String account = c.param("dmr_acc", "").trim();
            if (d.account(bank, account) == null) {
                return Endpoint.failed("Account " + account + " not found at " + bank.name);
            }
            b = d.addBeneficiary(r, c.param("dmr_name"), account, ifsc, bank, c.param("dmr_mobile"));
        }
        String mode = "NEFT".equals(c.param("dmr_type")) ? "NEFT" : "IMPS";
        DmtData.Result res = d.transfer(c.state, u, r, b, State.parseAmount(c.param("amount")), mode,
                State.WALLET_MAIN);
        if (!res.ok()) {
            return Endpoint.failed(res.error);
        }
        return Endpoint.success(YaPayEndpoints.sent(res, b));
    }
}
