/*
 * Robolectric tests of the AEPS screens, run against a server whose State they seed and inspect.
 * They cover opening the screen of the user's provider, onboarding and KYC for both the EKO
 * provider and the default one, payouts to the main wallet and to banks, and the report. They also
 * cover refusals for bad files, late replies, failed lists and a lost network. Each test logs in,
 * taps views, waits for a screen, dialog or snackbar, then checks balances and agent records in
 * State under its lock. Picked files come from the PickedFiles provider registered before each
 * test, and runtime permissions are answered through the DexterActivity that allowViaDexter
 * drives.
 */
package com.b2b.impm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Fragments.FragmentAepsCyr;
import com.b2b.impm.Fragments.FragmentAepsEko;
import com.b2b.impm.Fragments.FragmentAepsPayoutCyr;
import com.b2b.impm.Fragments.FragmentAepsReport;
import com.b2b.impm.standin.AepsEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import in.co.eko.ekopay.EkoPayActivity;

/**
 * The seeded retailer starts with ₹1500 in the main wallet and ₹250 in the AEPS wallet, as the
 * refused payout's assertions show; the figures below are traced from those.
 */
public class AepsTest extends AppTest {

    @Test
    public void aepsTileOpensTheScreenOfTheUsersProvider() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity aeps = openAeps(home);
        // Without a provider stored for the user, the server names the default one, so the intent
        // carries cyrus_aeps and FragmentAepsCyr and FragmentAepsReport are both attached.
        assertEquals("cyrus_aeps", aeps.getIntent().getStringExtra("request_type"));
        fragment(aeps, FragmentAepsCyr.class);
        assertNotNull(fragment(aeps, FragmentAepsReport.class));
    }

    @Test
    public void ekoOnboardingKycAndServices() throws Exception {
        State.User me = retailer();
        synchronized (server.state()) {
            // Mapping the retailer's id to EKO before login makes the init screen open the
            // FragmentAepsEko flow.
            AepsEndpoints.data(server.state()).providers.put(me.id, AepsEndpoints.EKO);
        }
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        fragment(aeps, FragmentAepsEko.class);

        // a short mobile gives the field error, with no progress dialog left over it
        type(aeps, R.id.rem_mobile_kyc, "98765");
        click(aeps, R.id.getBenef);
        assertEquals("Enter Valid Remitter Mobile", String.valueOf(((TextInputLayout) aeps.findViewById(R.id.errmobile_kyc)).getError()));
        // The mobile is checked on the device before any request, so no progress dialog is left
        // behind.
        assertNull(progressMessage());
        type(aeps, R.id.rem_mobile_kyc, State.RETAILER_MOBILE);

        // create the AEPS user and verify the mobile (after one resend)
        click(aeps, R.id.getBenef);
        waitFor("create-user step", () -> shown(aeps, R.id.step2));
        type(aeps, R.id.firstname, "Ravi Shankar");
        click(aeps, R.id.register_kyc);
        waitFor("OTP step", () -> shown(aeps, R.id.step3));
        click(aeps, R.id.resend_otp);
        // The OTP is read only after the resend has answered, so the code typed is the latest one
        // the server stored.
        waitForSnackbar(aeps, ("OTP resent to " + State.RETAILER_MOBILE)::equals);
        type(aeps, R.id.otp, ekoAgent().otp.code);
        click(aeps, R.id.otpverify);
        waitForSnackbar(aeps, t -> t.startsWith("AEPS user created"));
        clickSnackbarAction(aeps);
        // The snackbar's action starts a new activity for the KYC stage, and follow returns it.
        Activity kyc = follow(aeps);

        // KYC details; the name given at create_user comes back filled in
        fragment(kyc, FragmentAepsEko.class);
        click(kyc, R.id.getBenef);
        waitFor("KYC details step", () -> shown(kyc, R.id.step4));
        // The name sent at the create-user step comes back from the server and prefills the KYC
        // form.
        assertEquals("Ravi Shankar", text(kyc, R.id.firstname_kyc));
        type(kyc, R.id.pan, "ABCDE1234F");
        type(kyc, R.id.lastname, "S");
        type(kyc, R.id.email, "ravi@example.com");
        type(kyc, R.id.address, "12 Main Road");
        type(kyc, R.id.city, "Chennai");
        // State, device and shop state are spinners, so they are chosen by their label.
        select(kyc.findViewById(R.id.state), "Tamil Nadu");
        type(kyc, R.id.pincode, "600001");
        type(kyc, R.id.dobkycEdit, "1990-01-15");
        type(kyc, R.id.shop_name, "Ravi Mobiles");
        click(kyc, R.id.register_kyc_final);
        waitFor("upload step", () -> shown(kyc, R.id.step5));

        // device from the reply's models, shop address, the three images, upload
        select(kyc.findViewById(R.id.device_name), "Mantra MFS 100");
        type(kyc, R.id.device_no, "MFS100-4711");
        type(kyc, R.id.shop_address, "12 Main Road");
        type(kyc, R.id.shop_city, "Chennai");
        select(kyc.findViewById(R.id.shop_state), "Tamil Nadu");
        type(kyc, R.id.shop_pincode, "600001");
        // The PAN bytes are kept to compare, byte for byte, with what the server stores.
        byte[] pan = image(2000);
        pickFile(kyc, R.id.choose_pan_btn, "pan.png", "image/png", pan);
        pickFile(kyc, R.id.choose_aadhaar_front, "front.jpg", "image/jpeg", image(3000));
        pickFile(kyc, R.id.choose_aadhaar_back, "back.jpg", "image/jpeg", image(4000));
        // textView7 shows the display name that PickedFiles.query reports for the picked URI.
        assertEquals("pan.png", text(kyc, R.id.textView7));
        click(kyc, R.id.request_service);
        // alert() is null while the upload is running, so it is checked before reading the title.
        waitFor("KYC submitted", () -> alert() != null && "KYC Submitted".equals(title(alert())));
        confirm(alert());
        // The services screen is started after the KYC alert is confirmed, so the test waits 5000
        // ms before taking the next started activity.
        idleFor(5000);
        Activity services = follow(kyc);
        assertEquals("aeps_tab", services.getIntent().getStringExtra("request_type"));
        // Submitting moves the agent to ACTIVE and stores each document and the chosen device
        // model.
        assertEquals(AepsEndpoints.ACTIVE, ekoAgent().stage);
        assertArrayEquals(pan, ekoAgent().documents.get("pan_image"));
        assertEquals("Mantra MFS 100", ekoAgent().details.get("modelname"));

        // services: location through Dexter, then the SDK activity with this agent's code
        fragment(services, FragmentAepsEko.class);
        click(services, R.id.getBenef);
        // Continue first starts Dexter's permission activity for location; the SDK is started only
        // after the grant.
        waitFor("Dexter", () -> shadowOf(services).peekNextStartedActivity() != null);
        allowViaDexter(services, Manifest.permission.ACCESS_FINE_LOCATION);
        waitFor("EkoPay SDK", () -> shadowOf(services).peekNextStartedActivity() != null);
        Intent sdk = shadowOf(services).getNextStartedActivity();
        assertEquals(EkoPayActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals(ekoAgent().userCode, sdk.getStringExtra("user_code"));
        // The SDK activity is built from the same intent, and its result code and data are handed
        // back to the services screen, so that screen's onActivityResult runs and logs a line with
        // this prefix.
        EkoPayActivity ekoPay = Robolectric.buildActivity(EkoPayActivity.class, sdk).setup().get();
        shadowOf(services).receiveResult(sdk, shadowOf(ekoPay).getResultCode(), shadowOf(ekoPay).getResultIntent());
        assertTrue(logged("AccountDetails", "onActivityResult: aeps {"));
    }

    @Test
    public void cyrusOnboardingOpensTheAepsPageInACustomTab() {
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        fragment(aeps, FragmentAepsCyr.class);
        // The screen checks the agent when it opens, so the test waits for the record to exist
        // before tapping Continue.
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
        // Only the part before the query string is compared, so the parameters appended after the
        // agent's code may vary.
        assertEquals("https://aeps.cyrus.invalid/agent/" + cyrusAgent().userCode, tab.getData().toString().split("\\?")[0]);
        // The verified OTP both activates the agent and opens the page, and a snackbar then
        // reports the activation.
        assertEquals(AepsEndpoints.ACTIVE, cyrusAgent().stage);
        waitForSnackbar(aeps, ("AEPS activated for " + State.RETAILER_MOBILE)::equals);
    }

    @Test
    public void payoutMovesAepsBalanceToTheMainWallet() {
        Activity payout = openPayout(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        select(payout.findViewById(R.id.ttype), "Transfer to Wallet");
        type(payout, R.id.amount, "100");
        click(payout, R.id.proceed);
        confirm("Payout");
        // Moving ₹100 takes the AEPS wallet from ₹250 to ₹150 and the main wallet from ₹1500 to
        // ₹1600, and both figures are refreshed on screen.
        waitFor("AEPS balance shown", () -> "AEPS \u20B9150.00".equals(text(payout, R.id.aepsBalanceTextView)));
        assertEquals("\u20B91600.00", text(payout, R.id.rechargeBalanceTextView));
        waitForSnackbar(payout, t -> t.startsWith("\u20B9100.00 moved from AEPS wallet to main wallet"));
        assertEquals(new BigDecimal("150.00"), server.state().balance(retailer(), State.WALLET_AEPS));
    }

    @Test
    public void payoutAboveTheAepsBalanceIsRefused() {
        Activity payout = openPayout(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        select(payout.findViewById(R.id.ttype), "Transfer to Wallet");
        type(payout, R.id.amount, "251");
        click(payout, R.id.proceed);
        confirm("Payout");
        // ₹251 is ₹1 over the ₹250 AEPS balance, so the server refuses it and neither wallet
        // changes.
        waitForSnackbar(payout, "Insufficient AEPS balance. Available \u20B9250.00"::equals);
        assertEquals(new BigDecimal("250.00"), server.state().balance(retailer(), State.WALLET_AEPS));
        assertEquals(new BigDecimal("1500.00"), server.state().balance(retailer(), State.WALLET_MAIN));
    }

    @Test
    public void anAepsStartAnsweredAfterTheScreenIsLeftOpensNothing() {
        Activity init = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView, "AEPS");
        // The start request is answered only after the screen has been left, so the late reply
        // must start no activity.
        leaveBeforeTheReplies(init, () -> click(init, R.id.getBenef));
        assertNull(shadowOf(init).peekNextStartedActivity());
    }

    @Test
    public void addingABankWhenTheBankListFailedToLoadGetsTheServersAnswer() {
        // With the list failed, no bank can be chosen on screen; the form is still sent and the
        // server's refusal is shown in the snackbar.
        Activity banks = openWithTheBankListFailed("AEPS Payout Banks");
        type(banks, R.id.name, "Ravi Shankar");
        type(banks, R.id.account, "50100012345678");
        type(banks, R.id.ifsc, "HDFC0001234");
        click(banks, R.id.proceed);
        confirm("Add");
        waitForSnackbar(banks, "Choose the bank"::equals);
    }

    @Test
    public void aBankPayoutWhenTheBankListFailedToLoadAsksForTheBank() {
        Activity payout = openWithTheBankListFailed("AEPS Payout");
        select(payout.findViewById(R.id.ttype), "Transfer to Bank");
        type(payout, R.id.amount, "50");
        click(payout, R.id.proceed);
        // The payout screen checks the bank itself: it shows the field error and opens no Payout
        // alert.
        assertEquals("Choose your Bank", String.valueOf(((TextInputLayout) payout.findViewById(R.id.err_bank)).getError()));
        assertNull(alert());
    }

    @Test
    public void anAepsStartLostToTheNetworkSaysSo() {
        Activity init = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView, "AEPS");
        // With the server unreachable the request fails, a network error toast is shown and the
        // progress dialog is dismissed.
        serverDown();
        click(init, R.id.getBenef);
        waitFor("the failure", () -> "Error in Network connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(progressMessage());
    }

    @Test
    public void payoutBankIsVerifiedAddedPaidToAndDeleted() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity banks = openTile(home, R.id.gridView2, "AEPS Payout Banks");
        // More than one entry means the bank list has loaded beyond the first item.
        waitFor("bank list", () -> spinnerCount(banks, R.id.bankSpinner) > 1);
        select(banks.findViewById(R.id.bankSpinner), "HDFC Bank--HDFC0000001");
        // Choosing a name--IFSC entry copies the part after the two dashes into the IFSC field;
        // the next lines then overwrite it with a branch code.
        assertEquals("HDFC0000001", text(banks, R.id.ifsc));
        type(banks, R.id.name, "Ravi Shankar");
        type(banks, R.id.account, "50100012345678");
        type(banks, R.id.ifsc, "HDFC0001234");
        click(banks, R.id.verify);
        waitFor("charges", () -> alert() != null && "Charges".equals(title(alert())));
        confirm(alert());
        // Verification charges ₹3 to the main wallet (₹1500 to ₹1497) before Add is tapped.
        confirm("OK"); // the verification's reply, before Add is tapped
        assertEquals(new BigDecimal("1497.00"), server.state().balance(retailer(), State.WALLET_MAIN));
        click(banks, R.id.proceed);
        confirm("Add");
        waitForSnackbar(banks, "Bank account 50100012345678 added (verified)"::equals);

        Activity payout = openPayout(home);
        // A saved bank is listed as the upper-cased name, account and the typed IFSC, joined by
        // dashes.
        String entry = "RAVI SHANKAR-50100012345678-HDFC0001234";
        // Two entries: the first item plus the account just saved.
        waitFor("saved bank listed", () -> spinnerCount(payout, R.id.bankSpinner) == 2);
        select(payout.findViewById(R.id.ttype), "Transfer to Bank");
        select(payout.findViewById(R.id.bankSpinner), entry);
        type(payout, R.id.amount, "50");
        click(payout, R.id.proceed);
        confirm("Payout");
        waitForSnackbar(payout, t -> t.startsWith("\u20B950.00 sent to RAVI SHANKAR"));
        // A bank payout is paid from the AEPS wallet (₹250 − ₹50 = ₹200); the main wallet stays at
        // ₹1497.
        assertEquals(new BigDecimal("200.00"), server.state().balance(retailer(), State.WALLET_AEPS));
        assertEquals(new BigDecimal("1497.00"), server.state().balance(retailer(), State.WALLET_MAIN));

        select(payout.findViewById(R.id.ttype), "Transfer to Bank");
        select(payout.findViewById(R.id.bankSpinner), entry);
        click(payout, R.id.delete);
        waitForSnackbar(payout, "Bank account 50100012345678 deleted"::equals);
        // After the delete the list reloads and only the first item is left.
        waitFor("list reloaded", () -> spinnerCount(payout, R.id.bankSpinner) == 1);
    }

    @Test
    public void aepsReportListsTheEntriesByDateAndFindsOneByNumber() {
        State.User me = retailer();
        // Two AEPS entries are seeded, a ₹500 credit and a ₹40 debit, so the filtered list below
        // shows two rows.
        State.Txn withdrawal = server.state().credit(me, State.WALLET_AEPS, new BigDecimal("500"),
                "Cash Withdrawal", "9876543210", "Cyrus", "success", "AEPS cash withdrawal");
        server.state().debit(me, State.WALLET_AEPS, new BigDecimal("40"), "AEPS Payout", me.mobile, "Wallet",
                "success", "Moved to main wallet");
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        fragment(aeps, FragmentAepsReport.class);
        TabLayout tabs = aeps.findViewById(R.id.tabs);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        // Tab index 1 is the second of the two tabs, the one with the filter and search controls
        // used here.
        selectTab(aeps, 1);
        click(aeps, R.id.filterBtn);
        RecyclerView rows = aeps.findViewById(R.id.transactionStatusRecycler);
        waitFor("rows", () -> rows(rows) == 2);

        assertEquals(View.VISIBLE, aeps.findViewById(R.id.transactionFab).getVisibility());
        click(aeps, R.id.transactionFab);
        AlertDialog search = waitForAlert("the search box");
        // Searching by the credit's id narrows the list to that one row.
        findView(search.getWindow().getDecorView(), EditText.class).setText(String.valueOf(withdrawal.id));
        confirm(search);
        waitFor("found", () -> rows(rows) == 1);
        assertEquals(String.valueOf(withdrawal.id), text(row(rows, 0), R.id.id));
        assertEquals("\u20B9500.00", text(row(rows, 0), R.id.dep_bank));
    }

    @Test
    public void kycImageOverOneMegabyteIsRefused() {
        Activity upload = openEkoUpload();
        // 1024 × 1000 + 1 = 1,024,001 bytes, one byte past 1024 × 1000, which the screen refuses.
        pickFile(upload, R.id.choose_pan_btn, "pan.png", "image/png", image(1024 * 1000 + 1));
        assertEquals("File should be less than 1 MB", message(waitForAlert("the refusal")));
        // A refused file leaves the name label empty, so the pick did not count.
        assertEquals("", text(upload, R.id.textView7));
    }

    @Test
    public void kycFileOfAnotherTypeIsRefused() {
        Activity upload = openEkoUpload();
        // The application/pdf type is refused with this message, and the front-side label stays
        // empty.
        pickFile(upload, R.id.choose_aadhaar_front, "aadhaar.pdf", "application/pdf", image(2000));
        assertEquals("File should be PDF,JPEG or PNG ", message(waitForAlert("the refusal")));
        assertEquals("", text(upload, R.id.textView_af2));
    }

    // ---- helpers ----

    @Before
    public void registerFilePicker() {
        // Registered before every test, so the URIs returned by PickedFiles.put resolve when the
        // screen queries them.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        // Environment.isExternalStorageManager(), called after the storage grant, reads the first external dir.
        ShadowEnvironment.addExternalDir("external");
    }

    private AepsEndpoints.Agent ekoAgent() {
        synchronized (server.state()) {
            // Returns null until the server has created an agent for the retailer; callers wait on
            // that.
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
        // The tile opens the init screen; its Continue asks the server which AEPS screen to start.
        Activity init = openTile(home, R.id.gridView, "AEPS");
        click(init, R.id.getBenef);
        waitFor("AEPS screen", () -> shadowOf(init).peekNextStartedActivity() != null);
        return follow(init);
    }

    /** Grid tile AEPS Payout (second grid), with the saved banks loaded. */
    private Activity openPayout(Activity home) {
        Activity payout = openTile(home, R.id.gridView2, "AEPS Payout");
        assertEquals("aeps_payout", payout.getIntent().getStringExtra("request_type"));
        fragment(payout, FragmentAepsPayoutCyr.class);
        // A non-null adapter with at least one entry means the saved banks have been loaded.
        waitFor("payout banks", () -> spinnerCount(payout, R.id.bankSpinner) > 0);
        return payout;
    }

    /** An Eko agent who gave the KYC details earlier reaches the document upload step. */
    private Activity openEkoUpload() {
        synchronized (server.state()) {
            AepsEndpoints.Data d = AepsEndpoints.data(server.state());
            d.providers.put(retailer().id, AepsEndpoints.EKO);
            AepsEndpoints.Agent a = new AepsEndpoints.Agent();
            // An ONBOARDED agent has given the KYC details already, so Continue goes straight to
            // the upload step, step5.
            a.stage = AepsEndpoints.ONBOARDED;
            a.mobile = State.RETAILER_MOBILE;
            d.eko.put(retailer().id, a);
        }
        Activity aeps = openAeps(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
        fragment(aeps, FragmentAepsEko.class);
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
        // The chooser's reply is the provider URI for these bytes, delivered with RESULT_OK as if
        // the user had picked it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedFiles.put(name, mime, bytes)));
        // Idling runs the screen's handling of the picked file, so its checks and labels are in
        // place when pickFile returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Dexter's permission request with Allow (nothing to do once it was allowed before). */
    private void allowViaDexter(Activity a, String permission) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        // If the next activity is not Dexter's, the permission must already have been granted; any
        // other case fails the assertion.
        if (next == null || next.getComponent() == null
                || !DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            assertEquals(PackageManager.PERMISSION_GRANTED, a.checkSelfPermission(permission));
            return;
        }
        // Removes Dexter's intent from the queue so later peeks see the activity started after the
        // grant.
        shadowOf(a).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // the system's permission prompt, which the user answers below
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dexter).getNextStartedActivity().getAction());
        assertEquals(permission, request.requestedPermissions[0]);
        // Grants the permission, then reports the result; new int[] is all zeros, and
        // PERMISSION_GRANTED is 0, so every requested permission reads as allowed.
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
        // The remaining bytes are i*31 cast to a byte, e.g. i = 8 gives 248, stored as −8.
        for (int i = magic.length; i < n; i++) b[i] = (byte) (i * 31);
        return b;
    }

    private static int spinnerCount(Activity a, int id) {
        Spinner s = a.findViewById(id);
        // The adapter is null until the list's reply has been shown, which counts as 0.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    /** Presses the positive button (with that label) of the alert on screen. */
    private static void confirm(String button) {
        AlertDialog d = waitForAlert("the " + button + " alert");
        // Checking the label makes sure the confirmed dialog is the one expected, not another
        // alert that happens to be on screen.
        assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm(d);
    }

    private static boolean logged(String tag, String prefix) {
        // Scans the captured log entries under this tag for a message with this prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The document chooser's side: files a test offers under content://com.b2b.impm.test.files/name (name, size, type, bytes). */
    public static class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "com.b2b.impm.test.files";
        /**
         * Static maps shared by every instance and by put; files are keyed by name, so a second
         * put with the same name replaces the first.
         */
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
            // One row with the display name and byte count; the name must have been put first, or
            // the lookup finds no bytes.
            c.addRow(new Object[]{name, (long) BYTES.get(name).length});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Returns null for a name that was never put.
            return TYPES.get(uri.getLastPathSegment());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The chooser only reads files, so writes store nothing and report no rows.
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

    /** Logs the retailer in and opens the grid's tile while the server is down, so its bank list fails to load. */
    private Activity openWithTheBankListFailed(String tile) {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // The server is taken down before the tile opens, so the bank list's request fails.
        serverDown();
        Activity screen = openTile(home, R.id.gridView2, tile);
        // The progress dialog closes once the failure is handled.
        waitFor("the list's failure", () -> progressMessage() == null);
        // The server comes back, so later requests from the screen reach it.
        serverUp();
        return screen;
    }
}
