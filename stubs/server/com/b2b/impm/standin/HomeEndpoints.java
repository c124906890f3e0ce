// Stand-in for the app's own backend server (the real one can't be had); not part of the app.
// What the home screens fetch on start: notices, app config check, fund banks, operator master, carousel.
package com.b2b.impm.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** newsNotifLink, check_engines, FUND_BANKS, serviceProvidersLink, caroImages and the banner images. */
public final class HomeEndpoints {

    /** The key the app sends to check_engines. */
    private static final String ENGINES_KEY = "test";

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
        /**
         * {id, colour as RRGGBB hex, url a tap opens}. The image of each is a plain placeholder of
         * that colour, served by this server at bannerImage?id=...
         */
        public final List<String[]> banners = new ArrayList<>(Arrays.asList(
                new String[]{"1", "1976D2", "https://example.com/offers/recharge"},
                new String[]{"2", "F57C00", "https://example.com/offers/money-transfer"}));
    }

    public static void register(StandInServer s) {
        s.register("newsNotifLink", HomeEndpoints::notices);
        s.register("check_engines", HomeEndpoints::engines);
        s.register("FUND_BANKS", HomeEndpoints::fundBanks);
        s.register("serviceProvidersLink", HomeEndpoints::providers);
        s.register("caroImages", c -> banners(c, s.port()));
        s.registerFile("bannerImage", "image/png", HomeEndpoints::bannerImage);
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

    /**
     * {key_pwd} -> the app's configuration check: the operator list's version (as
     * serviceProvidersLink reports it). The app stores the whole reply and reads nothing of it.
     */
    static JSONObject engines(Call c) throws Exception {
        if (!ENGINES_KEY.equals(c.param("key_pwd"))) {
            return Endpoint.failed("Invalid key");
        }
        synchronized (c.state) {
            return Endpoint.success("Engines running")
                    .put("version", String.valueOf(data(c).providers.size()));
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

    /**
     * {url:[..], access_url:[..], count}; the image urls point at this server's bannerImage. No
     * banners is not a success, so the carousel hides.
     */
    static JSONObject banners(Call c, int port) throws Exception {
        synchronized (c.state) {
            List<String[]> b = data(c).banners;
            if (b.isEmpty()) {
                return Endpoint.failed("No banners");
            }
            JSONArray urls = new JSONArray();
            JSONArray access = new JSONArray();
            for (String[] x : b) {
                urls.put("http://127.0.0.1:" + port + "/bannerImage?id=" + x[0]);
                access.put(x[2]);
            }
            return new JSONObject().put("status", "success").put("url", urls).put("access_url", access)
                    .put("count", b.size());
        }
    }

    /** GET bannerImage?id=...: a 480x160 PNG of the banner's colour; an unknown id gets a 404. */
    static byte[] bannerImage(Call c) throws IOException {
        String color = null;
        synchronized (c.state) {
            for (String[] b : data(c).banners) {
                if (b[0].equals(c.param("id"))) color = b[1];
            }
        }
        return color == null ? null : png(480, 160, Integer.parseInt(color, 16));
    }

    /** A PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * width];
            for (int x = 0; x < width; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", pixels.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
