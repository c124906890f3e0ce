// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Money transfer: the entry checks and the Eko, InstantPay and InstantPay payout flows.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * MT_Ret_comm, DMR_INIT, Do_MT_EKO, DO_MT_IPAY, DO_MT_INSPAYOUT, on the shared {@link DmtData}.
 * The three provider endpoints take the same req_types (benef, onboard, authenticate, resend,
 * verification_charge, account_verification, enrolment; Eko also bank_check, InstantPay also
 * remregister / remregisterotp) and differ in their reply keys and in how an unknown sender is met:
 * Eko asks for its KYC form ("open_kyc"), InstantPay for its registration form ("rnf"), and the
 * payout entry takes any sender mobile as it comes.
 */
public final class MoneyEndpoints {

    /** DmtData remitter book of the payout entry (DO_MT_INSPAYOUT); Eko and InstantPay use their provider names. */
    public static final String PAYOUT_BOOK = "instantpay_payout";

    private MoneyEndpoints() {
    }

    /** How a provider endpoint answers. */
    enum Flow {
        EKO(DmtData.EKO, DmtData.EKO),
        IPAY(DmtData.INSTANTPAY, DmtData.INSTANTPAY),
        PAYOUT(DmtData.INSTANTPAY, PAYOUT_BOOK);

        /** Provider name DMR_INIT gives for the entry this endpoint serves. */
        final String provider;
        /** DmtData remitter book. */
        final String book;

        Flow(String provider, String book) {
            this.provider = provider;
            this.book = book;
        }
    }

    public static void register(StandInServer s) {
        s.register("MT_Ret_comm", MoneyEndpoints::retComm);
        s.register("DMR_INIT", MoneyEndpoints::dmrInit);
        s.register("Do_MT_EKO", c -> provider(c, Flow.EKO));
        s.register("DO_MT_IPAY", c -> provider(c, Flow.IPAY));
        s.register("DO_MT_INSPAYOUT", c -> provider(c, Flow.PAYOUT));
    }

