// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// A distributor's downline: creating users, their list and balances, ledgers, the money (DMR) wallet, credit accounts.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** userRegistterLink, usersList, userLedgerReport, RECENT_FUND, MT_UserList, MT_balance, MT_ledgerReport, accountInfo. */
public final class DistributorEndpoints {

    /** The service name of the rows a fund transfer (FundEndpoints) writes on both sides. */
    public static final String FUND_TRANSFER = "fund_transfer";
    static final int PAGE = 20;
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    private DistributorEndpoints() {
    }

    /** Amounts received against a credit (ledger) entry, by the entry's txn id. */
    public static final class Accounts {
        public final Map<Long, BigDecimal> paid = new HashMap<>();
    }

    public static void register(StandInServer s) {
        s.register("userRegistterLink", DistributorEndpoints::createUser);
        s.register("usersList", c -> users(c, false));
        s.register("MT_UserList", c -> users(c, true));
        s.register("userLedgerReport", DistributorEndpoints::userLedger);
        s.register("RECENT_FUND", DistributorEndpoints::recentFund);
        s.register("MT_balance", DistributorEndpoints::moneyBalance);
        s.register("MT_ledgerReport", DistributorEndpoints::moneyLedger);
        s.register("accountInfo", DistributorEndpoints::accountInfo);
    }

