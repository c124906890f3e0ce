/*
 * Sends money through the Cyrus provider's screen, opened by the Money Transfer 1 tile for the
 * second seeded provider retailer. In the first test a new sender is registered and verified with
 * the OTP the server stored, given KYC, and then pays a beneficiary. In the second, a non-KYC
 * sender is refused a transfer above the wallet. In the third, an amount past int range must still
 * end the sender lookup. After registration and after KYC the screen restarts itself, so each
 * later step runs in the activity that restarted returns. Server records are read under the
 * state's lock.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.b2b.impm.Fragments.MoneyTabFragment;
import com.b2b.impm.standin.DmtData;
import com.b2b.impm.standin.State;

import org.junit.Test;

import java.math.BigDecimal;

/** Money transfer, the "cyrusdmt" provider: FragmentMoneyTransferCyrusdmt (cyr_dmt), reached by the grid's Money Transfer 1. */
public class CyrusDmtTest extends AppTest {

    private static final String SENDER = "9876500002";
    /** The seeded retailer whom Cyrus DMT serves. */
    private static final String MOBILE = State.PROVIDER_RETAILERS[1][0];

    /**
     * The home screen from the latest log-in, set by logInWithCyrus.
     */
    private Activity home;

    private Activity logInWithCyrus() {
        home = logIn(MOBILE, State.RETAILER_PASSWORD);
        return openTile(home, R.id.gridView, "Money Transfer 1");
    }

    /** Enters sender and amount on the Money Transfer tab and confirms; the Cyrus screen opens. */
    private static void enterSender(Activity money, String amount) {
        waitFor("money tabs", () -> money.findViewById(R.id.remitter_mob) != null);
        type(money, R.id.remitter_mob, SENDER);
        type(money, R.id.dmt_amount, amount);
        click(money, R.id.proceed);
        confirm(waitForAlert("the details")); // "Verify Details"
    }

    /** reload_activity: after 4 s the screen restarts with its own intent. */
    private Activity restarted(Activity money) {
        // Moves the clock past the 4 s delay. After that the old activity must be finishing, and
        // the activity it started takes over.
        idleFor(4000);
        assertTrue(money.isFinishing());
        return follow(money);
    }

    @Test
    public void retailerRegistersASenderWithOtpGivesItKycAndSendsMoney() {
        Activity money = logInWithCyrus();
        enterSender(money, "500");
        waitFor("registration form", () -> shown(money, R.id.step2_register));
        type(money, R.id.firstname, "Lakshmi");
        type(money, R.id.lastname, "Narayanan");
        click(money, R.id.register_non_kyc);
        waitFor("otp panel", () -> shown(money, R.id.step3_otp));
        // The OTP is read from the sender's record on the server, where the registration stored
        // it.
        type(money, R.id.otp, otpSentToSender());
        click(money, R.id.otpverify);
        // Registration's success is shown as the progress dialog's message, naming the sender and
        // the full name.
        waitFor("registered", () -> ("Sender " + SENDER + " (Lakshmi Narayanan) registered").equals(progressMessage()));
        assertTrue(senderActive());

        Activity again = restarted(money);
        enterSender(again, "500");
        // A registered sender without KYC is offered KYC in an alert. The KYC panel must exist
        // before that choice is made.
        waitFor("kyc alert", () -> alert() != null && again.findViewById(R.id.register_kyc_panel) != null);
        press(alert(), DialogInterface.BUTTON_NEUTRAL); // "Register KYC"
        assertTrue(shown(again, R.id.register_kyc_panel));
        type(again, R.id.pan_card, "ABCPN1234K");
        type(again, R.id.aadhaar, "123412341234");
        click(again, R.id.register_kyc_btn);
        waitFor("kyc registered", () -> ("KYC registered for sender " + SENDER + ". Monthly limit ₹25000").equals(progressMessage()));
        assertTrue(senderKyc());

        Activity third = restarted(again);
        enterSender(third, "500");
        waitFor("beneficiary panel", () -> shown(third, R.id.step2_final));
        assertTrue(text(third, R.id.rem_details).contains("Remitter Limit: ₹25000"));
        Spinner banks = third.findViewById(R.id.bank);
        waitFor("bank list", () -> banks.getCount() > 1);
        banks.setSelection(2); // HDFC Bank
        // Choosing the bank fills the IFSC field on its own, and the beneficiary fields are typed
        // only after that.
        waitFor("ifsc", () -> "HDFC0000001".equals(text(third, R.id.bene_ifsc)));
        type(third, R.id.bene_name, "Anita Devi");
        type(third, R.id.bene_account, "50100012345678");
        click(third, R.id.transfer);
        confirm(waitForAlert("the transfer")); // "Confirm Transfer"
        // The transfer button is hidden once the transfer has gone through.
        waitFor("transfer", () -> third.findViewById(R.id.transfer).getVisibility() == View.GONE);

        assertTrue(snackbar(third).startsWith("₹500.00 sent to Anita Devi"));
        assertEquals(1, MoneyTabFragment.viewPager.getCurrentItem()); // the Recent tab
        State st = server.state();
        synchronized (st) {
            // 510 has come off the 1500.00: the 500 sent and 10 more.
            assertEquals(new BigDecimal("990.00"), balance(MOBILE));
        }
    }

