// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Wallet top-up (payment gateway and UPI gateway, recorded unpaid), the online payment report,
// fund requests to the upline and their approval, fund transfers, and the company's bank accounts.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CHECK_WALLET_COMMISSION, DO_PAYMENT, upiLinkGateway, PAYMENT_REPORT, transactionStatusLink (payment
 * search), fund_req, my_fund_request, receivedFundRequest, fundTransferLink, MT_Fundtransfer,
 * BANK_DETAILS; and gatewayPage, the address a top-up's redirect_url points at.
 * <p>
 * The payment gateways are billing services and are not rebuilt: a top-up is recorded "unpaid",
 * moves no money, and stays so.
 */
public final class FundEndpoints {

    /** The money-transfer (DMR) wallet MT_Fundtransfer moves. */
    public static final String WALLET_DMR = "dmr";

    public static final String PAYMENT_UNPAID = "unpaid";
    /** The service of a top-up's row. */
    public static final String SERVICE_PAYMENT = "online_payment";

    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app sends "dd-M-yyyy" (prefilled) or "dd-MM-yyyy" (picker). */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("d-M-yyyy");

    private FundEndpoints() {
    }

    /** A wallet top-up started through a gateway; txn is its no-money row in State. */
    public static final class Payment {
        public final State.Txn txn;
        public final String orderId;
        /** "Gateway" or "UPI". */
        public final String mode;
        /** The payment type (gateway) or the UPI type. */
        public final String cardName;
        public final BigDecimal charge;

        Payment(State.Txn txn, String orderId, String mode, String cardName, BigDecimal charge) {
            this.txn = txn;
            this.orderId = orderId;
            this.mode = mode;
            this.cardName = cardName;
            this.charge = charge;
        }
    }

    /** A request for wallet credit from a user to their parent. */
    public static final class FundRequest {
        public final int id;
        public final State.User requester;
        public final State.User parent;
        public final BigDecimal amount;
        /** "1" main (recharge) wallet, "2" DMR wallet; the app's form always asks for "1". */
        public final String requestedType;
        public final String paymentMode;
        public final String ourBank;
        public final String date;
        public final String refId;
        public final String remarks;
        /** "0" pending, "1" accepted, "2" rejected. */
        public String status = "0";
        public BigDecimal transferred;
        public BigDecimal beforeBalance;
        public BigDecimal afterBalance;
        public State.User decidedBy;

        FundRequest(int id, State.User requester, State.User parent, BigDecimal amount, String requestedType,
                    String paymentMode, String ourBank, String date, String refId, String remarks) {
            this.id = id;
            this.requester = requester;
            this.parent = parent;
            this.amount = amount;
            this.requestedType = requestedType;
            this.paymentMode = paymentMode;
            this.ourBank = ourBank;
            this.date = date;
            this.refId = refId;
            this.remarks = remarks;
        }
    }

    /** This area's own state; read and change it inside {@code synchronized (state)}. */
    public static final class Data {
        /** Gateway charge in percent by payment type (lower case, as the app sends it). */
        public final Map<String, BigDecimal> chargePercent = new LinkedHashMap<>();
        public final List<Payment> payments = new ArrayList<>();
        public final List<FundRequest> requests = new ArrayList<>();
        /** The company's account at each fund bank, by FUND_BANKS id: {holder, account no, IFSC, branch}. */
        public final Map<String, String[]> accounts = new LinkedHashMap<>();
        public String supportEmail = "support@example.com";
        public String supportContact = "Customer care: <b>044 4000 0000</b> (9 am to 9 pm)";
        public String supportWhatsapp = "919000000000";
        private int nextRequestId = 1;

        public Data() {
            chargePercent.put("credit card", new BigDecimal("1.80"));
            chargePercent.put("debit card", new BigDecimal("0.40"));
            chargePercent.put("net banking", new BigDecimal("1.00"));
            chargePercent.put("upi", new BigDecimal("0.00"));
            accounts.put("1", new String[]{"Recharge Services Pvt Ltd", "30001234567", "SBIN0000001", "Chennai Main"});
            accounts.put("2", new String[]{"Recharge Services Pvt Ltd", "50100012345678", "HDFC0000002", "Anna Nagar"});
        }

        /** Records a pending request from the user to their parent. */
        public FundRequest addRequest(State.User requester, State.User parent, BigDecimal amount,
                                                   String paymentMode, String ourBank, String date, String refId,
                                                   String remarks) {
            FundRequest r = new FundRequest(nextRequestId++, requester, parent, amount, "1", paymentMode, ourBank,
                    date, refId, remarks);
            requests.add(r);
            return r;
        }

