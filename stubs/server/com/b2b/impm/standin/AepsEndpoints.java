// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// AEPS: which provider screen a user gets, Eko and Cyrus agent onboarding/KYC, the AEPS wallet
// payout to the main wallet or a saved bank account, and the AEPS report.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Do_AEPS_INIT, Do_AEPS (Eko; request_kyc comes as multipart/form-data), Do_AEPS_CYR (Cyrus and the
 * AEPS wallet payout), AEPS_REPORT. Every call names its user by user_name (sha1 of the mobile) and
 * token; an unknown user, a bad token or a wrong password gets the message "Invalid username",
 * which the app takes as a lapsed session.
 */
public final class AepsEndpoints {

    private AepsEndpoints() {
    }

    public static final String EKO = "eko_aeps";
    public static final String CYRUS = "cyrus_aeps";

    /** Agent stages, in order. */
    public static final String NEW = "new";
    public static final String OTP_SENT = "otp_sent";
    /** Eko: user created and mobile verified, KYC details not yet given. */
    public static final String CREATED = "created";
    /** Eko: KYC details given, documents not yet uploaded. */
    public static final String ONBOARDED = "onboarded";
    public static final String ACTIVE = "active";

    /** Fee of account_verification, taken from the main wallet. */
    public static final BigDecimal VERIFICATION_FEE = new BigDecimal("3.00");

    static final String PAYOUT = "AEPS Payout";
    static final String VERIFICATION = "Account Verification";

    /** One user's AEPS agent registration with a provider. */
    public static final class Agent {
        public String stage = NEW;
        public String mobile;
        public String kycId;
        /** The OTP last "sent" for kycId (read it as the SMS). */
        public State.Otp otp;
        /** Details given at create_user / onboard / KYC, by the app's parameter names. */
        public final Map<String, String> details = new LinkedHashMap<>();
        /** Uploaded KYC documents by part name (image, aadhar_back, pan_image). */
        public final Map<String, byte[]> documents = new LinkedHashMap<>();
        /** Agent code at the provider, given when the agent becomes active. */
        public String userCode;
    }

    /** A bank account an AEPS payout may go to. */
    public static final class PayoutBank {
        public final int id;
        public final String name;
        public final String account;
        public final String ifsc;
        public final String bank;
        public final boolean verified;

        PayoutBank(int id, String name, String account, String ifsc, String bank, boolean verified) {
            this.id = id;
            this.name = name;
            this.account = account;
            this.ifsc = ifsc;
            this.bank = bank;
            this.verified = verified;
        }
    }

    /** This area's own state. */
    public static final class Data {
        /** User id to the provider Do_AEPS_INIT names; users not listed get {@link #CYRUS}. */
        public final Map<Integer, String> providers = new HashMap<>();
        public final Map<Integer, Agent> eko = new HashMap<>();
        public final Map<Integer, Agent> cyrus = new HashMap<>();
        /** User id to saved payout bank accounts. */
        public final Map<Integer, List<PayoutBank>> banks = new HashMap<>();
        /** User id to "account|ifsc" pairs that passed account_verification (holder name as value). */
        public final Map<Integer, Map<String, String>> verified = new HashMap<>();
        /** Bank master for get_all_banks: {bankcode, bankname, ifsc}. */
        public final List<String[]> bankMaster = new ArrayList<>(Arrays.asList(
                new String[]{"SBIN", "State Bank of India", "SBIN0000001"},
                new String[]{"HDFC", "HDFC Bank", "HDFC0000001"},
                new String[]{"ICIC", "ICICI Bank", "ICIC0000001"},
                new String[]{"IOBA", "Indian Overseas Bank", "IOBA0000001"}));
        /** Biometric devices the onboard reply offers; entry 0 is the spinner's prompt. */
        public final List<String> deviceModels = new ArrayList<>(Arrays.asList(
                "Select Device", "Morpho MSO 1300 E3", "Mantra MFS 100", "Startek FM220U"));
        /** States for the KYC form; entry 0 is the spinner's prompt. */
        public final List<String> states = new ArrayList<>(Arrays.asList(
                "Select state", "Andhra Pradesh", "Karnataka", "Kerala", "Maharashtra", "Tamil Nadu", "Telangana"));
        int nextBankId = 1;
        int nextKycId = 1;
        int nextAgentCode = 10001;
    }

