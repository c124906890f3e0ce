/*
 * Runs the distributor's work on its downline against the server's state. This covers creating a
 * retailer who can then log in, listing, searching and paging users and their ledgers, fund and
 * money-wallet transfers, reversals and dues. It also covers replies that are broken, overlap or
 * come after a screen is left. The helpers chain together: openMoney reaches the money screen from
 * the drawer, ledgerTab moves its pager to the ledger, askToTransfer and askToMoveMoney fill a
 * transfer up to its confirmation, and transfer also confirms it. Balances are read back from the
 * server after each step.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.b2b.impm.Activities.CreateUserActivity;
import com.b2b.impm.Activities.UsersActivity;
import com.b2b.impm.standin.State;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The distributor's jobs on the downline, from SignIn. */
public class DistributorTest extends AppTest {

    /**
     * Logs the distributor in, opens the create-user screen from the drawer and submits a new user
     * with the given mobile. The mobile goes into the field whose id is paymentmode.
     */
    private Activity createUser(String mobile) {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.userscreate);
        Activity create = follow(home);
        assertTrue(create instanceof CreateUserActivity);
        type(create, R.id.name, "Meena");
        type(create, R.id.disagencyText, "Meena Stores");
        type(create, R.id.email, "meena@example.com");
        type(create, R.id.paymentmode, mobile);
        click(create, R.id.registerBtn);
        return create;
    }

    @Test
    public void createdUserCanLogInAndIsListed() {
        Activity create = createUser("9000000099");
        // The user exists only once the server has handled the request, so the test waits for it
        // before reading it.
        waitFor("the user", () -> server.state().userByMobile("9000000099") != null);
        State.User made = server.state().userByMobile("9000000099");
        assertEquals(State.TYPE_RETAILER, made.type);
        // The new user is a retailer whose parent is the distributor.
        assertEquals(server.state().userByMobile(State.DISTRIBUTOR_MOBILE).id, made.parentId);
        // After success the form is locked: the name field is disabled and the register button is
        // gone.
        waitFor("the form to lock", () -> !create.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, create.findViewById(R.id.registerBtn).getVisibility());
        String shown = snackbar(create);
        // The snackbar's action opens the users list, and its text is kept first so the password
        // can be read from it.
        clickSnackbarAction(create);
        assertTrue(follow(create) instanceof UsersActivity);
        // The generated password is the run of digits after "password " in the snackbar text.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("password (\\d+)").matcher(shown);
        assertTrue(shown, m.find());
        // A fresh home screen is used to log the distributor out before the new user logs in with
        // that password.
        Activity home = start(com.b2b.impm.Activities.SuHomeActivity.class, null);
        drawer(home, R.id.logoutNav);
        follow(home);
        assertTrue(logIn("9000000099", m.group(1)) instanceof com.b2b.impm.Activities.HomeScreenActivity);
    }

    @Test
    public void aTakenMobileIsRefused() {
        Activity create = createUser(State.RETAILER_MOBILE);
        // After the refusal the register button stays visible, so the form can be sent again.
        waitFor("the refusal", () -> shows(create, "Mobile number " + State.RETAILER_MOBILE + " is already registered"));
        assertEquals(View.VISIBLE, create.findViewById(R.id.registerBtn).getVisibility());
    }

    @Test
    public void downlineBalancesOpenAUsersLedger() {
        State st = server.state();
        State.User retailer = st.userByMobile(State.RETAILER_MOBILE);
        // A ₹100 debit leaves the first downline user with 1400 of its 1500.
        st.debit(retailer, State.WALLET_MAIN, State.parseAmount("100"), "Recharge", "9876543210", "Airtel", "success", "Airtel 9876543210");
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        RecyclerView list = home.findViewById(R.id.usersListRecycler);
        waitFor("the balances", () -> rows(list) == 4);
        assertEquals("1400", text(row(list, 0), R.id.balance));
        row(list, 0).performClick();
        Activity ledger = follow(home);
        RecyclerView rows = ledger.findViewById(R.id.recycler_view);
        // The ledger loads only when its filter button is clicked.
        click(ledger, R.id.filterBtn);
        waitFor("the ledger", () -> rows(rows) == 1);
        // The row's comment begins with the debit's type and number.
        assertTrue(text(row(rows, 0), R.id.comment).startsWith("Recharge 9876543210 Airtel 9876543210"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")   // a whole row fits, as the paging needs
    public void aUsersLedgerPageLostToTheNetworkLoadsOnTheNextScroll() {
        State st = server.state();
        State.User retailer = st.userByMobile(State.RETAILER_MOBILE);
        for (int i = 0; i < 22; i++) {
            // Twenty-two debits fill a first ledger page of twenty and leave two for the next
            // page.
            st.debit(retailer, State.WALLET_MAIN, State.parseAmount("10"), "prepaid", "98765000" + (10 + i), "1", "success", "");
        }
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        RecyclerView list = home.findViewById(R.id.usersListRecycler);
        waitFor("the balances", () -> rows(list) == 4);
        row(list, 0).performClick();
        Activity ledger = follow(home);
        RecyclerView rows = ledger.findViewById(R.id.recycler_view);
        click(ledger, R.id.filterBtn);
        waitFor("20 rows", () -> rows(rows) == 20);

        // The request for the next page is lost, and a further scroll has to fetch it. The
        // remaining two rows then bring the list to twenty-two.
        loseTheNextPageThenScrollAgain(rows, ledger.findViewById(R.id.item_progress_bar));
        waitFor("22 rows", () -> rows(rows) == 22);
    }

    @Test
    public void anAccountsAnswerThatIsNotJsonOrHasAnUnknownStatusEndsTheRefresh() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.acc_info);
        Activity accounts = follow(home);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = accounts.findViewById(R.id.swipeRefresh);
        // Each broken answer, whether not JSON or with an unknown status, must still stop the
        // pull's spinner.
        assertBrokenAnswersEndTheRefresh(swipe, () -> pullToRefresh(swipe));
    }

    @Test
    public void aMoneyLedgerAnswerThatIsNotJsonOrHasAnUnknownStatusEndsTheRefresh() {
        Activity money = openMoney();
        View ledger = ledgerTab(money);
        // The money ledger loads on its filter button, so clicking it is what starts each request.
        assertBrokenAnswersEndTheRefresh(ledger.findViewById(R.id.swipeRefresh), () -> ledger.findViewById(R.id.filterBtn).performClick());
    }

    @Test
    public void aUsersLedgerAnswerThatIsNotJsonOrHasAnUnknownStatusEndsTheRefresh() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        RecyclerView list = home.findViewById(R.id.usersListRecycler);
        waitFor("the balances", () -> rows(list) == 4);
        row(list, 0).performClick();
        Activity ledger = follow(home);
        // The users ledger also loads on its filter button.
        assertBrokenAnswersEndTheRefresh(ledger.findViewById(R.id.swipeRefresh), () -> click(ledger, R.id.filterBtn));
    }

    @Test
    public void anAccountsAnswerAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.acc_info);
        Activity accounts = follow(home);
        leaveBeforeTheReplies(accounts, () -> pull(accounts.findViewById(R.id.swipeRefresh)));   // no transfers yet: the server answers "failed"
    }

    @Test
    public void aMoneyLedgerAnswerAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity money = openMoney();
        View ledger = ledgerTab(money);
        leaveBeforeTheReplies(money, () -> ledger.findViewById(R.id.filterBtn).performClick());   // no entries: the server answers "failed"
    }

    @Test
    public void usersLoadsThatOverlapListEachUserOnceAndAPullKeepsTheQuery() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.usersMenu);
        Activity users = follow(home);
        RecyclerView list = users.findViewById(R.id.usersListRecycler);
        waitFor("the list", () -> rows(list) == 4);
        // The four edits to the search box are sent and answered but not handled. Their replies,
        // including two reloads of every user, are then all handled together when the looper
        // idles.
        answeredNotHandled(() -> {
            type(users, R.id.searchUserEdit, "ravi");
            type(users, R.id.searchUserEdit, "");   // an empty box reloads every user
            type(users, R.id.searchUserEdit, "r");
            type(users, R.id.searchUserEdit, "");   // and again, before the first reload is answered
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleFor(50);
        // The two full reloads overlap, yet each of the four users is listed only once.
        assertEquals(4, rows(list));

        type(users, R.id.searchUserEdit, "ravi");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = users.findViewById(R.id.swipeRefresh);
        // A pull while "ravi" is in the box reloads that search and not every user, so one row
        // remains.
        pullToRefresh(swipe);
        waitFor("the reload", () -> !swipe.isRefreshing());
        idleFor(50);
        assertEquals(1, rows(list));
        assertEquals("Ravi Mobiles", text(row(list, 0), R.id.agencyNameText));
    }

    @Test
    public void aUsersListAnswerAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.usersMenu);
        Activity users = follow(home);
        waitFor("the list", () -> rows(users.findViewById(R.id.usersListRecycler)) == 4);
        type(users, R.id.searchUserEdit, "ravi");
        // The reload that the emptied box sends is answered with a failure, which arrives after
        // the screen is gone.
        serverAnswers("{\"status\":\"failed\",\"message\":\"No users found\"}");
        leaveBeforeTheReplies(users, () -> type(users, R.id.searchUserEdit, ""));   // an empty box reloads every user
    }

    @Test
    public void usersAreListedAndSearchable() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.usersMenu);
        Activity users = follow(home);
        assertTrue(users instanceof UsersActivity);
        RecyclerView list = users.findViewById(R.id.usersListRecycler);
        waitFor("the list", () -> rows(list) == 4);
        type(users, R.id.searchUserEdit, "9000000005");
        waitFor("the filter", () -> rows(list) == 1);
        type(users, R.id.searchUserEdit, "ravi"); // changed without clearing the box: all users are searched again
        waitFor("the new filter", () -> rows(list) == 1 && text(row(list, 0), R.id.agencyNameText).equals("Ravi Mobiles"));
        type(users, R.id.searchUserEdit, ""); // an empty box reloads every user
        waitFor("all users again", () -> rows(list) == 4);
    }

    /** Logs the distributor in and opens the money screen from the drawer. */
    private Activity openMoney() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.moneytransfer);
        return follow(home);
    }

    /** Shows the money screen's ledger tab and returns its view. */
    private View ledgerTab(Activity money) {
        androidx.viewpager.widget.ViewPager pager = money.findViewById(R.id.viewpager);
        // Page 1 of the money screen's pager is the ledger.
        pager.setCurrentItem(1);
        settle(pager);
        return fragment(money, com.b2b.impm.Fragments.FragmentMoneyLedger.class).getView();
    }

    /** Opens the Fund Transfer tab of the distributor's home and sends the amount to the first user. */
    private View transfer(Activity home, int kind, String amount) {
        View tab = askToTransfer(home, kind, amount);
        confirm(waitForAlert("the confirmation"));
        return tab;
    }

    /** Opens the Fund Transfer tab of the distributor's home and asks to send the amount to the first user, up to its confirmation. */
    private View askToTransfer(Activity home, int kind, String amount) {
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.viewpager);
        // Page 2 of the home pager is the Fund Transfer tab.
        pager.setCurrentItem(2);
        settle(pager);
        View tab = fragment(home, com.b2b.impm.Fragments.Fundtransfer.class).getView();
        android.widget.Spinner users = tab.findViewById(R.id.spinner1);
        waitFor("the users", () -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        users.setSelection(0);
        // Runs the work queued by the selection before the kind and the amount are set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.RadioButton) tab.findViewById(kind)).setChecked(true);
        type(tab, R.id.amountFund, amount);
        tab.findViewById(R.id.submitFund).performClick();
        return tab;
    }

    @Test
    public void aTransferAnsweredWithAPageInPlaceOfJsonClosesTheDialogAndSaysItsStatusIsUnknown() {
        askToTransfer(logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD), R.id.addRG, "250");
        assertTransferAnsweredWithAPageSaysItsStatusIsUnknown();
    }

    @Test
    public void aMoneyWalletTransferAnsweredWithAPageInPlaceOfJsonClosesTheDialogAndSaysItsStatusIsUnknown() {
        askToMoveMoney("700");
        assertTransferAnsweredWithAPageSaysItsStatusIsUnknown();
    }

    /** The asked transfer is confirmed and its balance check answered; the transfer itself gets a page in place of JSON. */
    private void assertTransferAnsweredWithAPageSaysItsStatusIsUnknown() {
        androidx.appcompat.app.AlertDialog ask = waitForAlert("the confirmation");
        answeredNotHandled(() -> ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
        serverAnswers("<html><body>Service unavailable</body></html>");
        // The progress dialog must close even though the transfer's reply is an HTML page.
        waitFor("the dialog closed", () -> progressMessage() == null);
        // The app cannot tell whether money moved, so its toast sends the user to the history
        // instead of reporting success or failure.
        assertEquals("Transfer status unknown. Please check your transaction history before trying again.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fundsGoToADownlineUserAndShowInTheRecentTransfers() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        View tab = transfer(home, R.id.addRG, "250");
        waitFor("the transfer", () -> snackbar(home) != null);
        // The distributor's 10000 less 250 is 9750, and the retailer's 1500 plus 250 is 1750.
        assertMoney("9750", balance(State.DISTRIBUTOR_MOBILE));
        assertMoney("1750", balance(State.RETAILER_MOBILE));
        // A distributor sees no reversal choice. Reversing is what the super distributor test
        // does.
        assertEquals(View.GONE, tab.findViewById(R.id.reverseRG).getVisibility());
        RecyclerView recent = tab.findViewById(R.id.recentFundRecycler);
        waitFor("the recent transfers", () -> rows(recent) == 1);
    }

    @Test
    public void aSuperDistributorReversesAndCannotSendAboveItsBalance() {
        Activity home = logIn(State.SUPER_DISTRIBUTOR_MOBILE, State.SUPER_DISTRIBUTOR_PASSWORD);
        // The 400 is reversed from the distributor: its 10000 becomes 9600 and the super
        // distributor's 50000 becomes 50400.
        transfer(home, R.id.reverseRG, "400");
        waitFor("the reversal", () -> snackbar(home) != null);
        assertMoney("50400", balance(State.SUPER_DISTRIBUTOR_MOBILE));
        assertMoney("9600", balance(State.DISTRIBUTOR_MOBILE));
        // 90000 is above the 50400 available, so the server refuses and the balance stays at
        // 50400.
        transfer(home, R.id.addRG, "90000");
        waitForSnackbar(home, t -> t.startsWith("Insufficient balance"));
        assertMoney("50400", balance(State.SUPER_DISTRIBUTOR_MOBILE));
    }

    @Test
    public void aReceivedAmountLowersAUsersDue() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        transfer(home, R.id.addRG, "400");
        waitFor("the transfer", () -> snackbar(home) != null);
        drawer(home, R.id.acc_info);
        Activity accounts = follow(home);
        RecyclerView list = accounts.findViewById(R.id.usersListRecycler);
        pullToRefresh(accounts.findViewById(R.id.swipeRefresh));
        waitFor("the accounts", () -> rows(list) == 1);
        // The 400 sent is now owed. Only digits and the point are kept from the shown text.
        assertEquals("400.00", text(row(list, 0), R.id.total_due).replaceAll("[^0-9.]", ""));
        row(list, 0).performClick();
        Activity entries = follow(accounts);
        RecyclerView rows = entries.findViewById(R.id.usersListRecycler);
        waitFor("the entries", () -> rows(rows) == 1); // the first load, without a pull
        View entry = row(rows, 0);
        // The received-amount field takes numbers only.
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, ((android.widget.EditText) entry.findViewById(R.id.recv_amt)).getInputType());
        type(entry, R.id.recv_amt, "150");
        entry.findViewById(R.id.update_acc).performClick();
        waitFor("the entry", () -> shows(entries, "Received 150.00"));
        // The 400 due less the 150 received leaves 250, and the row shows this at once.
        assertEquals("250", text(entry, R.id.total_due));
        assertEquals("150", text(entry, R.id.recvd_amt));
        pullToRefresh(entries.findViewById(R.id.swipeRefresh));
        // A fresh load from the server gives the same 250 due.
        waitFor("the new due", () -> rows(rows) == 1 && text(row(rows, 0), R.id.total_due).equals("250"));
    }

    @Test
    public void theMoneyWalletMovesToADownlineUserAndShowsInItsLedger() {
        Activity money = askToMoveMoney("700");
        assertTrue(money instanceof com.b2b.impm.Activities.SuMoneyActivity);
        confirm(waitForAlert("the confirmation"));
        waitFor("the transfer", () -> snackbar(money) != null);
        State st = server.state();
        // The money wallet goes from 5000 to 4300 after the 700 moves, while the main wallet keeps
        // its 10000.
        assertMoney("4300", st.balance(st.userByMobile(State.DISTRIBUTOR_MOBILE), com.b2b.impm.standin.FundEndpoints.WALLET_DMR));
        assertMoney("10000", balance(State.DISTRIBUTOR_MOBILE));
        View ledger = ledgerTab(money);
        ledger.findViewById(R.id.filterBtn).performClick();
        RecyclerView rows = ledger.findViewById(R.id.recycler_view);
        waitFor("the ledger", () -> rows(rows) == 1);
        // The moved 700.00 shows as the ledger row's amount, with only digits and the point kept.
        assertEquals("700.00", text(row(rows, 0), R.id.debCredit).replaceAll("[^0-9.]", ""));
    }

    /** Opens the money screen and asks to move the amount of the money wallet to the first user, up to its confirmation. */
    private Activity askToMoveMoney(String amount) {
        Activity money = openMoney();
        View tab = fragment(money, com.b2b.impm.Fragments.FragmentMoneyFundtransfer.class).getView();
        android.widget.Spinner users = tab.findViewById(R.id.spinner1);
        // Waits for all four downline users before choosing the first.
        waitFor("the users", () -> users.getAdapter() != null && users.getAdapter().getCount() == 4);
        users.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.RadioButton) tab.findViewById(R.id.addMoney)).setChecked(true);
        type(tab, R.id.amountFund, amount);
        tab.findViewById(R.id.submitFund).performClick();
        return money;
    }

    @Test
    public void aMoneyLedgerReloadThatFindsNothingLeavesNoOldRowsToScroll() {
        State st = server.state();
        State.User me = st.userByMobile(State.DISTRIBUTOR_MOBILE);
        for (int i = 0; i < 12; i++) {
            // Twelve ₹10 credits to the money wallet, all dated today.
            st.credit(me, com.b2b.impm.standin.FundEndpoints.WALLET_DMR, State.parseAmount("10"), "fund_transfer", null, null, "success", "From admin");
        }
        Activity money = openMoney();
        View ledger = ledgerTab(money);
        ledger.findViewById(R.id.filterBtn).performClick();
        RecyclerView rows = ledger.findViewById(R.id.recycler_view);
        waitFor("the ledger", () -> rows(rows) == 12);

        java.time.LocalDate yesterday = java.time.LocalDate.now().minusDays(1);
        // A range of yesterday alone matches none of today's credits.
        pickDate(ledger.findViewById(R.id.fromDateID), yesterday);
        pickDate(ledger.findViewById(R.id.toDateID), yesterday);
        // The reload's answer is received but not handled, and then the test checks that none of
        // the earlier twelve rows is left to scroll.
        answeredNotHandled(() -> ledger.findViewById(R.id.filterBtn).performClick());
        assertNoRowsLeftToScroll(rows);
    }
}