    /**
     * request_type=gateway {user_name, std}: message = the user's dmr1 provider (MoneyTabFragment
     * only needs success). Otherwise {amount, sds, token, user_mob [, view_type]}: the charge
     * preview for amount.
     */
    static JSONObject retComm(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            if ("gateway".equals(c.param("request_type"))) {
                return Endpoint.success(DmtData.of(st).provider(u, DmtData.ENTRY_DMT1));
            }
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) {
                return Endpoint.failed("Enter a valid amount");
            }
            BigDecimal charge = DmtData.charge(amount);
            return Endpoint.success("Charge ₹" + State.format(charge) + ". ₹" + State.format(amount.add(charge))
                    + " will be debited from your wallet.");
        }
    }

    /**
     * {amount, remitter_mob, request_type=amount_check, dmr_type, std}: message = the provider
     * serving dmr_type for this user. The AEPS payout entry (dmr3) needs the amount in the AEPS
     * wallet.
     */
    static JSONObject dmrInit(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            if (!"1".equals(u.moneyTransfer)) {
                return Endpoint.failed("Money transfer is not enabled for your account");
            }
            String entry = c.param("dmr_type", "");
            if (entry.isEmpty()) {
                entry = DmtData.ENTRY_DMT1;   // the drawers' Money Transfer sends none; the app then opens YaPay
            }
            String provider = DmtData.DEFAULT_PROVIDERS.containsKey(entry) ? DmtData.of(st).provider(u, entry) : null;
            if (provider == null) {
                return Endpoint.failed("Unknown money transfer type " + entry);
            }
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) {
                return Endpoint.failed("Enter a valid amount");
            }
            if (!c.param("remitter_mob", "").matches("[0-9]{10}")) {
                return Endpoint.failed("Enter a valid 10 digit sender mobile");
            }
            if (DmtData.ENTRY_AEPS_PAYOUT.equals(entry)) {
                BigDecimal aeps = st.balance(u, State.WALLET_AEPS);
                if (aeps.compareTo(amount) < 0) {
                    return Endpoint.failed("AEPS balance ₹" + State.format(aeps) + " is below ₹" + State.format(amount));
                }
            }
            return Endpoint.success(provider);
        }
    }

    /** Do_MT_EKO / DO_MT_IPAY / DO_MT_INSPAYOUT, by req_type. */
    static JSONObject provider(Call c, Flow flow) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null || !st.passwordMatches(u, c.param("password"))) {
                return Endpoint.failed("Session expired. Please login again");
            }
            DmtData d = DmtData.of(st);
            String entry = c.param("view_type", "");
            if (!flow.provider.equals(d.provider(u, entry))) {
                return Endpoint.failed("Money transfer provider changed. Reloading...").put("provider", "changed");
            }
            String reqType = c.param("req_type", "");
            switch (reqType) {
                case "benef":
                    return benef(c, flow, d, u);
                case "remregister":
                    if (flow == Flow.IPAY) return remRegister(c, flow, d, u);
                    break;
                case "remregisterotp":
                    if (flow == Flow.IPAY) return remRegisterOtp(c, flow, d);
                    break;
                case "onboard":
                    return onboard(c, flow, d, u);
                case "authenticate":
                    return authenticate(c, flow, d);
                case "resend":
                    return resend(c, flow, d);
                case "bank_check":
                    if (flow == Flow.EKO) return bankCheck(c, d);
                    break;
                case "verification_charge":
                case "account_verification":
                    return verify(c, flow, d, u, reqType);
                case "enrolment":
                    return enrolment(c, flow, d, u);
                default:
                    break;
            }
            return Endpoint.failed("Unknown req_type " + reqType);
        }
    }

    /**
     * {customer_number, amount}. A found, active sender opens a session and lists its beneficiaries
     * and the banks. Eko: unknown or unconfirmed sender -> type open_kyc. InstantPay: unknown ->
     * rnf, unconfirmed -> open_otp, no KYC and the amount above its limit but within the KYC one ->
     * open_kyc. Payout: an unknown sender is taken on as it comes.
     */
    static JSONObject benef(Call c, Flow flow, DmtData d, State.User u) throws Exception {
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[0-9]{10}")) {
            return Endpoint.failed("Enter a valid 10 digit sender mobile");
        }
        BigDecimal amount = State.parseAmount(c.param("amount"));
        DmtData.Remitter r = d.remitter(flow.book, mobile);
        if (flow == Flow.EKO && (r == null || !r.active)) {
            return Endpoint.success("Sender " + mobile + " is not registered. Fill in the KYC form.")
                    .put("type", "open_kyc");
        }
        if (flow == Flow.IPAY) {
            if (r == null) {
                return Endpoint.success("Sender " + mobile + " is not registered. Register the sender.")
                        .put("type", "rnf");
            }
            if (!r.active) {
                if (r.otp == null) d.sendOtp(c.state, r);
                return Endpoint.success("Enter the OTP sent to " + mobile).put("type", "open_otp");
            }
            if (!r.kyc && amount != null && amount.compareTo(r.available()) > 0
                    && amount.compareTo(DmtData.LIMIT_KYC.subtract(r.used)) <= 0) {
                return Endpoint.success("Amount above the sender's limit without KYC. Complete the KYC.")
                        .put("type", "open_kyc");
            }
        }
        if (flow == Flow.PAYOUT && r == null) {
            r = d.addRemitter(flow.book, mobile, "", "", true, u.id);
            r.active = true;
        }
        String session = d.openSession(u, r);
        JSONArray records = new JSONArray();
        JSONArray banks = new JSONArray();
        JSONObject reply = Endpoint.success("Sender " + mobile + " found").put("name", r.name());
        if (flow == Flow.EKO) {
            for (DmtData.Beneficiary b : r.beneficiaries) {
                records.put(new JSONObject().put("account", b.account).put("recipient_name", b.name)
                        .put("ifsc", b.ifsc).put("recipient_id", String.valueOf(b.id)).put("address", "India")
                        .put("recipient_mobile", b.mobile));
            }
            for (DmtData.Bank b : d.banks) {
                banks.put(new JSONObject().put("bankcode", b.code).put("bankname", b.name).put("ifsc", b.ifsc)
                        .put("bankid", b.id));
            }
            return reply.put("id", String.valueOf(r.id)).put("session", session)
                    .put("available_limit", String.valueOf(r.available().intValue()))
                    .put("records", records).put("banks", banks);
        }
        for (DmtData.Beneficiary b : r.beneficiaries) {
            records.put(new JSONObject().put("account", b.account).put("name", b.name).put("ifsc", b.ifsc)
                    .put("id", String.valueOf(b.id)).put("address", "India").put("recipient_mobile", b.mobile));
        }
        for (DmtData.Bank b : d.banks) {
            banks.put(new JSONObject().put("bankId", b.id).put("name", b.name).put("ifscGlobal", b.ifsc));
        }
        return reply.put("dmr_id", String.valueOf(r.id)).put("dmr_session", session)
                .put("available_limit", String.valueOf(r.available().intValue()))
                .put("records", records).put("bank_list", banks);
    }

    /** InstantPay {customer_number, first_name, last_name, pan_no (the pincode field)}: OTP to the sender. */
    static JSONObject remRegister(Call c, Flow flow, DmtData d, State.User u) throws Exception {
        String mobile = c.param("customer_number", "").trim();
        DmtData.Remitter r = d.remitter(flow.book, mobile);
        if (r != null && r.active) {
            return Endpoint.success("Sender " + mobile + " is already registered").put("type", "success");
        }
        String first = c.param("first_name", "").trim();
        if (first.isEmpty()) {
            return Endpoint.failed("Enter the sender's first name");
        }
        if (!mobile.matches("[0-9]{10}")) {
            return Endpoint.failed("Enter a valid 10 digit sender mobile");
        }
        if (r == null) {
            r = d.addRemitter(flow.book, mobile, first, c.param("last_name"), false, u.id);
        } else {
            r.firstName = first;
            r.lastName = c.param("last_name", "").trim();
        }
        r.profile.put("pincode", c.param("pan_no", ""));
        d.sendOtp(c.state, r);
        return Endpoint.success("OTP sent to " + mobile).put("type", "remitter_otp");
    }

    /** InstantPay {customer_number, otp_number}: confirms the registration OTP. */
    static JSONObject remRegisterOtp(Call c, Flow flow, DmtData d) throws Exception {
        DmtData.Remitter r = d.remitter(flow.book, c.param("customer_number"));
        if (r == null || r.otp == null) {
            return Endpoint.failed("No registration waiting for " + c.param("customer_number"));
        }
        if (!d.confirmOtp(c.state, r, c.param("otp_number"))) {
            return Endpoint.failed("Invalid OTP");
        }
        r.active = true;
        return Endpoint.success("Sender " + r.mobile + " registered");
    }

    /**
     * Sender KYC form (Eko and payout: address, city, state, pincode, district, pan_number,
     * first_name, middle_name, last_name, email, dob, shop_name; InstantPay: aadhar, pan_number,
     * first_name, email): kept on the sender (added when unknown), OTP sent, type open_otp + kyc_id.
     */
    static JSONObject onboard(Call c, Flow flow, DmtData d, State.User u) throws Exception {
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[0-9]{10}")) {
            return Endpoint.failed("Enter a valid 10 digit sender mobile");
        }
        String first = c.param("first_name", "").trim();
        if (first.isEmpty()) {
            return Endpoint.failed("Enter the sender's first name");
        }
        if (!c.param("pan_number", "").trim().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
            return Endpoint.failed("Enter a valid PAN");
        }
        DmtData.Remitter r = d.remitter(flow.book, mobile);
        if (r != null && r.active && r.kyc) {
            return Endpoint.failed("Sender " + mobile + " has already completed KYC");
        }
        if (r == null) {
            r = d.addRemitter(flow.book, mobile, first, c.param("last_name"), false, u.id);
        } else if (c.params.containsKey("last_name")) {
            r.firstName = first;
            r.lastName = c.param("last_name").trim();
        }
        for (String key : new String[]{"middle_name", "address", "city", "state", "pincode", "district",
                "pan_number", "email", "dob", "shop_name", "aadhar"}) {
            if (c.params.containsKey(key)) r.profile.put(key, c.param(key));
        }
        String kycId = d.newKycId(r);
        d.sendOtp(c.state, r);
        return Endpoint.success("OTP sent to " + mobile).put("type", "open_otp").put("kyc_id", kycId);
    }

    /** {id = kyc_id, otp_number}: confirms the KYC OTP; the sender is then registered with KYC. */
    static JSONObject authenticate(Call c, Flow flow, DmtData d) throws Exception {
        DmtData.Remitter r = d.remitterByKycId(c.param("id"));
        if (r == null || !r.provider.equals(flow.book) || r.otp == null) {
            return Endpoint.failed("No KYC waiting for this sender. Start again.");
        }
        if (!d.confirmOtp(c.state, r, c.param("otp_number"))) {
            return Endpoint.failed("Invalid OTP");
        }
        r.active = true;
        d.setKyc(r, true);
        r.kycId = null;
        return Endpoint.success("KYC completed. Sender " + r.mobile + " (" + r.name() + ") is registered.");
    }

    /** {id = kyc_id}: a new OTP in place of the pending one. */
    static JSONObject resend(Call c, Flow flow, DmtData d) throws Exception {
        DmtData.Remitter r = d.remitterByKycId(c.param("id"));
        if (r == null || !r.provider.equals(flow.book) || r.otp == null) {
            return Endpoint.failed("No OTP waiting for this sender");
        }
        d.sendOtp(c.state, r);
        return Endpoint.success("OTP sent again to " + r.mobile);
    }

    /** Eko {banks = "bankcode~bankid"}: ifsc_status "4" when the bank needs the branch IFSC. */
    static JSONObject bankCheck(Call c, DmtData d) throws Exception {
        DmtData.Bank bank = bank(d, c.param("banks"));
        if (bank == null) {
            return Endpoint.failed("Select a bank");
        }
        return Endpoint.success(bank.ifscRequired ? "IFSC required for " + bank.name : "IFSC optional for " + bank.name)
                .put("ifsc_status", bank.ifscRequired ? "4" : "1");
    }

    /**
     * {dmr_id, dmr_session, dmr_name, dmr_acc, dmr_ifsc, banks, ...}: verification_charge tells
     * the charge; account_verification debits it and answers the holder name.
     */
    static JSONObject verify(Call c, Flow flow, DmtData d, State.User u, String reqType) throws Exception {
        DmtData.Remitter r = d.session(u, c.param("dmr_id"), c.param("dmr_session"));
        if (r == null) {
            return Endpoint.failed("Session expired. Search the sender again");
        }
        String ifsc = c.param("dmr_ifsc", "").trim();
        DmtData.Bank bank = bank(d, c.param("banks"));
        if (bank == null) bank = d.bankByIfsc(ifsc);
        if (bank == null) {
            return Endpoint.failed("Select the beneficiary's bank");
        }
        if (!bank.ifscMatches(ifsc)) {
            return Endpoint.failed("IFSC " + ifsc + " is not a " + bank.name + " IFSC");
        }
        String account = c.param("dmr_acc", "").trim();
        if (account.isEmpty()) {
            return Endpoint.failed("Enter the account number");
        }
        if ("verification_charge".equals(reqType)) {
            return Endpoint.success("₹" + State.format(DmtData.VERIFICATION_CHARGE)
                    + " will be debited from your wallet to verify account " + account + " at " + bank.name + ".");
        }
        DmtData.Result res = d.verifyAccount(c.state, u, r, bank, account, wallet(c, flow));
        if (!res.ok()) {
            return Endpoint.failed(res.error);
        }
        String holder = res.txn.extra.get("holder");
        return Endpoint.success("Account " + account + " verified. Holder: " + holder + ". Charge ₹"
                + State.format(DmtData.VERIFICATION_CHARGE)).put("name", holder);
    }

    /**
     * The transfer {dmr_id, dmr_session, recipient (beneficiary id, or "0"/blank for the new one
     * in dmr_name, dmr_acc, dmr_ifsc, banks, dmr_mobile), amount, dmr_type IMPS/NEFT, ifsc_req
     * [, lat, long]}. A new beneficiary is added to the sender first.
     */
    static JSONObject enrolment(Call c, Flow flow, DmtData d, State.User u) throws Exception {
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
            DmtData.Bank bank = bank(d, c.param("banks"));
            if (bank == null) bank = d.bankByIfsc(ifsc);
            if (bank == null) {
                return Endpoint.failed("Select the beneficiary's bank");
            }
            String name = c.param("dmr_name", "").trim();
            String account = c.param("dmr_acc", "").trim();
            if (name.isEmpty() || account.isEmpty()) {
                return Endpoint.failed("Enter the beneficiary's name and account number");
            }
            if (ifsc.isEmpty() && (bank.ifscRequired || "1".equals(c.param("ifsc_req")))) {
                return Endpoint.failed("IFSC is required for " + bank.name);
            }
            if (!bank.ifscMatches(ifsc)) {
                return Endpoint.failed("IFSC " + ifsc + " is not a " + bank.name + " IFSC");
            }
            if (d.account(bank, account) == null) {
                return Endpoint.failed("Account " + account + " not found at " + bank.name);
            }
            b = d.addBeneficiary(r, name, account, ifsc, bank, flow == Flow.EKO ? "" : c.param("dmr_mobile"));
        }
        String mode = "NEFT".equals(c.param("dmr_type")) ? "NEFT" : "IMPS";
        DmtData.Result res = d.transfer(c.state, u, r, b, State.parseAmount(c.param("amount")), mode, wallet(c, flow));
        if (!res.ok()) {
            return Endpoint.failed(res.error);
        }
        if (c.params.containsKey("lat")) {
            res.txn.extra.put("lat", c.param("lat"));
            res.txn.extra.put("long", c.param("long", ""));
        }
        return Endpoint.success("₹" + res.txn.extra.get("amount") + " sent to " + b.name + " (A/c " + b.account
                + ", " + b.bank.name + ") by " + mode + ". Ref " + res.txn.extra.get("ref") + ". ₹"
                + State.format(res.txn.amount) + " debited including ₹" + res.txn.extra.get("charge") + " charge.");
    }

    /** The payout entry for AEPS (dmr3) pays out of the AEPS wallet; every other transfer out of the main one. */
    private static String wallet(Call c, Flow flow) {
        return flow == Flow.PAYOUT && DmtData.ENTRY_AEPS_PAYOUT.equals(c.param("view_type"))
                ? State.WALLET_AEPS : State.WALLET_MAIN;
    }

    /** "bankcode~bankid" (Eko) or "bankId~bankId" (InstantPay): the bank id ends it; "0" / "0~0" = none. */
    private static DmtData.Bank bank(DmtData d, String banks) {
        if (banks == null || banks.isEmpty()) return null;
        return d.bank(banks.substring(banks.lastIndexOf('~') + 1));
    }
}
