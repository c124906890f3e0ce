/*
 * Exercises fund requests end to end against the in-test server. The retailer fills the request
 * form and the server records a pending request to the distributor, which the requester's own tab
 * then lists. The distributor accepts or refuses it from the received tab. Tests that begin with
 * an existing request create it directly in the server state through request, so only the upline's
 * side runs in the app. Balances are read back from the server to show that money moves only when
 * a request is accepted.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.Activities.ComplaintsActivity;
import com.b2b.impm.Fragments.FragmentVIewOwnFundReq;
import com.b2b.impm.Fragments.ViewFundReq;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.standin.FundEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Fund requests to the upline, the requester's list, and the upline accepting or refusing them. */
public class FundRequestTest extends AppTest {

    @Test
    public void retailerRequestsFundsFromTheDistributor() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // The home screen's refresh loads the company banks the form offers.
        click(home, R.id.refreshIcon);
        // The form offers the banks stored in this local table, so the test waits until both are
        // stored before opening the form.
        waitFor("the fund banks", () -> new FundBanksSQL(home).getAllBanks().size() == 2);
        Activity fund = openTile(home, R.id.gridView2, "request for fund");
        assertTrue(fund instanceof ComplaintsActivity);

        ((Spinner) fund.findViewById(R.id.payeebank)).setSelection(2); // HDFC Bank
        ((Spinner) fund.findViewById(R.id.paymentmode)).setSelection(4); // IMPS
        type(fund, R.id.referenceid, "UTR7788");
        type(fund, R.id.dep_bank, "2000");
        type(fund, R.id.remark, "deposited at the branch");
        click(fund, R.id.registerBtn);
        // The outcome arrives as a toast, so the wait ends at the first toast of any text. The
        // next assertion then checks that it is the success message.
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Fund request #1 for ₹2000.00 sent to Raman Distributors", ShadowToast.getTextOfLatestToast());
        FundEndpoints.FundRequest r = FundEndpoints.data(server.state()).request(1);
        assertEquals(State.DISTRIBUTOR_MOBILE, r.parent.mobile);
        assertEquals("HDFC Bank", r.ourBank);
        assertEquals("IMPS", r.paymentMode);
        assertEquals("UTR7788", r.refId);
        // A new request has status "0", the one the Pending rows carry. The retailer stays at 1500
        // because sending a request moves no money.
        assertEquals("0", r.status);
        assertMoney("1500", balance(State.RETAILER_MOBILE));
    }

    @Test
    public void anEmptyAmountIsRefusedByTheForm() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity fund = openTile(home, R.id.gridView2, "request for fund");
        type(fund, R.id.referenceid, "UTR7788");
        type(fund, R.id.remark, "deposited at the branch");
        click(fund, R.id.registerBtn);

        // No amount was typed, so the form flags the amount field and sends nothing, and the
        // server's request list stays empty.
        assertEquals("enter the amount", String.valueOf(((TextInputLayout) fund.findViewById(R.id.amountTextLayout)).getError()));
        assertTrue(FundEndpoints.data(server.state()).requests.isEmpty());
    }

    @Test
    public void myFundRequestsShowTheRequestsWithTheirStatus() {
        request("2000");
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity fund = openTile(home, R.id.gridView2, "request for fund");

        View mine = openTab(fund, 1, FragmentVIewOwnFundReq.class);
        pullToRefresh(mine.findViewById(R.id.swipeRefresh));
        RecyclerView list = mine.findViewById(R.id.usersListRecycler);
        waitFor("my request", () -> rows(list) == 1);
        assertEquals("Pending", text(row(list, 0), R.id.status));
        assertEquals("2000.00", text(row(list, 0), R.id.amount));
        assertEquals("HDFC Bank", text(row(list, 0), R.id.bank));
        // Rows in the requester's own list hide the decision button that rows in the distributor's
        // received list show.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.button3).getVisibility());
    }

    @Test
    public void myRequestsAnsweredAfterTheScreenIsLeftAreDroppedWithoutACrash() {
        Activity fund = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView2, "request for fund");
        View mine = openTab(fund, 1, FragmentVIewOwnFundReq.class);   // none made: the server answers "failed"
        // The test passes if leaving the screen before the pull-to-refresh reply arrives causes no
        // crash.
        leaveBeforeTheReplies(fund, () -> pull(mine.findViewById(R.id.swipeRefresh)));
    }

    @Test
    public void distributorAcceptsARequestAndTheMoneyMoves() {
        FundEndpoints.FundRequest r = request("500");
        Activity fund = receivedRequests();
        View received = fragment(fund, ViewFundReq.class).getView();
        RecyclerView list = received.findViewById(R.id.usersListRecycler);
        waitFor("the received request", () -> rows(list) == 1);
        assertEquals("Pending", text(row(list, 0), R.id.status));

        row(list, 0).findViewById(R.id.button3).performClick();
        AlertDialog decide = waitForAlert("the decision");
        // Accepting moves the 500. The distributor goes from 10000 to 9500 and the retailer from
        // 1500 to 2000, and the request status becomes "1".
        confirm(decide); // Accept with the requested amount
        waitFor("the transfer", () -> snackbar(fund) != null);

        assertTrue(snackbar(fund).startsWith("Fund request #" + r.id + " accepted"));
        assertEquals("1", r.status);
        assertMoney("9500", balance(State.DISTRIBUTOR_MOBILE));
        assertMoney("2000", balance(State.RETAILER_MOBILE));
        pullToRefresh(received.findViewById(R.id.swipeRefresh));
        // The wait also checks the amount column, so the assertions below read the refreshed row
        // and not just a row count. The after-balance column shows 1500 + 500 = 2000.00.
        waitFor("the list again", () -> rows(list) == 1 && "500.00".equals(text(row(list, 0), R.id.trns_amt)));
        assertEquals("Accepted", text(row(list, 0), R.id.status));
        assertEquals("2000.00", text(row(list, 0), R.id.ret_afterbalance));
    }

    @Test
    public void acceptingAboveTheDistributorsBalanceIsRefused() {
        // A request of 20000 is above the distributor's 10000, so accepting it is refused. The row
        // stays Pending with its button visible, the status stays "0" and both balances keep their
        // starting values.
        FundEndpoints.FundRequest r = request("20000");
        Activity fund = receivedRequests();
        RecyclerView list = fragment(fund, ViewFundReq.class).getView().findViewById(R.id.usersListRecycler);
        waitFor("the received request", () -> rows(list) == 1);

        row(list, 0).findViewById(R.id.button3).performClick();
        confirm(waitForAlert("the decision"));
        waitFor("the refusal", () -> snackbar(fund) != null);

        assertEquals("Insufficient balance: Raman Distributors has ₹10000.00", snackbar(fund));
        assertEquals("Pending", text(row(list, 0), R.id.status));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.button3).getVisibility());
        assertEquals("0", r.status);
        assertMoney("10000", balance(State.DISTRIBUTOR_MOBILE));
        assertMoney("1500", balance(State.RETAILER_MOBILE));
    }

    // ---- helpers ----

    /** A pending request from the retailer to the distributor, as FundRequest sends it. */
    private FundEndpoints.FundRequest request(String amount) {
        State st = server.state();
        // Direct edits of the server state are made while holding its monitor, as elsewhere in
        // these tests.
        synchronized (st) {
            // Records the request as if the retailer had sent it from the form, with the same
            // mode, bank and reference as the form test uses.
            return FundEndpoints.data(st).addRequest(st.userByMobile(State.RETAILER_MOBILE),
                    st.userByMobile(State.DISTRIBUTOR_MOBILE), new BigDecimal(amount), "IMPS", "HDFC Bank",
                    "02-1-2025", "UTR7788", "deposited at the branch");
        }
    }

    /** The distributor's "Received Fund Request" tab, from the drawer. */
    private Activity receivedRequests() {
        // The received list is reached from the distributor's drawer item. follow(home) then gives
        // the activity that item opened.
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.fundrequest);
        Activity fund = follow(home);
        openTab(fund, 1, ViewFundReq.class);
        return fund;
    }

    private View openTab(Activity a, int index, Class<? extends androidx.fragment.app.Fragment> page) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        selectTab(a, index);
        settle(pager);
        // Checking the pager's current item catches a tab selection that did not move the pager,
        // before the fragment's view is read.
        assertEquals(index, pager.getCurrentItem());
        return fragment(a, page).getView();
    }
}
