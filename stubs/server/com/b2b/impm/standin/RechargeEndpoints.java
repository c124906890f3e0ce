// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// Mobile/DTH recharge, bill payment (postpaid, utility, TNEB, FASTag, challan, BBPS hub) and plans;
// ReportEndpoints lists the payments.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * operatorCheckLinkReal (req_type check_operator, postpaid_operator, check_dth_operator, postpaid,
 * dth_info, heavy_refresh, view_plans, mobile_plans, dth_plans, dth_addon, tneb_info),
 * operatorCheckLink (GET), rechargeLink, hub (get_types, get_operators, get_params, check_bill) and
 * comontransactionStatusLink.
 * <p>
 * Operator ids and names are those of {@link HomeEndpoints.Data#providers} (serviceProvidersLink).
 * A payment debits the main wallet through {@link State#debit} and records a Txn whose service is
 * one of {@link #SERVICES}; a known bill or DTH account is updated by it.
 */
public final class RechargeEndpoints {

    private RechargeEndpoints() {
    }

    /** What the user is told a payment of each service was. */
    private static final Map<String, String> DONE = new LinkedHashMap<>();

    static {
        DONE.put("prepaid", "Prepaid recharge");
        DONE.put("postpaid", "Postpaid bill payment");
        DONE.put("dth", "DTH recharge");
        DONE.put("utility", "Bill payment");
        DONE.put("eb", "TNEB bill payment");
        DONE.put("bbps", "BBPS bill payment");
        DONE.put("fast_tag", "FASTag recharge");
        DONE.put("challon", "Challan payment");
    }

    /** The service provider id Fragment_EB sends for TNEB; its bills are those of the hub's TNEB biller. */
    static final String TNEB_PROVIDER = "56";
    static final String TNEB_NAME = "Tamil Nadu Electricity Board (TNEB)";
    static final String TNEB_BILLER = "TNEB00000TND01";

    private static final int PAGE = 10;
    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");

    /** A mobile brand: its prepaid and postpaid provider ids, operator master id and plan source. */
    public static final class Brand {
        public final String prepaidId, postpaidId, masterId, api;

        Brand(String prepaidId, String postpaidId, String masterId, String api) {
            this.prepaidId = prepaidId;
            this.postpaidId = postpaidId;
            this.masterId = masterId;
            this.api = api;
        }
    }

    /** A plan of one provider; tab is the app's plan tab name ("Topup", "Full TT", "3G", "2G", "Other", "DTH", "Addon"). */
    public static final class Plan {
        public final String providerId, tab, amount, talktime, validity, description;

        Plan(String providerId, String tab, String amount, String talktime, String validity, String description) {
            this.providerId = providerId;
            this.tab = tab;
            this.amount = amount;
            this.talktime = talktime;
            this.validity = validity;
            this.description = description;
        }
    }

    /** An open bill of one consumer with one biller (postpaid provider id, or hub biller id). */
    public static final class Bill {
        public final String name, dueDate;
        public BigDecimal due;

        Bill(String name, String due, String dueDate) {
            this.name = name;
            this.due = new BigDecimal(due);
            this.dueDate = dueDate;
        }
    }

    /** A DTH subscriber. */
    public static final class Subscriber {
        public final String providerId, name, pack;
        public final BigDecimal packPrice;
        public BigDecimal balance;
        public int refreshes;

        Subscriber(String providerId, String name, String pack, String packPrice, String balance) {
            this.providerId = providerId;
            this.name = name;
            this.pack = pack;
            this.packPrice = new BigDecimal(packPrice);
            this.balance = new BigDecimal(balance);
        }
    }

    /** A BBPS hub biller; fullText is the biller id the app sends back as biller_id_ops. */
    public static final class Biller {
        public final String id, name, fullText, category, opt1;
        public final boolean fetch;

        Biller(String id, String category, String name, String fullText, boolean fetch, String opt1) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.fullText = fullText;
            this.fetch = fetch;
            this.opt1 = opt1;
        }
    }

    /** This area's own state: number series, plans, bills, DTH subscribers and hub billers. */
    public static final class Data {
        public final List<Brand> brands = new ArrayList<>(Arrays.asList(
                new Brand("1", "20", "2", "freecharge"), new Brand("2", "", "14", "freecharge"),
                new Brand("3", "21", "3", "freecharge"), new Brand("7", "", "6", "freecharge"),
                new Brand("36", "", "58", "mplan")));
        /** Circle master id to name. */
        public final Map<String, String> circles = new LinkedHashMap<>();
        /** Mobile number series: {first four digits, prepaid provider id, circle master id}. */
        public final List<String[]> series = new ArrayList<>(Arrays.asList(
                new String[]{"9840", "1", "93"}, new String[]{"9500", "1", "94"}, new String[]{"9845", "1", "10"},
                new String[]{"9884", "2", "93"}, new String[]{"9444", "3", "93"}, new String[]{"9486", "3", "94"},
                new String[]{"9626", "7", "94"}, new String[]{"7010", "36", "94"}, new String[]{"6380", "36", "93"}));
        /** DTH subscriber id series: {first digit, length, DTH provider id}. */
        public final List<String[]> dthSeries = new ArrayList<>(Arrays.asList(
                new String[]{"3", "10", "28"}, new String[]{"0", "11", "29"}, new String[]{"1", "10", "32"}));
        public final List<Plan> plans = new ArrayList<>(Arrays.asList(
                new Plan("1", "Topup", "10.00", "7.47", "", "Talktime top-up"),
                new Plan("1", "Topup", "100.00", "81.75", "", "Talktime top-up"),
                new Plan("1", "Full TT", "500.00", "500.00", "", "Full talktime"),
                new Plan("1", "3G", "299.00", "0.0", "28 days", "1.5 GB/day, unlimited calls, 100 SMS/day"),
                new Plan("1", "2G", "98.00", "0.0", "28 days", "1 GB 2G data"),
                new Plan("1", "Other", "19.00", "0.0", "1 day", "1 GB data"),
                new Plan("2", "Topup", "20.00", "14.95", "", "Talktime top-up"),
                new Plan("2", "Full TT", "1000.00", "1000.00", "", "Full talktime"),
                new Plan("2", "3G", "269.00", "0.0", "28 days", "1 GB/day, unlimited calls"),
                new Plan("2", "Other", "48.00", "0.0", "28 days", "3 GB data"),
                new Plan("3", "Topup", "50.00", "39.37", "", "Talktime top-up"),
                new Plan("3", "2G", "47.00", "0.0", "14 days", "1 GB 2G data"),
                new Plan("3", "3G", "187.00", "0.0", "28 days", "2 GB/day, unlimited calls"),
                new Plan("7", "Topup", "10.00", "7.47", "", "Talktime top-up"),
                new Plan("7", "3G", "299.00", "0.0", "28 days", "1.5 GB/day, unlimited calls"),
                new Plan("36", "Plan", "149.00", "0.0", "20 days", "1 GB/day, unlimited calls, 100 SMS/day"),
                new Plan("36", "Plan", "239.00", "0.0", "28 days", "1.5 GB/day, unlimited calls, 100 SMS/day"),
                new Plan("36", "Plan", "666.00", "0.0", "84 days", "1.5 GB/day, unlimited calls, 100 SMS/day"),
                new Plan("28", "DTH", "240.00", "0.0", "1 month", "Value Sports pack"),
                new Plan("28", "Addon", "45.00", "0.0", "1 month", "English movies add-on"),
                new Plan("29", "DTH", "220.00", "0.0", "1 month", "Super Family pack"),
                new Plan("29", "Addon", "30.00", "0.0", "1 month", "Kids add-on"),
                new Plan("32", "DTH", "350.00", "0.0", "1 month", "Tamil HD pack"),
                new Plan("32", "DTH", "599.00", "0.0", "1 month", "Family HD pack"),
                new Plan("32", "Addon", "60.00", "0.0", "1 month", "Sports add-on")));
        /** Open bills by biller key (postpaid provider id or hub biller id) + "|" + consumer number. */
        public final Map<String, Bill> bills = new LinkedHashMap<>();
        /** DTH subscribers by subscriber id. */
        public final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
        public final List<Biller> billers = new ArrayList<>(Arrays.asList(
                new Biller("201", "Electricity", TNEB_NAME, TNEB_BILLER, true, ""),
                new Biller("202", "Electricity", "BESCOM Bengaluru", "BESCOM000KAR01", true, ""),
                new Biller("211", "FASTag", "ICICI Bank FASTag", "ICIC00000NATFT", false, ""),
                new Biller("221", "LPG Gas Cylinder", "Indane Gas", "INDANE000NAT01", true, ""),
                new Biller("231", "Piped Gas", "Mahanagar Gas", "MAHA00000MUM01", true, ""),
                new Biller("241", "Insurance Premium", "Life Insurance Corporation Of India", "LIC000000NAT01", true,
                        "Email ID"),
                new Biller("251", "Municipal Taxes", "Greater Chennai Corporation", "GCC000000TND01", false, ""),
                new Biller("261", "Broadband", "ACT Fibernet", "ACTF00000NAT01", true, ""),
                new Biller("271", "Landline", "BSNL Landline", "BSNL00000NAT6Y", true, "STD code"),
                new Biller("281", "Water", "Chennai Metro Water", "CMWSSB000TND01", false, ""),
                new Biller("291", "Loan Repayment", "Bajaj Finance", "BAJA00000NAT01", true, ""),
                new Biller("301", "Education Fees", "Anna University", "ANNA00000TND01", false, ""),
                new Biller("311", "Clubs and Associations", "Madras Gymkhana Club", "MGCL00000TND01", false, ""),
                new Biller("321", "Credit Card", "HDFC Credit Card", "HDFC00000NATCC", true, "Registered mobile"),
                new Biller("331", "Hospital", "Apollo Hospitals", "APOL00000NAT01", false, ""),
                new Biller("341", "Subscription", "Tata Play Binge", "TPBI00000NAT01", false, ""),
                new Biller("351", "Housing Society", "Green Acres Residents Welfare", "GARW00000TND01", false, "")));

        public Data() {
            circles.put("93", "Chennai");
            circles.put("94", "Tamil Nadu");
            circles.put("10", "Karnataka");
            bills.put("20|9840012345", new Bill("Karthik R", "799", "25-01-2027"));
            bills.put("21|9444012345", new Bill("Lakshmi V", "450", "20-01-2027"));
            bills.put(TNEB_BILLER + "|0112345678", new Bill("Meena S", "1240", "28-01-2027"));
            bills.put(TNEB_BILLER + "|0598765432", new Bill("Ramesh K", "655", "30-01-2027"));
            bills.put("BESCOM000KAR01|7712345678", new Bill("Anil Kumar", "980", "27-01-2027"));
            bills.put("LIC000000NAT01|123456789", new Bill("Suresh Babu", "5200", "31-01-2027"));
            bills.put("ACTF00000NAT01|10203040", new Bill("Priya N", "1179", "24-01-2027"));
            subscribers.put("1012345678", new Subscriber("32", "Anitha M", "Tamil HD pack", "350", "120"));
            subscribers.put("3012345678", new Subscriber("28", "Vijay P", "Value Sports pack", "240", "35"));
            subscribers.put("01234567890", new Subscriber("29", "Farook A", "Super Family pack", "220", "0"));
        }

        Brand brandOfPrepaid(String providerId) {
            for (Brand b : brands) {
                if (b.prepaidId.equals(providerId)) return b;
            }
            return null;
        }

        Brand brandOfMaster(String masterId) {
            for (Brand b : brands) {
                if (b.masterId.equals(masterId)) return b;
            }
            return null;
        }

        /** {prefix, provider id, circle id} of the number's series, or null. */
        String[] seriesOf(String mobile) {
            for (String[] s : series) {
                if (mobile.startsWith(s[0])) return s;
            }
            return null;
        }

        /** DTH provider id of a subscriber id: the subscriber's own, else by its series; null if none. */
        String dthProviderOf(String id) {
            Subscriber s = subscribers.get(id);
            if (s != null) return s.providerId;
            for (String[] d : dthSeries) {
                if (id.startsWith(d[0]) && id.length() == Integer.parseInt(d[1])) return d[2];
            }
            return null;
        }

        Biller billerById(String id) {
            for (Biller b : billers) {
                if (b.id.equals(id)) return b;
            }
            return null;
        }

        Biller billerByFullText(String fullText) {
            for (Biller b : billers) {
                if (b.fullText.equals(fullText)) return b;
            }
            return null;
        }
    }

    public static void register(StandInServer s) {
        s.register("operatorCheckLinkReal", RechargeEndpoints::operatorCheck);
        s.register("operatorCheckLink", RechargeEndpoints::prefixLookup);
        s.register("rechargeLink", RechargeEndpoints::recharge);
        s.register("hub", RechargeEndpoints::hub);
    }

    static Data data(Call c) {
        return c.state.area(Data.class, Data::new);
    }

    /** {id, type, name, smscode} of a serviceProvidersLink operator, or null. */
    static String[] provider(Call c, String id) {
        for (String[] p : HomeEndpoints.data(c).providers) {
            if (p[0].equals(id)) return p;
        }
        return null;
    }

    private static String name(Call c, String providerId) {
        String[] p = provider(c, providerId);
        return p == null ? "" : p[2];
    }

    /** Whole rupees (rounded up) as the app's amount fields parse them ("799"). */
    private static String rupees(BigDecimal amount) {
        return amount.setScale(0, RoundingMode.CEILING).toPlainString();
    }

    // ---- operatorCheckLinkReal ----

    static JSONObject operatorCheck(Call c) throws Exception {
        synchronized (c.state) {
            String reqType = c.param("req_type", "");
            String mobile = c.param("mobile", "").trim();
            switch (reqType) {
                case "check_operator":
                case "postpaid_operator":
                    return mobileOperator(c, mobile, "postpaid_operator".equals(reqType));
                case "check_dth_operator":
                    return dthOperator(c, mobile);
                case "postpaid":
                    return postpaidBill(c, mobile, c.param("operator_id", ""));
                case "dth_info":
                    return dthInfo(c, mobile, c.param("operator_id", ""));
                case "heavy_refresh":
                    return heavyRefresh(c, mobile, c.param("operator_id", ""));
                case "view_plans":
                    return tabbedPlans(c, c.param("operator_id", ""), c.param("circle", ""));
                case "mobile_plans":
                    return plans(c, c.param("operator_id", ""), null);
                case "dth_plans":
                    return plans(c, c.param("operator_id", ""), "DTH");
                case "dth_addon":
                    return plans(c, c.param("operator_id", ""), "Addon");
                case "tneb_info":
                    return tnebBill(c, mobile);
                default:
                    return Endpoint.failed("Unknown req_type " + reqType);
            }
        }
    }

    /** {message: operator name as in the operator list, circle, api, opMasterID, circleMasterId}. */
    private static JSONObject mobileOperator(Call c, String mobile, boolean postpaid) throws Exception {
        Data d = data(c);
        String[] s = d.seriesOf(mobile);
        Brand b = s == null ? null : d.brandOfPrepaid(s[1]);
        if (b == null) {
            return Endpoint.failed("Operator not found for " + mobile);
        }
        String providerId = postpaid ? b.postpaidId : b.prepaidId;
        if (providerId.isEmpty()) {
            return Endpoint.failed("No postpaid operator for " + mobile);
        }
        return Endpoint.success(name(c, providerId))
                .put("circle", d.circles.get(s[2]))
                .put("api", b.api)
                .put("opMasterID", Integer.parseInt(b.masterId))
                .put("circleMasterId", s[2]);
    }

    private static JSONObject dthOperator(Call c, String id) throws Exception {
        String providerId = data(c).dthProviderOf(id);
        if (providerId == null) {
            return Endpoint.failed("Operator not found for " + id);
        }
        return Endpoint.success(name(c, providerId)).put("circle", "All India").put("api", "dth");
    }

    /** success {customer_info (HTML), amount (whole rupees)}; failed {customer_info}. */
    private static JSONObject postpaidBill(Call c, String mobile, String operatorId) throws Exception {
        Bill bill = data(c).bills.get(operatorId + "|" + mobile);
        if (bill == null) {
            return new JSONObject().put("status", "failed")
                    .put("customer_info", "No bill found for " + mobile + " with " + name(c, operatorId));
        }
        if (bill.due.signum() == 0) {
            return new JSONObject().put("status", "failed")
                    .put("customer_info", "No bill due for " + mobile + " (" + bill.name + ")");
        }
        return new JSONObject().put("status", "success")
                .put("customer_info", "Name: <b>" + bill.name + "</b><br>Number: " + mobile
                        + "<br>Bill amount: \u20B9" + State.format(bill.due) + "<br>Due date: " + bill.dueDate)
                .put("amount", rupees(bill.due));
    }

    /** Both statuses carry customer_info (shown as plain text). */
    private static JSONObject dthInfo(Call c, String id, String operatorId) throws Exception {
        Subscriber s = data(c).subscribers.get(id);
        if (s == null || !s.providerId.equals(operatorId)) {
            return new JSONObject().put("status", "failed")
                    .put("customer_info", "No customer found for " + id + " with " + name(c, operatorId));
        }
        return new JSONObject().put("status", "success")
                .put("customer_info", "Name: " + s.name + "\nOperator: " + name(c, s.providerId)
                        + "\nPack: " + s.pack + " (\u20B9" + State.format(s.packPrice) + "/month)"
                        + "\nBalance: \u20B9" + State.format(s.balance));
    }

    private static JSONObject heavyRefresh(Call c, String id, String operatorId) {
        Subscriber s = data(c).subscribers.get(id);
        if (s == null || !s.providerId.equals(operatorId)) {
            return Endpoint.failed("No customer found for " + id + " with " + name(c, operatorId));
        }
        s.refreshes++;
        return Endpoint.success("Heavy refresh sent to " + id + " (" + s.name + "). Channels return within 15 minutes.");
    }

    /** view_plans: the operator (by master id) plans of every tab, {ALL_RECHARGE_PLANS:[{name, ...}]}. */
    private static JSONObject tabbedPlans(Call c, String masterId, String circle) throws Exception {
        Data d = data(c);
        Brand b = d.brandOfMaster(masterId);
        JSONArray rows = new JSONArray();
        if (b != null && d.circles.containsKey(circle)) {
            for (Plan p : d.plans) {
                if (p.providerId.equals(b.prepaidId)) rows.put(planRow(p).put("name", p.tab).put("status", "1"));
            }
        }
        return new JSONObject().put("status", rows.length() > 0 ? "success" : "failed")
                .put("ALL_RECHARGE_PLANS", rows);
    }

    /** mobile_plans / dth_plans / dth_addon: success {message:[plans]} or failed {message}. */
    private static JSONObject plans(Call c, String providerId, String tab) throws Exception {
        JSONArray rows = new JSONArray();
        for (Plan p : data(c).plans) {
            if (p.providerId.equals(providerId) && (tab == null || tab.equals(p.tab))) rows.put(planRow(p));
        }
        if (rows.length() == 0) {
            return Endpoint.failed("No plans found for " + name(c, providerId));
        }
        return Endpoint.success(rows);
    }

    private static JSONObject planRow(Plan p) throws Exception {
        return new JSONObject().put("amount", p.amount).put("talktime", p.talktime)
                .put("validity", p.validity).put("description", p.description);
    }

    /** success {name, amount (whole rupees), message, html}; failed {message}. */
    private static JSONObject tnebBill(Call c, String number) throws Exception {
        Bill bill = data(c).bills.get(TNEB_BILLER + "|" + number);
        if (bill == null) {
            return Endpoint.failed("Consumer number " + number + " not found");
        }
        if (bill.due.signum() == 0) {
            return Endpoint.failed("No bill due for consumer " + number + " (" + bill.name + ")");
        }
        return Endpoint.success("Bill fetched").put("name", bill.name).put("amount", rupees(bill.due))
                .put("html", "Consumer: <b>" + bill.name + "</b><br>Number: " + number
                        + "<br>Bill amount: \u20B9" + State.format(bill.due) + "<br>Due date: " + bill.dueDate);
    }

    // ---- operatorCheckLink (GET ?mobile=) ----

    /** {prefixData:[{circleName, operatorMasterId, circleMasterId, productMasterId, prefixValue}]}. */
    static JSONObject prefixLookup(Call c) throws Exception {
        synchronized (c.state) {
            Data d = data(c);
            String mobile = c.param("mobile", "").trim();
            JSONArray rows = new JSONArray();
            String[] s = d.seriesOf(mobile);
            Brand b = s == null ? null : d.brandOfPrepaid(s[1]);
            if (b != null) {
                rows.put(new JSONObject().put("circleName", d.circles.get(s[2]))
                        .put("operatorMasterId", Integer.parseInt(b.masterId)).put("circleMasterId", s[2])
                        .put("productMasterId", "1").put("prefixValue", s[0]));
            }
            return new JSONObject().put("prefixData", rows);
        }
    }

    // ---- rechargeLink ----

    /**
     * {user_name, service_provider, amount, recharge_number, std} and by caller: nothing more
     * (prepaid/postpaid/DTH), request_type utility (+eb_name; TNEB also eb_zone with provider 56),
     * fast_tag, challon (+eb_name), or from_bbps=1 (+utilid, customer_number, opt1; provider =
     * hub biller id). Debits the main wallet; refused above the balance.
     */
    static JSONObject recharge(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            Data d = data(c);
            BigDecimal amount = State.parseAmount(c.param("amount"));
            String number = c.param("recharge_number", "").trim();
            String providerId = c.param("service_provider", "");
            String requestType = c.param("request_type", "");
            if (amount == null || amount.signum() <= 0) {
                return Endpoint.failed("Enter a valid amount");
            }
            if (number.isEmpty()) {
                return Endpoint.failed("Enter the number");
            }
            String service;
            String operator;
            String billKey;
            if ("1".equals(c.param("from_bbps"))) {
                Biller b = d.billerById(providerId);
                if (b == null) {
                    return Endpoint.failed("Unknown biller");
                }
                service = "bbps";
                operator = b.name;
                billKey = b.fullText;
            } else if ("utility".equals(requestType) && TNEB_PROVIDER.equals(providerId)) {
                service = "eb";
                operator = TNEB_NAME;
                billKey = TNEB_BILLER;
            } else {
                String[] p = provider(c, providerId);
                String types = "utility".equals(requestType) ? "4567"
                        : "fast_tag".equals(requestType) ? "8"
                        : "challon".equals(requestType) ? "9"
                        : requestType.isEmpty() ? "123" : "";
                if (p == null || "0".equals(p[0]) || !types.contains(p[1])) {
                    return Endpoint.failed("Select a valid operator");
                }
                service = "1".equals(p[1]) ? "prepaid" : "2".equals(p[1]) ? "postpaid" : "3".equals(p[1]) ? "dth"
                        : "8".equals(p[1]) ? "fast_tag" : "9".equals(p[1]) ? "challon" : "utility";
                operator = p[2];
                billKey = providerId;
            }

            BigDecimal balance = st.balance(u, State.WALLET_MAIN);
            State.Txn t = st.debit(u, State.WALLET_MAIN, amount, service, number, operator, "success",
                    service + " " + operator + " " + number);
            if (t == null) {
                return Endpoint.failed("Insufficient balance. Your wallet balance is \u20B9" + State.format(balance)
                        + ", this " + DONE.get(service).toLowerCase() + " needs \u20B9" + State.format(amount) + ".");
            }
            String[] p = provider(c, providerId);
            t.extra.put("provider_id", providerId);
            t.extra.put("auth_code", (p == null ? "BP" : p[3]) + t.id);
            t.extra.put("ticket", "0");
            if (c.param("eb_name") != null) t.extra.put("e_name", c.param("eb_name"));
            if (c.param("eb_zone") != null) t.extra.put("regional_code", c.param("eb_zone"));
            if (c.param("utilid") != null) t.extra.put("utilid", c.param("utilid"));
            if (c.param("customer_number") != null) t.extra.put("customer_number", c.param("customer_number"));
            if (c.param("opt1") != null) t.extra.put("opt1", c.param("opt1"));

            Bill bill = d.bills.get(billKey + "|" + number);
            if (bill != null) {
                bill.due = bill.due.subtract(amount).max(BigDecimal.ZERO);
            }
            Subscriber sub = d.subscribers.get(number);
            if ("dth".equals(service) && sub != null && sub.providerId.equals(providerId)) {
                sub.balance = sub.balance.add(amount);
            }
            return Endpoint.success(DONE.get(service) + " successful<br>" + operator + " " + number
                    + " \u20B9" + State.format(amount) + "<br>Txn ID: " + t.id + ", operator ref: "
                    + t.extra.get("auth_code") + "<br>Balance: \u20B9" + State.format(t.closing));
        }
    }

    // ---- hub (BBPS) ----

    static JSONObject hub(Call c) throws Exception {
        synchronized (c.state) {
            Data d = data(c);
            String reqType = c.param("req_type", "");
            switch (reqType) {
                case "get_types": {
                    JSONArray rows = new JSONArray();
                    List<String> seen = new ArrayList<>();
                    for (Biller b : d.billers) {
                        if (!seen.contains(b.category)) {
                            seen.add(b.category);
                            rows.put(new JSONObject().put("type", b.category));
                        }
                    }
                    return new JSONObject().put("status", "success").put("cats_list", rows);
                }
                case "get_operators": {
                    String category = c.param("category", "");
                    JSONArray rows = new JSONArray();
                    for (Biller b : d.billers) {
                        if (b.category.equals(category)) {
                            rows.put(new JSONObject().put("id", b.id).put("name", b.name).put("full_text", b.fullText));
                        }
                    }
                    if (rows.length() == 0) {
                        return Endpoint.failed("No billers for " + category);
                    }
                    return new JSONObject().put("status", "success").put("cat_list", rows);
                }
                case "get_params": {
                    Biller b = d.billerByFullText(c.param("biller_id_ops", ""));
                    if (b == null) {
                        return Endpoint.failed("Unknown biller");
                    }
                    return new JSONObject().put("status", "success")
                            .put("isfetch", b.fetch ? "TRUE" : "FALSE").put("opt1", b.opt1);
                }
                case "check_bill":
                    return checkBill(c, d);
                default:
                    return Endpoint.failed("Unknown req_type " + reqType);
            }
        }
    }

    /** success {message: HTML bill}; failed {message}. A biller without bill fetch confirms the typed amount. */
    private static JSONObject checkBill(Call c, Data d) {
        Biller b = d.billerByFullText(c.param("biller_id_ops", ""));
        if (b == null) {
            return Endpoint.failed("Unknown biller");
        }
        String consumer = c.param("consumer_number", "").trim();
        BigDecimal amount = State.parseAmount(c.param("amount"));
        String paying = amount == null ? "" : "<br>Paying: \u20B9" + State.format(amount);
        if (!b.fetch) {
            return Endpoint.success("<b>" + b.name + "</b><br>Consumer: " + consumer
                    + "<br>Bill fetch is not available for this biller." + paying);
        }
        Bill bill = d.bills.get(b.fullText + "|" + consumer);
        if (bill == null || bill.due.signum() == 0) {
            return Endpoint.failed("No bill due for consumer " + consumer + " with " + b.name);
        }
        return Endpoint.success("<b>" + b.name + "</b><br>Customer: " + bill.name + "<br>Consumer: " + consumer
                + "<br>Bill amount: \u20B9" + State.format(bill.due) + "<br>Due date: " + bill.dueDate + paying);
    }
}