    public static void register(StandInServer s) {
        s.register("Do_AEPS_INIT", AepsEndpoints::init);
        s.register("Do_AEPS", AepsEndpoints::eko);
        s.register("Do_AEPS_CYR", AepsEndpoints::cyrus);
        s.register("AEPS_REPORT", AepsEndpoints::report);
        s.parser("multipart/form-data", AepsEndpoints::parseMultipart);
    }

    public static Data data(State state) {
        return state.area(Data.class, Data::new);
    }

    /** The caller, or null when unknown, with a bad token, or with a password that does not match. */
    static State.User caller(Call c) {
        State.User u = c.user();
        if (u != null && c.params.containsKey("password") && !c.state.passwordMatches(u, c.param("password"))) {
            StandInServer.log("  wrong password for " + u.mobile);
            return null;
        }
        return u;
    }

    static JSONObject invalidUser() {
        return Endpoint.failed("Invalid username");
    }

    // ---- Do_AEPS_INIT ----

    /** {req_type=aeps_init, user_name, std} -> message = the provider's screen (request_type). */
    static JSONObject init(Call c) {
        synchronized (c.state) {
            State.User u = caller(c);
            if (u == null) return invalidUser();
            if (!"aeps_init".equals(c.param("req_type"))) return Endpoint.failed("Unknown request");
            return Endpoint.success(data(c.state).providers.getOrDefault(u.id, CYRUS));
        }
    }

    // ---- Do_AEPS (Eko) ----

    static JSONObject eko(Call c) throws Exception {
        synchronized (c.state) {
            State.User u = caller(c);
            if (u == null) return invalidUser();
            Data d = data(c.state);
            Agent a = d.eko.computeIfAbsent(u.id, k -> new Agent());
            String type = c.param("req_type", "");
            switch (type) {
                case "init_aeps":
                    return ekoInit(c, d, a);
                case "create_user":
                    return createUser(c, d, a, "first_name");
                case "authenticate":
                    return authenticate(c, a, CREATED, "AEPS user created for " + a.mobile + ". Fill your KYC details.");
                case "resend":
                    return resend(c, a);
                case "onboard":
                    return ekoOnboard(c, d, a);
                case "request_kyc":
                    return ekoKyc(c, d, a, u);
                case "app_variables":
                    return sdkVariables(c, a, u);
                default:
                    return Endpoint.failed("Unknown request " + type);
            }
        }
    }

    /** The step the app shows next, from the agent's stage. */
    static JSONObject ekoInit(Call c, Data d, Agent a) throws Exception {
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[6-9][0-9]{9}")) return Endpoint.failed("Enter a valid mobile number");
        switch (a.stage) {
            case NEW:
            case OTP_SENT:
                return Endpoint.success("Register " + mobile + " for AEPS").put("type", "open_kyc");
            case CREATED:
                JSONObject datas = new JSONObject()
                        .put("first_name", detail(a, "first_name"))
                        .put("middle_name", detail(a, "middle_name"))
                        .put("last_name", detail(a, "last_name"))
                        .put("pan_number", detail(a, "pan_number"))
                        .put("kyc_email", detail(a, "email"))
                        .put("dob", detail(a, "dob"))
                        .put("shop_name", detail(a, "shop_name"));
                JSONObject address = new JSONObject()
                        .put("line", detail(a, "address"))
                        .put("city", detail(a, "city"))
                        .put("state", detail(a, "state"))
                        .put("pincode", detail(a, "pincode"));
                return Endpoint.success("Fill your KYC details").put("type", "open_kyc_detail")
                        .put("states", new JSONArray(d.states)).put("datas", datas)
                        .put("proof_address", address).put("address", new JSONObject(address.toString()));
            case ONBOARDED:
                return Endpoint.success("Upload your KYC documents").put("type", "upload_kyc");
            default:
                return Endpoint.success("AEPS services are active").put("type", "open_service");
        }
    }

