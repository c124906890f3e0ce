// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// The company's bank accounts and support contacts.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BANK_DETAILS (BankActivity, FragmentCustomerCare and the grid's WhatsApp and email tiles). */
public final class SupportEndpoints {

    private SupportEndpoints() {
    }

    /** This area's own state: the company's accounts and how to reach support. */
    public static final class Data {
        /** {bank name, account details as HTML}. */
        public final List<String[]> banks = new ArrayList<>(Arrays.asList(
                new String[]{"State Bank of India",
                        "Account name: Recharge Services<br>Account no: 30000000001<br>IFSC: SBIN0000001<br>Branch: Chennai Main"},
                new String[]{"HDFC Bank",
                        "Account name: Recharge Services<br>Account no: 50100000000002<br>IFSC: HDFC0000002<br>Branch: T Nagar"}));
        public String email = "support@example.com";
        /** Shown as HTML by FragmentCustomerCare. */
        public String contact = "Customer care: <b>044 4000 0000</b> (9 am to 9 pm)";
        /** Country code and number, as api.whatsapp.com/send?phone= takes it. */
        public String whatsapp = "919000000099";
    }

    public static void register(StandInServer s) {
        s.register("BANK_DETAILS", SupportEndpoints::bankDetails);
    }

    static Data data(Call c) {
        return c.state.area(Data.class, Data::new);
    }

    /** std only: {message:[{name, bankaccountdetails}], email, contact, whatsapp}. */
    static JSONObject bankDetails(Call c) throws Exception {
        synchronized (c.state) {
            Data d = data(c);
            JSONArray rows = new JSONArray();
            for (String[] b : d.banks) {
                rows.put(new JSONObject().put("name", b[0]).put("bankaccountdetails", b[1]));
            }
            return Endpoint.success(rows).put("email", d.email).put("contact", d.contact).put("whatsapp", d.whatsapp);
        }
    }
}
