/*
 * Tops up the wallet through the card gateway as a distributor and through the UPI gateway as a
 * retailer, and reads the online payment report. Each top-up is checked on both sides: what the
 * screen shows or starts, and the single payment the server stored, which stays unpaid while the
 * balance is unchanged. Server data is read under a lock on server.state() in onlyPayment. Other
 * tests leave the screen while replies are pending, or search the report by date and by
 * transaction id.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.Activities.AddWalletActivity;
import com.b2b.impm.Activities.AddWalletupiActivity;
import com.b2b.impm.Fragments.FragmentAddWalletTransaction;
import com.b2b.impm.standin.FundEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Wallet top-up by payment gateway and by UPI gateway, and the online payment report. */
public class WalletTest extends AppTest {

    @Test
    public void gatewayTopUpShowsTheChargesAndIsRecordedUnpaid() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.addwallet);
        Activity wallet = follow(home);
        assertTrue(wallet instanceof AddWalletActivity);

        type(wallet, R.id.amountEdit, "500");
        ((Spinner) wallet.findViewById(R.id.paymentTypeSpinner)).setSelection(1); // Credit Card
        click(wallet, R.id.payBtn);
        AlertDialog charges = waitForAlert("the charges");
        // 500 at 1.80% is 9.00, shown in the charges alert before paying.
        assertTrue(message(charges).contains("Charges (1.80%): ₹9.00"));

        confirm(charges); // Pay
        // The order toast comes after the server replies, so it is polled before its text is
        // checked.
        waitFor("the order", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Order PG"));

        FundEndpoints.Payment p = onlyPayment();
        // The payment is recorded unpaid with the chosen card type, and the distributor's balance
        // stays at 10000.
        assertEquals(FundEndpoints.PAYMENT_UNPAID, p.txn.status);
        assertEquals("credit card", p.cardName);
        assertMoney("10000", balance(State.DISTRIBUTOR_MOBILE));
    }

    @Test
    public void aGatewayTopUpAnsweredAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.addwallet);
        Activity wallet = follow(home);
        type(wallet, R.id.amountEdit, "500");
        ((Spinner) wallet.findViewById(R.id.paymentTypeSpinner)).setSelection(1);
        // Clicking pay inside leaveBeforeTheReplies makes the reply arrive after the screen is
        // gone; the test passes if that does not crash.
        leaveBeforeTheReplies(wallet, () -> click(wallet, R.id.payBtn));
    }

    @Test
    public void aUpiTopUpAndItsReportAnsweredAfterTheScreenIsLeftOpenNoPage() {
        Activity upi = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView2, "Add Wallet (UPI)");
        SwipeRefreshLayout report = fragment(upi, FragmentAddWalletTransaction.class).getView().findViewById(R.id.swipeRefresh);
        // The report tab loads once on opening; waiting for its refresh to end keeps that reply
        // apart from the ones below.
        waitFor("the report's first load", () -> !report.isRefreshing());
        type(upi, R.id.amountEdit, "300");
        answeredNotHandled(() -> {
            click(upi, R.id.filterBtn);   // no payments yet: the server answers "failed"
            click(upi, R.id.UpisubmitBtn);
        });
        // After leaving and running the main looper, no started activity is queued, so the late
        // UPI reply opened no gateway page.
        leave(upi);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(upi).peekNextStartedActivity());
    }

    @Test
    public void upiTopUpOpensTheGatewayPageAndIsRecordedUnpaid() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity upi = openTile(home, R.id.gridView2, "Add Wallet (UPI)");
        assertTrue(upi instanceof AddWalletupiActivity);

        type(upi, R.id.amountEdit, "30000000000");   // more than an int holds
        click(upi, R.id.UpisubmitBtn);
        // 30000000000 is above Integer.MAX_VALUE (2147483647), so the amount is refused with a
        // field error.
        assertEquals("Enter the valid amount", String.valueOf(((TextInputLayout) upi.findViewById(R.id.amountLayout)).getError()));
        type(upi, R.id.amountEdit, "300");
        click(upi, R.id.UpisubmitBtn);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor("the gateway page", () -> shadowOf(upi).peekNextStartedActivity() != null);

        FundEndpoints.Payment p = onlyPayment();
        Intent tab = shadowOf(upi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The session extra shows the page opens as a custom tab, and the URL ends with the order
        // id the server stored.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertTrue(tab.getDataString().endsWith("/gatewayPage?order=" + p.orderId));
        assertEquals(FundEndpoints.PAYMENT_UNPAID, p.txn.status);
        assertMoney("300", p.txn.amount);
        // The UPI payment is stored for 300 and unpaid, and the retailer's balance stays at 1500.
        assertMoney("1500", balance(State.RETAILER_MOBILE));
    }

    @Test
    public void paymentReportListsTheTopUpByDateAndBySearch() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity upi = openTile(home, R.id.gridView2, "Add Wallet (UPI)");
        type(upi, R.id.amountEdit, "300");
        click(upi, R.id.UpisubmitBtn);
        waitFor("the gateway page", () -> shadowOf(upi).peekNextStartedActivity() != null);
        FundEndpoints.Payment p = onlyPayment();

        // The app has moved to the report tab; Filter asks for today's payments.
        assertEquals(1, ((ViewPager) upi.findViewById(R.id.viewpager)).getCurrentItem());
        click(upi, R.id.filterBtn);
        RecyclerView list = upi.findViewById(R.id.transactionStatusRecycler);
        // The report row arrives asynchronously; once there it shows the server's transaction id,
        // the status, the amount as ₹300.00 and the order id.
        waitFor("the report row", () -> rows(list) == 1);
        assertEquals(String.valueOf(p.txn.id), text(row(list, 0), R.id.transferID));
        assertEquals("unpaid", text(row(list, 0), R.id.paymentStatus));
        assertEquals("₹300.00", text(row(list, 0), R.id.debCredit));
        assertEquals(p.orderId, text(row(list, 0), R.id.comment));

        // Once the move to the report page settles, the page shows the search button.
        settle(upi.findViewById(R.id.viewpager));
        assertTrue(upi.findViewById(R.id.transactionFab).isShown());
        click(upi, R.id.transactionFab);
        AlertDialog search = waitForAlert("the search box");
        // The search box's only EditText is found in the dialog's decor view and given the
        // transaction id.
        findView(search.getWindow().getDecorView(), EditText.class).setText(String.valueOf(p.txn.id));
        confirm(search);
        // The search returns one row, for the same order.
        waitFor("the search row", () -> rows(list) == 1);
        assertEquals(p.orderId, text(row(list, 0), R.id.comment));
    }

    private FundEndpoints.Payment onlyPayment() {
        synchronized (server.state()) {
            // Exactly one payment must exist, so the one returned is the test's own top-up.
            assertEquals(1, FundEndpoints.data(server.state()).payments.size());
            return FundEndpoints.data(server.state()).payments.get(0);
        }
    }
}