    /** A detail the agent gave, or JSON null (the app shows null as an empty field). */
    static Object detail(Agent a, String key) {
        String v = a.details.get(key);
        return v == null || v.isEmpty() ? JSONObject.NULL : v;
    }

    /** create_user (Eko and Cyrus): keeps the details and sends an OTP to customer_number. */
    static JSONObject createUser(Call c, Data d, Agent a, String nameKey) throws Exception {
        if (ACTIVE.equals(a.stage)) return Endpoint.failed("AEPS user already registered");
        if (!NEW.equals(a.stage) && !OTP_SENT.equals(a.stage)) return Endpoint.failed("AEPS user already created");
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[6-9][0-9]{9}")) return Endpoint.failed("Enter a valid mobile number");
        if (c.param(nameKey, "").trim().isEmpty()) return Endpoint.failed("Enter the name");
        keep(c, a, "first_name", "middle_name", "last_name", "pan_number", "email", "dob", "shop_name",
                "address", "city", "pincode", "company");
        return sendOtp(c, d, a, mobile);
    }

    static JSONObject sendOtp(Call c, Data d, Agent a, String mobile) throws Exception {
        a.mobile = mobile;
        a.kycId = "KYC" + (d.nextKycId++);
        a.otp = c.state.newOtp(mobile);
        a.stage = OTP_SENT;
        return Endpoint.success("OTP sent to " + mobile).put("type", "open_otp").put("kyc_id", a.kycId);
    }

    /** authenticate {id = kyc_id, otp_number}: moves the agent on to the given stage. */
    static JSONObject authenticate(Call c, Agent a, String next, String message) throws Exception {
        if (!OTP_SENT.equals(a.stage) || a.kycId == null || !a.kycId.equals(c.param("id"))) {
            return Endpoint.failed("No OTP pending for this request");
        }
        if (!c.state.otpMatches(a.otp.otpNo, a.mobile, c.param("otp_number"))) {
            return Endpoint.failed("Invalid OTP");
        }
        c.state.useOtp(a.otp.otpNo);
        a.otp = null;
        a.stage = next;
        return Endpoint.success(message);
    }

    /** resend {id = kyc_id}: a new OTP for the same mobile. */
    static JSONObject resend(Call c, Agent a) {
        if (!OTP_SENT.equals(a.stage) || a.kycId == null || !a.kycId.equals(c.param("id"))) {
            return Endpoint.failed("No OTP pending for this request");
        }
        c.state.useOtp(a.otp.otpNo);
        a.otp = c.state.newOtp(a.mobile);
        return Endpoint.success("OTP resent to " + a.mobile);
    }

    static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");

    static JSONObject ekoOnboard(Call c, Data d, Agent a) throws Exception {
        if (ACTIVE.equals(a.stage)) return Endpoint.success("Your AEPS KYC is already complete").put("type", "reload");
        if (!CREATED.equals(a.stage) && !ONBOARDED.equals(a.stage)) return Endpoint.failed("Register for AEPS first");
        if (!PAN.matcher(c.param("pan_number", "").trim().toUpperCase(Locale.ROOT)).matches()) {
            return Endpoint.failed("Invalid PAN number");
        }
        String state = c.param("state", "");
        if (!d.states.contains(state) || d.states.indexOf(state) == 0) return Endpoint.failed("Choose the state");
        keep(c, a, "first_name", "middle_name", "last_name", "pan_number", "email", "dob", "shop_name",
                "address", "city", "state", "pincode");
        a.stage = ONBOARDED;
        return Endpoint.success("KYC details saved. Upload your documents").put("type", "continue")
                .put("kyc_id", a.kycId).put("models", new JSONArray(d.deviceModels));
    }

