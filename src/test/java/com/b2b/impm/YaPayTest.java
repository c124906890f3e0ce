/*
 * Drives the yapay money-transfer flow of MoneyActivity against the in-process server, from login
 * through sender entry, beneficiary verification, OTP and transfer, and then checks the server's
 * records. Every test logs in first, either directly or through openYaPay, and most then reach the
 * transfer screen from the grid tile or the drawer. Server data is changed or read only inside
 * synchronized (server.state()). Seeding, such as a remitter or a disabled money transfer, happens
 * before login, and balance and remitter checks happen after the flow. openYaPay holds the steps
 * shared up to the charge-preview dialog, and each caller must confirm that dialog itself.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.b2b.impm.Activities.MoneyActivity;
import com.b2b.impm.standin.DmtData;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Money transfer, the "yapay" provider: FragmentMoneyTransfer (Do_MT), reached by the grid's Money Transfer 2 and the drawers. */
public class YaPayTest extends AppTest {

    /**
     * The sender mobile typed on the first tab. The server keys its remitter record by this value,
     * so otpSentTo and the limit test look the record up with the same string.
     */
    private static final String SENDER = "9876500001";
    /** The seeded retailer whom YaPay serves on Money Transfer 2. */
    private static final String MOBILE = State.PROVIDER_RETAILERS[0][0];

    /** Logs in, makes yapay serve Money Transfer 2, and enters sender and amount there. */
    private MoneyActivity openYaPay(String amount) {
        Activity home = logIn(MOBILE, State.RETAILER_PASSWORD);
        MoneyActivity money = (MoneyActivity) openTile(home, R.id.gridView, "Money Transfer 2");
        waitFor("money tabs", () -> money.findViewById(R.id.remitter_mob) != null);
        type(money, R.id.remitter_mob, SENDER);
        type(money, R.id.dmt_amount, amount);
        click(money, R.id.proceed);
        confirm(waitForAlert("the details")); // "Verify Details"
        // Returns only once a dialog is showing again and step1 exists in the view tree. The
        // dialog left showing is the one each caller confirms next.
        waitFor("charge preview", () -> alert() != null && alert().isShowing() && money.findViewById(R.id.step1) != null);
        return money;
    }

    @Test
    public void theDrawersMoneyTransferOpensThisScreen() {
        // Stored before logIn, so the setting is already in place when the home screen opens.
        new PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setGridShow(false);
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        drawer(home, R.id.moneytransfer);
        MoneyActivity money = (MoneyActivity) follow(home);
        waitFor("money tabs", () -> money.findViewById(R.id.remitter_mob) != null);
        type(money, R.id.remitter_mob, SENDER);
        type(money, R.id.dmt_amount, "500");
        click(money, R.id.proceed);
        confirm(waitForAlert("the details"));
        // The test ends once the transfer fragment is attached, and nothing after the screen opens
        // is checked.
        waitFor("the transfer screen", () -> fragment(money, com.b2b.impm.Fragments.FragmentMoneyTransfer.class) != null);
    }

    @Test
    public void anAmountBelowFiveOpensTheScreenWithItsErrorAndNoDialog() {
        Activity home = logIn(MOBILE, State.RETAILER_PASSWORD);
        MoneyActivity money = (MoneyActivity) openTile(home, R.id.gridView, "Money Transfer 2");
        waitFor("money tabs", () -> money.findViewById(R.id.remitter_mob) != null);
        type(money, R.id.remitter_mob, SENDER);
        // 3 is below the minimum of 5, so the fragment should stop at its amount check.
        type(money, R.id.dmt_amount, "3");
        click(money, R.id.proceed);
        confirm(waitForAlert("the details"));
        waitFor("the transfer screen", () -> fragment(money, com.b2b.impm.Fragments.FragmentMoneyTransfer.class) != null);
        assertEquals("Enter Amount more than 5\u20B9", String.valueOf(((TextInputLayout) money.findViewById(R.id.erramount)).getError()));
        // The absence of a progress message shows that no request was started after the amount
        // error.
        assertNull(progressMessage());
    }

