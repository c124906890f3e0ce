/*
 * Drives the Recent tab of the second money tile through Robolectric against the test server. One
 * test seeds that server's state directly, and the others break it or hold its replies. Each test
 * logs in as the retailer, opens the tile, and waits on what the UI shows, not on fixed delays.
 * Two tests check that a failed request closes its progress dialog and that a reply arriving after
 * the screen is gone is dropped. The last test lists today's transfers, searches one by id and
 * opens its receipt. The static MoneyTabFragment.tabLayout is read directly, so the tabs must
 * exist before a test selects one.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Fragments.FragmentMoneyLastTransactions;
import com.b2b.impm.Fragments.MoneyTabFragment;
import com.b2b.impm.standin.DmtData;
import com.b2b.impm.standin.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The money-transfer history (FragmentMoneyLastTransactions, MoneyActivity's Recent tab) and its receipt. */
public class MoneyHistoryTest extends AppTest {

    @Test
    public void theMoneyTabsLostToTheNetworkCloseTheirDialogAndSaySo() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // The server goes down before the tile is tapped, so the first details request is the one
        // that fails.
        serverDown();
        openTile(home, R.id.gridView, "Money Transfer 2");
        // The toast is checked only after the progress dialog is gone, because the failure handler
        // both closes the dialog and shows the toast.
        waitFor("the dialog closed", () -> progressMessage() == null);
        assertEquals("cannot fetch your details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMoneyTabsAnsweredAfterTheScreenIsLeftAreDroppedWithoutACrash() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // The server keeps this reply until the latch is counted down, which lets the screen be
        // left while the request is still pending.
        java.util.concurrent.CountDownLatch release = serverHolds(200, "{\"status\":\"success\",\"message\":\"yapay\"}");
        Activity money = openTile(home, R.id.gridView, "Money Transfer 2");
        // Seeing "Loading" proves the providers' request is in flight before the screen is left.
        waitFor("the providers' request", () -> "Loading".equals(progressMessage()));
        // Order matters: leave first, then release the reply, then handle it, so the callback runs
        // against a finished activity; the test passes if nothing throws.
        leave(money);
        release.countDown();
        handleReplies();   // the providers, with no screen left to show them on
    }

    @Test
    public void recentTransfersAnsweredAfterTheScreenIsLeftAreDroppedWithoutACrash() {
        Activity money = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView, "Money Transfer 2");
        // tabLayout is static and filled in asynchronously; selecting index 1 before both tabs
        // exist would fail.
        waitFor("money tabs", () -> MoneyTabFragment.tabLayout.getTabCount() == 2);
        MoneyTabFragment.tabLayout.getTabAt(1).select();
        SwipeRefreshLayout swipe = fragment(money, FragmentMoneyLastTransactions.class).getView().findViewById(R.id.swipeRefresh);
        // Waiting out the first load makes the pull start a fresh request instead of joining one
        // already running.
        waitFor("the first load", () -> !swipe.isRefreshing());
        leaveBeforeTheReplies(money, () -> pull(swipe));   // no transfers today: the server answers "failed"
    }

    @Test
    public void retailerFindsTodaysTransfersSearchesOneByIdAndOpensItsReceipt() {
        State st = server.state();
        long first;
        String ref;
        // The transfers are built under the state's lock, the same monitor the other tests take
        // before touching server state.
        synchronized (st) {
            // Two transfers made earlier today (as any provider's flow makes them).
            State.User u = st.userByMobile(State.RETAILER_MOBILE);
            DmtData d = DmtData.of(st);
            DmtData.Remitter r = d.addRemitter(DmtData.YAPAY, "9876500004", "Kiran", "Kumar", false, 0);
            // addRemitter is called with false and 0 here, so the remitter is marked active by
            // hand before any transfer is made.
            r.active = true;
            DmtData.Beneficiary mohan = d.addBeneficiary(r, "Mohan Lal", "30012345678", "", d.banks.get(0), "");
            DmtData.Beneficiary anita = d.addBeneficiary(r, "Anita Devi", "50100012345678", "", d.banks.get(1), "");
            // The id and the ref of the 500 IMPS transfer are kept for the search and the receipt
            // checks.
            State.Txn t = d.transfer(st, u, r, mohan, new BigDecimal("500"), "IMPS", State.WALLET_MAIN).txn;
            first = t.id;
            ref = t.extra.get("ref");
            d.transfer(st, u, r, anita, new BigDecimal("200"), "NEFT", State.WALLET_MAIN);
        }
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity money = openTile(home, R.id.gridView, "Money Transfer 2");
        waitFor("money tabs", () -> MoneyTabFragment.tabLayout.getTabCount() == 2);
        MoneyTabFragment.tabLayout.getTabAt(1).select(); // "Recent Money Transactions"
        RecyclerView list = money.findViewById(R.id.transactionStatusRecycler);
        // The 200 NEFT transfer is made second, so newest-first puts it at row 0 and the 500
        // transfer at row 1.
        waitFor("today's transfers", () -> rows(list) == 2);
        assertEquals("Anita Devi", text(row(list, 0), R.id.bank)); // newest first
        assertEquals("Mohan Lal", text(row(list, 1), R.id.bank));
        assertEquals("₹500.00", text(row(list, 1), R.id.dep_bank));
        // For the ₹500 transfer the charge is shown negative, as "₹ -10.00".
        assertEquals("₹ -10.00", text(row(list, 1), R.id.trans_name)); // the charge

        money.findViewById(R.id.moneytransactionFab).performClick();
        AlertDialog search = waitForAlert("the search box");
        // Typing the first transfer's id must narrow the two rows down to that one transfer.
        findView(search.getWindow().getDecorView(), EditText.class).setText(String.valueOf(first));
        confirm(search); // "Search"
        waitFor("search result", () -> rows(list) == 1);
        assertEquals(String.valueOf(first), text(row(list, 0), R.id.id));

        row(list, 0).findViewById(R.id.trans_card).performClick();
        Activity receipt = follow(money);
        assertTrue(receipt instanceof AccountDetails);
        assertEquals("Order id :" + first, text(receipt, R.id.order_id));
        // The receipt formats amounts differently from the list: "₹.500.00" here against "₹500.00"
        // in the row.
        assertEquals("₹.500.00", text(receipt, R.id.amount));
        assertEquals("30012345678", text(receipt, R.id.mobile));
        // The IFSC shown comes from d.banks.get(0), the bank given to the 500 transfer's
        // beneficiary.
        assertEquals("SBIN0000001", text(receipt, R.id.ifsc));
        assertEquals("Ref " + ref, text(receipt, R.id.success_code));
    }
}