    /** request_kyc (multipart): the three documents, the device and the shop address. */
    static JSONObject ekoKyc(Call c, Data d, Agent a, State.User u) {
        if (ACTIVE.equals(a.stage)) return Endpoint.failed("Your AEPS KYC is already complete");
        if (!ONBOARDED.equals(a.stage)) return Endpoint.failed("Fill your KYC details first");
        for (String part : new String[]{"image", "aadhar_back", "pan_image"}) {
            byte[] file = c.files.get(part);
            if (file == null || file.length == 0) return Endpoint.failed("You Need to Upload Your KYC Files");
        }
        int model = d.deviceModels.indexOf(c.param("modelname", ""));
        if (model <= 0) return Endpoint.failed("Select your biometric device");
        if (c.param("device_no", "").trim().isEmpty()) return Endpoint.failed("Enter the device serial number");
        keep(c, a, "modelname", "device_no", "shop_address", "shop_city", "shop_state", "shop_pincode");
        a.documents.put("image", c.files.get("image"));
        a.documents.put("aadhar_back", c.files.get("aadhar_back"));
        a.documents.put("pan_image", c.files.get("pan_image"));
        a.stage = ACTIVE;
        a.userCode = String.valueOf(d.nextAgentCode++);
        return Endpoint.success("KYC documents received for " + u.name + ". AEPS services are active.");
    }

    /**
     * app_variables: the SDK settings for an active agent (secret_key = HMAC of the timestamp). The
     * SDK itself is the EkoPayActivity stand-in; the callback host is a reserved .invalid name.
     */
    static JSONObject sdkVariables(Call c, Agent a, State.User u) throws Exception {
        if (!ACTIVE.equals(a.stage)) return Endpoint.failed("Complete your AEPS KYC first");
        String timestamp = String.valueOf(System.currentTimeMillis());
        return Endpoint.success("ok")
                .put("environment", "uat")
                .put("product", "aeps")
                .put("secret_key_timestamp", timestamp)
                .put("secret_key", hmac(timestamp))
                .put("developer_key", "standin-developer-key")
                .put("initiator_id", "9000000000")
                .put("callback_url", "https://callback.aeps.invalid/eko")
                .put("callback_url_custom_headers", "{}")
                .put("callback_url_custom_params", new JSONObject().put("user_mob", u.mobile).toString())
                .put("user_code", a.userCode)
                .put("initiator_logo_url", "")
                .put("partner_name", u.agencyName)
                .put("language", "en");
    }

    static String hmac(String text) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("standin-access-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static void keep(Call c, Agent a, String... keys) {
        for (String k : keys) {
            if (c.params.containsKey(k)) a.details.put(k, c.param(k).trim());
        }
    }

    // ---- Do_AEPS_CYR (Cyrus onboarding; AEPS payout and payout banks) ----

    static JSONObject cyrus(Call c) throws Exception {
        synchronized (c.state) {
            State.User u = caller(c);
            if (u == null) return invalidUser();
            Data d = data(c.state);
            Agent a = d.cyrus.computeIfAbsent(u.id, k -> new Agent());
            String type = c.param("req_type", "");
            switch (type) {
                case "check_init_aeps":
                    if (OTP_SENT.equals(a.stage)) {
                        return Endpoint.success("Complete your AEPS KYC").put("type", "open_kyc_detail");
                    }
                    return Endpoint.success(ACTIVE.equals(a.stage) ? "AEPS is active" : "Register for AEPS")
                            .put("type", a.stage);
                case "init_aeps":
                    return cyrusInit(c, d, a);
                case "create_user":
                    return createUser(c, d, a, "first_name");
                case "authenticate": {
                    JSONObject reply = authenticate(c, a, ACTIVE, "AEPS activated for " + a.mobile);
                    if ("success".equals(reply.getString("status"))) {
                        a.userCode = String.valueOf(d.nextAgentCode++);
                        reply.put("redirect_url", redirectUrl(a));
                    }
                    return reply;
                }
                case "resend":
                    return resend(c, a);
                case "app_variables":
                    return sdkVariables(c, a, u);
                case "get_all_banks":
                    return allBanks(d);
                case "verification_charge":
                case "account_verification":
                    return verifyAccount(c, d, u, type);
                case "add_bank":
                    return addBank(c, d, u);
                case "payout_banks":
                    return payoutBanks(d, u);
                case "delete_bank":
                    return deleteBank(c, d, u);
                case "proceed_payout":
                    return payout(c, d, u);
                default:
                    return Endpoint.failed("Unknown request " + type);
            }
        }
    }

