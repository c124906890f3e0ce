/*
 * Checks the report screens against transactions seeded directly into the test server's state.
 * Each test seeds debits, credits or records for the retailer and logs in. It opens a report
 * through a grid tile, drawer item or tab, and triggers a load with the filter button, a pull to
 * refresh or a search dialog. It then polls the RecyclerView row count before reading row text.
 * Paged lists show ten rows first and the rest after scrolling to the end. Other tests make the
 * server fail or answer oddly, then check that stale rows go and refreshing stops.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.EBActivity;
import com.b2b.impm.Activities.HomeActivity;
import com.b2b.impm.Activities.ReportActivity;
import com.b2b.impm.Fragments.CommissionFragment;
import com.b2b.impm.Fragments.FragmentAddWalletTransaction;
import com.b2b.impm.Fragments.FragmentReceipt;
import com.b2b.impm.Fragments.LatestRechargeFragment;
import com.b2b.impm.Fragments.LedgerFragment;
import com.b2b.impm.Fragments.Tneb_Transaction_Fragment;
import com.b2b.impm.Fragments.TransactionStatusFragment;
import com.b2b.impm.Fragments.UtilityTransactionFragment;
import com.b2b.impm.Fragments.ViewComplaintFragment;
import com.b2b.impm.standin.ReportEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * The reports list what the stand-in holds for the user. On a common phone screen,
 * where a whole report row fits in the list, as the paging (which waits for the last row to show
 * whole) needs.
 */
@Config(qualifiers = "w360dp-h640dp")
public class ReportTest extends AppTest {

    @Test
    public void latestRechargesListTheNewestFirst() {
        State.User ret = retailer();
        // The debit is seeded before the record, which makes the dth row the newer of the two.
        // Newest-first ordering must therefore put the dth row first.
        server.state().debit(ret, State.WALLET_MAIN, new BigDecimal("149"), "prepaid", "9876543210", "1", "success", "");
        server.state().record(ret, State.WALLET_MAIN, new BigDecimal("299"), "dth", "3012345678", "29", "failed", "");

        AccountDetails reports = openReports();
        LatestRechargeFragment latest = fragment(reports, LatestRechargeFragment.class);
        // The rows are requested by pulling the swipe layout. The wait then polls until both
        // seeded rows are bound, not just the first.
        pullToRefresh(latest.getView().findViewById(R.id.swipeRefresh));
        RecyclerView list = latest.getView().findViewById(R.id.latestRechargeRecyclerView);
        waitFor("2 rows", () -> rows(list) == 2);

        View newest = row(list, 0);
        assertEquals("3012345678", text(newest, R.id.paymentmode));
        // The operator column shows a name, not the operator id that was seeded.
        assertEquals("Dish TV", text(newest, R.id.bank));
        assertEquals("failed", text(newest, R.id.dep_branch));
        View older = row(list, 1);
        assertEquals("9876543210", text(older, R.id.paymentmode));
        // The amount column formats the seeded 149 with two decimals.
        assertEquals("149.00", text(older, R.id.dep_bank));
    }

    @Test
    public void transactionStatusPagesByDateAndSearchesByNumber() {
        // Seeds twelve ₹10 recharges to 9876500010 through 9876500021, the newest last, which is
        // two more than one page holds.
        seedRecharges(12);
        // The distributor's recharge tab lists his retailers' rows and shows the search button.
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        // Tab index 4 of the distributor's home holds the transaction status fragment, which the
        // next line looks up.
        selectTab(home, 4);
        TransactionStatusFragment status = fragment(home, TransactionStatusFragment.class);
        status.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView list = status.getView().findViewById(R.id.transactionStatusRecycler);
        // The first page holds ten rows; the next one comes as the list's end shows.
        waitFor("10 rows", () -> rows(list) == 10);
        scrollToEnd(list);
        waitFor("12 rows", () -> rows(list) == 12);
        // Newest first: the last seeded number, 9876500021 (10 + 11), tops the list. The first
        // seeded, 9876500010, ends it at row 11.
        assertEquals("9876500021", text(row(list, 0), R.id.paymentmode));
        // The rows were seeded for the retailer, and the distributor's view shows the retailer's
        // mobile on each row.
        assertEquals(State.RETAILER_MOBILE, text(row(list, 0), R.id.ret_mobileNumber));
        assertEquals("9876500010", text(row(list, 11), R.id.paymentmode));

        home.findViewById(R.id.transactionFab).performClick();
        AlertDialog search = waitForAlert("the search box");
        // The search dialog's only EditText is found by type. Searching one seeded number must
        // narrow the twelve rows to exactly that one.
        findView(search.getWindow().getDecorView(), EditText.class).setText("9876500015");
        confirm(search);
        waitFor("the row", () -> rows(list) == 1);
        assertEquals("9876500015", text(row(list, 0), R.id.paymentmode));
    }

