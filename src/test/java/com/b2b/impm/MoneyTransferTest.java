/*
 * Runs money transfers end to end through MoneyActivity: sender KYC and OTP, sender registration,
 * adding and verifying a beneficiary, IMPS and NEFT sends, payouts from saved beneficiaries, and
 * the AEPS Payout tile. Most tests start through openMoney, which logs in as the retailer, enters
 * SENDER and an amount, and confirms the sender prompt. seedRemitter writes a known remitter into
 * the server's DmtData under its lock, so the screen skips registration and opens at the
 * beneficiary step. The results are checked in the server state afterwards: balances, the last
 * transaction's extras, and the remitter's beneficiaries.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.b2b.impm.Activities.MoneyActivity;
import com.b2b.impm.Fragments.AepsTabFragmentNew;
import com.b2b.impm.Fragments.FragmentAepsEko;
import com.b2b.impm.Fragments.FragmentMoneyTransferPayout;
import com.b2b.impm.Fragments.MoneyTabFragment;
import com.b2b.impm.standin.DmtData;
import com.b2b.impm.standin.MoneyEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.math.BigDecimal;

/** Money transfer through MoneyActivity, with the Eko, InstantPay and payout flows, and the AEPS Payout tile. */
public class MoneyTransferTest extends AppTest {

    /**
     * Every sender lookup in these helpers uses this mobile, so seedRemitter and remitter must
     * agree on it.
     */
    private static final String SENDER = "9876543210";

    @Test
    public void ekoRegistersANewSenderWithKycAndOtp() {
        // No remitter is seeded, so the first provider treats the sender as new and asks for KYC
        // in step2.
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
        // The first OTP is kept so the resend can be shown to issue a different one.
        State.Otp first = remitter(DmtData.EKO).otp;

        click(money, R.id.resend_otp);
        // The resend button hides once the resend has been handled, so the code read next is the
        // new one.
        waitFor("OTP resent", () -> !shown(money, R.id.resend_otp));
        String code = remitter(DmtData.EKO).otp.code;
        // A changed otpNo shows the server replaced the OTP rather than sending the old one again.
        assertFalse(first.otpNo.equals(remitter(DmtData.EKO).otp.otpNo));

        type(money, R.id.otp, code);
        click(money, R.id.otpverify);
        waitForSnackbar(money, t -> t.startsWith("KYC completed"));
        DmtData.Remitter r = remitter(DmtData.EKO);
        assertTrue(r.active && r.kyc);
        assertEquals("Sunil Verma", r.name());

        // Okay restarts the screen, back at the sender and amount step.
        clickSnackbarAction(money);
        Activity again = follow(money);
        assertTrue(again instanceof MoneyActivity);
        waitFor("entry form", () -> again.findViewById(R.id.proceed) != null);
    }

