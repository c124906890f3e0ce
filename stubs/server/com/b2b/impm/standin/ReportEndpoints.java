// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Reports (recharge and bill rows, ledger, TNEB bills, commissions) and complaints.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * latestTransactionsLink, comontransactionStatusLink, transactionStatusLink, TNEB_Report,
 * ledgerReportLink, commissionsLink, complainsType, complainRegister, complainappRegister and
 * complaintList.
 * <p>
 * Every report is read off the State's transactions, newest first. The recharge, bill and TNEB
 * reports list the calling user's rows and those of the users below them (a distributor sees his
 * retailers' rows, as the retailer name and mobile columns and the "Retailer Mobile No." search
 * imply); the ledger lists the user's own rows only.
 * <ul>
 * <li>recharge and bill rows are the Txns whose {@code service} is one of {@link #RECHARGE_SERVICES}
 * (the kinds of request rechargeLink takes); TNEB bills are service "eb", the row type the app
 * itself treats as an electricity bill;</li>
 * <li>the ledger is every Txn of the main wallet that moved money (opening differs from closing);</li>
 * <li>a report column the Txn has no field for (auth_code, e_name, regional_code, batch_id,
 * ret_comm, payment_tracking_id, total_commission, payment_mode, card_name) is taken from
 * {@code Txn.extra} under the app's own key, so the area that records a Txn can fill it; TNEB_Report's
 * region_code is the zone a TNEB payment stored as regional_code.</li>
 * </ul>
 */
public final class ReportEndpoints {

    /** Txn.service values that are recharge and bill rows. */
    public static final List<String> RECHARGE_SERVICES = Collections.unmodifiableList(Arrays.asList(
            "prepaid", "postpaid", "dth", "utility", "eb", "bbps", "fast_tag", "challon"));
    /** The rows of filter_type "utility_all" (UtilityTransactionFragment). */
    public static final List<String> UTILITY_SERVICES = Collections.unmodifiableList(Arrays.asList(
            "utility", "eb", "bbps"));
    /** The TNEB bill rows (TNEB_Report). */
    public static final String SERVICE_EB = "eb";

    /** Rows per page of the paged reports (the app asks for the next page with start = rows shown). */
    static final int PAGE = 10;
    /** Rows of latestTransactionsLink. */
    static final int LATEST = 10;

    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    /** The app sends "dd-M-yyyy" (default) or "dd-MM-yyyy" (date picker); both parse with d-M-yyyy. */
    private static final DateTimeFormatter ASKED_DATE = DateTimeFormatter.ofPattern("d-M-yyyy");

    private ReportEndpoints() {
    }

    /** One complaint, free (complainRegister) or on a transaction (complainappRegister). */
    public static final class Complaint {
        public final int id;
        public final int userId;
        public final String type;
        public final String title;
        public final String comments;
        /** The Txn complained about, or 0 for a free complaint. */
        public final long txnId;
        public final LocalDateTime date = LocalDateTime.now();
        /** "processing" until answered, then "solved". */
        public String status = "processing";
        public String replyDate = "";
        public String remarks = "";

        Complaint(int id, int userId, String type, String title, String comments, long txnId) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.title = title;
            this.comments = comments;
            this.txnId = txnId;
        }
    }

    /** This area's own state: complaint types, complaints and the commission table. */
    public static final class Data {
        public final List<String> complaintTypes = new ArrayList<>(Arrays.asList(
                "Recharge", "Bill payment", "Money transfer", "Wallet", "Other"));
        public final List<Complaint> complaints = new ArrayList<>();
        int nextComplaintId = 1;
        /** Operator type (serviceProvidersLink "type") to its name in the commission list. */
        public final Map<String, String> opTypes = new LinkedHashMap<>();
        /** User type to (operator type to commission in percent). */
        public final Map<String, Map<String, String>> rates = new HashMap<>();

        public Data() {
            String[][] types = {{"1", "Prepaid"}, {"2", "Postpaid"}, {"3", "DTH"}, {"4", "Landline"},
                    {"5", "Electricity"}, {"6", "Gas"}, {"7", "Water"}, {"8", "FASTag"}, {"9", "Challan"}};
            for (String[] t : types) opTypes.put(t[0], t[1]);
            rates.put(State.TYPE_RETAILER, table("2.50", "1.00", "3.00", "0.50", "0.50", "0.75", "0.50", "0.40", "0.30"));
            rates.put(State.TYPE_DISTRIBUTOR, table("0.50", "0.20", "0.60", "0.10", "0.10", "0.15", "0.10", "0.08", "0.06"));
            rates.put(State.TYPE_SUPER_DISTRIBUTOR, table("0.25", "0.10", "0.30", "0.05", "0.05", "0.08", "0.05", "0.04", "0.03"));
        }

        private static Map<String, String> table(String... percents) {
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < percents.length; i++) m.put(String.valueOf(i + 1), percents[i]);
            return m;
        }

        /** The complaint about this Txn, or null. */
        public Complaint complaintOn(long txnId) {
            for (Complaint k : complaints) {
                if (k.txnId == txnId) return k;
            }
            return null;
        }
    }

    public static void register(StandInServer s) {
        s.register("latestTransactionsLink", ReportEndpoints::latest);
        s.register("comontransactionStatusLink", ReportEndpoints::serviceRows);
        s.register("transactionStatusLink", ReportEndpoints::search);
        s.register("TNEB_Report", ReportEndpoints::tneb);
        s.register("ledgerReportLink", ReportEndpoints::ledger);
        s.register("commissionsLink", ReportEndpoints::commissions);
        s.register("complainsType", ReportEndpoints::complaintTypes);
        s.register("complainRegister", ReportEndpoints::complain);
        s.register("complainappRegister", ReportEndpoints::complainOnTxn);
        s.register("complaintList", ReportEndpoints::complaints);
    }

    static Data data(Call c) {
        return c.state.area(Data.class, Data::new);
    }

    private static final String SESSION = "Session expired. Please login again";

    // ---- recharge and bill rows ----

    /** {user_name, std}: the latest recharge and bill rows. */
    static JSONObject latest(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION);
            List<State.Txn> rows = byService(scope(st, u), RECHARGE_SERVICES);
            if (rows.isEmpty()) return Endpoint.failed("No recharges yet");
            JSONArray out = new JSONArray();
            for (State.Txn t : rows.subList(0, Math.min(LATEST, rows.size()))) out.put(rechargeRow(c, t));
            return Endpoint.success(out);
        }
    }

    /**
     * Recharge and bill rows, paged. filter_type: "all"; "utility_all"; a result ("success",
     * "failed", "pending", "processing"); or a service ("Fastag" is fast_tag, "Challon" challon).
     * from/to (when sent) bound the date, txn_no (when not empty) searches, start is the offset.
     * Every reply carries scroll: "scroll" while more rows follow this page, else "".
     */
    static JSONObject serviceRows(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION).put("scroll", "");
            String filter = c.param("filter_type", "all").trim().toLowerCase(Locale.ROOT);
            List<State.Txn> rows;
            if (filter.equals("utility_all")) {
                rows = byService(scope(st, u), UTILITY_SERVICES);
            } else if (filter.equals("all") || filter.isEmpty()) {
                rows = byService(scope(st, u), RECHARGE_SERVICES);
            } else if (Arrays.asList("success", "failed", "pending", "processing").contains(filter)) {
                rows = new ArrayList<>();
                for (State.Txn t : byService(scope(st, u), RECHARGE_SERVICES)) {
                    if (filter.equalsIgnoreCase(t.status)) rows.add(t);
                }
            } else {
                rows = byService(scope(st, u), Collections.singletonList(filter.equals("fastag") ? "fast_tag" : filter));
            }
            rows = searched(st, rows, c.param("txn_no", ""));
            try {
                rows = dated(rows, c.param("from"), c.param("to"));
            } catch (DateTimeParseException e) {
                return Endpoint.failed("Invalid date").put("scroll", "");
            }
            if (rows.isEmpty()) return Endpoint.failed("No transactions found").put("scroll", "");
            int start = offset(c);
            JSONArray out = new JSONArray();
            for (State.Txn t : page(rows, start)) out.put(rechargeRow(c, t));
            return Endpoint.success(out).put("scroll", more(rows, start) ? "scroll" : "");
        }
    }

    /**
     * {user_name, txn_no}: sent alike by TransactionStatusFragment (recharge search) and
     * FragmentAddWalletTransaction (payment search), so neither caller can be told apart by what
     * it sends: every row matching txn_no (any of the user's Txns; all of them when txn_no is
     * empty) carries both the recharge columns and the online payment columns.
     */
    static JSONObject search(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION);
            String txnNo = c.param("txn_no", "").trim();
            List<State.Txn> rows = searched(st, scope(st, u), txnNo);
            // the online payments' search (FragmentAddWalletTransaction) sends the same params
            rows.removeIf(t -> FundEndpoints.SERVICE_PAYMENT.equals(t.service));
            JSONArray out = FundEndpoints.paymentRows(st, u, txnNo);
            if (rows.isEmpty() && out.length() == 0) {
                return Endpoint.failed(txnNo.isEmpty() ? "No transactions found" : "No transaction found for " + txnNo);
            }
            for (State.Txn t : rows) out.put(paymentColumns(rechargeRow(c, t), t));
            return Endpoint.success(out);
        }
    }

    /** {user_name [, txn_no], std}: TNEB bill payments (service "eb"). */
    static JSONObject tneb(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION);
            List<State.Txn> rows = searched(st, byService(scope(st, u), Collections.singletonList(SERVICE_EB)),
                    c.param("txn_no", ""));
            if (rows.isEmpty()) return Endpoint.failed("No EB bill payments found");
            JSONArray out = new JSONArray();
            for (State.Txn t : rows) {
                State.User owner = st.user(t.userId);
                out.put(new JSONObject()
                        .put("id", String.valueOf(t.id))
                        .put("e_name", extra(t, "e_name", ""))
                        .put("e_amount", amount(t.amount))
                        .put("region_code", extra(t, "regional_code", ""))
                        .put("e_status", t.status)
                        .put("e_number", text(t.number))
                        .put("ret_tot_debit", State.format(t.opening.subtract(t.closing).max(BigDecimal.ZERO)))
                        .put("ret_name", owner.name)
                        .put("mobile_number", owner.mobile)
                        .put("before_bal", State.format(t.opening))
                        .put("e_remark", text(t.remarks))
                        .put("batch_id", extra(t, "batch_id", ""))
                        .put("date", t.date.format(ROW_DATE))
                        .put("after_bal", State.format(t.closing))
                        .put("ret_comm", extra(t, "ret_comm", "0")));
            }
            return Endpoint.success(out);
        }
    }

    // ---- ledger ----

    /**
     * {user_name, from, to, txn_type ("All" | "Credit" | "Debit"), start, std}: every money
     * movement of the main wallet, with the opening balance in its comment and the closing one as
     * its balance. Paged like comontransactionStatusLink (scroll on every reply).
     */
    static JSONObject ledger(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION).put("scroll", "");
            return ledgerPage(st.txns(u), State.WALLET_MAIN, c.param("txn_type", "All"), c.param("from"),
                    c.param("to"), offset(c), PAGE);
        }
    }

    /**
     * Ledger rows {id, type, comment, debit, credit, date, balance} of one wallet's money movements
     * (type "All", "Credit" or "Debit"), newest first, dated from..to, a page of pageSize rows from
     * start; "scroll" says whether more follow. Also the distributor's ledgers (DistributorEndpoints).
     */
    static JSONObject ledgerPage(List<State.Txn> txns, String wallet, String type, String from, String to,
                                 int start, int pageSize) throws Exception {
        List<State.Txn> rows = new ArrayList<>();
        for (State.Txn t : newestFirst(txns)) {
            int move = t.closing.compareTo(t.opening);
            if (!wallet.equals(t.wallet) || move == 0) continue;
            if (type.trim().equalsIgnoreCase("Credit") && move < 0) continue;
            if (type.trim().equalsIgnoreCase("Debit") && move > 0) continue;
            rows.add(t);
        }
        try {
            rows = dated(rows, from, to);
        } catch (DateTimeParseException e) {
            return Endpoint.failed("Invalid date").put("scroll", "");
        }
        if (start >= rows.size()) return Endpoint.failed("No ledger entries found").put("scroll", "");
        JSONArray out = new JSONArray();
        for (State.Txn t : rows.subList(start, Math.min(start + pageSize, rows.size()))) {
            BigDecimal moved = t.closing.subtract(t.opening);
            String zero = State.format(BigDecimal.ZERO);
            String comment = "<b>" + t.service + (t.number == null ? "" : " " + t.number) + "</b>"
                    + (t.remarks == null || t.remarks.isEmpty() ? "" : " " + t.remarks)
                    + "<br>Opening balance \u20B9" + State.format(t.opening)
                    + ", closing balance \u20B9" + State.format(t.closing);
            out.put(new JSONObject()
                    .put("id", String.valueOf(t.id))
                    .put("type", moved.signum() > 0 ? "Credit" : "Debit")
                    .put("comment", comment)
                    .put("debit", moved.signum() < 0 ? State.format(moved.negate()) : zero)
                    .put("credit", moved.signum() > 0 ? State.format(moved) : zero)
                    .put("date", t.date.format(ROW_DATE))
                    .put("balance", State.format(t.closing)));
        }
        return Endpoint.success(out).put("scroll", start + pageSize < rows.size() ? "scroll" : "");
    }

    // ---- commissions ----

    /**
     * {user_name, std}: one row per operator of the operator master, with this user type's
     * commission for the operator's type. On failure message is false (the app reads it with
     * getBoolean).
     */
    static JSONObject commissions(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            Map<String, String> rates = u == null ? null : data(c).rates.get(u.type);
            if (rates == null) return Endpoint.failed(false);
            JSONArray out = new JSONArray();
            for (String[] p : HomeEndpoints.data(c).providers) {
                String rate = rates.get(p[1]);
                if (rate == null || "0".equals(p[0])) continue;   // id 0: a "Select" row, no operator
                out.put(new JSONObject().put("name", p[2]).put("rtl_com", rate + " %")
                        .put("op_type", data(c).opTypes.get(p[1])));
            }
            return Endpoint.success(out);
        }
    }

    // ---- complaints ----

    /** std only: message is the list of complaint types (strings). */
    static JSONObject complaintTypes(Call c) {
        synchronized (c.state) {
            return Endpoint.success(new JSONArray(data(c).complaintTypes));
        }
    }

    /** {user_name, type, title, comments, std}: a free complaint. */
    static JSONObject complain(Call c) {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION);
            Data d = data(c);
            String type = c.param("type", "").trim();
            String title = c.param("title", "").trim();
            String comments = c.param("comments", "").trim();
            if (!d.complaintTypes.contains(type)) return Endpoint.failed("Choose a complaint type");
            if (title.isEmpty() || comments.isEmpty()) return Endpoint.failed("Enter the complaint title and description");
            Complaint k = new Complaint(d.nextComplaintId++, u.id, type, title, comments, 0);
            d.complaints.add(k);
            return Endpoint.success("Complaint registered. Your ticket number is " + k.id);
        }
    }

    /**
     * {user_name, rch_id = the row's id, comments, std}: a complaint on one of the user's
     * transactions; the row's ticket then shows its number. One complaint per transaction.
     */
    static JSONObject complainOnTxn(Call c) {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION);
            Data d = data(c);
            String rchId = c.param("rch_id", "").trim();
            State.Txn t = null;
            try {
                t = st.txn(Long.parseLong(rchId));
            } catch (NumberFormatException e) {
                // not a transaction id
            }
            if (t == null || !scope(st, u).contains(t)) return Endpoint.failed("No transaction " + rchId);
            Complaint earlier = d.complaintOn(t.id);
            if (earlier != null) {
                return Endpoint.failed("A complaint on transaction " + t.id + " is already registered, ticket number " + earlier.id);
            }
            String comments = c.param("comments", "").trim();
            if (comments.isEmpty()) return Endpoint.failed("Describe the problem with transaction " + t.id);
            String title = "Transaction " + t.id + ": " + t.service + (t.number == null ? "" : " " + t.number)
                    + " \u20B9" + amount(t.amount);
            Complaint k = new Complaint(d.nextComplaintId++, u.id, "Transaction", title, comments, t.id);
            d.complaints.add(k);
            return Endpoint.success("Complaint on transaction " + t.id + " registered. Your ticket number is " + k.id);
        }
    }

    /** {user_name, std}: the user's complaints, newest first. */
    static JSONObject complaints(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return Endpoint.failed(SESSION);
            JSONArray out = new JSONArray();
            List<Complaint> all = data(c).complaints;
            for (int i = all.size() - 1; i >= 0; i--) {
                Complaint k = all.get(i);
                if (k.userId != u.id) continue;
                out.put(new JSONObject()
                        .put("id", String.valueOf(k.id))
                        .put("complaintdate", k.date.format(ROW_DATE))
                        .put("title", k.title)
                        .put("source", k.comments)
                        .put("status", k.status)
                        .put("type", k.type)
                        .put("repl_date", k.replyDate)
                        .put("remarks", k.remarks));
            }
            if (out.length() == 0) return Endpoint.failed("No complaints registered");
            return Endpoint.success(out);
        }
    }

    // ---- rows and filters ----

    /** Recharge row schema R (LatestRechargeModel): the twelve keys the app requires and the three it may read. */
    static JSONObject rechargeRow(Call c, State.Txn t) throws Exception {
        State.User owner = c.state.user(t.userId);
        Complaint k = data(c).complaintOn(t.id);
        return new JSONObject()
                .put("id", String.valueOf(t.id))
                .put("type", t.service)
                .put("serviceprovider", operatorName(c, t.operator))
                .put("mobilenumber", text(t.number))
                .put("amount", amount(t.amount))
                .put("ret_name", owner.name)
                .put("ret_mobile", owner.mobile)
                .put("cur_bal", State.format(t.closing))
                .put("rdate", t.date.format(ROW_DATE))
                .put("ticket", k == null ? "0" : String.valueOf(k.id))
                .put("result", t.status)
                .put("auth_code", extra(t, "auth_code", ""))
                .put("recharge_number", text(t.number))
                .put("e_name", extra(t, "e_name", ""))
                .put("regional_code", extra(t, "regional_code", ""));
    }

    /** Adds the online payment columns (PAYMENT_REPORT's row schema) to a row. */
    static JSONObject paymentColumns(JSONObject row, State.Txn t) throws Exception {
        return row.put("payment_result", t.status)
                .put("cus_bf_wallet", State.format(t.opening))
                .put("cus_af_wallet", State.format(t.closing))
                .put("payment_tracking_id", extra(t, "payment_tracking_id", String.valueOf(t.id)))
                .put("total_commission", extra(t, "total_commission", "0"))
                .put("payment_mode", extra(t, "payment_mode", t.service))
                .put("card_name", extra(t, "card_name", ""));
    }

    /** The operator's name when the Txn holds a serviceProvidersLink id, else the value itself. */
    static String operatorName(Call c, String operator) {
        if (operator == null) return "";
        for (String[] p : HomeEndpoints.data(c).providers) {
            if (p[0].equals(operator)) return p[2];
        }
        return operator;
    }

    /** The Txns of those services, in the order given. */
    static List<State.Txn> byService(List<State.Txn> txns, List<String> services) {
        List<State.Txn> rows = new ArrayList<>();
        for (State.Txn t : txns) {
            if (t.service != null && services.contains(t.service.toLowerCase(Locale.ROOT))) rows.add(t);
        }
        return rows;
    }

    static List<State.Txn> newestFirst(List<State.Txn> txns) {
        List<State.Txn> rows = new ArrayList<>(txns);
        Collections.reverse(rows);
        return rows;
    }

    /** The Txns of the user and of every user below them, newest first. */
    static List<State.Txn> scope(State st, State.User u) {
        List<State.Txn> all = new ArrayList<>();
        List<State.User> users = new ArrayList<>(Collections.singletonList(u));
        for (int i = 0; i < users.size(); i++) {
            all.addAll(st.txns(users.get(i)));
            users.addAll(st.children(users.get(i).id));
        }
        all.sort((a, b) -> Long.compare(b.id, a.id));
        return all;
    }

    /**
     * The search of "Transaction ID / Recharge Mobile No. / Retailer Mobile No.": rows whose id is
     * q, whose number contains q, or whose owner's mobile is q; every row when q is empty.
     */
    static List<State.Txn> searched(State st, List<State.Txn> rows, String q) {
        q = q == null ? "" : q.trim();
        if (q.isEmpty()) return rows;
        List<State.Txn> found = new ArrayList<>();
        for (State.Txn t : rows) {
            if (String.valueOf(t.id).equals(q) || (t.number != null && t.number.contains(q))
                    || st.user(t.userId).mobile.equals(q)) found.add(t);
        }
        return found;
    }

    /** Rows dated from..to (days, both included); a bound that is not sent or empty is open. */
    static List<State.Txn> dated(List<State.Txn> rows, String from, String to) {
        LocalDate f = from == null || from.trim().isEmpty() ? null : LocalDate.parse(from.trim(), ASKED_DATE);
        LocalDate t = to == null || to.trim().isEmpty() ? null : LocalDate.parse(to.trim(), ASKED_DATE);
        List<State.Txn> kept = new ArrayList<>();
        for (State.Txn x : rows) {
            LocalDate d = x.date.toLocalDate();
            if ((f == null || !d.isBefore(f)) && (t == null || !d.isAfter(t))) kept.add(x);
        }
        return kept;
    }

    static int offset(Call c) {
        try {
            return Math.max(0, Integer.parseInt(c.param("start", "0").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<State.Txn> page(List<State.Txn> rows, int start) {
        return start >= rows.size() ? Collections.emptyList() : rows.subList(start, Math.min(start + PAGE, rows.size()));
    }

    static boolean more(List<State.Txn> rows, int start) {
        return start + PAGE < rows.size();
    }

    static String extra(State.Txn t, String key, String def) {
        String v = t.extra.get(key);
        return v == null ? def : v;
    }

    static String amount(BigDecimal a) {
        return a == null ? "0.00" : State.format(a);
    }

    static String text(String s) {
        return s == null ? "" : s;
    }
}