    /** init_aeps: without KYC fields it opens the KYC form or the AEPS page; with them it sends an OTP. */
    static JSONObject cyrusInit(Call c, Data d, Agent a) throws Exception {
        if (ACTIVE.equals(a.stage)) {
            return Endpoint.success("Opening AEPS").put("type", "proceed").put("redirect_url", redirectUrl(a));
        }
        if (!c.params.containsKey("pan")) {
            return Endpoint.success("Fill your KYC details").put("type", "open_kyc_detail");
        }
        String mobile = c.param("customer_number", "").trim();
        if (!mobile.matches("[6-9][0-9]{9}")) return Endpoint.failed("Enter a valid mobile number");
        if (!PAN.matcher(c.param("pan", "").trim().toUpperCase(Locale.ROOT)).matches()) {
            return Endpoint.failed("Invalid PAN number");
        }
        if (!c.param("aadhar", "").trim().matches("[0-9]{12}")) return Endpoint.failed("Invalid Aadhaar number");
        keep(c, a, "name", "pan", "aadhar", "email", "company", "address", "city");
        return sendOtp(c, d, a, mobile);
    }

    /**
     * The provider's AEPS web page for this agent, with a fresh session. The host is a reserved
     * .invalid name: nothing serves that page here, the app only hands the URL to a Custom Tab.
     */
    static String redirectUrl(Agent a) {
        return "https://aeps.cyrus.invalid/agent/" + a.userCode + "?session=" + Long.toHexString(System.nanoTime());
    }

    static JSONObject allBanks(Data d) throws Exception {
        JSONArray rows = new JSONArray();
        for (String[] b : d.bankMaster) {
            rows.put(new JSONObject().put("bankcode", b[0]).put("bankname", b[1]).put("ifsc", b[2]));
        }
        return Endpoint.success(rows);
    }