        public FundRequest request(int id) {
            for (FundRequest r : requests) {
                if (r.id == id) return r;
            }
            return null;
        }
    }

    public static void register(StandInServer s) {
        s.register("CHECK_WALLET_COMMISSION", FundEndpoints::checkCommission);
        s.register("DO_PAYMENT", c -> doPayment(c, s.port()));
        s.register("upiLinkGateway", c -> upiGateway(c, s.port()));
        s.register("gatewayPage", FundEndpoints::gatewayPage);
        s.register("PAYMENT_REPORT", FundEndpoints::paymentReport);
        s.register("fund_req", FundEndpoints::fundRequest);
        s.register("my_fund_request", FundEndpoints::myFundRequests);
        s.register("receivedFundRequest", FundEndpoints::receivedFundRequests);
        s.register("fundTransferLink", c -> transfer(c, State.WALLET_MAIN));
        s.register("MT_Fundtransfer", c -> transfer(c, WALLET_DMR));
        s.register("BANK_DETAILS", FundEndpoints::bankDetails);
    }

    public static Data data(State state) {
        return state.area(Data.class, Data::new);
    }

    private static JSONObject sessionExpired() {
        return Endpoint.failed("Session expired. Please login again");
    }

    private static String rupees(BigDecimal amount) {
        return "₹" + State.format(amount);
    }

    private static BigDecimal charge(BigDecimal amount, BigDecimal percent) {
        return amount.multiply(percent).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
    }

    // ---- top-up by payment gateway ----

