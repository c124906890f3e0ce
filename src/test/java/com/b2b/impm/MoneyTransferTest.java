package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b2b.impm.Activities.MoneyActivity;
import com.b2b.impm.Fragments.MoneyTabFragment;
import com.b2b.impm.standin.DmtData;
import com.b2b.impm.standin.MoneyEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

/** Job 22: money transfer through MoneyActivity, with the Eko, InstantPay and payout flows. */
public class MoneyTransferTest extends AppTest {

    private static final String SENDER = "9876543210";

    @Test
    public void ekoRegistersANewSenderWithKycAndOtp() {
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("KYC form", () -> shown(money, R.id.step2));

        type(money, R.id.firstname, "Sunil");
        type(money, R.id.lastname, "Verma");
        type(money, R.id.pan, "ABCDE1234F");
        type(money, R.id.dobkycEdit, "1990-03-05");
        type(money, R.id.address, "12 Gandhi Road");
        type(money, R.id.city, "Chennai");
        type(money, R.id.pincode, "600001");
        click(money, R.id.register_kyc);
        waitFor("OTP step", () -> shown(money, R.id.step4) && !shown(money, R.id.step2));
        State.Otp first = remitter(DmtData.EKO).otp;

        click(money, R.id.resend_otp);
        waitFor("OTP resent", () -> !shown(money, R.id.resend_otp));
        String code = remitter(DmtData.EKO).otp.code;
        assertFalse(first.otpNo.equals(remitter(DmtData.EKO).otp.otpNo));

        type(money, R.id.otp, code);
        click(money, R.id.otpverify);
        waitFor("KYC done", () -> snackbar(money).startsWith("KYC completed"));
        DmtData.Remitter r = remitter(DmtData.EKO);
        assertTrue(r.active && r.kyc);
        assertEquals("Sunil Verma", r.name());

        // Okay restarts the screen, back at the sender and amount step.
        money.findViewById(R.id.snackbar_action).performClick();
        Activity again = follow(money);
        assertTrue(again instanceof MoneyActivity);
        waitFor("entry form", () -> again.findViewById(R.id.proceed) != null);
    }

