// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Money transfer through the "yapay" provider (FragmentMoneyTransfer).
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Do_MT, by req_type, on the shared {@link DmtData} (remitter book {@link DmtData#YAPAY}):
 * getbeneficiary opens a session (an unknown sender is taken on, not yet active); enrolment names
 * the beneficiary of the transfer (a new one is added) and sends an OTP to the sender; authenticate
 * confirms it (and registers a new sender under rmtt_name); transfer then pays that beneficiary.
 * Also get_bank_details and verification_charge / account_verification.
 */
public final class YaPayEndpoints {

    private YaPayEndpoints() {
    }

    /** The transfer an enrolment prepared in a session: its beneficiary and mode, and whether the OTP was confirmed. */
    static final class Pending {
        final DmtData.Beneficiary beneficiary;
        final String mode;
        boolean confirmed;

        Pending(DmtData.Beneficiary beneficiary, String mode) {
            this.beneficiary = beneficiary;
            this.mode = mode;
        }
    }

    /** This area's own state: the pending transfer of each session (by dmr_session). */
    public static final class Data {
        final Map<String, Pending> pending = new HashMap<>();
    }

    public static void register(StandInServer s) {
        s.register("Do_MT", YaPayEndpoints::doMt);
    }

    static JSONObject doMt(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null || !st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Session expired. Please login again");
            }
            DmtData d = DmtData.of(st);
            String reqType = c.param("req_type", "");
            switch (reqType) {
                case "getbeneficiary":
                    return getBeneficiary(c, d, u);
                case "get_bank_details":
                    return Endpoint.success(banks(d, false));
                case "enrolment":
                    return enrolment(c, d, u);
                case "authenticate":
                    return authenticate(c, d, u);
                case "transfer":
                    return transfer(c, d, u);
                case "verification_charge":
                case "account_verification": {
                    DmtData.Remitter r = d.session(u, c.param("dmr_id"), c.param("dmr_session"));
                    if (r == null) {
                        return Endpoint.failed("Session expired. Search the sender again");
                    }
                    return verify(c, d, u, r, d.bankByIfsc(c.param("dmr_ifsc")), reqType);
                }
                default:
                    return Endpoint.failed("Unknown req_type " + reqType);
            }
        }
    }

    /** {customer_number, amount}: id, session, name, available_limit and the sender's records. */
    static JSONObject getBeneficiary(Call c, DmtData d, State.User u) throws Exception {
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[0-9]{10}")) {
            return Endpoint.failed("Enter a valid 10 digit sender mobile");
        }
        DmtData.Remitter r = d.remitter(DmtData.YAPAY, mobile);
        if (r == null) {
            r = d.addRemitter(DmtData.YAPAY, mobile, "", "", false, u.id);
        }
        JSONArray records = new JSONArray();
        for (DmtData.Beneficiary b : r.beneficiaries) {
            records.put(new JSONObject().put("beneficiaryAccountNo", b.account).put("beneficiaryName", b.name)
                    .put("beneficiaryIFSC", b.ifsc).put("bid", String.valueOf(b.id)).put("beneficiaryAddress", "India")
                    .put("beneficiaryMobile", b.mobile));
        }
        return Endpoint.success(r.active ? "Sender " + mobile + " found" : "New sender " + mobile)
                .put("id", String.valueOf(r.id)).put("session", d.openSession(u, r)).put("name", r.name())
                .put("available_limit", String.valueOf(r.available().intValue())).put("records", records);
    }

    /**
     * {dmr_id, dmr_session, dmr_bid (record id, "0" = the new one in dmr_name, dmr_acc, dmr_ifsc),
     * dmr_type IMPS/NEFT, ...}: the session's transfer goes to this beneficiary; OTP to the sender.
     * Sent again by "resend OTP".
     */
    static JSONObject enrolment(Call c, DmtData d, State.User u) throws Exception {
        String session = c.param("dmr_session");
        DmtData.Remitter r = d.session(u, c.param("dmr_id"), session);
        if (r == null) {
            return Endpoint.failed("Session expired. Search the sender again");
        }
        String bid = c.param("dmr_bid", "").trim();
        DmtData.Beneficiary b;
        if (!bid.isEmpty() && !"0".equals(bid)) {
            b = d.beneficiary(r, bid);
            if (b == null) {
                return Endpoint.failed("Beneficiary " + bid + " not found");
            }
        } else {
            String ifsc = c.param("dmr_ifsc", "").trim();
            DmtData.Bank bank = d.bankByIfsc(ifsc);
            if (bank == null) {
                return Endpoint.failed("Select the beneficiary's bank");
            }
            String name = c.param("dmr_name", "").trim();
            String account = c.param("dmr_acc", "").trim();
            if (d.account(bank, account) == null) {
                return Endpoint.failed("Account " + account + " not found at " + bank.name);
            }
            b = d.addBeneficiary(r, name, account, ifsc, bank, "");
        }
        String mode = "NEFT".equals(c.param("dmr_type")) ? "NEFT" : "IMPS";
        data(c).pending.put(session, new Pending(b, mode));
        d.sendOtp(c.state, r);
        return Endpoint.success("OTP sent to sender mobile " + r.mobile + " for the transfer to " + b.name
                + " (A/c " + b.account + ")");
    }

    /** {dmr_id, dmr_session, dmr_otp_number, rmtt_name}: confirms the enrolment OTP. */
    static JSONObject authenticate(Call c, DmtData d, State.User u) throws Exception {
        DmtData.Remitter r = d.session(u, c.param("dmr_id"), c.param("dmr_session"));
        Pending p = r == null ? null : data(c).pending.get(c.param("dmr_session"));
        if (p == null) {
            return Endpoint.failed("Session expired. Search the sender again");
        }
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
        p.confirmed = true;
        return Endpoint.success("OTP verified for sender " + r.mobile + " (" + r.name() + ")");
    }

    /** {dmr_id, dmr_session, amount, dmr_bid}: pays the beneficiary the confirmed enrolment named. */
    static JSONObject transfer(Call c, DmtData d, State.User u) throws Exception {
        String session = c.param("dmr_session");
        DmtData.Remitter r = d.session(u, c.param("dmr_id"), session);
        Pending p = r == null ? null : data(c).pending.get(session);
        if (p == null || !p.confirmed) {
            return Endpoint.failed("Confirm the OTP sent to the sender first");
        }
        DmtData.Result res = d.transfer(c.state, u, r, p.beneficiary, State.parseAmount(c.param("amount")), p.mode,
                State.WALLET_MAIN);
        if (!res.ok()) {
            return Endpoint.failed(res.error);
        }
        data(c).pending.remove(session);
        return Endpoint.success(sent(res, p.beneficiary));
    }

    // ---- shared with cyr_dmt and Do_MT_ACCU ----

    /** The banks: {bankcode, bankname, ifsc [, bankid]}. */
    static JSONArray banks(DmtData d, boolean withId) throws Exception {
        JSONArray banks = new JSONArray();
        for (DmtData.Bank b : d.banks) {
            JSONObject o = new JSONObject().put("bankcode", b.code).put("bankname", b.name).put("ifsc", b.ifsc);
            banks.put(withId ? o.put("bankid", b.id) : o);
        }
        return banks;
    }

    /**
     * {dmr_acc, dmr_ifsc}: verification_charge tells the charge; account_verification debits it
     * and answers the holder as "name".
     */
    static JSONObject verify(Call c, DmtData d, State.User u, DmtData.Remitter r, DmtData.Bank bank, String reqType)
            throws Exception {
        String ifsc = c.param("dmr_ifsc", "").trim();
        if (bank == null) {
            return Endpoint.failed("Select the beneficiary's bank");
        }
        if (!bank.ifscMatches(ifsc)) {
            return Endpoint.failed("IFSC " + ifsc + " is not a " + bank.name + " IFSC");
        }
        String account = c.param("dmr_acc", "").trim();
        if ("verification_charge".equals(reqType)) {
            return Endpoint.success("₹" + State.format(DmtData.VERIFICATION_CHARGE)
                    + " will be debited from your wallet to verify account " + account + " at " + bank.name + ".");
        }
        DmtData.Result res = d.verifyAccount(c.state, u, r, bank, account, State.WALLET_MAIN);
        if (!res.ok()) {
            return Endpoint.failed(res.error);
        }
        String holder = res.txn.extra.get("holder");
        return Endpoint.success("Account " + account + " verified. Holder: " + holder + ". Charge ₹"
                + State.format(DmtData.VERIFICATION_CHARGE)).put("name", holder);
    }

    /** The success message of a transfer. */
    static String sent(DmtData.Result res, DmtData.Beneficiary b) {
        return "₹" + res.txn.extra.get("amount") + " sent to " + b.name + " (A/c " + b.account + ", " + b.bank.name
                + ") by " + res.txn.extra.get("mode") + ". Ref " + res.txn.extra.get("ref") + ". ₹"
                + State.format(res.txn.amount) + " debited including ₹" + res.txn.extra.get("charge") + " charge.";
    }

    private static Data data(Call c) {
        return c.state.area(Data.class, Data::new);
    }
}
