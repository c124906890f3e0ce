// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// What the home screens fetch on start: notices, app config check, fund banks, operator master, carousel.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** newsNotifLink, check_engines, FUND_BANKS, serviceProvidersLink, caroImages. */
public final class HomeEndpoints {

    private HomeEndpoints() {
    }

    /** This area's own state: notices, the company's banks, the operator master and the banners. */
    public static final class Data {
        public final List<String> notices = new ArrayList<>(Arrays.asList(
                "Welcome to the recharge service", "Fund requests are processed within 30 minutes"));
        /** {id, name} of the company's bank accounts that fund requests name. */
        public final List<String[]> fundBanks = new ArrayList<>(Arrays.asList(
                new String[]{"1", "State Bank of India"}, new String[]{"2", "HDFC Bank"}));
        /**
         * {id, type, name, smscode}; type 1 prepaid, 2 postpaid, 3 DTH, 4 landline, 5 electricity, 6 gas,
         * 7 other utility, 8 FASTag, 9 challan. The app adds its own "Select" rows for types 1-3 only and
         * refuses the first row of every type, so each bill type starts with a "Select" row (id "0").
         */
        public final List<String[]> providers = new ArrayList<>(Arrays.asList(
                new String[]{"1", "1", "Airtel", "AT"}, new String[]{"2", "1", "Vodafone", "VF"},
                new String[]{"3", "1", "BSNL", "BS"}, new String[]{"7", "1", "Idea", "ID"},
                new String[]{"36", "1", "Jio", "JO"},
                new String[]{"20", "2", "Airtel Postpaid", "ATP"}, new String[]{"21", "2", "BSNL Postpaid", "BSP"},
                new String[]{"28", "3", "Airtel DTH", "ATD"}, new String[]{"29", "3", "Dish TV", "DTV"},
                new String[]{"32", "3", "Tata Sky", "TSK"},
                new String[]{"0", "4", "Select Landline Operator", "nosms"}, new String[]{"62", "4", "BSNL Landline", "LL"},
                new String[]{"0", "5", "Select Electricity Board", "nosms"},
                new String[]{"60", "5", "TNEB Electricity", "EB"},
                new String[]{"0", "6", "Select Gas Provider", "nosms"}, new String[]{"61", "6", "Indane Gas", "GAS"},
                new String[]{"0", "7", "Select Operator", "nosms"}, new String[]{"63", "7", "Metro Water", "WTR"},
                new String[]{"0", "8", "Select FASTag Issuer", "nosms"}, new String[]{"70", "8", "ICICI FASTag", "FT"},
                new String[]{"0", "9", "Select Challan Provider", "nosms"},
                new String[]{"80", "9", "City Traffic Challan", "CH"}));
        /** {image url, url a tap opens}. */
        public final List<String[]> banners = new ArrayList<>();
    }

    public static void register(StandInServer s) {
        s.register("newsNotifLink", HomeEndpoints::notices);
        s.register("check_engines", c -> Endpoint.success("ok"));
        s.register("FUND_BANKS", HomeEndpoints::fundBanks);
        s.register("serviceProvidersLink", HomeEndpoints::providers);
        s.register("caroImages", HomeEndpoints::banners);
    }

    static Data data(Call c) {
        return c.state.area(Data.class, Data::new);
    }

    /** message: the notices as an array of strings. */
    static JSONObject notices(Call c) {
        synchronized (c.state) {
            return Endpoint.success(new JSONArray(data(c).notices));
        }
    }

    static JSONObject fundBanks(Call c) throws Exception {
        JSONArray rows = new JSONArray();
        synchronized (c.state) {
            for (String[] b : data(c).fundBanks) {
                rows.put(new JSONObject().put("id", b[0]).put("name", b[1]));
            }
        }
        return Endpoint.success(rows);
    }

    static JSONObject providers(Call c) throws Exception {
        JSONArray rows = new JSONArray();
        synchronized (c.state) {
            for (String[] p : data(c).providers) {
                rows.put(new JSONObject().put("id", p[0]).put("type", p[1]).put("name", p[2]).put("smscode", p[3]));
            }
            return Endpoint.success(rows).put("version", String.valueOf(data(c).providers.size()));
        }
    }

    /** {url:[..], access_url:[..], count}; no banners is not a success, so the carousel hides. */
    static JSONObject banners(Call c) throws Exception {
        synchronized (c.state) {
            List<String[]> b = data(c).banners;
            if (b.isEmpty()) {
                return Endpoint.failed("No banners");
            }
            JSONArray urls = new JSONArray();
            JSONArray access = new JSONArray();
            for (String[] x : b) {
                urls.put(x[0]);
                access.put(x[1]);
            }
            return new JSONObject().put("status", "success").put("url", urls).put("access_url", access)
                    .put("count", b.size());
        }
    }
}
