/*
 * Robolectric tests of the money transfer screen when DmtData.ACCUPAY is the gateway. The sender's
 * OTP is sent, then validated, and a beneficiary is added and paid or refused. sendOtp and
 * validateOtp bring each test to the beneficiary step. Assertions read the server's State and
 * DmtData under the State object's lock, the same monitor otpSentToSender takes.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.b2b.impm.Fragments.MoneyTabFragment;
import com.b2b.impm.standin.DmtData;
import com.b2b.impm.standin.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * Money transfer, the "accupay" provider: when the gateway (MT_Ret_comm) names accupay, the Money
 * Transfer tab is FragmentMoneyTransferAccu (Do_MT_ACCU).
 */
public class AccuTest extends AppTest {

    private static final String SENDER = "9876500003";
    /** The seeded retailer whom Accu serves. */
    private static final String MOBILE = State.PROVIDER_RETAILERS[2][0];

    /** Logs in with accupay as the gateway, opens Money Transfer and sends the OTP to the sender. */
    private Activity sendOtp(String amount) {
        Activity home = logIn(MOBILE, State.RETAILER_PASSWORD);
        Activity money = openTile(home, R.id.gridView, "Money Transfer 1");
        // The tab's layout depends on the gateway the server names, so the test waits until the
        // sendotp button exists before typing.
        waitFor("accupay tab", () -> money.findViewById(R.id.sendotp) != null);
        type(money, R.id.rem_mobile, SENDER);
        type(money, R.id.mnytrnsamnt, amount);
        click(money, R.id.sendotp);
        // Sending the OTP first asks to confirm the amount; only after that does step2 appear.
        confirm(waitForAlert("charge preview")); // "To Transfer ₹... ?"
        waitFor("otp step", () -> shown(money, R.id.step2));
        return money;
    }

    /** Types the sender's OTP and name; the beneficiary step opens with the bank list. */
    private void validateOtp(Activity money) {
        // The OTP typed is read from the remitter record the server created for SENDER under
        // ACCUPAY.
        type(money, R.id.otp_dmr, otpSentToSender());
        type(money, R.id.remitter_name, "Suresh Babu");
        click(money, R.id.validate_otp);
        waitFor("beneficiary step", () -> shown(money, R.id.step3));
        Spinner banks = money.findViewById(R.id.banks_list);
        // The spinner fills after a server reply; more than one entry means at least one bank is
        // listed beyond the first.
        waitFor("bank list", () -> banks.getCount() > 1);
    }

    @Test
    public void retailerAddsABeneficiaryAndSendsMoneyAfterTheSendersOtp() {
        Activity money = sendOtp("500");
        validateOtp(money);
        assertEquals("Suresh Babu", text(money, R.id.remitter_name_view));
        // A new sender has used nothing, so the whole ₹10000 limit is available.
        assertEquals("Available limit ₹10000 of ₹10000", text(money, R.id.rem_limiti_lable));

        ((Spinner) money.findViewById(R.id.banks_list)).setSelection(1); // SBIN. State Bank of India
        // Choosing a bank fills the IFSC field from that bank's entry, here SBIN0000001.
        waitFor("ifsc", () -> "SBIN0000001".equals(text(money, R.id.mnytrnsifsc)));
        type(money, R.id.benefname, "Mohan Lal");
        type(money, R.id.mnytrnsaccno, "30012345678");
        click(money, R.id.mnybutton);
        // The first alert offers how to proceed; choosing Transfer adds the beneficiary before the
        // transfer is confirmed.
        confirm(waitForAlert("the choice")); // "Process with?" -> Transfer: adds the beneficiary
        confirm(waitForAlert("confirmation")); // "Are you sure want to Transfer ₹500?"
        // A successful transfer resets the screen to step1.
        waitFor("transfer", () -> shown(money, R.id.step1));

        assertTrue(snackbar(money).startsWith("₹500.00 sent to Mohan Lal"));
        State st = server.state();
        synchronized (st) {
            // The retailer's balance falls from ₹1500 to ₹990, i.e. ₹510 is deducted for a ₹500
            // transfer.
            assertEquals(new BigDecimal("990.00"), balance(MOBILE));
            // The beneficiary added in the flow is stored on the remitter record.
            assertEquals(1, DmtData.of(st).remitter(DmtData.ACCUPAY, SENDER).beneficiaries.size());
        }
        clickSnackbarAction(money); // "Okay"
        // The snackbar's Okay action switches the money tabs' pager to index 1.
        assertEquals(1, MoneyTabFragment.viewPager.getCurrentItem()); // the Recent tab
    }

    @Test
    public void aSavedBeneficiaryIsUnlinkedAndATransferAboveTheSendersLimitIsRefused() {
        State st = server.state();
        synchronized (st) {
            DmtData d = DmtData.of(st);
            // The remitter is seeded before login so the OTP step finds an existing sender with
            // saved beneficiaries.
            DmtData.Remitter r = d.addRemitter(DmtData.ACCUPAY, SENDER, "Suresh", "Babu", false, 0);
            r.active = true;
            // With ₹9800 used of ₹10000, the available limit is ₹200, which the label shows below.
            r.used = new BigDecimal("9800.00");
            d.addBeneficiary(r, "Mohan Lal", "30012345678", "SBIN0000001", d.banks.get(0), SENDER);
            d.addBeneficiary(r, "Priya Sharma", "30087654321", "SBIN0000001", d.banks.get(0), SENDER);
        }
        Activity money = sendOtp("500");
        validateOtp(money);
        assertEquals("Available limit ₹200 of ₹10000", text(money, R.id.rem_limiti_lable));

        Spinner records = money.findViewById(R.id.recordInput);
        // Three entries: the first for a new beneficiary plus the two seeded ones.
        assertEquals(3, records.getCount()); // New + the two saved
        records.setSelection(1); // Mohan Lal
        waitFor("unlink button", () -> shown(money, R.id.Unlink_benef));
        click(money, R.id.Unlink_benef);
        // Unlinking removes Mohan Lal on the server and reloads the list, leaving the new entry
        // and Priya Sharma.
        waitFor("unlinked", () -> records.getCount() == 2);
        synchronized (st) {
            assertEquals("Priya Sharma", DmtData.of(st).remitter(DmtData.ACCUPAY, SENDER).beneficiaries.get(0).name);
        }

        records.setSelection(1); // Priya Sharma
        waitFor("record", () -> "Priya Sharma".equals(text(money, R.id.benefname)));
        click(money, R.id.mnybutton);
        confirm(waitForAlert("confirmation")); // "Are you sure want to Transfer ₹500?"
        // ₹500 is above the remaining ₹200, so the server refuses and the screen shows its text as
        // a toast.
        String refusal = "Amount ₹500.00 is above the sender's available limit of ₹200.00";
        waitFor("refusal", () -> ShadowToast.showedToast(refusal));
        synchronized (st) {
            // The refused transfer leaves the retailer's ₹1500 untouched.
            assertEquals(new BigDecimal("1500.00"), balance(MOBILE));
        }
    }

    private String otpSentToSender() {
        State st = server.state();
        synchronized (st) {
            // Reads the code the server last stored for SENDER, so it follows any resend.
            return DmtData.of(st).remitter(DmtData.ACCUPAY, SENDER).otp.code;
        }
    }
}
