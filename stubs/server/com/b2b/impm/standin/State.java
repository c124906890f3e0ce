// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// In-memory state shared by every endpoint area.
package com.b2b.impm.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, wallets, transactions and OTPs of the stand-in server.
 * <p>
 * Thread safety: every method is synchronized on this object. The mutable fields of {@link User}
 * and {@link Txn} may be read or changed by an endpoint only inside {@code synchronized (state)}
 * (an endpoint that does several steps, e.g. check then debit, wraps them all in one block).
 * <p>
 * Wallets are named; {@link #WALLET_MAIN} is the wallet userWalletBalLink reports as "message",
 * {@link #WALLET_AEPS} the one it reports as "aeps_bal". An area may use any other name (say "dmr");
 * a wallet never touched reads as zero.
 */
public final class State {

    // Seeded accounts (plain passwords; the app sends sha1 hex of them).
    public static final String SUPER_DISTRIBUTOR_MOBILE = "9000000001";
    public static final String SUPER_DISTRIBUTOR_PASSWORD = "super123";
    public static final String DISTRIBUTOR_MOBILE = "9000000002";
    public static final String DISTRIBUTOR_PASSWORD = "dist123";
    public static final String RETAILER_MOBILE = "9000000003";
    public static final String RETAILER_PASSWORD = "retail123";
    /**
     * Retailers under the distributor whom the server gives other providers, so that together the
     * seeded retailers reach every provider's screen: mobile (password {@link #RETAILER_PASSWORD}),
     * name, agency, then the providers of Money Transfer 1, Money Transfer 2, AEPS and AEPS Payout,
     * and the AEPS wallet.
     */
    public static final String[][] PROVIDER_RETAILERS = {
            {"9000000004", "Arun Kumar", "Arun Telecom", DmtData.INSTANTPAY, DmtData.YAPAY, AepsEndpoints.EKO, DmtData.EKO_AEPS, "250"},
            {"9000000005", "Banu Priya", "Banu Communications", DmtData.CYRUSDMT, DmtData.INSTANTPAY, AepsEndpoints.CYRUS, DmtData.INSTANTPAY, "250"},
            {"9000000006", "Charles Dinesh", "Charles Recharges", DmtData.ACCUPAY, DmtData.INSTANTPAY, AepsEndpoints.CYRUS, DmtData.CYRUS_AEPS, "0"}};

    public static final String TYPE_RETAILER = "retailer";
    public static final String TYPE_DISTRIBUTOR = "distributor";
    public static final String TYPE_SUPER_DISTRIBUTOR = "super-distributor";

    public static final String WALLET_MAIN = "main";
    public static final String WALLET_AEPS = "aeps";

    public static final class User {
        public final int id;
        public final String mobile;
        /** sha1 hex of the mobile, what the app sends as user_name. */
        public final String userName;
        /** sha1 hex of the plain password. */
        public String passwordHash;
        public String name;
        public String agencyName;
        public String email;
        public String emailVerify = "0";
        /** {@link #TYPE_RETAILER}, {@link #TYPE_DISTRIBUTOR} or {@link #TYPE_SUPER_DISTRIBUTOR}. */
        public String type;
        /** 0 = no parent (company). */
        public int parentId;
        public String moneyTransfer = "1";
        public String fundReq = "1";
        public String isSecureLogin = "0";
        public String isGateway = "0";
        public String dmrLocation = "0";
        public final LocalDateTime joined = LocalDateTime.now();
        /** Session tokens issued by loginLink; each login adds one. */
        public final Set<String> tokens = new HashSet<>();
        /** Wallet name to balance (scale 2); see {@link State#balance}. */
        public final Map<String, BigDecimal> wallets = new HashMap<>();
        /** Other profile fields by the key the app uses (address, city, state, pincode, gender, aadhaar, ...). */
        public final Map<String, String> profile = new LinkedHashMap<>();

        User(int id, String mobile) {
            this.id = id;
            this.mobile = mobile;
            this.userName = sha1(mobile);
        }
    }

    /** One money movement or service request of a user (a row for reports and ledgers). */
    public static final class Txn {
        public final long id;
        public final int userId;
        public final String wallet;
        public final String service;
        public final String number;
        public final String operator;
        public final BigDecimal amount;
        public final LocalDateTime date = LocalDateTime.now();
        /** Wallet balance before and after this row (equal when no money moved). */
        public final BigDecimal opening;
        public final BigDecimal closing;
        /** e.g. "success", "failed", "pending". */
        public String status;
        public String remarks;
        /** Area-specific columns (beneficiary, ifsc, operator reference, ...). */
        public final Map<String, String> extra = new LinkedHashMap<>();

        Txn(long id, int userId, String wallet, String service, String number, String operator,
            BigDecimal amount, BigDecimal opening, BigDecimal closing, String status, String remarks) {
            this.id = id;
            this.userId = userId;
            this.wallet = wallet;
            this.service = service;
            this.number = number;
            this.operator = operator;
            this.amount = amount;
            this.opening = opening;
            this.closing = closing;
            this.status = status;
            this.remarks = remarks;
        }
    }

    /** An OTP "sent" to a mobile; otpNo is what the app sends back with the typed code. */
    public static final class Otp {
        public final String otpNo;
        public final String mobile;
        public final String code;

        Otp(String otpNo, String mobile, String code) {
            this.otpNo = otpNo;
            this.mobile = mobile;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private int nextUserId = 1;
    private long nextTxnId = 1001;
    private int nextOtpNo = 1;
    private final Map<Class<?>, Object> areas = new HashMap<>();

    /** A fresh state with the seeded accounts. */
    public State() {
        User sds = addUser(SUPER_DISTRIBUTOR_MOBILE, SUPER_DISTRIBUTOR_PASSWORD, "Suresh Kumar",
                "Kumar Super Agency", "super@example.com", TYPE_SUPER_DISTRIBUTOR, 0);
        sds.wallets.put(WALLET_MAIN, money("50000"));
        User dis = addUser(DISTRIBUTOR_MOBILE, DISTRIBUTOR_PASSWORD, "Divya Raman",
                "Raman Distributors", "distributor@example.com", TYPE_DISTRIBUTOR, sds.id);
        dis.wallets.put(WALLET_MAIN, money("10000"));
        dis.wallets.put(FundEndpoints.WALLET_DMR, money("5000"));
        User ret = addUser(RETAILER_MOBILE, RETAILER_PASSWORD, "Ravi Shankar",
                "Ravi Mobiles", "retailer@example.com", TYPE_RETAILER, dis.id);
        ret.wallets.put(WALLET_MAIN, money("1500"));
        ret.wallets.put(WALLET_AEPS, money("250"));
        ret.moneyTransfer = "1";
        ret.fundReq = "1";
        ret.dmrLocation = "0";
        for (String[] p : PROVIDER_RETAILERS) {
            User r = addUser(p[0], RETAILER_PASSWORD, p[1], p[2], "retailer" + p[0].substring(9) + "@example.com",
                    TYPE_RETAILER, dis.id);
            r.wallets.put(WALLET_MAIN, money("1500"));
            r.wallets.put(WALLET_AEPS, money(p[7]));
            r.moneyTransfer = "1";
            r.fundReq = "1";
            r.dmrLocation = "0";
            DmtData.of(this).setProvider(r, DmtData.ENTRY_DMT1, p[3]);
            DmtData.of(this).setProvider(r, DmtData.ENTRY_DMT2, p[4]);
            DmtData.of(this).setProvider(r, DmtData.ENTRY_AEPS_PAYOUT, p[6]);
            AepsEndpoints.data(this).providers.put(r.id, p[5]);
        }
    }

    /** The state an endpoint area keeps of its own (one object per area class), made on first use. */
    public synchronized <T> T area(Class<T> type, java.util.function.Supplier<T> make) {
        return type.cast(areas.computeIfAbsent(type, k -> make.get()));
    }

    // ---- users ----

    /** Creates a user with zero wallets; flags take the User defaults. */
    public synchronized User addUser(String mobile, String plainPassword, String name, String agencyName,
                                     String email, String type, int parentId) {
        User u = new User(nextUserId++, mobile);
        u.passwordHash = sha1(plainPassword);
        u.name = name;
        u.agencyName = agencyName;
        u.email = email;
        u.type = type;
        u.parentId = parentId;
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByMobile(String mobile) {
        if (mobile == null) return null;
        for (User u : users.values()) {
            if (u.mobile.equals(mobile.trim())) return u;
        }
        return null;
    }

    /** By sha1 hex of the mobile (hex case ignored). */
    public synchronized User userByUserName(String userName) {
        if (userName == null) return null;
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(userName.trim())) return u;
        }
        return null;
    }

    /** Direct children of a user, in creation order. */
    public synchronized List<User> children(int parentId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.parentId == parentId) list.add(u);
        }
        return list;
    }

    /** Nearest ancestor (parent, grandparent, ...) of the given type, or null. */
    public synchronized User ancestor(User u, String type) {
        User p = users.get(u.parentId);
        while (p != null) {
            if (p.type.equals(type)) return p;
            p = users.get(p.parentId);
        }
        return null;
    }

    /** The app sends passwords as sha1 hex of the plain text. */
    public synchronized boolean passwordMatches(User u, String sha1Hex) {
        return sha1Hex != null && u.passwordHash.equalsIgnoreCase(sha1Hex.trim());
    }

    public synchronized void setPassword(User u, String plainPassword) {
        u.passwordHash = sha1(plainPassword);
    }

    /** Issues a new random session token for the user (earlier ones stay valid). */
    public synchronized String newToken(User u) {
        String token = hex(16);
        u.tokens.add(token);
        return token;
    }

    public synchronized boolean tokenValid(User u, String token) {
        return token != null && u.tokens.contains(token);
    }

    // ---- wallets and transactions ----

    public synchronized BigDecimal balance(User u, String wallet) {
        BigDecimal b = u.wallets.get(wallet);
        return b == null ? money("0") : b;
    }

    /**
     * Takes amount from the wallet and records a Txn. Returns null (nothing changed) when the
     * amount is not positive or is above the balance.
     */
    public synchronized Txn debit(User u, String wallet, BigDecimal amount, String service, String number,
                                  String operator, String status, String remarks) {
        BigDecimal opening = balance(u, wallet);
        if (amount == null || amount.signum() <= 0 || amount.compareTo(opening) > 0) return null;
        BigDecimal closing = opening.subtract(amount).setScale(2, RoundingMode.HALF_UP);
        u.wallets.put(wallet, closing);
        return addTxn(u, wallet, service, number, operator, amount, opening, closing, status, remarks);
    }

    /** Adds amount to the wallet and records a Txn. Returns null when the amount is not positive. */
    public synchronized Txn credit(User u, String wallet, BigDecimal amount, String service, String number,
                                   String operator, String status, String remarks) {
        if (amount == null || amount.signum() <= 0) return null;
        BigDecimal opening = balance(u, wallet);
        BigDecimal closing = opening.add(amount).setScale(2, RoundingMode.HALF_UP);
        u.wallets.put(wallet, closing);
        return addTxn(u, wallet, service, number, operator, amount, opening, closing, status, remarks);
    }

    /** Records a Txn that moves no money (e.g. a refused request). */
    public synchronized Txn record(User u, String wallet, BigDecimal amount, String service, String number,
                                   String operator, String status, String remarks) {
        BigDecimal b = balance(u, wallet);
        return addTxn(u, wallet, service, number, operator, amount, b, b, status, remarks);
    }

    private Txn addTxn(User u, String wallet, String service, String number, String operator, BigDecimal amount,
                       BigDecimal opening, BigDecimal closing, String status, String remarks) {
        Txn t = new Txn(nextTxnId++, u.id, wallet, service, number, operator,
                amount == null ? null : amount.setScale(2, RoundingMode.HALF_UP), opening, closing, status, remarks);
        txns.add(t);
        return t;
    }

    public synchronized Txn txn(long id) {
        for (Txn t : txns) {
            if (t.id == id) return t;
        }
        return null;
    }

    /** The user's Txns, oldest first (a copy). */
    public synchronized List<Txn> txns(User u) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : txns) {
            if (t.userId == u.id) list.add(t);
        }
        return list;
    }

    // ---- OTPs ----

    /** Makes a 6-digit OTP for the mobile and logs it (in place of the SMS). */
    public synchronized Otp newOtp(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        Otp otp = new Otp(String.valueOf(nextOtpNo++), mobile, code);
        otps.put(otp.otpNo, otp);
        StandInServer.log("SMS to " + mobile + ": your OTP is " + code + " (otp_no " + otp.otpNo + ")");
        return otp;
    }

    /** True when otpNo was issued for this mobile with this code (does not use it up). */
    public synchronized boolean otpMatches(String otpNo, String mobile, String code) {
        Otp otp = otpNo == null ? null : otps.get(otpNo);
        return otp != null && otp.mobile.equals(mobile) && otp.code.equals(code == null ? null : code.trim());
    }

    /** The latest OTP sent to the mobile and not used yet (what its SMS said), or null. */
    public synchronized Otp otpSentTo(String mobile) {
        Otp last = null;
        for (Otp otp : otps.values()) {
            if (otp.mobile.equals(mobile) && (last == null || Integer.parseInt(otp.otpNo) > Integer.parseInt(last.otpNo))) {
                last = otp;
            }
        }
        return last;
    }

    public synchronized void useOtp(String otpNo) {
        otps.remove(otpNo);
    }

    // ---- helpers ----

    /** Lower-case sha1 hex, as the app's user_name/password hashes. */
    public static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A typed amount ("100", "100.5") as scale-2 BigDecimal, or null when it is not a number. */
    public static BigDecimal parseAmount(String text) {
        if (text == null) return null;
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Amount as the app shows it, e.g. "150.00". */
    public static String format(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