    @Test
    public void aDateRangeWithoutTransactionsShowsTheServersMessage() {
        server.state().debit(retailer(), State.WALLET_MAIN, new BigDecimal("149"), "prepaid", "9876543210", "1",
                "success", "");
        // The range covers only yesterday, and the seeded debit must not fall inside it.
        LocalDate yesterday = LocalDate.now().minusDays(1);

        AccountDetails reports = openReports();
        TransactionStatusFragment status = fragment(reports, TransactionStatusFragment.class);
        pickDate(status.getView().findViewById(R.id.fromDateID), yesterday);
        pickDate(status.getView().findViewById(R.id.toDateID), yesterday);
        // Both date fields show the picked date in dd-MM-yyyy form. The test checks the to-date
        // field after setting it.
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                text(status.getView(), R.id.toDateID));
        status.getView().findViewById(R.id.filterBtn).performClick();

        // The server's empty-range reply reaches the user only as a toast. The list adapter then
        // holds no items.
        waitFor("the server's answer", () -> "No transactions found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) status.getView().findViewById(R.id.transactionStatusRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void thePaymentReportsSearchGetsThePaymentColumns() {
        // transactionStatusLink answers FragmentAddWalletTransaction's search too, which sends the same
        // parameters and reads the online payment columns.
        State.Txn t = server.state().record(retailer(), State.WALLET_MAIN, new BigDecimal("500"), "payment_gateway",
                null, null, "unpaid", "");
        // The payment mode is kept in the transaction's extra map, which the payment columns read.
        t.extra.put("payment_mode", "UPI");

        AccountDetails reports = openReports();
        // Tab index 5 of the reports screen holds the payment transactions fragment.
        selectTab(reports, 5);
        FragmentAddWalletTransaction payments = fragment(reports, FragmentAddWalletTransaction.class);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = payments.getView().findViewById(R.id.swipeRefresh);
        waitFor("the tab's first load", () -> !swipe.isRefreshing());   // the user searches the list once it shows
        reports.findViewById(R.id.transactionFab).performClick();
        AlertDialog search = waitForAlert("the search box");
        // This entry was seeded with no number, so the search key is the transaction id.
        findView(search.getWindow().getDecorView(), EditText.class).setText(String.valueOf(t.id));
        confirm(search);

        RecyclerView list = payments.getView().findViewById(R.id.transactionStatusRecycler);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals(String.valueOf(t.id), text(row, R.id.transferID));
        assertEquals("unpaid", text(row, R.id.paymentStatus));
        // The type column begins with the payment mode set above, followed by a dash.
        assertEquals("UPI-", text(row, R.id.type));
    }

    @Test
    public void aSuccessfulRowOpensItsReceipt() {
        State.Txn t = server.state().debit(retailer(), State.WALLET_MAIN, new BigDecimal("199"), "prepaid",
                "9876543210", "2", "success", "");
        // The auth_code put in extra is what the receipt later shows as the success code.
        t.extra.put("auth_code", "OP778899");

        AccountDetails reports = openReports();
        TransactionStatusFragment status = fragment(reports, TransactionStatusFragment.class);
        status.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView list = status.getView().findViewById(R.id.transactionStatusRecycler);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        row.findViewById(R.id.trans_card).performClick();
        // Tapping the card opens a dialog whose info text names the transaction id. The receipt
        // button inside it leads on.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("For Transaction ID " + t.id, text(sheet.getWindow().getDecorView(), R.id.infoText));
        sheet.findViewById(R.id.receipt).performClick();

        // The receipt opens as another activity started from the reports screen, hosting the
        // receipt fragment.
        Activity receipt = follow(reports);
        fragment(receipt, FragmentReceipt.class);
        assertEquals("Order id :" + t.id, text(receipt, R.id.order_id));
        assertEquals("199.00", text(receipt, R.id.amount));
        assertEquals("9876543210", text(receipt, R.id.mobile));
        // The receipt names the operator instead of showing the seeded id.
        assertEquals("Vodafone", text(receipt, R.id.Service));
        assertEquals("OP778899", text(receipt, R.id.success_code));
    }

