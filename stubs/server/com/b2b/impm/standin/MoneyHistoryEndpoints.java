// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// The money-transfer history (FragmentMoneyLastTransactions).
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * MT_Last25Transaction: the caller's transfers (State txns of service {@link DmtData#SERVICE},
 * whatever the provider), newest first. {from, to, txn_no=""}: those made between the two dates
 * (d-M-yyyy, both days included); {type=search, id}: the one with that id.
 */
public final class MoneyHistoryEndpoints {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private MoneyHistoryEndpoints() {
    }

    public static void register(StandInServer s) {
        s.register("MT_Last25Transaction", MoneyHistoryEndpoints::history);
    }

    static JSONObject history(Call c) throws Exception {
        State st = c.state;
        synchronized (st) {
            State.User u = c.user();
            if (u == null) {
                return Endpoint.failed("Session expired. Please login again");
            }
            List<State.Txn> txns = st.txns(u);
            JSONArray rows = new JSONArray();
            if ("search".equals(c.param("type"))) {
                String id = c.param("id", "").trim();
                for (State.Txn t : txns) {
                    if (DmtData.SERVICE.equals(t.service) && String.valueOf(t.id).equals(id)) rows.put(row(t));
                }
                return rows.length() == 0 ? Endpoint.failed("No money transfer with id " + id) : Endpoint.success(rows);
            }
            LocalDate from;
            LocalDate to;
            try {
                from = LocalDate.parse(c.param("from", "").trim(), DAY);
                to = LocalDate.parse(c.param("to", "").trim(), DAY);
            } catch (DateTimeParseException e) {
                return Endpoint.failed("Choose the dates again");
            }
            for (int i = txns.size() - 1; i >= 0; i--) {
                State.Txn t = txns.get(i);
                LocalDate day = t.date.toLocalDate();
                if (DmtData.SERVICE.equals(t.service) && !day.isBefore(from) && !day.isAfter(to)) rows.put(row(t));
            }
            return rows.length() == 0
                    ? Endpoint.failed("No money transfers from " + from.format(DAY) + " to " + to.format(DAY))
                    : Endpoint.success(rows);
        }
    }

    /** A transfer as the list reads it; amounts from DmtData.transfer's extra, balances from the txn. */
    private static JSONObject row(State.Txn t) throws Exception {
        return new JSONObject().put("id", String.valueOf(t.id))
                .put("name", t.extra.getOrDefault("remitter_name", ""))
                .put("mobile_number", t.extra.getOrDefault("remitter_mobile", ""))
                .put("d_name", t.extra.getOrDefault("bene_name", ""))
                .put("d_acc_no", t.number)
                .put("d_ifsc_code", t.extra.getOrDefault("bene_ifsc", ""))
                .put("d_amount", t.extra.getOrDefault("amount", State.format(t.amount)))
                .put("d_status", t.status)
                .put("d_remark", t.extra.containsKey("ref") ? "Ref " + t.extra.get("ref") : t.remarks)
                .put("batch_id", JSONObject.NULL)
                .put("ret_comm", t.extra.getOrDefault("charge", "0.00"))
                .put("ret_tot_debit", State.format(t.amount))
                .put("date", t.date.format(SHOWN))
                .put("before_bal", State.format(t.opening))
                .put("after_bal", State.format(t.closing));
    }
}