    /** {req_type=calc_com, user_name, amount, payment_type (lower case), std} -> the charge preview. */
    static JSONObject checkCommission(Call c) {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            if (!"calc_com".equals(c.param("req_type"))) return Endpoint.failed("Unknown request");
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
            String type = c.param("payment_type", "").trim().toLowerCase(Locale.ROOT);
            BigDecimal percent = data(st).chargePercent.get(type);
            if (percent == null) return Endpoint.failed("Payment type " + type + " is not available");
            BigDecimal charge = charge(amount, percent);
            return Endpoint.success("Amount: " + rupees(amount)
                    + "\nCharges (" + percent.toPlainString() + "%): " + rupees(charge)
                    + "\nWallet credit after payment: " + rupees(amount.subtract(charge)));
        }
    }

    /**
     * {req_type=dopayment, user_name, amount, payment_type, request_from=APP, std}. Records the
     * top-up unpaid and answers with the order's fields; no gateway credentials exist here.
     */
    static JSONObject doPayment(Call c, int port) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            if (!"dopayment".equals(c.param("req_type"))) return Endpoint.failed("Unknown request");
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
            String type = c.param("payment_type", "").trim().toLowerCase(Locale.ROOT);
            BigDecimal percent = data(st).chargePercent.get(type);
            if (percent == null) return Endpoint.failed("Payment type " + type + " is not available");
            Payment p = addPayment(st, u, amount, "PG", "Gateway", type, charge(amount, percent));
            String page = pageUrl(port, p);
            return Endpoint.success("Order " + p.orderId + " for " + rupees(amount)
                            + " created. The wallet is credited once the gateway confirms the payment.")
                    .put("success_type", "gateway")
                    .put("cc_amount", State.format(amount))
                    .put("txnsession", State.sha1(p.orderId + u.userName))
                    .put("txnid", p.orderId)
                    .put("redirect_url", page)
                    .put("cancel_url", page)
                    .put("key_url", "")
                    .put("access_code", "")
                    .put("merchant_id", "")
                    .put("type", type)
                    .put("productinfo", "Wallet top-up")
                    .put("gateway", "none")
                    .put("mobile", u.mobile)
                    .put("email", u.email)
                    .put("name", u.name)
                    .put("merchant_key", "");
        }
    }

    // ---- top-up by UPI gateway ----

    /** {user_name, amount, vpa, upi_type=VPA, std} -> {message, redirect_url}; recorded unpaid. */
    static JSONObject upiGateway(Call c, int port) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
            String upiType = c.param("upi_type", "");
            if (!"VPA".equals(upiType)) return Endpoint.failed("UPI type " + upiType + " is not available");
            Payment p = addPayment(st, u, amount, "UPI", "UPI", upiType,
                    charge(amount, data(st).chargePercent.get("upi")));
            return Endpoint.success("Order " + p.orderId + " for " + rupees(amount)
                            + " created. Complete the payment on the page that opens.")
                    .put("redirect_url", pageUrl(port, p));
        }
    }

    private static Payment addPayment(State st, State.User u, BigDecimal amount, String prefix, String mode,
                                      String cardName, BigDecimal charge) {
        State.Txn t = st.record(u, State.WALLET_MAIN, amount, SERVICE_PAYMENT, u.mobile, mode, PAYMENT_UNPAID,
                "Wallet top-up by " + mode + " (" + cardName + ")");
        Payment p = new Payment(t, prefix + t.id, mode, cardName, charge);
        t.extra.put("order_id", p.orderId);
        data(st).payments.add(p);
        return p;
    }

    private static String pageUrl(int port, Payment p) {
        return "http://127.0.0.1:" + port + "/gatewayPage?order=" + p.orderId;
    }

    /** What the top-up's redirect_url shows: the order's state (no gateway is behind it). */
    static JSONObject gatewayPage(Call c) throws Exception {
        synchronized (c.state) {
            Payment p = payment(c.state, c.param("order", ""));
            if (p == null) return Endpoint.failed("No such order");
            return Endpoint.failed("Order " + p.orderId + " for " + rupees(p.txn.amount) + " is " + p.txn.status
                    + ": the payment gateway is not available here.").put("payment_result", p.txn.status);
        }
    }

    private static Payment payment(State st, String orderId) {
        for (Payment p : data(st).payments) {
            if (p.orderId.equalsIgnoreCase(orderId.trim())) return p;
        }
        return null;
    }

    // ---- online payment report ----

    /** {user_name, from, to, filter_type ("all" or a payment_result), txn_no="", std}. */
    static JSONObject paymentReport(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            LocalDate from = appDate(c.param("from"));
            LocalDate to = appDate(c.param("to"));
            if (from == null || to == null) return Endpoint.failed("Choose the dates");
            String filter = c.param("filter_type", "all");
            JSONArray rows = new JSONArray();
            List<Payment> list = data(st).payments;
            for (int i = list.size() - 1; i >= 0; i--) {
                Payment p = list.get(i);
                LocalDate day = p.txn.date.toLocalDate();
                if (p.txn.userId != u.id || day.isBefore(from) || day.isAfter(to)) continue;
                if (!"all".equalsIgnoreCase(filter) && !filter.equalsIgnoreCase(p.txn.status)) continue;
                rows.put(paymentRow(st, p));
            }
            if (rows.length() == 0) {
                return Endpoint.failed("No online payments from " + c.param("from") + " to " + c.param("to"));
            }
            return Endpoint.success(rows);
        }
    }

    /**
     * The user's payments matching the search text (a payment's id, order id or the user's mobile;
     * empty: all), newest first. ReportEndpoints' transactionStatusLink answers both callers with
     * these: FragmentAddWalletTransaction's search sends the same params as TransactionStatusFragment's,
     * so each row carries the recharge row's keys too (each screen drops a reply from the first row
     * that lacks one of its keys).
     */
    public static JSONArray paymentRows(State st, State.User u, String query) throws Exception {
        synchronized (st) {
            String q = query == null ? "" : query.trim();
            JSONArray rows = new JSONArray();
            List<Payment> list = data(st).payments;
            for (int i = list.size() - 1; i >= 0; i--) {
                Payment p = list.get(i);
                if (p.txn.userId != u.id) continue;
                if (q.isEmpty() || q.equals(String.valueOf(p.txn.id)) || q.equalsIgnoreCase(p.orderId)
                        || q.equals(u.mobile)) {
                    rows.put(paymentRow(st, p));
                }
            }
            return rows;
        }
    }

    /** Payment row keys (PAYMENT_REPORT), plus the recharge row keys (TransactionStatusFragment). */
    private static JSONObject paymentRow(State st, Payment p) throws Exception {
        State.User u = st.user(p.txn.userId);
        String date = p.txn.date.format(ROW_DATE);
        return new JSONObject()
                .put("id", String.valueOf(p.txn.id))
                .put("payment_result", p.txn.status)
                .put("amount", State.format(p.txn.amount))
                .put("rdate", date)
                .put("cus_bf_wallet", State.format(p.txn.opening))
                .put("cus_af_wallet", State.format(p.txn.closing))
                .put("payment_tracking_id", p.orderId)
                .put("total_commission", State.format(p.charge))
                .put("payment_mode", p.mode)
                .put("card_name", p.cardName)
                .put("type", "Online Payment")
                .put("serviceprovider", p.mode)
                .put("mobilenumber", u.mobile)
                .put("ret_name", u.name)
                .put("ret_mobile", u.mobile)
                .put("cur_bal", State.format(p.txn.closing))
                .put("ticket", p.orderId)
                .put("result", p.txn.status)
                .put("auth_code", "");
    }

    private static LocalDate appDate(String text) {
        if (text == null) return null;
        try {
            return LocalDate.parse(text.trim(), APP_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---- fund requests ----

    /** {user_name, our_bank (bank name), payment_mode, date, ref_id, remarks, amount, std}. */
    static JSONObject fundRequest(Call c) {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
            State.User parent = st.user(u.parentId);
            if (parent == null) return Endpoint.failed("You have no upline to request funds from");
            String bank = c.param("our_bank", "").trim();
            boolean known = false;
            for (String[] b : HomeEndpoints.data(c).fundBanks) {
                if (b[1].equals(bank)) known = true;
            }
            if (!known) return Endpoint.failed("Choose one of the company's banks");
            FundRequest r = data(st).addRequest(u, parent, amount, c.param("payment_mode", ""), bank,
                    c.param("date", ""), c.param("ref_id", ""), c.param("remarks", ""));
            return Endpoint.success("Fund request #" + r.id + " for " + rupees(amount) + " sent to "
                    + parent.agencyName);
        }
    }

    /** {user_name, std} -> the user's own requests, newest first. */
    static JSONObject myFundRequests(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            JSONArray rows = new JSONArray();
            List<FundRequest> list = data(st).requests;
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).requester.id == u.id) rows.put(requestRow(st, list.get(i)));
            }
            if (rows.length() == 0) return Endpoint.failed("You have made no fund requests");
            return Endpoint.success(rows);
        }
    }

    /** {user_name, std} -> the requests the user's downline sent to them, newest first. */
    static JSONObject receivedFundRequests(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            JSONArray rows = new JSONArray();
            List<FundRequest> list = data(st).requests;
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).parent.id == u.id) rows.put(requestRow(st, list.get(i)));
            }
            if (rows.length() == 0) return Endpoint.failed("No fund requests received");
            return Endpoint.success(rows);
        }
    }

    /**
     * The row both lists read. created_id and by_id are both the requester's uid: the app shows
     * created_id as the card's id and sends by_id back as child_id when accepting or rejecting.
     * Before a decision fund_transferred_by_name and the balances are "null", which the card blanks.
     */
    private static JSONObject requestRow(State st, FundRequest r) throws Exception {
        boolean moved = r.transferred != null;
        return new JSONObject()
                .put("id", r.id)
                .put("paymentmode", r.paymentMode)
                .put("requested_type", r.requestedType)
                .put("amount", State.format(r.amount))
                .put("refference_id", r.refId)
                .put("date", r.date)
                .put("bank", r.ourBank)
                .put("branch", "")
                .put("ourbankaccount", r.ourBank)
                .put("remarks", r.remarks)
                .put("created_id", String.valueOf(r.requester.id))
                .put("by_id", String.valueOf(r.requester.id))
                .put("created_type", r.requester.type)
                .put("agency_name", r.requester.agencyName)
                .put("mobile", r.requester.mobile)
                .put("status", r.status)
                .put("transferred_amount", moved ? State.format(r.transferred) : "0.00")
                .put("fund_transferred_by_name", r.decidedBy == null ? "null" : r.decidedBy.name)
                .put("bef_bal", moved ? State.format(r.beforeBalance) : "null")
                .put("aft_bal", moved ? State.format(r.afterBalance) : "null");
    }

    // ---- fund transfer, and approving or rejecting a request ----

    /**
     * fundTransferLink (main wallet) and MT_Fundtransfer (DMR wallet). Two forms:
     * <ul>
     * <li>a decision on a request (ViewFundadapter): {user_name, type=1, amount, child_id, remarks,
     * payment_id, status ("1" accept: amount moves from the caller to the requester; "2" reject)};
     * <li>a direct transfer (Fundtransfer, FragmentMoneyFundtransfer): {user_name, type ("1" caller
     * to child | "22" child back to caller), amount, child_id, remarks}.
     * </ul>
     * The child must be the caller's direct downline; a debit above the payer's balance is refused.
     */
    static JSONObject transfer(Call c, String wallet) {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) return sessionExpired();
            String paymentId = c.param("payment_id", "");
            if (!paymentId.isEmpty()) return decide(c, u, paymentId, wallet);

            State.User child = childOf(st, u, c.param("child_id"));
            if (child == null) return Endpoint.failed("User not found in your downline");
            BigDecimal amount = State.parseAmount(c.param("amount"));
            if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
            String remarks = c.param("remarks", "");
            String type = c.param("type", "");
            if ("1".equals(type)) {
                State.Txn credit = move(st, u, child, wallet, amount, remarks, null);
                if (credit == null) return insufficient(st, u, wallet);
                return Endpoint.success(rupees(amount) + " transferred to " + child.agencyName + " (" + child.mobile
                        + ")<br>Their balance: " + rupees(credit.closing));
            }
            if ("22".equals(type)) {
                State.Txn credit = move(st, child, u, wallet, amount, remarks, null);
                if (credit == null) return insufficient(st, child, wallet);
                return Endpoint.success(rupees(amount) + " reversed from " + child.agencyName + " (" + child.mobile
                        + ")<br>Your balance: " + rupees(credit.closing));
            }
            return Endpoint.failed("Choose the transfer type");
        }
    }

    private static JSONObject decide(Call c, State.User u, String paymentId, String wallet) {
        State st = c.state;
        FundRequest r;
        try {
            r = data(st).request(Integer.parseInt(paymentId.trim()));
        } catch (NumberFormatException e) {
            r = null;
        }
        if (r == null || r.parent.id != u.id) return Endpoint.failed("Fund request not found");
        if (!String.valueOf(r.requester.id).equals(c.param("child_id", "").trim())) {
            return Endpoint.failed("Fund request #" + r.id + " is not from that user");
        }
        if (!"0".equals(r.status)) {
            return Endpoint.failed("Fund request #" + r.id + " is already " + ("1".equals(r.status) ? "accepted" : "rejected"));
        }
        String status = c.param("status", "");
        if ("2".equals(status)) {
            r.status = "2";
            r.decidedBy = u;
            return Endpoint.success("Fund request #" + r.id + " of " + r.requester.agencyName + " rejected");
        }
        if (!"1".equals(status)) return Endpoint.failed("Unknown decision");
        BigDecimal amount = State.parseAmount(c.param("amount"));
        if (amount == null || amount.signum() <= 0) return Endpoint.failed("Enter a valid amount");
        State.Txn credit = move(st, u, r.requester, wallet, amount, c.param("remarks", ""), r);
        if (credit == null) return insufficient(st, u, wallet);
        r.status = "1";
        r.decidedBy = u;
        r.transferred = amount;
        r.beforeBalance = credit.opening;
        r.afterBalance = credit.closing;
        return Endpoint.success("Fund request #" + r.id + " accepted<br>" + rupees(amount) + " transferred to "
                + r.requester.agencyName + " (" + r.requester.mobile + ")");
    }

    private static State.User childOf(State st, State.User parent, String childId) {
        try {
            State.User child = st.user(Integer.parseInt(childId == null ? "" : childId.trim()));
            return child != null && child.parentId == parent.id ? child : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Debits from and credits to, each with a Txn naming the other party; null (nothing moved) when refused. */
    private static State.Txn move(State st, State.User from, State.User to, String wallet, BigDecimal amount,
                                  String remarks, FundRequest request) {
        State.Txn debit = st.debit(from, wallet, amount, "fund_transfer", to.mobile, to.agencyName, "success",
                remarks);
        if (debit == null) return null;
        State.Txn credit = st.credit(to, wallet, amount, "fund_transfer", from.mobile, from.agencyName, "success",
                remarks);
        debit.extra.put("party_id", String.valueOf(to.id));
        credit.extra.put("party_id", String.valueOf(from.id));
        if (request != null) {
            debit.extra.put("fund_request_id", String.valueOf(request.id));
            credit.extra.put("fund_request_id", String.valueOf(request.id));
        }
        return credit;
    }

    private static JSONObject insufficient(State st, State.User payer, String wallet) {
        return Endpoint.failed("Insufficient balance: " + payer.agencyName + " has " + rupees(st.balance(payer, wallet)));
    }

    // ---- company bank accounts ----

    /** std only -> {message: [{name, bankaccountdetails (HTML)}], email, contact, whatsapp}. */
    static JSONObject bankDetails(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            if (c.user() == null) return sessionExpired();
            Data d = data(st);
            JSONArray rows = new JSONArray();
            for (String[] bank : HomeEndpoints.data(c).fundBanks) {
                String[] a = d.accounts.get(bank[0]);
                if (a == null) continue;
                rows.put(new JSONObject().put("name", bank[1]).put("bankaccountdetails",
                        "Account name: " + a[0] + "<br>Account no: " + a[1] + "<br>IFSC: " + a[2] + "<br>Branch: " + a[3]));
            }
            return Endpoint.success(rows)
                    .put("email", d.supportEmail)
                    .put("contact", d.supportContact)
                    .put("whatsapp", d.supportWhatsapp);
        }
    }
}
