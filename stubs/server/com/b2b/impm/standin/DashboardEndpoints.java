// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// The dashboard's figures, computed from the users' transactions and registrations.
package com.b2b.impm.standin;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * app_dash and users_overall_report (DashBoardFragment).
 * <p>
 * A sale is a main-wallet Txn of the user that took money out of the wallet and did not fail
 * (a recharge, a bill, a transfer, or for a distributor the balance he passes to his downline).
 */
public final class DashboardEndpoints {

    private DashboardEndpoints() {
    }

    public static void register(StandInServer s) {
        s.register("app_dash", DashboardEndpoints::dashboard);
        s.register("users_overall_report", DashboardEndpoints::overallReport);
    }

    /**
     * {username = sha1(mobile), std} -> rech_info {today_info, yesterday_info, lastweek_info}, each
     * "count~amount" of the user's sales on that day (last week = the last 7 days with today); for
     * distributors and super-distributors also reg_info: their downline registered in all, today,
     * yesterday and in the last 7 days.
     */
    static JSONObject dashboard(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            LocalDate today = LocalDate.now();
            List<State.Txn> sales = sales(st.txns(u));
            JSONObject rech = new JSONObject()
                    .put("today_info", countAndAmount(sales, today, today))
                    .put("yesterday_info", countAndAmount(sales, today.minusDays(1), today.minusDays(1)))
                    .put("lastweek_info", countAndAmount(sales, today.minusDays(6), today));
            JSONObject reply = Endpoint.success("Dashboard").put("rech_info", rech);
            if (!State.TYPE_RETAILER.equals(u.type)) {
                List<State.User> downline = st.children(u.id);
                reply.put("reg_info", new JSONObject()
                        .put("total_register", String.valueOf(downline.size()))
                        .put("today_register", String.valueOf(joined(downline, today, today)))
                        .put("yesterday_register", String.valueOf(joined(downline, today.minusDays(1), today.minusDays(1))))
                        .put("lastweek_register", String.valueOf(joined(downline, today.minusDays(6), today))));
            }
            return reply;
        }
    }

    /**
     * {user_name, selected_date (d-M-yyyy or dd-MM-yyyy), std} -> message {opening_bal, amt_transfered
     * (credits received that day), sales_amount, tot_comm (the "commission" column of that day's
     * Txns), customers_closed_bal (balance at the end of the day), difference (what the day's
     * credits and sales leave unexplained between the opening and closing balance)}.
     */
    static JSONObject overallReport(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            LocalDate day;
            try {
                day = LocalDate.parse(c.param("selected_date", "").trim(), DateTimeFormatter.ofPattern("d-M-yyyy"));
            } catch (DateTimeParseException e) {
                return Endpoint.failed("Invalid date " + c.param("selected_date", ""));
            }
            if (day.isAfter(LocalDate.now())) {
                return Endpoint.failed("No report for a future date");
            }
            List<State.Txn> all = new ArrayList<>();
            for (State.Txn t : st.txns(u)) {
                if (State.WALLET_MAIN.equals(t.wallet)) all.add(t);
            }
            BigDecimal opening = openingBalance(st, u, all, day);
            BigDecimal closing = opening;
            BigDecimal credits = BigDecimal.ZERO;
            BigDecimal sold = BigDecimal.ZERO;
            BigDecimal commission = BigDecimal.ZERO;
            for (State.Txn t : all) {
                if (!t.date.toLocalDate().equals(day)) continue;
                closing = t.closing;
                if (t.closing.compareTo(t.opening) > 0) credits = credits.add(t.closing.subtract(t.opening));
                if (isSale(t)) sold = sold.add(t.opening.subtract(t.closing));
                BigDecimal comm = State.parseAmount(t.extra.get("commission"));
                if (comm != null) commission = commission.add(comm);
            }
            BigDecimal difference = opening.add(credits).subtract(sold).subtract(closing);
            return Endpoint.success(new JSONObject()
                    .put("opening_bal", State.format(opening))
                    .put("amt_transfered", State.format(credits))
                    .put("sales_amount", State.format(sold))
                    .put("tot_comm", State.format(commission))
                    .put("customers_closed_bal", State.format(closing))
                    .put("difference", State.format(difference)));
        }
    }

    /** Balance at the start of the day: from the nearest Txn around it, else the balance now. */
    private static BigDecimal openingBalance(State st, State.User u, List<State.Txn> all, LocalDate day) {
        BigDecimal before = null;
        for (State.Txn t : all) {
            LocalDate d = t.date.toLocalDate();
            if (d.isBefore(day)) before = t.closing;
            else return before != null ? before : t.opening;
        }
        return before != null ? before : st.balance(u, State.WALLET_MAIN);
    }

    private static boolean isSale(State.Txn t) {
        return State.WALLET_MAIN.equals(t.wallet) && t.opening.compareTo(t.closing) > 0
                && !"failed".equalsIgnoreCase(t.status);
    }

    private static List<State.Txn> sales(List<State.Txn> txns) {
        List<State.Txn> list = new ArrayList<>();
        for (State.Txn t : txns) {
            if (isSale(t)) list.add(t);
        }
        return list;
    }

    /** "count~amount" of the sales dated from..to (inclusive). */
    private static String countAndAmount(List<State.Txn> sales, LocalDate from, LocalDate to) {
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (State.Txn t : sales) {
            LocalDate d = t.date.toLocalDate();
            if (d.isBefore(from) || d.isAfter(to)) continue;
            count++;
            amount = amount.add(t.opening.subtract(t.closing));
        }
        return count + "~" + State.format(amount);
    }

    private static int joined(List<State.User> users, LocalDate from, LocalDate to) {
        int n = 0;
        for (State.User u : users) {
            LocalDate d = u.joined.toLocalDate();
            if (!d.isBefore(from) && !d.isAfter(to)) n++;
        }
        return n;
    }
}