    static final Pattern IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}");

    /** Checks account, IFSC and the chosen bank; null when they are fine, else the refusal. */
    static JSONObject badAccount(Call c, Data d) {
        if (c.param("dmr_name", "").trim().isEmpty()) return Endpoint.failed("Enter the account holder name");
        if (!c.param("dmr_acc", "").trim().matches("[0-9]{9,18}")) return Endpoint.failed("Enter a valid account number");
        if (!IFSC.matcher(c.param("dmr_ifsc", "").trim().toUpperCase(Locale.ROOT)).matches()) {
            return Endpoint.failed("Enter a valid IFSC");
        }
        if (bankName(d, c.param("aeps_dmr_bank", "")) == null) return Endpoint.failed("Choose the bank");
        return null;
    }

    static String bankName(Data d, String masterIfsc) {
        for (String[] b : d.bankMaster) {
            if (b[2].equals(masterIfsc)) return b[1];
        }
        return null;
    }

    static String accountKey(Call c) {
        return c.param("dmr_acc", "").trim() + "|" + c.param("dmr_ifsc", "").trim().toUpperCase(Locale.ROOT);
    }

    /**
     * verification_charge: tells the fee. account_verification: takes the fee from the main wallet
     * and names the holder (the name the bank would return; here the one given, upper-cased).
     */
    static JSONObject verifyAccount(Call c, Data d, State.User u, String type) {
        JSONObject bad = badAccount(c, d);
        if (bad != null) return bad;
        if ("verification_charge".equals(type)) {
            return Endpoint.success("Account verification costs \u20B9" + State.format(VERIFICATION_FEE)
                    + ", taken from your main wallet. Proceed?");
        }
        String holder = c.param("dmr_name").trim().toUpperCase(Locale.ROOT);
        State.Txn t = c.state.debit(u, State.WALLET_MAIN, VERIFICATION_FEE, VERIFICATION,
                c.param("dmr_acc").trim(), bankName(d, c.param("aeps_dmr_bank")), "success", holder);
        if (t == null) return Endpoint.failed("Insufficient balance for account verification");
        d.verified.computeIfAbsent(u.id, k -> new HashMap<>()).put(accountKey(c), holder);
        return Endpoint.success("Account verified. Holder name: " + holder);
    }

    /** add_bank: the account counts as verified only when this server verified it. */
    static JSONObject addBank(Call c, Data d, State.User u) {
        JSONObject bad = badAccount(c, d);
        if (bad != null) return bad;
        List<PayoutBank> list = d.banks.computeIfAbsent(u.id, k -> new ArrayList<>());
        String account = c.param("dmr_acc").trim();
        for (PayoutBank b : list) {
            if (b.account.equals(account)) return Endpoint.failed("This account is already added");
        }
        String holder = d.verified.getOrDefault(u.id, new HashMap<>()).get(accountKey(c));
        PayoutBank b = new PayoutBank(d.nextBankId++, holder != null ? holder : c.param("dmr_name").trim(), account,
                c.param("dmr_ifsc").trim().toUpperCase(Locale.ROOT), bankName(d, c.param("aeps_dmr_bank")), holder != null);
        list.add(b);
        return Endpoint.success("Bank account " + account + " added" + (b.verified ? " (verified)" : ""));
    }

    static JSONObject payoutBanks(Data d, State.User u) throws Exception {
        JSONArray rows = new JSONArray();
        for (PayoutBank b : d.banks.getOrDefault(u.id, new ArrayList<>())) {
            rows.put(new JSONObject().put("id", String.valueOf(b.id)).put("benef_name", b.name)
                    .put("benef_number", b.account).put("benef_ifsc", b.ifsc).put("is_verified", b.verified ? "1" : "0"));
        }
        return Endpoint.success("Payout banks").put("banks", rows);
    }

    static PayoutBank bank(Data d, State.User u, String id) {
        for (PayoutBank b : d.banks.getOrDefault(u.id, new ArrayList<>())) {
            if (String.valueOf(b.id).equals(id)) return b;
        }
        return null;
    }

    static JSONObject deleteBank(Call c, Data d, State.User u) {
        PayoutBank b = bank(d, u, c.param("aeps_dmr_bank_payout", ""));
        if (b == null) return Endpoint.failed("No such bank account");
        d.banks.get(u.id).remove(b);
        return Endpoint.success("Bank account " + b.account + " deleted");
    }

    /** proceed_payout {ttype wallet|bank, dmr_amount, aeps_dmr_bank_payout}: from the AEPS wallet. */
    static JSONObject payout(Call c, Data d, State.User u) {
        BigDecimal amount = State.parseAmount(c.param("dmr_amount"));
        if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
        String ttype = c.param("ttype", "");
        PayoutBank b = null;
        if ("bank".equals(ttype)) {
            b = bank(d, u, c.param("aeps_dmr_bank_payout", ""));
            if (b == null) return Endpoint.failed("Choose your Bank");
        } else if (!"wallet".equals(ttype)) {
            return Endpoint.failed("Choose Transfer type");
        }
        BigDecimal available = c.state.balance(u, State.WALLET_AEPS);
        State.Txn t = c.state.debit(u, State.WALLET_AEPS, amount, PAYOUT, b == null ? u.mobile : b.account,
                b == null ? "Wallet" : b.bank, "success", b == null ? "Moved to main wallet" : "Sent to " + b.name);
        if (t == null) {
            return Endpoint.failed("Insufficient AEPS balance. Available \u20B9" + State.format(available));
        }
        t.extra.put("ttype", ttype);
        t.extra.put("bank_ref", "AP" + t.id + String.format("%04d", u.id));
        if (b == null) {
            c.state.credit(u, State.WALLET_MAIN, amount, PAYOUT, u.mobile, "AEPS Wallet", "success", "From AEPS wallet");
            return Endpoint.success("\u20B9" + State.format(amount) + " moved from AEPS wallet to main wallet. Ref " + t.id);
        }
        t.extra.put("benef_name", b.name);
        t.extra.put("ifsc", b.ifsc);
        return Endpoint.success("\u20B9" + State.format(amount) + " sent to " + b.name + " A/c " + b.account + ". Ref " + t.id);
    }

    // ---- AEPS_REPORT ----

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * By date {from, to, filter_type = the AEPS screen's request type, txn_no=""}: the user's AEPS
     * wallet entries of those days (payout screens: payouts only). By number {txn_no}: the entry
     * with that id or bank reference.
     */
    static JSONObject report(Call c) throws Exception {
        synchronized (c.state) {
            State.User u = caller(c);
            if (u == null) return invalidUser();
            String txnNo = c.param("txn_no", "").trim();
            List<State.Txn> rows = new ArrayList<>();
            if (!c.params.containsKey("from")) {
                for (State.Txn t : c.state.txns(u)) {
                    if (State.WALLET_AEPS.equals(t.wallet)
                            && (String.valueOf(t.id).equals(txnNo) || txnNo.equals(t.extra.get("bank_ref")))) {
                        rows.add(t);
                    }
                }
                if (rows.isEmpty()) return Endpoint.failed("No AEPS transaction " + txnNo);
                JSONArray out = new JSONArray();
                for (State.Txn t : rows) out.put(searchRow(t));
                return Endpoint.success(out);
            }
            LocalDate from, to;
            try {
                from = LocalDate.parse(c.param("from").trim(), DAY);
                to = LocalDate.parse(c.param("to", "").trim(), DAY);
            } catch (DateTimeParseException e) {
                return Endpoint.failed("Invalid date");
            }
            String filter = c.param("filter_type", "");
            boolean payoutsOnly = "cyruspayout".equals(filter) || "aeps_payout".equals(filter);
            for (State.Txn t : c.state.txns(u)) {
                LocalDate day = t.date.toLocalDate();
                if (State.WALLET_AEPS.equals(t.wallet) && !day.isBefore(from) && !day.isAfter(to)
                        && (!payoutsOnly || PAYOUT.equals(t.service))) {
                    rows.add(t);
                }
            }
            if (rows.isEmpty()) {
                return Endpoint.failed("No AEPS transactions from " + c.param("from") + " to " + c.param("to"));
            }
            JSONArray out = new JSONArray();
            for (int i = rows.size() - 1; i >= 0; i--) out.put(dateRow(rows.get(i), u));
            return Endpoint.success(out);
        }
    }

    static String type(State.Txn t) {
        if (!PAYOUT.equals(t.service)) return t.service;
        return "bank".equals(t.extra.get("ttype")) ? "Payout to Bank" : "Payout to Wallet";
    }

    static JSONObject dateRow(State.Txn t, State.User u) throws Exception {
        return new JSONObject()
                .put("aid", String.valueOf(t.id))
                .put("status", t.status)
                .put("amount", State.format(t.amount))
                .put("date", t.date.format(SHOWN))
                .put("cus_bf_wallet", State.format(t.opening))
                .put("cus_af_wallet", State.format(t.closing))
                .put("tid", String.valueOf(t.id))
                .put("commission", "0.00")
                .put("type", type(t))
                .put("name", t.operator == null ? "" : t.operator)
                .put("m_name", u.name)
                .put("api_remark", t.remarks == null ? "" : t.remarks)
                .put("cus_mobile", t.number == null ? "" : t.number)
                .put("kyc_mobile", u.mobile)
                .put("service_provider", t.service)
                .put("bank_ref_num", t.extra.getOrDefault("bank_ref", ""));
    }

    static JSONObject searchRow(State.Txn t) throws Exception {
        return new JSONObject()
                .put("id", String.valueOf(t.id))
                .put("payment_result", t.status)
                .put("amount", State.format(t.amount))
                .put("rdate", t.date.format(SHOWN))
                .put("cus_bf_wallet", State.format(t.opening))
                .put("cus_af_wallet", State.format(t.closing))
                .put("payment_tracking_id", t.extra.getOrDefault("bank_ref", String.valueOf(t.id)))
                .put("total_commission", "0.00")
                .put("payment_mode", type(t))
                .put("card_name", t.operator == null ? "" : t.operator)
                .put("ifsc", t.extra.getOrDefault("ifsc", ""))
                .put("service", t.service)
                .put("BankInternal", t.number == null ? "" : t.number);
    }

    // ---- multipart/form-data ----

    static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    static final Pattern PART_FILE = Pattern.compile("(?i)(?:^|[;\\s])filename=\"([^\"]*)\"");

    /** Text parts go to params, parts with a filename to files (by part name). */
    static void parseMultipart(String contentType, byte[] body, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new IOException("multipart body without boundary");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) throw new IOException("malformed multipart body");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) disposition = line;
            }
            Matcher name = PART_NAME.matcher(disposition);
            if (name.find()) {
                if (PART_FILE.matcher(disposition).find()) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
