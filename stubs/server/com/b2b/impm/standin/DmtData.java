// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// The money-transfer (DMT) model shared by every DMT endpoint area.
package com.b2b.impm.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Money transfer (DMT) state shared by the DMT endpoint areas (MoneyEndpoints: MT_Ret_comm,
 * DMR_INIT, Do_MT_EKO, DO_MT_IPAY, DO_MT_INSPAYOUT; and the Do_MT / cyr_dmt / Do_MT_ACCU /
 * MT_Last25Transaction area). Get it with {@link #of(State)}.
 * <ul>
 * <li>which provider serves each entry point (open_type "dmr1" / "dmr2" / "dmr3") for a user;</li>
 * <li>the banks the providers list, and the accounts the stand-in's "banks" hold (number and
 * holder name), which verification and transfers look up;</li>
 * <li>remitters (senders), one book per provider key, each with a monthly limit, its pending
 * OTP and its beneficiaries;</li>
 * <li>sessions (dmr_id + dmr_session) handed out by a beneficiary lookup;</li>
 * <li>{@link #transfer} and {@link #verifyAccount}, which move money through {@link State#debit}
 * and so leave State txns (service {@link #SERVICE} / {@link #SERVICE_VERIFY}).</li>
 * </ul>
 * Thread safety as State: call everything inside {@code synchronized (state)}.
 */
public final class DmtData {

    /** State txn service of a transfer. */
    public static final String SERVICE = "DMT";
    /** State txn service of an account verification charge. */
    public static final String SERVICE_VERIFY = "DMT_VERIFY";

    /** Entry points: the open_type extras the grid tiles start MoneyActivity with. */
    public static final String ENTRY_DMT1 = "dmr1";
    public static final String ENTRY_DMT2 = "dmr2";
    public static final String ENTRY_AEPS_PAYOUT = "dmr3";

    /** Provider names as DMR_INIT and MT_Ret_comm (gateway) answer them. */
    public static final String EKO = "eko";
    public static final String INSTANTPAY = "instantpay";
    public static final String YAPAY = "yapay";
    public static final String CYRUSDMT = "cyrusdmt";
    public static final String ACCUPAY = "accupay";
    public static final String EKO_AEPS = "eko_aeps";
    public static final String CYRUS_AEPS = "cyrus_aeps";

    /** Provider of each entry point for a user nobody configured. */
    public static final Map<String, String> DEFAULT_PROVIDERS;

    static {
        Map<String, String> m = new LinkedHashMap<>();
        m.put(ENTRY_DMT1, EKO);
        m.put(ENTRY_DMT2, INSTANTPAY);
        m.put(ENTRY_AEPS_PAYOUT, CYRUS_AEPS);
        DEFAULT_PROVIDERS = m;
    }

    /** Charged for each account verification. */
    public static final BigDecimal VERIFICATION_CHARGE = money("3");
    /** Monthly limit of a remitter with KYC, and of one without. */
    public static final BigDecimal LIMIT_KYC = money("25000");
    public static final BigDecimal LIMIT_NON_KYC = money("10000");

    /** A bank as the providers list it. */
    public static final class Bank {
        /** Numeric id ("bankid" / "bankId" in replies). */
        public final String id;
        /** Four-letter code, also the first four letters of its IFSCs. */
        public final String code;
        public final String name;
        /** IFSC used when the branch's own is not needed ("ifsc" / "ifscGlobal"). */
        public final String ifsc;
        /** True when a transfer must name the branch IFSC (Eko bank_check answers ifsc_status "4"). */
        public final boolean ifscRequired;

        public Bank(String id, String code, String name, String ifsc, boolean ifscRequired) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.ifsc = ifsc;
            this.ifscRequired = ifscRequired;
        }

        /** True when the IFSC is blank (the bank's global one applies) or is one of this bank's. */
        public boolean ifscMatches(String ifsc) {
            return ifsc == null || ifsc.trim().isEmpty()
                    || ifsc.trim().toUpperCase(Locale.ROOT).startsWith(code);
        }
    }

    /** An account held at one of the stand-in's banks. */
    public static final class Account {
        public final Bank bank;
        public final String number;
        /** Holder name, what a verification reports. */
        public final String holder;

        public Account(Bank bank, String number, String holder) {
            this.bank = bank;
            this.number = number;
            this.holder = holder;
        }
    }

    /** A sender, in one provider's book. */
    public static final class Remitter {
        public final int id;
        /** Provider book key, e.g. {@link #EKO}, {@link #INSTANTPAY}, "payout" (areas choose). */
        public final String provider;
        public final String mobile;
        public String firstName = "";
        public String lastName = "";
        /** Other registration fields by the key the app sends (pan_number, dob, pincode, ...). */
        public final Map<String, String> profile = new LinkedHashMap<>();
        /** False until the registration OTP is confirmed. */
        public boolean active;
        public boolean kyc;
        /** Monthly limit and what transfers used of it. */
        public BigDecimal limit;
        public BigDecimal used = money("0");
        /** OTP waiting to be confirmed (registration or KYC), or null. */
        public State.Otp otp;
        /** Id the app sends back with a KYC/registration OTP (Eko kyc_id), or null. */
        public String kycId;
        /** User that registered it (0 = seeded). */
        public int registeredBy;
        public final List<Beneficiary> beneficiaries = new ArrayList<>();

        Remitter(int id, String provider, String mobile) {
            this.id = id;
            this.provider = provider;
            this.mobile = mobile;
        }

        public String name() {
            return (firstName + " " + lastName).trim();
        }

        /** What is left of this month's limit, never below zero. */
        public BigDecimal available() {
            BigDecimal a = limit.subtract(used);
            return a.signum() < 0 ? money("0") : a.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /** A beneficiary (recipient) of a remitter. */
    public static final class Beneficiary {
        public final int id;
        public final Remitter remitter;
        public String name;
        public final String account;
        public final String ifsc;
        public final Bank bank;
        public String mobile;
        /** Holder name once an account verification succeeded, else null. */
        public String verifiedName;

        Beneficiary(int id, Remitter remitter, String name, String account, String ifsc, Bank bank, String mobile) {
            this.id = id;
            this.remitter = remitter;
            this.name = name;
            this.account = account;
            this.ifsc = ifsc;
            this.bank = bank;
            this.mobile = mobile;
        }
    }

    /** Outcome of {@link #transfer} / {@link #verifyAccount}: the txn, or the refusal message. */
    public static final class Result {
        public final State.Txn txn;
        public final String error;

        private Result(State.Txn txn, String error) {
            this.txn = txn;
            this.error = error;
        }

        public boolean ok() {
            return txn != null;
        }
    }

    public final List<Bank> banks = new ArrayList<>(Arrays.asList(
            new Bank("1", "SBIN", "State Bank of India", "SBIN0000001", false),
            new Bank("2", "HDFC", "HDFC Bank", "HDFC0000001", false),
            new Bank("3", "ICIC", "ICICI Bank", "ICIC0000001", false),
            new Bank("4", "KVBL", "Karur Vysya Bank", "KVBL0001101", true),
            new Bank("5", "IOBA", "Indian Overseas Bank", "IOBA0000001", true)));
    public final List<Account> accounts = new ArrayList<>(Arrays.asList(
            new Account(banks.get(0), "30012345678", "MOHAN LAL"),
            new Account(banks.get(0), "30087654321", "PRIYA SHARMA"),
            new Account(banks.get(1), "50100012345678", "ANITA DEVI"),
            new Account(banks.get(2), "000401234567", "RAJESH KUMAR"),
            new Account(banks.get(3), "1101155000012345", "SELVI MURUGAN")));

    private final Map<Integer, Map<String, String>> providers = new HashMap<>();
    private final List<Remitter> remitters = new ArrayList<>();
    /** Holder names found by account verifications, by remitter id + bank id + account number. */
    private final Map<String, String> verifications = new HashMap<>();
    /** session token -> {user id, remitter id}. */
    private final Map<String, int[]> sessions = new HashMap<>();
    private int nextRemitterId = 501;
    private int nextBeneficiaryId = 9001;
    private int nextKycId = 1;
    private int nextSession = 1;
    private long nextRef = 700000001L;

    /** The DMT state of this server. */
    public static DmtData of(State state) {
        return state.area(DmtData.class, DmtData::new);
    }

    // ---- providers per entry point ----

    /** The provider serving the entry point for the user ({@link #DEFAULT_PROVIDERS} unless set). */
    public String provider(State.User u, String entry) {
        Map<String, String> m = providers.get(u.id);
        if (m != null && m.containsKey(entry)) return m.get(entry);
        return DEFAULT_PROVIDERS.get(entry);
    }

    public void setProvider(State.User u, String entry, String provider) {
        providers.computeIfAbsent(u.id, k -> new HashMap<>()).put(entry, provider);
    }

    // ---- banks and accounts ----

    /** By numeric id, or null. */
    public Bank bank(String id) {
        for (Bank b : banks) {
            if (b.id.equals(id == null ? null : id.trim())) return b;
        }
        return null;
    }

    /** By four-letter code, or null. */
    public Bank bankByCode(String code) {
        for (Bank b : banks) {
            if (b.code.equalsIgnoreCase(code == null ? "" : code.trim())) return b;
        }
        return null;
    }

    /** The bank whose code starts the IFSC, or null. */
    public Bank bankByIfsc(String ifsc) {
        if (ifsc == null || ifsc.trim().length() < 4) return null;
        return bankByCode(ifsc.trim().substring(0, 4));
    }

    /** The account with this number at this bank, or null. */
    public Account account(Bank bank, String number) {
        for (Account a : accounts) {
            if (a.bank == bank && a.number.equals(number == null ? null : number.trim())) return a;
        }
        return null;
    }

    // ---- remitters and beneficiaries ----

    /** The remitter with this mobile in the provider's book, or null. */
    public Remitter remitter(String provider, String mobile) {
        for (Remitter r : remitters) {
            if (r.provider.equals(provider) && r.mobile.equals(mobile == null ? null : mobile.trim())) return r;
        }
        return null;
    }

    public Remitter remitterById(int id) {
        for (Remitter r : remitters) {
            if (r.id == id) return r;
        }
        return null;
    }

    /** The remitter waiting on this kyc_id, or null. */
    public Remitter remitterByKycId(String kycId) {
        for (Remitter r : remitters) {
            if (r.kycId != null && r.kycId.equals(kycId)) return r;
        }
        return null;
    }

    /**
     * Adds a remitter to the provider's book, not yet active, limit by kyc. Callers that need an
     * OTP step call {@link #sendOtp}; a seeded remitter is just set active.
     */
    public Remitter addRemitter(String provider, String mobile, String firstName, String lastName, boolean kyc,
                                int registeredBy) {
        Remitter r = new Remitter(nextRemitterId++, provider, mobile.trim());
        r.firstName = firstName == null ? "" : firstName.trim();
        r.lastName = lastName == null ? "" : lastName.trim();
        setKyc(r, kyc);
        r.registeredBy = registeredBy;
        remitters.add(r);
        return r;
    }

    /** Sets the KYC flag and the limit that goes with it. */
    public void setKyc(Remitter r, boolean kyc) {
        r.kyc = kyc;
        r.limit = kyc ? LIMIT_KYC : LIMIT_NON_KYC;
    }

    /** A new kyc_id for the remitter (replacing any earlier one). */
    public String newKycId(Remitter r) {
        r.kycId = "KYC" + (nextKycId++);
        return r.kycId;
    }

    /** "Sends" a new OTP to the remitter's mobile (logged by State) and keeps it as pending. */
    public State.Otp sendOtp(State st, Remitter r) {
        if (r.otp != null) st.useOtp(r.otp.otpNo);
        r.otp = st.newOtp(r.mobile);
        return r.otp;
    }

    /** Checks the code against the pending OTP; a match uses it up. */
    public boolean confirmOtp(State st, Remitter r, String code) {
        if (r.otp == null || !st.otpMatches(r.otp.otpNo, r.mobile, code)) return false;
        st.useOtp(r.otp.otpNo);
        r.otp = null;
        return true;
    }

    /** The remitter's beneficiary with this id (as sent back by the app), or null. */
    public Beneficiary beneficiary(Remitter r, String id) {
        for (Beneficiary b : r.beneficiaries) {
            if (String.valueOf(b.id).equals(id == null ? null : id.trim())) return b;
        }
        return null;
    }

    /**
     * Adds a beneficiary to the remitter, or returns the one it already has with this account
     * at this bank (its name updated). A blank IFSC stores the bank's global IFSC. A new one is
     * verified (verifiedName) when the account was verified for this remitter before.
     */
    public Beneficiary addBeneficiary(Remitter r, String name, String account, String ifsc, Bank bank, String mobile) {
        for (Beneficiary b : r.beneficiaries) {
            if (b.bank == bank && b.account.equals(account.trim())) {
                if (name != null && !name.trim().isEmpty()) b.name = name.trim();
                return b;
            }
        }
        String i = ifsc == null || ifsc.trim().isEmpty() ? bank.ifsc : ifsc.trim().toUpperCase(Locale.ROOT);
        Beneficiary b = new Beneficiary(nextBeneficiaryId++, r, name == null ? "" : name.trim(), account.trim(), i,
                bank, mobile == null ? "" : mobile.trim());
        b.verifiedName = verifiedHolder(r, bank, account);
        r.beneficiaries.add(b);
        return b;
    }

    /** Holder name of an earlier successful verification of this account for the remitter, or null. */
    public String verifiedHolder(Remitter r, Bank bank, String account) {
        return verifications.get(r.id + "/" + bank.id + "/" + (account == null ? "" : account.trim()));
    }

    // ---- sessions ----

    /** A new session for this user working on this remitter; the app sends it back as dmr_session with dmr_id = remitter id. */
    public String openSession(State.User u, Remitter r) {
        String token = "S" + (nextSession++) + "R" + r.id;
        sessions.put(token, new int[]{u.id, r.id});
        return token;
    }

    /** The remitter of a session this user opened with this dmr_id, or null. */
    public Remitter session(State.User u, String dmrId, String session) {
        int[] s = session == null ? null : sessions.get(session);
        if (s == null || s[0] != u.id || !String.valueOf(s[1]).equals(dmrId == null ? null : dmrId.trim())) return null;
        return remitterById(s[1]);
    }

    // ---- money ----

    /** Transfer charge: 1% of the amount, at least ₹10. */
    public static BigDecimal charge(BigDecimal amount) {
        BigDecimal c = amount.multiply(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP);
        return c.compareTo(money("10")) < 0 ? money("10") : c;
    }

    /**
     * Sends amount from the user's wallet to the beneficiary for the remitter. Refused (nothing
     * changed) when the remitter is not active, the amount is above the remitter's available
     * limit, the account is not held at the beneficiary's bank, or amount + {@link #charge} is
     * above the wallet balance. On success one txn is recorded: service {@link #SERVICE}, amount
     * = total debit, number = account, operator = remitter's provider, status "success", and
     * extra {provider, mode, amount, charge, remitter_mobile, remitter_name, bene_id, bene_name,
     * bene_account, bene_ifsc, bank, ref}; the remitter's used limit grows by amount.
     *
     * @param mode   "IMPS" or "NEFT"
     * @param wallet usually {@link State#WALLET_MAIN}
     */
    public Result transfer(State st, State.User u, Remitter r, Beneficiary b, BigDecimal amount, String mode,
                           String wallet) {
        if (amount == null || amount.signum() <= 0) {
            return new Result(null, "Enter a valid amount");
        }
        if (!r.active) {
            return new Result(null, "Sender " + r.mobile + " is not registered");
        }
        if (amount.compareTo(r.available()) > 0) {
            return new Result(null, "Amount ₹" + State.format(amount) + " is above the sender's available limit of ₹"
                    + State.format(r.available()));
        }
        if (account(b.bank, b.account) == null) {
            return new Result(null, "Transfer failed: account " + b.account + " not found at " + b.bank.name);
        }
        BigDecimal charge = charge(amount);
        BigDecimal total = amount.add(charge);
        BigDecimal balance = st.balance(u, wallet);
        if (total.compareTo(balance) > 0) {
            return new Result(null, "Insufficient balance: ₹" + State.format(balance) + " available, ₹"
                    + State.format(total) + " needed (₹" + State.format(amount) + " + ₹" + State.format(charge)
                    + " charge)");
        }
        State.Txn t = st.debit(u, wallet, total, SERVICE, b.account, r.provider, "success",
                mode + " to " + b.name);
        if (t == null) {
            return new Result(null, "Insufficient balance");
        }
        r.used = r.used.add(amount);
        t.extra.put("provider", r.provider);
        t.extra.put("mode", mode);
        t.extra.put("amount", State.format(amount));
        t.extra.put("charge", State.format(charge));
        t.extra.put("remitter_mobile", r.mobile);
        t.extra.put("remitter_name", r.name());
        t.extra.put("bene_id", String.valueOf(b.id));
        t.extra.put("bene_name", b.name);
        t.extra.put("bene_account", b.account);
        t.extra.put("bene_ifsc", b.ifsc);
        t.extra.put("bank", b.bank.name);
        t.extra.put("ref", String.valueOf(nextRef++));
        return new Result(t, null);
    }

    /**
     * Verifies an account for the remitter: refused when the account is not held at the bank or
     * the wallet is short of {@link #VERIFICATION_CHARGE}. On success the charge is debited as one
     * txn (service {@link #SERVICE_VERIFY}, number = account, operator = provider, extra {provider,
     * bank, bene_account, holder, remitter_mobile}) and the remitter's beneficiaries with this
     * account at this bank get verifiedName (so does one added later, see {@link #verifiedHolder}).
     * The holder name is txn.extra "holder".
     */
    public Result verifyAccount(State st, State.User u, Remitter r, Bank bank, String number, String wallet) {
        Account a = account(bank, number);
        if (a == null) {
            return new Result(null, "Account " + number + " not found at " + bank.name);
        }
        State.Txn t = st.debit(u, wallet, VERIFICATION_CHARGE, SERVICE_VERIFY, a.number, r.provider, "success",
                "Account verification");
        if (t == null) {
            return new Result(null, "Insufficient balance for the verification charge of ₹"
                    + State.format(VERIFICATION_CHARGE));
        }
        t.extra.put("provider", r.provider);
        t.extra.put("bank", bank.name);
        t.extra.put("bene_account", a.number);
        t.extra.put("holder", a.holder);
        t.extra.put("remitter_mobile", r.mobile);
        verifications.put(r.id + "/" + bank.id + "/" + a.number, a.holder);
        for (Beneficiary b : r.beneficiaries) {
            if (b.bank == bank && b.account.equals(a.number)) b.verifiedName = a.holder;
        }
        return new Result(t, null);
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
    }
}