    @Test
    public void theDrawersMoneyTransferStaysShutWhileItIsNotActive() {
        new PrefManager(org.robolectric.RuntimeEnvironment.getApplication()).setGridShow(false);
        // The write holds the same lock the endpoints take, and it is done before login because
        // the login reply returns this field as money_transfer.
        synchronized (server.state()) {
            retailer().moneyTransfer = "0";
        }
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        drawer(home, R.id.moneytransfer);
        assertEquals("Money Transfer not Active contact Administrator", ShadowToast.getTextOfLatestToast());
        // The drawer tap shows only the toast and leaves home open.
        assertTrue(!home.isFinishing());
    }

    @Test
    public void retailerVerifiesANewBeneficiaryAndSendsMoneyWithTheSendersOtp() {
        MoneyActivity money = openYaPay("500");
        confirm(alert()); // "To Transfer ₹500 ?" -> "Understood"
        waitFor("beneficiaries", () -> shown(money, R.id.step2));
        // A new sender starts with the full ₹10000 available.
        assertTrue(text(money, R.id.rem_details).contains("Remitter Available Limit: ₹10000"));

        Spinner banks = money.findViewById(R.id.ybanks_list);
        waitFor("bank list", () -> banks.getCount() > 1);
        banks.setSelection(1); // "SBIN. State Bank of India"
        // Waiting for the IFSC field to fill confirms that the bank selection was handled before
        // the account is typed.
        waitFor("ifsc", () -> "SBIN0000001".equals(text(money, R.id.mnytrnsifsc)));
        type(money, R.id.benefname, "Mohan L");
        type(money, R.id.mnytrnsaccno, "30012345678");
        click(money, R.id.yapay_verify_acc);
        confirm(waitForAlert("verification charge")); // "Charges": ₹3.00 will be debited ...
        // The typed "Mohan L" is replaced by the holder name that the verification returns.
        waitFor("holder name", () -> "MOHAN LAL".equals(text(money, R.id.benefname)));
        confirm(waitForAlert("the verification")); // "Account 30012345678 verified. Holder: MOHAN LAL ..." -> OK
        click(money, R.id.mnybutton);
        waitFor("otp step", () -> shown(money, R.id.step3));

        // The code is read from the server's yapay record for SENDER, since nothing delivers it to
        // the test.
        type(money, R.id.otp_dmr, otpSentTo(DmtData.YAPAY));
        type(money, R.id.remitter_name, "Kiran Kumar");
        click(money, R.id.validate_otp);
        confirm(waitForAlert("confirmation"));
        waitFor("transfer", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("₹500.00 sent to MOHAN LAL"));

        State st = server.state();
        synchronized (st) {
            State.User u = st.userByMobile(MOBILE);
            // 1500 - 3 (verification) - 500 - 10 (charge)
            assertEquals(new BigDecimal("987.00"), st.balance(u, State.WALLET_MAIN));
            // The name typed with the OTP became the remitter's name, and the verified account is
            // the sender's single beneficiary.
            DmtData.Remitter r = DmtData.of(st).remitter(DmtData.YAPAY, SENDER);
            assertEquals("Kiran Kumar", r.name());
            assertEquals(1, r.beneficiaries.size());
        }
    }

    @Test
    public void anAmountAboveTheSendersAvailableLimitIsRefused() {
        State st = server.state();
        synchronized (st) {
            // Seeds an active sender who has already used ₹9800. Against the ₹10000 limit that
            // leaves ₹200, which is below the ₹500 asked, so the refusal message names ₹200.
            DmtData.Remitter r = DmtData.of(st).addRemitter(DmtData.YAPAY, SENDER, "Kiran", "Kumar", false, 0);
            r.active = true;
            r.used = new BigDecimal("9800.00");
        }
        MoneyActivity money = openYaPay("500");
        // Confirms the charge preview, and the refusal arrives afterwards as a toast.
        confirm(alert());
        waitFor("refusal", () -> ShadowToast.showedToast("Remitter Transaction Limit is ₹200. You Entered ₹500."));
    }

    /**
     * Returns the OTP code currently stored on SENDER's record in the given book. A missing sender
     * or OTP throws NullPointerException here.
     */
    private String otpSentTo(String book) {
        State st = server.state();
        synchronized (st) {
            return DmtData.of(st).remitter(book, SENDER).otp.code;
        }
    }
}