    @Test
    public void aFailedRowOffersNoReceipt() {
        server.state().record(retailer(), State.WALLET_MAIN, new BigDecimal("199"), "prepaid", "9876543210", "2",
                "failed", "");

        AccountDetails reports = openReports();
        TransactionStatusFragment status = fragment(reports, TransactionStatusFragment.class);
        status.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView list = status.getView().findViewById(R.id.transactionStatusRecycler);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        row.findViewById(R.id.trans_card).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();

        // A failed row hides the receipt button but still offers a complaint.
        assertEquals(View.GONE, sheet.findViewById(R.id.receipt).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.raise_complaint).getVisibility());
    }

    @Test
    public void aComplaintFromTheSheetIsRecordedAndListed() {
        State.Txn t = server.state().debit(retailer(), State.WALLET_MAIN, new BigDecimal("99"), "prepaid",
                "9876543210", "1", "pending", "");
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // Home is kept in a variable so the Complaints tile can be opened from it after the
        // complaint is raised.
        AccountDetails reports = (AccountDetails) openTile(home, R.id.gridView5, "Recharge history");
        TransactionStatusFragment status = fragment(reports, TransactionStatusFragment.class);
        status.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView list = status.getView().findViewById(R.id.transactionStatusRecycler);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        // The row of this pending debit shows a raise button, which opens the same dialog as a
        // card tap.
        assertEquals(View.VISIBLE, row.findViewById(R.id.raise).getVisibility());

        row.findViewById(R.id.raise).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.raise_complaint).performClick();
        AlertDialog ask = waitForAlert("the complaint box");
        findView(ask.getWindow().getDecorView(), EditText.class).setText("Amount debited, recharge not received");
        confirm(ask);
        // The server's reply arrives as a snackbar, and waiting for it ensures the complaint is
        // stored before it is read back.
        waitFor("the server's answer", () -> snackbar(reports) != null);
        List<ReportEndpoints.Complaint> complaints = complaints();
        assertEquals(1, complaints.size());
        assertEquals(t.id, complaints.get(0).txnId);
        // The ticket number is 1 because this is the only complaint recorded in the test, as the
        // size check above shows.
        assertEquals("Complaint on transaction " + t.id + " registered. Your ticket number is 1", snackbar(reports));

        // It shows among the user's complaints (the grid's Complaints tile, second tab).
        Activity complaintsScreen = openTile(home, R.id.gridView5, "Complaints");
        ViewComplaintFragment view = fragment(complaintsScreen, ViewComplaintFragment.class);
        RecyclerView listed = view.getView().findViewById(R.id.usersListRecycler);
        waitFor("the row", () -> rows(listed) == 1);
        View complaint = row(listed, 0);
        assertEquals("Amount debited, recharge not received", text(complaint, R.id.descText));
        // A newly raised complaint is listed in processing status, with the text typed into the
        // dialog.
        assertEquals("processing", text(complaint, R.id.compStatus));
    }

    @Test
    public void aFailedRefreshLeavesNoOldRowsToScroll() {
        seedRecharges(12);
        AccountDetails reports = openReports();
        LatestRechargeFragment latest = fragment(reports, LatestRechargeFragment.class);
        RecyclerView list = latest.getView().findViewById(R.id.latestRechargeRecyclerView);
        pullToRefresh(latest.getView().findViewById(R.id.swipeRefresh));
        // Twelve rows are seeded, but the first refresh shows only the ten newest.
        waitFor("the latest 10", () -> rows(list) == 10);

        serverDown();
        // With the server down this refresh fails. The list must then hold no old rows the user
        // could still scroll to.
        answeredNotHandled(() -> pullToRefresh(latest.getView().findViewById(R.id.swipeRefresh)));
        assertNoRowsLeftToScroll(list);
    }

    @Test
    public void utilityHistoryListsTheBills() {
        State.User ret = retailer();
        // One utility bill and one prepaid recharge are seeded. Only the bill belongs in the
        // utility history, so exactly one row is expected.
        server.state().debit(ret, State.WALLET_MAIN, new BigDecimal("450"), "utility", "LPG778", "61", "success", "");
        server.state().debit(ret, State.WALLET_MAIN, new BigDecimal("20"), "prepaid", "9876543210", "1", "success", "");

        // Grid TNEB tile, then the EB screen's drawer: Utility.
        Activity eb = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        drawer(eb, R.id.utility);
        HomeActivity utility = (HomeActivity) follow(eb);
        UtilityTransactionFragment bills = fragment(utility, UtilityTransactionFragment.class);
        pullToRefresh(bills.getView().findViewById(R.id.swipeRefresh));
        RecyclerView list = bills.getView().findViewById(R.id.latestUtilityRecyclerView);
        waitFor("the row", () -> rows(list) == 1);
        assertEquals("LPG778", text(row(list, 0), R.id.paymentmode));
        // The utility row names the provider instead of the seeded operator id.
        assertEquals("Indane Gas", text(row(list, 0), R.id.bank));
    }

    @Test
    public void aUtilitySearchThatFindsNothingLeavesNoOldRowsToScroll() {
        UtilityTransactionFragment bills = openTwelveUtilityBills();
        RecyclerView list = bills.getView().findViewById(R.id.latestUtilityRecyclerView);

        bills.requireActivity().findViewById(R.id.transactionFab).performClick();
        AlertDialog search = waitForAlert("the search box");
        // This number matches none of the seeded bills, LPG710 through LPG721, so the search finds
        // nothing.
        findView(search.getWindow().getDecorView(), EditText.class).setText("5550001");
        answeredNotHandled(() -> confirm(search));
        // After an empty search result, the rows from the first page must be gone from the list.
        assertNoRowsLeftToScroll(list);
    }

    @Test
    public void aUtilityRefreshAnsweredWithNoRowsLeavesNoOldRowsToScroll() {
        UtilityTransactionFragment bills = openTwelveUtilityBills();
        RecyclerView list = bills.getView().findViewById(R.id.latestUtilityRecyclerView);

        // The reply has a success status with an empty message array. Even this must empty the
        // list, not leave the previous page showing.
        serverAnswers("{\"status\":\"success\",\"message\":[]}");
        answeredNotHandled(() -> pullToRefresh(bills.getView().findViewById(R.id.swipeRefresh)));
        assertNoRowsLeftToScroll(list);
    }

    @Test
    public void tnebHistoryListsTheBillsAndATapOpensTheReceipt() {
        EBActivity eb = (EBActivity) openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        // The bill paid through the TNEB screen is the one whose holder, amount and number the row
        // and receipt show.
        TnebTest.payBill(eb);
        Tneb_Transaction_Fragment history = fragment(eb, Tneb_Transaction_Fragment.class);
        pullToRefresh(history.getView().findViewById(R.id.swipeRefresh));
        RecyclerView list = history.getView().findViewById(R.id.tnepreportrecyclerView);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("Meena S", text(row, R.id.bank));
        assertEquals("₹1240.00", text(row, R.id.dep_bank));
        assertEquals("0112345678", text(row, R.id.amount));

        row.findViewById(R.id.trans_card).performClick();
        Activity receipt = follow(eb);
        fragment(receipt, FragmentReceipt.class);
        assertEquals("Meena S", text(receipt, R.id.type));
        // The receipt reuses generic fields, so the section shows in the ifsc view and the holder
        // in the type view.
        assertEquals("01.chennai north", text(receipt, R.id.ifsc));
        assertEquals("1240.00", text(receipt, R.id.amount));
    }

    @Test
    public void aFailedTnebRowOpensNoReceipt() {
        // A failed eb transaction. The TNEB history shows it without a pull to refresh.
        server.state().record(retailer(), State.WALLET_MAIN, new BigDecimal("1200"), "eb", "0912345678", "56",
                "failed", "");

        EBActivity eb = (EBActivity) openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        Tneb_Transaction_Fragment history = fragment(eb, Tneb_Transaction_Fragment.class);
        RecyclerView list = history.getView().findViewById(R.id.tnepreportrecyclerView);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        row.findViewById(R.id.trans_card).performClick();
        // A short idle gives any pending activity start time to be posted before the test checks
        // that none was.
        idleFor(50);

        assertNull(shadowOf(eb).getNextStartedActivity());
    }

    @Test
    public void ledgerListsDebitsAndCreditsWithBalancesByType() {
        seedRecharges(11);
        // Eleven ₹10 debits take the balance from 1500.00 to 1390.00, and the 500 credit then
        // raises it to 1890.00. That makes twelve rows, with the credit newest.
        server.state().credit(retailer(), State.WALLET_MAIN, new BigDecimal("500"), "fund_transfer", null, null, "success", "From distributor");

        AccountDetails reports = openReports();
        LedgerFragment ledger = fragment(reports, LedgerFragment.class);
        ledger.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView list = ledger.getView().findViewById(R.id.recycler_view);
        waitFor("10 rows", () -> rows(list) == 10);
        scrollToEnd(list);
        waitFor("12 rows", () -> rows(list) == 12);
        View credit = row(list, 0);
        assertEquals("500.00", text(credit, R.id.debCredit));
        assertEquals("1890.00", text(credit, R.id.balance));
        // The credit row's comment carries the balance before it, 1390.00, matching the previous
        // row's balance.
        assertTrue(text(credit, R.id.comment).contains("Opening balance ₹1390.00"));
        View debit = row(list, 1);
        assertEquals("10.00", text(debit, R.id.debCredit));
        assertEquals("1390.00", text(debit, R.id.balance));

        ((Spinner) ledger.getView().findViewById(R.id.txn_type_select)).setSelection(1);   // Credit
        ledger.getView().findViewById(R.id.filterBtn).performClick();
        waitFor("the row", () -> rows(list) == 1);
        assertEquals("Credit", text(row(list, 0), R.id.type));
    }

    @Test
    public void aLedgerPageLostToTheNetworkLoadsOnTheNextScroll() {
        seedRecharges(12);
        AccountDetails reports = openReports();
        LedgerFragment ledger = fragment(reports, LedgerFragment.class);
        ledger.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView list = ledger.getView().findViewById(R.id.recycler_view);
        waitFor("10 rows", () -> rows(list) == 10);

        // The ledger's next page is lost to the network once. The two remaining rows must still
        // arrive on a later scroll to the end.
        loseTheNextPageThenScrollAgain(list, ledger.getView().findViewById(R.id.item_progress_bar));
        waitFor("12 rows", () -> rows(list) == 12);
    }

    @Test
    public void aLedgerAnswerThatIsNotJsonOrHasAnUnknownStatusEndsTheRefresh() {
        View ledger = fragment(openReports(), LedgerFragment.class).getView();
        // The filter press is the action that sends the request. The check then needs the swipe
        // layout to stop refreshing after each broken answer.
        assertBrokenAnswersEndTheRefresh(ledger.findViewById(R.id.swipeRefresh), () -> ledger.findViewById(R.id.filterBtn).performClick());
    }

    @Test
    public void aUtilityAnswerThatIsNotJsonOrHasAnUnknownStatusEndsTheRefresh() {
        Activity eb = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        drawer(eb, R.id.utility);
        View bills = fragment(follow(eb), UtilityTransactionFragment.class).getView();
        // Utility history loads by pull instead of a filter button, so the pull is the action
        // handed to the same check.
        assertBrokenAnswersEndTheRefresh(bills.findViewById(R.id.swipeRefresh), () -> pullToRefresh(bills.findViewById(R.id.swipeRefresh)));
    }

    @Test
    public void aLatestRechargesAnswerAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        AccountDetails reports = openReports();   // no recharges yet: the server answers "failed"
        LatestRechargeFragment latest = fragment(reports, LatestRechargeFragment.class);
        // The screen is left before the reply is handled. The test passes only if dropping that
        // late answer causes no crash.
        leaveBeforeTheReplies(reports, () -> pull(latest.getView().findViewById(R.id.swipeRefresh)));
    }

    @Test
    public void commissionsListTheUsersRatesAndSearch() {
        AccountDetails screen = (AccountDetails) openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD),
                R.id.gridView5, "Commissions");
        CommissionFragment commissions = fragment(screen, CommissionFragment.class);
        RecyclerView list = commissions.getView().findViewById(R.id.commissionRecyclerView);
        // The retailer's rate list holds sixteen rows, the first Airtel prepaid at 2.50 %.
        waitFor("16 rows", () -> rows(list) == 16);
        View first = row(list, 0);
        assertEquals("Airtel", text(first, R.id.operator));
        assertEquals("2.50 %", text(first, R.id.commission));
        assertEquals("Prepaid", text(first, R.id.type));

        androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
        androidx.appcompat.widget.SearchView search =
                (androidx.appcompat.widget.SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Querying dth narrows the list to three rows, the first Airtel DTH at 3.00 %.
        search.setQuery("dth", false);
        waitFor("3 rows", () -> rows(list) == 3);
        assertEquals("Airtel DTH", text(row(list, 0), R.id.operator));
        assertEquals("3.00 %", text(row(list, 0), R.id.commission));
    }

    @Test
    public void theDistributorsCommissionActivityShowsHisRates() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.CommissionMenu);
        Activity screen = follow(home);
        CommissionFragment commissions = fragment(screen, CommissionFragment.class);
        RecyclerView list = commissions.getView().findViewById(R.id.commissionRecyclerView);
        waitFor("16 rows", () -> rows(list) == 16);
        assertEquals("Airtel", text(row(list, 0), R.id.operator));
        // The distributor's screen comes from the drawer, not the grid. His first row shows 0.50
        // %, not the retailer's 2.50 %.
        assertEquals("0.50 %", text(row(list, 0), R.id.commission));
    }

    @Test
    public void reportActivityTabsListTheRecharges() {
        server.state().debit(retailer(), State.WALLET_MAIN, new BigDecimal("149"), "prepaid", "9876543210", "1",
                "success", "");
        logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // Nothing in the app starts ReportActivity; the host does.
        ReportActivity report = start(ReportActivity.class, null);
        TabLayout tabs = report.findViewById(R.id.tabs);
        // Polling for two tabs ensures the pager is set up before its fragments are looked up.
        waitFor("the tabs", () -> tabs.getTabCount() == 2);
        assertEquals("Latest Recharge", tabs.getTabAt(0).getText());
        assertEquals("Transaction status", tabs.getTabAt(1).getText());

        LatestRechargeFragment latest = fragment(report, LatestRechargeFragment.class);
        pullToRefresh(latest.getView().findViewById(R.id.swipeRefresh));
        RecyclerView latestList = latest.getView().findViewById(R.id.latestRechargeRecyclerView);
        waitFor("the row", () -> rows(latestList) == 1);
        assertEquals("9876543210", text(row(latestList, 0), R.id.paymentmode));
        // Each tab loads separately: the latest tab by pull, the status tab by its filter button.
        selectTab(report, 1);
        TransactionStatusFragment status = fragment(report, TransactionStatusFragment.class);
        status.getView().findViewById(R.id.filterBtn).performClick();
        RecyclerView statusList = status.getView().findViewById(R.id.transactionStatusRecycler);
        waitFor("the row", () -> rows(statusList) == 1);
        assertEquals("9876543210", text(row(statusList, 0), R.id.paymentmode));
    }

    /** The retailer's recharges of ₹10 each, to 9876500010, 9876500011 and on, the newest last. */
    private void seedRecharges(int count) {
        State.User ret = retailer();
        for (int i = 0; i < count; i++) {
            // Each number joins 98765000 with 10 + i: i = 0 gives 9876500010 and i = 11 gives
            // 9876500021. The numbers stay ten digits for any count up to 90.
            server.state().debit(ret, State.WALLET_MAIN, new BigDecimal("10"), "prepaid", "98765000" + (10 + i), "1", "success", "");
        }
    }

    /**
     * Seeds the retailer's twelve ₹10 utility bills, opens the utility history from the TNEB
     * screen's drawer and loads it until its first page shows.
     */
    private UtilityTransactionFragment openTwelveUtilityBills() {
        State.User ret = retailer();
        for (int i = 0; i < 12; i++) {
            // Same numbering as the recharges, giving consumer numbers LPG710 to LPG721 with the
            // provider id 61.
            server.state().debit(ret, State.WALLET_MAIN, new BigDecimal("10"), "utility", "LPG7" + (10 + i), "61", "success", "");
        }
        Activity eb = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        drawer(eb, R.id.utility);
        UtilityTransactionFragment bills = fragment(follow(eb), UtilityTransactionFragment.class);
        pullToRefresh(bills.getView().findViewById(R.id.swipeRefresh));
        RecyclerView list = bills.getView().findViewById(R.id.latestUtilityRecyclerView);
        // At least ten rows are waited for, because only the first page is expected before any
        // scroll.
        waitFor("the rows", () -> rows(list) >= 10);
        return bills;
    }

    /** Logs the retailer in and opens the grid's report tile. */
    private AccountDetails openReports() {
        return (AccountDetails) openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView5, "Recharge history");
    }
}