    @Test
    public void aTransferAboveTheWalletBalanceIsRefusedWithTheServersMessage() {
        State st = server.state();
        synchronized (st) {
            // Seeds an active sender without KYC, so the lookup goes straight to the KYC choice
            // with no registration.
            DmtData.Remitter r = DmtData.of(st).addRemitter(DmtData.CYRUSDMT, SENDER, "Lakshmi", "Narayanan", false, 0);
            r.active = true;
        }
        Activity money = logInWithCyrus();
        enterSender(money, "1495");
        waitFor("kyc alert", () -> alert() != null && money.findViewById(R.id.step2_final) != null);
        confirm(alert()); // "Non KYC"
        waitFor("beneficiary panel", () -> shown(money, R.id.step2_final));
        Spinner banks = money.findViewById(R.id.bank);
        waitFor("bank list", () -> banks.getCount() > 1);
        banks.setSelection(1); // State Bank of India
        waitFor("ifsc", () -> "SBIN0000001".equals(text(money, R.id.bene_ifsc)));
        type(money, R.id.bene_name, "Priya Sharma");
        type(money, R.id.bene_account, "30087654321");
        click(money, R.id.transfer);
        confirm(waitForAlert("the transfer"));
        // 1495.00 plus its 14.95 charge is 1509.95, more than the 1500.00 in the wallet. The
        // server refuses, and the balance stays whole.
        String refusal = "Insufficient balance: ₹1500.00 available, ₹1509.95 needed (₹1495.00 + ₹14.95 charge)";
        waitFor("refusal", () -> refusal.equals(snackbar(money)));
        synchronized (st) {
            assertEquals(new BigDecimal("1500.00"), balance(MOBILE));
        }
    }

    @Test
    public void anAmountPastWholeNumbersEndsTheSendersLookupWithoutACrash() {
        State st = server.state();
        synchronized (st) {
            DmtData.of(st).addRemitter(DmtData.CYRUSDMT, SENDER, "Lakshmi", "Narayanan", false, 0).active = true;
        }
        Activity money = logInWithCyrus();
        // 30000000000 is more than an int can hold. The lookup must still end, with the
        // beneficiary panel present and no progress dialog left.
        enterSender(money, "30000000000");
        waitFor("the sender's lookup", () -> money.findViewById(R.id.step2_final) != null && progressMessage() == null);
    }

    private String otpSentToSender() {
        State st = server.state();
        synchronized (st) {
            return DmtData.of(st).remitter(DmtData.CYRUSDMT, SENDER).otp.code;
        }
    }

    private boolean senderActive() {
        State st = server.state();
        synchronized (st) {
            DmtData.Remitter r = DmtData.of(st).remitter(DmtData.CYRUSDMT, SENDER);
            // Gives false when no sender is stored yet, and also when one is stored but not
            // active.
            return r != null && r.active;
        }
    }

    private boolean senderKyc() {
        State st = server.state();
        synchronized (st) {
            return DmtData.of(st).remitter(DmtData.CYRUSDMT, SENDER).kyc;
        }
    }
}