    @Test
    public void ekoSenderAddsAVerifiedBeneficiaryAndSendsByImps() {
        seedRemitter(DmtData.EKO);
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));
        assertTrue(text(money, R.id.ekorem_details).contains("Remitter Name: Meena Iyer"));

        // Karur Vysya Bank needs the branch IFSC (bank_check answers ifsc_status 4).
        pick(money, R.id.bank, "KVBL. Karur Vysya Bank");
        waitFor("bank check", () -> !busy());
        type(money, R.id.bene_name, "Selvi");
        type(money, R.id.bene_account, "1101155000012345");
        click(money, R.id.verify);
        waitFor("IFSC asked for", () -> "Enter Valid IFSC code".equals(
                String.valueOf(((TextInputLayout) money.findViewById(R.id.err_bene_ifsc)).getError())));
        type(money, R.id.bene_ifsc, "KVBL0001234");
        click(money, R.id.verify);
        waitFor("charge", () -> alert() != null && alertText().contains("₹3.00 will be debited"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("holder name", () -> "SELVI MURUGAN".equals(text(money, R.id.bene_name)));

        click(money, R.id.transfer);
        waitFor("confirm", () -> alert() != null && alertText().contains("Transfer Amount"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("sent", () -> snackbar(money).startsWith("₹500.00 sent to SELVI MURUGAN"));
        assertEquals(1, MoneyTabFragment.tabLayout.getSelectedTabPosition());

        // 3.00 verification, then 500 + 10 charge.
        assertEquals(new BigDecimal("987.00"), balance());
        State.Txn t = lastTxn();
        assertEquals(DmtData.SERVICE, t.service);
        assertEquals("IMPS", t.extra.get("mode"));
        assertEquals(SENDER, t.extra.get("remitter_mobile"));
        assertEquals("1101155000012345", t.extra.get("bene_account"));
        assertEquals("KVBL0001234", t.extra.get("bene_ifsc"));
        DmtData.Beneficiary added = remitter(DmtData.EKO).beneficiaries.get(1);
        assertEquals("1101155000012345", added.account);
        assertEquals("SELVI MURUGAN", added.verifiedName);
    }

    @Test
    public void instantPayRegistersASenderAndSendsByNeft() {
        synchronized (server.state()) {
            DmtData.of(server.state()).setProvider(retailer(), DmtData.ENTRY_DMT1, DmtData.INSTANTPAY);
        }
        Activity money = openMoney("Money Transfer 1", SENDER, "700");
        waitFor("sender registration", () -> shown(money, R.id.step5));

        type(money, R.id.remitter_firstname, "Karthik");
        type(money, R.id.remitter_lastname, "Raja");
        type(money, R.id.remitter_pincode, "600020");
        click(money, R.id.register_remitter);
        waitFor("sender OTP", () -> shown(money, R.id.step6));
        type(money, R.id.remitter_otp, remitter(DmtData.INSTANTPAY).otp.code);
        click(money, R.id.register_remitter_otp);
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        pick(money, R.id.bank, "ICICI Bank");
        type(money, R.id.bene_ifsc, "ICIC0000401");
        type(money, R.id.bene_name, "Rajesh");
        type(money, R.id.bene_account, "000401234567");
        type(money, R.id.bene_mobile, "9000011111");
        click(money, R.id.verify);
        waitFor("charge", () -> alert() != null && alertText().contains("will be debited"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("holder name", () -> "RAJESH KUMAR".equals(text(money, R.id.bene_name)));

        click(money, R.id.neft);
        click(money, R.id.transfer);
        waitFor("confirm", () -> alert() != null && alertText().contains("Transfer Amount"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("sent", () -> snackbar(money).startsWith("₹700.00 sent to RAJESH KUMAR"));
        waitFor("balance shown", () -> text(money, R.id.rechargeBalanceTextView).equals("₹787.00"));

        State.Txn t = lastTxn();
        assertEquals("NEFT", t.extra.get("mode"));
        assertEquals("Karthik Raja", t.extra.get("remitter_name"));
        assertEquals("9000011111", remitter(DmtData.INSTANTPAY).beneficiaries.get(0).mobile);
    }

    @Test
    public void payoutSendsToASavedBeneficiary() {
        seedRemitter(MoneyEndpoints.PAYOUT_BOOK);
        Activity money = openMoney("Money Transfer 2", SENDER, "300");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        pick(money, R.id.recordInput, "Mohan-30012345678");
        assertEquals("30012345678", text(money, R.id.bene_account));
        click(money, R.id.transfer);
        waitFor("confirm", () -> alert() != null && alertText().contains("Transfer Amount"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("sent", () -> snackbar(money).startsWith("₹300.00 sent to Mohan"));

        assertEquals(new BigDecimal("1190.00"), balance());
        assertEquals("30012345678", lastTxn().number);
    }

    @Test
    public void aWrongOtpIsRefused() {
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("KYC form", () -> shown(money, R.id.step2));
        type(money, R.id.firstname, "Sunil");
        type(money, R.id.pan, "ABCDE1234F");
        click(money, R.id.register_kyc);
        waitFor("OTP step", () -> shown(money, R.id.step4));

        String wrong = remitter(DmtData.EKO).otp.code.equals("111111") ? "222222" : "111111";
        type(money, R.id.otp, wrong);
        click(money, R.id.otpverify);
        waitFor("refusal", () -> snackbar(money).equals("Invalid OTP"));
        assertFalse(remitter(DmtData.EKO).active);
    }

    @Test
    public void aTransferAboveTheBalanceIsRefused() {
        seedRemitter(DmtData.EKO);
        Activity money = openMoney("Money Transfer 1", SENDER, "2000");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        pick(money, R.id.recordInput, "Mohan-30012345678");
        click(money, R.id.transfer);
        waitFor("confirm", () -> alert() != null && alertText().contains("Transfer Amount"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("refusal", () -> snackbar(money).startsWith("Insufficient balance: ₹1500.00 available, ₹2020.00 needed"));
        assertEquals(new BigDecimal("1500.00"), balance());
    }

    @Test
    public void aTransferAboveTheSendersLimitIsRefused() {
        synchronized (server.state()) {
            seedRemitter(MoneyEndpoints.PAYOUT_BOOK).used = new BigDecimal("24800.00");
        }
        Activity money = openMoney("Money Transfer 2", SENDER, "500");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        pick(money, R.id.recordInput, "Mohan-30012345678");
        click(money, R.id.transfer);
        waitFor("confirm", () -> alert() != null && alertText().contains("Transfer Amount"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("refusal", () -> snackbar(money).equals("Amount ₹500.00 is above the sender's available limit of ₹200.00"));
        assertEquals(new BigDecimal("1500.00"), balance());
    }

    @Test
    public void verifyingAnUnknownAccountIsRefusedWithoutCharge() {
        seedRemitter(DmtData.EKO);
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        pick(money, R.id.bank, "SBIN. State Bank of India");
        type(money, R.id.bene_name, "Someone");
        type(money, R.id.bene_account, "99999999999");
        click(money, R.id.verify);
        waitFor("charge", () -> alert() != null && alertText().contains("will be debited"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("refusal", () -> snackbar(money).equals("Account 99999999999 not found at State Bank of India"));
        assertEquals(new BigDecimal("1500.00"), balance());
    }

    // ---- helpers ----

    /** Logs in as the retailer, taps the grid tile, and asks to send amount for the sender. */
    private Activity openMoney(String tile, String sender, String amount) {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        GridView grid = home.findViewById(R.id.gridView);
        int position = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            if (tile.equals(grid.getItemAtPosition(i))) position = i;
        }
        grid.performItemClick(null, position, position);
        Activity money = follow(home);
        waitFor("money screen", () -> money.findViewById(R.id.proceed) != null);
        type(money, R.id.remitter_mob, sender);
        type(money, R.id.dmt_amount, amount);
        click(money, R.id.proceed);
        waitFor("confirm", () -> alert() != null && alertText().contains("as Sender Mobile"));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("provider screen", () -> money.findViewById(R.id.step1) != null);
        return money;
    }

    /** Selects the spinner entry whose label is text, with a frame drawn before and after, as on a device. */
    private static void pick(Activity a, int id, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Spinner s = a.findViewById(id);
        int position = -1;
        for (int i = 0; i < s.getCount(); i++) {
            Object item = s.getItemAtPosition(i);
            String label = item instanceof String ? (String) item : ((TextView) s.getAdapter().getView(i, null, s)
                    .findViewById(R.id.txt)).getText().toString();
            if (text.equals(label)) position = i;
        }
        assertTrue("no " + text + " in spinner", position >= 0);
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private DmtData.Remitter seedRemitter(String book) {
        synchronized (server.state()) {
            DmtData d = DmtData.of(server.state());
            DmtData.Remitter r = d.addRemitter(book, SENDER, "Meena", "Iyer", true, 0);
            r.active = true;
            d.addBeneficiary(r, "Mohan", "30012345678", "", d.bank("1"), "9000022222");
            return r;
        }
    }

    private DmtData.Remitter remitter(String book) {
        synchronized (server.state()) {
            return DmtData.of(server.state()).remitter(book, SENDER);
        }
    }

    private State.User retailer() {
        return server.state().userByMobile(State.RETAILER_MOBILE);
    }

    private BigDecimal balance() {
        return server.state().balance(retailer(), State.WALLET_MAIN);
    }

    private State.Txn lastTxn() {
        List<State.Txn> txns = server.state().txns(retailer());
        return txns.get(txns.size() - 1);
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text of the snackbar on screen, or "". */
    private static String snackbar(Activity a) {
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    /** True while a progress dialog is showing (a request is out). */
    private static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** The newest alert dialog still showing (progress dialogs skipped), or null. */
    private static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    private static String alertText() {
        TextView m = alert().findViewById(android.R.id.message);
        assertNotNull(m);
        return m.getText().toString();
    }
}
