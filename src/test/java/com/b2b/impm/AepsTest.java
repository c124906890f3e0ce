package com.b2b.impm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Fragments.FragmentAepsCyr;
import com.b2b.impm.Fragments.FragmentAepsEko;
import com.b2b.impm.Fragments.FragmentAepsPayoutCyr;
import com.b2b.impm.Fragments.FragmentAepsReport;
import com.b2b.impm.standin.AepsEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import in.co.eko.ekopay.EkoPayActivity;

public class AepsTest extends AppTest {

    @Test
    public void aepsTileOpensTheScreenOfTheUsersProvider() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity aeps = openAeps(home);
        assertEquals("cyrus_aeps", aeps.getIntent().getStringExtra("request_type"));
        waitFor("Cyrus AEPS page", () -> page(aeps, FragmentAepsCyr.class) != null);
        assertNotNull(page(aeps, FragmentAepsReport.class));
    }

    @Test
    public void ekoOnboardingKycAndServices() throws Exception {
        State.User me = retailer();
        synchronized (server.state()) {
            AepsEndpoints.data(server.state()).providers.put(me.id, AepsEndpoints.EKO);
        }
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        waitFor("Eko AEPS page", () -> page(aeps, FragmentAepsEko.class) != null);

        // create the AEPS user and verify the mobile (after one resend)
        click(aeps, R.id.getBenef);
        waitFor("create-user step", () -> shown(aeps, R.id.step2));
        type(aeps, R.id.firstname, "Ravi Shankar");
        click(aeps, R.id.register_kyc);
        waitFor("OTP step", () -> shown(aeps, R.id.step3));
        click(aeps, R.id.resend_otp);
        waitForSnackbar(aeps, ("OTP resent to " + State.RETAILER_MOBILE)::equals);
        type(aeps, R.id.otp, ekoAgent().otp.code);
        click(aeps, R.id.otpverify);
        waitForSnackbar(aeps, t -> t.startsWith("AEPS user created"));
        clickSnackbarAction(aeps);
        Activity kyc = follow(aeps);

        // KYC details; the name given at create_user comes back filled in
        waitFor("Eko AEPS page", () -> page(kyc, FragmentAepsEko.class) != null);
        click(kyc, R.id.getBenef);
        waitFor("KYC details step", () -> shown(kyc, R.id.step4));
        assertEquals("Ravi Shankar", text(kyc, R.id.firstname_kyc));
        type(kyc, R.id.pan, "ABCDE1234F");
        type(kyc, R.id.lastname, "S");
        type(kyc, R.id.email, "ravi@example.com");
        type(kyc, R.id.address, "12 Main Road");
        type(kyc, R.id.city, "Chennai");
        select(kyc, R.id.state, "Tamil Nadu");
        type(kyc, R.id.pincode, "600001");
        type(kyc, R.id.dobkycEdit, "1990-01-15");
        type(kyc, R.id.shop_name, "Ravi Mobiles");
        click(kyc, R.id.register_kyc_final);
        waitFor("upload step", () -> shown(kyc, R.id.step5));

        // device from the reply's models, shop address, the three images, upload
        select(kyc, R.id.device_name, "Mantra MFS 100");
        type(kyc, R.id.device_no, "MFS100-4711");
        type(kyc, R.id.shop_address, "12 Main Road");
        type(kyc, R.id.shop_city, "Chennai");
        select(kyc, R.id.shop_state, "Tamil Nadu");
        type(kyc, R.id.shop_pincode, "600001");
        byte[] pan = image(2000);
        pickFile(kyc, R.id.choose_pan_btn, "pan.png", "image/png", pan);
        pickFile(kyc, R.id.choose_aadhaar_front, "front.jpg", "image/jpeg", image(3000));
        pickFile(kyc, R.id.choose_aadhaar_back, "back.jpg", "image/jpeg", image(4000));
        assertEquals("pan.png", text(kyc, R.id.textView7));
        click(kyc, R.id.request_service);
        waitFor("KYC submitted", () -> dialogTitled("KYC Submitted") != null);
        dialogTitled("KYC Submitted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity services = follow(kyc);
        assertEquals("aeps_tab", services.getIntent().getStringExtra("request_type"));
        assertEquals(AepsEndpoints.ACTIVE, ekoAgent().stage);
        assertArrayEquals(pan, ekoAgent().documents.get("pan_image"));
        assertEquals("Mantra MFS 100", ekoAgent().details.get("modelname"));

        // services: location through Dexter, then the SDK activity with this agent's code
        waitFor("Eko AEPS page", () -> page(services, FragmentAepsEko.class) != null);
        click(services, R.id.getBenef);
        waitFor("Dexter", () -> shadowOf(services).peekNextStartedActivity() != null);
        allowViaDexter(services, Manifest.permission.ACCESS_FINE_LOCATION);
        waitFor("EkoPay SDK", () -> shadowOf(services).peekNextStartedActivity() != null);
        Intent sdk = shadowOf(services).getNextStartedActivity();
        assertEquals(EkoPayActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals(ekoAgent().userCode, sdk.getStringExtra("user_code"));
        EkoPayActivity ekoPay = Robolectric.buildActivity(EkoPayActivity.class, sdk).setup().get();
        shadowOf(services).receiveResult(sdk, shadowOf(ekoPay).getResultCode(), shadowOf(ekoPay).getResultIntent());
        assertTrue(logged("AccountDetails", "onActivityResult: aeps {"));
    }

    @Test
    public void cyrusOnboardingOpensTheAepsPageInACustomTab() {
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        waitFor("Cyrus AEPS page", () -> page(aeps, FragmentAepsCyr.class) != null);
        waitFor("check done", () -> cyrusAgent() != null);
        click(aeps, R.id.getBenef);
        waitFor("KYC step", () -> shown(aeps, R.id.step4));
        type(aeps, R.id.pan, "ABCDE1234F");
        type(aeps, R.id.aadhar, "123412341234");
        type(aeps, R.id.firstname_kyc, "Ravi Shankar");
        type(aeps, R.id.email, "ravi@example.com");
        type(aeps, R.id.address, "12 Main Road");
        type(aeps, R.id.company, "Ravi Mobiles");
        type(aeps, R.id.city, "Chennai");
        click(aeps, R.id.register_kyc_final);
        waitFor("OTP step", () -> shown(aeps, R.id.step3));
        click(aeps, R.id.resend_otp);
        waitForSnackbar(aeps, ("OTP resent to " + State.RETAILER_MOBILE)::equals);
        type(aeps, R.id.otp, cyrusAgent().otp.code);
        click(aeps, R.id.otpverify);
        waitFor("Custom Tab", () -> shadowOf(aeps).peekNextStartedActivity() != null);
        Intent tab = shadowOf(aeps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://aeps.cyrus.invalid/agent/" + cyrusAgent().userCode, tab.getData().toString().split("\\?")[0]);
        assertEquals(AepsEndpoints.ACTIVE, cyrusAgent().stage);
        waitForSnackbar(aeps, ("AEPS activated for " + State.RETAILER_MOBILE)::equals);
    }

    @Test
    public void payoutMovesAepsBalanceToTheMainWallet() {
        Activity payout = openPayout(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        select(payout, R.id.ttype, "Transfer to Wallet");
        type(payout, R.id.amount, "100");
        click(payout, R.id.proceed);
        confirm("Payout");
        waitFor("AEPS balance shown", () -> "AEPS \u20B9150.00".equals(text(payout, R.id.aepsBalanceTextView)));
        assertEquals("\u20B91600.00", text(payout, R.id.rechargeBalanceTextView));
        waitForSnackbar(payout, t -> t.startsWith("\u20B9100.00 moved from AEPS wallet to main wallet"));
        assertEquals(new BigDecimal("150.00"), server.state().balance(retailer(), State.WALLET_AEPS));
    }

    @Test
    public void payoutAboveTheAepsBalanceIsRefused() {
        Activity payout = openPayout(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        select(payout, R.id.ttype, "Transfer to Wallet");
        type(payout, R.id.amount, "251");
        click(payout, R.id.proceed);
        confirm("Payout");
        waitForSnackbar(payout, "Insufficient AEPS balance. Available \u20B9250.00"::equals);
        assertEquals(new BigDecimal("250.00"), server.state().balance(retailer(), State.WALLET_AEPS));
        assertEquals(new BigDecimal("1500.00"), server.state().balance(retailer(), State.WALLET_MAIN));
    }

    @Test
    public void payoutBankIsVerifiedAddedPaidToAndDeleted() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        clickTile(home, R.id.gridView2, "AEPS Payout Banks");
        Activity banks = follow(home);
        waitFor("bank list", () -> spinnerCount(banks, R.id.bankSpinner) > 1);
        select(banks, R.id.bankSpinner, "HDFC Bank--HDFC0000001");
        assertEquals("HDFC0000001", text(banks, R.id.ifsc));
        type(banks, R.id.name, "Ravi Shankar");
        type(banks, R.id.account, "50100012345678");
        type(banks, R.id.ifsc, "HDFC0001234");
        click(banks, R.id.verify);
        waitFor("charges", () -> dialogTitled("Charges") != null);
        dialogTitled("Charges").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("verified", () -> new BigDecimal("1497.00").equals(server.state().balance(retailer(), State.WALLET_MAIN)));
        click(banks, R.id.proceed);
        confirm("Add");
        waitForSnackbar(banks, "Bank account 50100012345678 added (verified)"::equals);

        Activity payout = openPayout(home);
        String entry = "RAVI SHANKAR-50100012345678-HDFC0001234";
        waitFor("saved bank listed", () -> spinnerCount(payout, R.id.bankSpinner) == 2);
        select(payout, R.id.ttype, "Transfer to Bank");
        select(payout, R.id.bankSpinner, entry);
        type(payout, R.id.amount, "50");
        click(payout, R.id.proceed);
        confirm("Payout");
        waitForSnackbar(payout, t -> t.startsWith("\u20B950.00 sent to RAVI SHANKAR"));
        assertEquals(new BigDecimal("200.00"), server.state().balance(retailer(), State.WALLET_AEPS));
        assertEquals(new BigDecimal("1497.00"), server.state().balance(retailer(), State.WALLET_MAIN));

        select(payout, R.id.ttype, "Transfer to Bank");
        select(payout, R.id.bankSpinner, entry);
        click(payout, R.id.delete);
        waitForSnackbar(payout, "Bank account 50100012345678 deleted"::equals);
        waitFor("list reloaded", () -> spinnerCount(payout, R.id.bankSpinner) == 1);
    }

    @Test
    public void aepsReportListsTheEntriesByDateAndFindsOneByNumber() {
        State.User me = retailer();
        State.Txn withdrawal = server.state().credit(me, State.WALLET_AEPS, new BigDecimal("500"),
                "Cash Withdrawal", "9876543210", "Cyrus", "success", "AEPS cash withdrawal");
        server.state().debit(me, State.WALLET_AEPS, new BigDecimal("40"), "AEPS Payout", me.mobile, "Wallet",
                "success", "Moved to main wallet");
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        waitFor("report page", () -> page(aeps, FragmentAepsReport.class) != null);
        TabLayout tabs = aeps.findViewById(R.id.tabs);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        click(aeps, R.id.filterBtn);
        RecyclerView rows = aeps.findViewById(R.id.transactionStatusRecycler);
        waitFor("rows", () -> rows.getAdapter().getItemCount() == 2);

        assertEquals(View.VISIBLE, aeps.findViewById(R.id.transactionFab).getVisibility());
        click(aeps, R.id.transactionFab);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        findView(search.getWindow().getDecorView(), EditText.class).setText(String.valueOf(withdrawal.id));
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("found", () -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(String.valueOf(withdrawal.id), text(rows.getChildAt(0), R.id.id));
        assertEquals("\u20B9500.00", text(rows.getChildAt(0), R.id.dep_bank));
    }

    @Test
    public void kycImageOverOneMegabyteIsRefused() {
        Activity upload = openEkoUpload();
        pickFile(upload, R.id.choose_pan_btn, "pan.png", "image/png", image(1024 * 1000 + 1));
        assertEquals("File should be less than 1 MB", dialogMessage());
        assertEquals("", text(upload, R.id.textView7));
    }

    @Test
    public void kycFileOfAnotherTypeIsRefused() {
        Activity upload = openEkoUpload();
        pickFile(upload, R.id.choose_aadhaar_front, "aadhaar.pdf", "application/pdf", image(2000));
        assertEquals("File should be PDF,JPEG or PNG ", dialogMessage());
        assertEquals("", text(upload, R.id.textView_af2));
    }

    // ---- helpers ----

    @Before
    public void resetStaticState() throws Exception {
        // Snackbars queue in a static SnackbarManager that outlives the test: an indefinite
        // snackbar left by an earlier test would hold back every later one.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Before
    public void registerFilePicker() {
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        // Environment.isExternalStorageManager(), called after the storage grant, reads the first external dir.
        ShadowEnvironment.addExternalDir("external");
    }

    private State.User retailer() {
        return server.state().userByMobile(State.RETAILER_MOBILE);
    }

    private AepsEndpoints.Agent ekoAgent() {
        synchronized (server.state()) {
            return AepsEndpoints.data(server.state()).eko.get(retailer().id);
        }
    }

    private AepsEndpoints.Agent cyrusAgent() {
        synchronized (server.state()) {
            return AepsEndpoints.data(server.state()).cyrus.get(retailer().id);
        }
    }

    /** Grid tile AEPS, then the init screen's Continue: the AEPS screen the server names. */
    private Activity openAeps(Activity home) {
        clickTile(home, R.id.gridView, "AEPS");
        Activity init = follow(home);
        click(init, R.id.getBenef);
        waitFor("AEPS screen", () -> shadowOf(init).peekNextStartedActivity() != null);
        return follow(init);
    }

    /** Grid tile AEPS Payout (second grid), with the saved banks loaded. */
    private Activity openPayout(Activity home) {
        clickTile(home, R.id.gridView2, "AEPS Payout");
        Activity payout = follow(home);
        assertEquals("aeps_payout", payout.getIntent().getStringExtra("request_type"));
        waitFor("payout page", () -> page(payout, FragmentAepsPayoutCyr.class) != null
                && spinnerCount(payout, R.id.bankSpinner) > 0);
        return payout;
    }

    /** An Eko agent who gave the KYC details earlier reaches the document upload step. */
    private Activity openEkoUpload() {
        synchronized (server.state()) {
            AepsEndpoints.Data d = AepsEndpoints.data(server.state());
            d.providers.put(retailer().id, AepsEndpoints.EKO);
            AepsEndpoints.Agent a = new AepsEndpoints.Agent();
            a.stage = AepsEndpoints.ONBOARDED;
            a.mobile = State.RETAILER_MOBILE;
            d.eko.put(retailer().id, a);
        }
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        waitFor("Eko AEPS page", () -> page(aeps, FragmentAepsEko.class) != null);
        click(aeps, R.id.getBenef);
        waitFor("upload step", () -> shown(aeps, R.id.step5));
        return aeps;
    }

    /** Taps the picker button, allows storage through Dexter and picks the file in the chooser. */
    private void pickFile(Activity a, int button, String name, String mime, byte[] bytes) {
        click(a, button);
        allowViaDexter(a, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedFiles.put(name, mime, bytes)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Dexter's permission request with Allow (nothing to do once it was allowed before). */
    private void allowViaDexter(Activity a, String permission) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (next == null || next.getComponent() == null
                || !DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            assertEquals(PackageManager.PERMISSION_GRANTED, a.checkSelfPermission(permission));
            return;
        }
        shadowOf(a).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // the system's permission prompt, which the user answers below
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dexter).getNextStartedActivity().getAction());
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** n bytes that start like a PNG. */
    private static byte[] image(int n) {
        byte[] b = new byte[n];
        byte[] magic = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        System.arraycopy(magic, 0, b, 0, magic.length);
        for (int i = magic.length; i < n; i++) b[i] = (byte) (i * 31);
        return b;
    }

    static void clickTile(Activity home, int gridId, String label) {
        GridView grid = home.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int spinnerCount(Activity a, int id) {
        Spinner s = a.findViewById(id);
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    static void select(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The showing alert dialog with that title, or null. */
    static AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                if (t != null && title.equals(t.getText().toString())) return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Presses the positive button (with that label) of the latest alert. */
    static void confirm(String button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The fragment of that type anywhere in the activity (pages sit in child fragment managers). */
    static <T extends Fragment> T page(Activity a, Class<T> type) {
        return find(((FragmentActivity) a).getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Waits until the newest snackbar's text passes the check, letting the clock run meanwhile
     * (a snackbar shows only after the one before it has animated out).
     */
    static void waitForSnackbar(Activity a, Predicate<String> check) {
        long deadline = System.currentTimeMillis() + 15_000;
        String text = null;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View v = last(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
            text = v == null ? null : ((TextView) v).getText().toString();
            if (text != null && check.test(text)) return;
        }
        throw new AssertionError("snackbar shows " + text);
    }

    static void clickSnackbarAction(Activity a) {
        last(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View last(View v, int id) {
        View found = v.getId() == id ? v : null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View inner = last(g.getChildAt(i), id);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    static <V extends View> V findView(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                V inner = findView(g.getChildAt(i), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The document chooser's side: files a test offers under content://com.b2b.impm.test.files/name (name, size, type, bytes). */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.b2b.impm.test.files";
        private static final Map<String, String> TYPES = new HashMap<>();
        private static final Map<String, byte[]> BYTES = new HashMap<>();

        static Uri put(String name, String mime, byte[] bytes) {
            TYPES.put(name, mime);
            BYTES.put(name, bytes);
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String name = uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{name, (long) BYTES.get(name).length});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return TYPES.get(uri.getLastPathSegment());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