    /** A distributor adds a retailer (a super-distributor a distributor) under itself, with a new password. */
    static JSONObject createUser(Call c) {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            if (me == null || State.TYPE_RETAILER.equals(me.type)) {
                return Endpoint.failed("Not allowed");
            }
            String mobile = c.param("mobile_number", "").trim();
            if (!mobile.matches("\\d{10}")) {
                return Endpoint.failed("Enter a valid 10 digit mobile number");
            }
            if (st.userByMobile(mobile) != null) {
                return Endpoint.failed("Mobile number " + mobile + " is already registered");
            }
            String type = State.TYPE_SUPER_DISTRIBUTOR.equals(me.type) ? State.TYPE_DISTRIBUTOR : State.TYPE_RETAILER;
            String password = String.format("%06d", new SecureRandom().nextInt(1_000_000));
            State.User u = st.addUser(mobile, password, c.param("retailer_name", ""), c.param("agency_name", ""),
                    c.param("retailer_email", ""), type, me.id);
            for (String k : new String[]{"address", "city", "state", "pin_code"}) {
                u.profile.put(k, c.param(k, ""));
            }
            StandInServer.log("SMS to " + mobile + ": your password is " + password);
            return Endpoint.success("User created. The login password " + password + " is sent to " + mobile);
        }
    }

    /** The caller's direct downline; the money list leaves out balances and dates, as its screen reads. */
    static JSONObject users(Call c, boolean money) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            if (me == null) {
                return Endpoint.failed("Invalid user");
            }
            JSONArray rows = new JSONArray();
            for (State.User u : st.children(me.id)) {
                JSONObject row = new JSONObject().put("uid", String.valueOf(u.id)).put("type", u.type)
                        .put("name", u.name).put("agency_name", u.agencyName).put("username", u.mobile);
                if (!money) {
                    row.put("mobile", u.mobile).put("balance", State.format(st.balance(u, State.WALLET_MAIN)))
                            .put("joined_date", u.joined.format(SHOWN));
                }
                rows.put(row);
            }
            return rows.length() == 0 ? Endpoint.failed("No users found") : Endpoint.success(rows);
        }
    }

    /** The ledger of the caller, or of one of its downline when child_id names one; paged by start. */
    static JSONObject userLedger(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            State.User who = me == null ? null : child(c, me);
            if (who == null) {
                return Endpoint.failed("Invalid user").put("scroll", "");
            }
            return ReportEndpoints.ledgerPage(st.txns(who), State.WALLET_MAIN, "All", c.param("from"), c.param("to"),
                    ReportEndpoints.offset(c), PAGE);
        }
    }

    /** The caller's rows with one downline user: the transfers between them. */
    static JSONObject recentFund(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            State.User child = me == null ? null : child(c, me);
            if (child == null || child == me) {
                return Endpoint.failed("Select a user");
            }
            List<State.Txn> rows = new ArrayList<>();
            for (State.Txn t : st.txns(me)) {
                if (FUND_TRANSFER.equals(t.service) && String.valueOf(child.id).equals(t.extra.get("party_id"))) {
                    rows.add(t);
                }
            }
            JSONObject reply = ReportEndpoints.ledgerPage(rows, State.WALLET_MAIN, "All", "", "", 0, rows.size());
            reply.remove("scroll");
            return "success".equals(reply.getString("status")) ? reply : Endpoint.failed("No transfers with this user");
        }
    }

    static JSONObject moneyBalance(Call c) {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            return me == null ? Endpoint.failed("Invalid user") : Endpoint.success(State.format(st.balance(me, FundEndpoints.WALLET_DMR)));
        }
    }

    static JSONObject moneyLedger(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            if (me == null) {
                return Endpoint.failed("Invalid user");
            }
            List<State.Txn> mine = st.txns(me);
            JSONObject reply = ReportEndpoints.ledgerPage(mine, FundEndpoints.WALLET_DMR, "All", c.param("from"),
                    c.param("to"), 0, mine.size());
            reply.remove("scroll");
            return reply;
        }
    }

    /**
     * Credit accounts: each fund transfer to a downline user is an amount due from that user;
     * add_entry records an amount received against one transfer.
     */
    static JSONObject accountInfo(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User me = c.user();
            if (me == null) {
                return Endpoint.failed("Invalid user");
            }
            Accounts acc = st.area(Accounts.class, Accounts::new);
            String type = c.param("process_type", "");
            if (type.equals("add_entry")) {
                State.Txn t = st.txn(parseLong(c.param("ledger_id")));
                BigDecimal amount = State.parseAmount(c.param("amount"));
                if (t == null || t.userId != me.id || !FUND_TRANSFER.equals(t.service)) {
                    return Endpoint.failed("No such entry");
                }
                BigDecimal due = t.amount.subtract(acc.paid.getOrDefault(t.id, BigDecimal.ZERO));
                if (amount == null || amount.signum() <= 0 || amount.compareTo(due) > 0) {
                    return Endpoint.failed("Enter an amount up to the due " + State.format(due));
                }
                acc.paid.merge(t.id, amount, BigDecimal::add);
                return Endpoint.success("Received " + State.format(amount));
            }
            JSONArray rows = new JSONArray();
            for (State.User u : st.children(me.id)) {
                if (type.equals("acc_list_info") && !String.valueOf(u.id).equals(c.param("to_id"))) {
                    continue;
                }
                BigDecimal given = BigDecimal.ZERO;
                BigDecimal paid = BigDecimal.ZERO;
                for (State.Txn t : st.txns(me)) {
                    if (!FUND_TRANSFER.equals(t.service) || !String.valueOf(u.id).equals(t.extra.get("party_id"))
                            || t.closing.compareTo(t.opening) >= 0) {
                        continue;   // only what was given to this user
                    }
                    BigDecimal got = acc.paid.getOrDefault(t.id, BigDecimal.ZERO);
                    given = given.add(t.amount);
                    paid = paid.add(got);
                    if (type.equals("acc_list_info")) {
                        rows.put(new JSONObject().put("name", u.name).put("agency_name", u.agencyName)
                                .put("mobile", u.mobile).put("acc_id", String.valueOf(u.id))
                                .put("ledger_id", String.valueOf(t.id)).put("date", t.date.format(SHOWN))
                                .put("total_due", rupees(t.amount)).put("paid_due", rupees(got))
                                .put("Total", rupees(t.amount.subtract(got))));
                    }
                }
                if (type.equals("acc_list") && given.signum() > 0) {
                    rows.put(new JSONObject().put("name", u.name).put("agency_name", u.agencyName)
                            .put("mobile", u.mobile).put("transferred_due", State.format(given))
                            .put("paid_due", State.format(paid)).put("to_id", String.valueOf(u.id))
                            .put("Total_due", State.format(given.subtract(paid))));
                }
            }
            return rows.length() == 0 ? Endpoint.failed("No accounts found") : Endpoint.success(rows);
        }
    }

    /** Without decimals when whole ("400"): an entry's row reads its amounts as whole rupees. */
    static String rupees(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    /** The caller itself when child_id is empty, else that user if it is in the caller's downline. */
    static State.User child(Call c, State.User me) {
        String id = c.param("child_id", "");
        if (id.isEmpty()) {
            return me;
        }
        State.User u = c.state.user((int) parseLong(id));
        for (State.User p = u; p != null; p = c.state.user(p.parentId)) {
            if (p.parentId == me.id) {
                return u;
            }
        }
        return null;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