    @Test
    public void ekoSenderAddsAVerifiedBeneficiaryAndSendsByImps() {
        // With a seeded active remitter, the screen goes straight to the beneficiary step.
        seedRemitter(DmtData.EKO);
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));
        assertTrue(text(money, R.id.ekorem_details).contains("Remitter Name: Meena Iyer"));

        // Karur Vysya Bank needs the branch IFSC (bank_check answers ifsc_status 4).
        select(money.findViewById(R.id.bank), "KVBL. Karur Vysya Bank");
        // The bank choice triggers a bank check behind a progress dialog; typing waits until it
        // closes.
        waitFor("bank check", () -> progressMessage() == null);
        type(money, R.id.bene_name, "Selvi");
        type(money, R.id.bene_account, "1101155000012345");
        // The first verify has no IFSC, and the bank check asked for one, so it must fail with the
        // IFSC error.
        click(money, R.id.verify);
        waitFor("IFSC asked for", () -> "Enter Valid IFSC code".equals(
                String.valueOf(((TextInputLayout) money.findViewById(R.id.err_bene_ifsc)).getError())));
        type(money, R.id.bene_ifsc, "KVBL0001234");
        click(money, R.id.verify);
        // Verifying an account costs ₹3.00, which must be confirmed before the lookup runs.
        confirm(waitForAlertSaying("₹3.00 will be debited"));
        // The verified holder name from the server replaces the name that was typed.
        waitFor("holder name", () -> "SELVI MURUGAN".equals(text(money, R.id.bene_name)));

        click(money, R.id.transfer);
        confirm(waitForAlertSaying("Transfer Amount"));
        waitForSnackbar(money, t -> t.startsWith("₹500.00 sent to SELVI MURUGAN"));
        // A successful send switches to tab 1.
        assertEquals(1, MoneyTabFragment.tabLayout.getSelectedTabPosition());

        // 3.00 verification, then 500 + 10 charge.
        assertEquals(new BigDecimal("987.00"), balance());
        State.Txn t = lastTxn();
        assertEquals(DmtData.SERVICE, t.service);
        assertEquals("IMPS", t.extra.get("mode"));
        assertEquals(SENDER, t.extra.get("remitter_mobile"));
        assertEquals("1101155000012345", t.extra.get("bene_account"));
        assertEquals("KVBL0001234", t.extra.get("bene_ifsc"));
        // Index 1, because seedRemitter already put one beneficiary at index 0.
        DmtData.Beneficiary added = remitter(DmtData.EKO).beneficiaries.get(1);
        assertEquals("1101155000012345", added.account);
        assertEquals("SELVI MURUGAN", added.verifiedName);
    }

    @Test
    public void instantPayRegistersASenderAndSendsByNeft() {
        synchronized (server.state()) {
            // This switches the retailer's first money entry to the other provider, so the same
            // tile now opens sender registration in step5 instead of KYC.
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

        select(money.findViewById(R.id.bank), "ICICI Bank");
        type(money, R.id.bene_ifsc, "ICIC0000401");
        type(money, R.id.bene_name, "Rajesh");
        type(money, R.id.bene_account, "000401234567");
        type(money, R.id.bene_mobile, "9000011111");
        click(money, R.id.verify);
        confirm(waitForAlertSaying("will be debited"));
        waitFor("holder name", () -> "RAJESH KUMAR".equals(text(money, R.id.bene_name)));

        // NEFT is picked before Transfer, and the recorded mode checked below depends on that
        // order.
        click(money, R.id.neft);
        click(money, R.id.transfer);
        confirm(waitForAlertSaying("Transfer Amount"));
        waitForSnackbar(money, t -> t.startsWith("₹700.00 sent to RAJESH KUMAR"));
        // 1500.00 − 3.00 verification − 700.00 − 10.00 charge = 787.00, read from the screen
        // rather than the server.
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

        // Each saved beneficiary is listed as "name-account", and picking one fills the account
        // field.
        select(money.findViewById(R.id.recordInput), "Mohan-30012345678");
        assertEquals("30012345678", text(money, R.id.bene_account));
        click(money, R.id.transfer);
        confirm(waitForAlertSaying("Transfer Amount"));
        waitForSnackbar(money, t -> t.startsWith("₹300.00 sent to Mohan"));

        // 1500.00 − 300.00 − 10.00 charge = 1190.00.
        assertEquals(new BigDecimal("1190.00"), balance());
        // For this flow the transaction's number holds the beneficiary account.
        assertEquals("30012345678", lastTxn().number);
    }

    @Test
    public void theSendersScreenOpensWhenTheCheckIsAnsweredInTheBackground() {
        Activity money = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView, "Money Transfer 1");
        waitFor("money screen", () -> money.findViewById(R.id.proceed) != null);
        type(money, R.id.remitter_mob, SENDER);
        type(money, R.id.dmt_amount, "500");
        click(money, R.id.proceed);
        AlertDialog ask = waitForAlertSaying("as Sender Mobile");
        // The tap and the one task it posts send the check, but its reply is left unhandled until
        // the app has gone to the background.
        answeredNotHandled(() -> {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).runOneTask();   // the tap's handler sends the check
        });
        // The reply is then handled while the activity is backgrounded, and the provider screen
        // must still appear once it is back in front.
        background(money);
        shadowOf(Looper.getMainLooper()).idle();   // the answer, while the app is in the background
        foreground(money);
        waitFor("provider screen", () -> money.findViewById(R.id.step1) != null);
    }

    @Test
    public void aWrongOtpIsRefused() {
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("KYC form", () -> shown(money, R.id.step2));
        type(money, R.id.firstname, "Sunil");
        type(money, R.id.pan, "ABCDE1234F");
        click(money, R.id.register_kyc);
        waitFor("OTP step", () -> shown(money, R.id.step4));

        // Whatever the real code is, this picks one that cannot match it.
        String wrong = remitter(DmtData.EKO).otp.code.equals("111111") ? "222222" : "111111";
        type(money, R.id.otp, wrong);
        click(money, R.id.otpverify);
        waitForSnackbar(money, "Invalid OTP"::equals);
        // A refused OTP must leave the remitter inactive.
        assertFalse(remitter(DmtData.EKO).active);
    }

    @Test
    public void aTransferAboveTheBalanceIsRefused() {
        seedRemitter(DmtData.EKO);
        Activity money = openMoney("Money Transfer 1", SENDER, "2000");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        select(money.findViewById(R.id.recordInput), "Mohan-30012345678");
        click(money, R.id.transfer);
        confirm(waitForAlertSaying("Transfer Amount"));
        // The ₹2000.00 send carries a ₹20.00 charge, so ₹2020.00 is needed against ₹1500.00; the
        // balance stays untouched.
        waitForSnackbar(money, t -> t.startsWith("Insufficient balance: ₹1500.00 available, ₹2020.00 needed"));
        assertEquals(new BigDecimal("1500.00"), balance());
    }

    @Test
    public void aTransferAboveTheSendersLimitIsRefused() {
        synchronized (server.state()) {
            // The seeded remitter is changed under the same lock; with 24800.00 used, the refusal
            // shows ₹200.00 left, so the limit in force is 25000.00.
            seedRemitter(MoneyEndpoints.PAYOUT_BOOK).used = new BigDecimal("24800.00");
        }
        Activity money = openMoney("Money Transfer 2", SENDER, "500");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        select(money.findViewById(R.id.recordInput), "Mohan-30012345678");
        click(money, R.id.transfer);
        confirm(waitForAlertSaying("Transfer Amount"));
        waitForSnackbar(money, "Amount ₹500.00 is above the sender's available limit of ₹200.00"::equals);
        assertEquals(new BigDecimal("1500.00"), balance());
    }

    @Test
    public void verifyingAnUnknownAccountIsRefusedWithoutCharge() {
        seedRemitter(DmtData.EKO);
        Activity money = openMoney("Money Transfer 1", SENDER, "500");
        waitFor("beneficiary step", () -> shown(money, R.id.step3));

        select(money.findViewById(R.id.bank), "SBIN. State Bank of India");
        type(money, R.id.bene_name, "Someone");
        type(money, R.id.bene_account, "99999999999");
        click(money, R.id.verify);
        confirm(waitForAlertSaying("will be debited"));
        // An unknown account fails after the ₹3.00 confirmation, yet the balance stays at 1500.00,
        // so a failed verify is not charged.
        waitForSnackbar(money, "Account 99999999999 not found at State Bank of India"::equals);
        assertEquals(new BigDecimal("1500.00"), balance());
    }

    @Test
    public void aepsPayoutTileOpensEkoAepsForAnEkoUser() {
        // This retailer is the first entry of PROVIDER_RETAILERS. The test depends on
        // fragment(...) locating both AEPS fragments in the activity.
        Activity money = openAepsPayout(State.PROVIDER_RETAILERS[0][0]);
        fragment(money, AepsTabFragmentNew.class);
        fragment(money, FragmentAepsEko.class);
    }

    @Test
    public void aepsPayoutTileOfAnInstantPayUserPaysOutOfTheAepsWallet() {
        State.User me = user(State.PROVIDER_RETAILERS[1][0]);
        // For this tile the sender is the retailer's own mobile, so the remitter is seeded under
        // me.mobile rather than SENDER.
        seedRemitter(MoneyEndpoints.PAYOUT_BOOK, me.mobile);
        Activity money = openAepsPayout(me.mobile);
        fragment(money, FragmentMoneyTransferPayout.class);
        waitFor("beneficiary step", () -> shown(money, R.id.step3));
        select(money.findViewById(R.id.recordInput), "Mohan-30012345678");
        click(money, R.id.transfer);
        confirm(waitForAlertSaying("Transfer Amount"));
        waitForSnackbar(money, t -> t.startsWith("\u20B9100.00 sent to Mohan"));
        // The payout comes out of the AEPS wallet, while the main wallet stays at 1500.00.
        assertEquals(new BigDecimal("140.00"), server.state().balance(me, State.WALLET_AEPS));
        assertEquals(new BigDecimal("1500.00"), balance(me.mobile));
    }

    // ---- helpers ----

    /** First grid's AEPS Payout tile as that retailer: the AEPS wallet is checked, then the server's provider opens. */
    private Activity openAepsPayout(String mobile) {
        Activity money = openTile(logIn(mobile, State.RETAILER_PASSWORD), R.id.gridView, "AEPS Payout");
        waitFor("money screen", () -> money.findViewById(R.id.proceed) != null);
        // This tile's Proceed is tapped with no sender or amount typed.
        click(money, R.id.proceed);
        return money;
    }

    /** Logs in as the retailer, taps the grid tile, and asks to send amount for the sender. */
    private Activity openMoney(String tile, String sender, String amount) {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity money = openTile(home, R.id.gridView, tile);
        waitFor("money screen", () -> money.findViewById(R.id.proceed) != null);
        type(money, R.id.remitter_mob, sender);
        type(money, R.id.dmt_amount, amount);
        click(money, R.id.proceed);
        // Confirming the sender prompt starts the check; step1 appearing means the provider's
        // screen has loaded.
        confirm(waitForAlertSaying("as Sender Mobile"));
        waitFor("provider screen", () -> money.findViewById(R.id.step1) != null);
        return money;
    }

    private DmtData.Remitter seedRemitter(String book) {
        return seedRemitter(book, SENDER);
    }

    /**
     * Seeds an active remitter with one beneficiary at d.bank("1"). It holds the state lock, which
     * is re-entrant, so callers that already hold it may still call it.
     */
    private DmtData.Remitter seedRemitter(String book, String sender) {
        synchronized (server.state()) {
            DmtData d = DmtData.of(server.state());
            DmtData.Remitter r = d.addRemitter(book, sender, "Meena", "Iyer", true, 0);
            r.active = true;
            d.addBeneficiary(r, "Mohan", "30012345678", "", d.bank("1"), "9000022222");
            return r;
        }
    }

    /**
     * Reads under the lock because the server changes the remitter while the app runs.
     */
    private DmtData.Remitter remitter(String book) {
        synchronized (server.state()) {
            return DmtData.of(server.state()).remitter(book, SENDER);
        }
    }
}
