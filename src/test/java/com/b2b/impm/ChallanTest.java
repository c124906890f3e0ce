/*
 * Pays challans on the AccountDetails screen, opened with the "challon" request type, and checks
 * its second pager page, the history tab. The tests cover a paid challan that shows in the
 * history, a confirmation whose reply never comes or comes after the screen is left, and history
 * paging ten rows at a time. challanForm fills the form up to the amount confirmation.
 * openTwelveChallans seeds twelve server debits so that a second history page exists.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.standin.State;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/** Challan payment, then its history tab lists it. */
public class ChallanTest extends RechargeTestBase {

    @Test
    public void challanPaymentIsListedInItsHistory() {
        Activity challan = challanForm();
        confirm(waitForAlertSaying("Amount : 300"));
        confirm(waitForAlertSaying("Challan payment successful"));
        // 1500 less the 300 paid leaves 1200.00.
        assertEquals(new BigDecimal("1200.00"), balance());

        View history = page(challan, 1);
        // The history lists nothing until its filter button asks, and its first row is the challan
        // just paid.
        history.findViewById(R.id.filterBtn).performClick();
        assertEquals("CH20260042", firstRowNumber(history.findViewById(R.id.transactionStatusRecycler)));
    }

    @Test
    public void aChallanLostToTheNetworkIsReportedSubmitted() {
        challanForm();
        // The amount is confirmed while the server cannot be reached, so the app can only report
        // the payment as submitted and point to the report.
        confirmWithTheServerDown("Amount : 300");
        waitForAlertSaying("Bill payment has been Submitted Successfully.Check Report.");
    }

    @Test
    public void aChallanAnsweredAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        // The screen is left after the confirmation and before its reply, so the reply has no
        // screen to show on. The 1200.00 balance shows the 300 was still taken.
        confirmThenLeave(challanForm(), "Amount : 300");
        assertEquals(new BigDecimal("1200.00"), balance());
    }

    /** Opens the challan screen and asks to pay Ravi Shankar's City Traffic Challan of 300, up to its confirmation. */
    private Activity challanForm() {
        openRecharge().finish();                          // the operator list is loaded once
        Activity challan = start(AccountDetails.class, new Intent(RuntimeEnvironment.getApplication(), AccountDetails.class)
                .putExtra("request_type", "challon").putExtra("title", "Challan"));
        // The operator spinner sits on the first page of the screen's pager, the form page.
        select(page(challan, 0).findViewById(R.id.operatorInput), "City Traffic Challan");
        type(challan, R.id.consumerNumber, "CH20260042");
        type(challan, R.id.consumerName, "Ravi Shankar");
        type(challan, R.id.utility_amount, "300");
        click(challan, R.id.proceedRechargeBtn);
        return challan;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")   // a whole row fits, as the paging needs
    public void aHistoryPageLostToTheNetworkLoadsOnTheNextScroll() {
        // Twelve seeded challans make a first page of ten and a second page of two.
        View history = page(openTwelveChallans(), 1);
        RecyclerView list = history.findViewById(R.id.transactionStatusRecycler);

        // The request for the second page fails, and the next scroll has to ask for it again. The
        // two remaining rows then bring the list to twelve.
        loseTheNextPageThenScrollAgain(list, history.findViewById(R.id.item_progress_bar));
        waitFor("12 rows", () -> rows(list) == 12);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSearchAfterAPagedDateListAsksForNoDatePage() {
        Activity challan = openTwelveChallans();
        View history = page(challan, 1);
        RecyclerView list = history.findViewById(R.id.transactionStatusRecycler);

        click(challan, R.id.transactionFab);
        AlertDialog search = waitForAlert("the search box");
        // Searches for one of the twelve seeded challan numbers, which the search box's only
        // EditText takes.
        findView(search.getWindow().getDecorView(), EditText.class).setText("CH20260015");
        confirm(search);
        waitFor("the search's row", () -> rows(list) == 1);
        // After the search only its one match is listed. Scrolling to the end must not ask for the
        // date list's next page, so no progress bar shows and the count stays at one.
        scrollToEnd(list);
        assertFalse(history.findViewById(R.id.item_progress_bar).isShown());
        assertEquals(1, rows(list));
    }

    /**
     * Seeds the retailer's twelve ₹10 challans, opens the challan screen and lists its history
     * tab until the first page of ten shows, with more to page.
     */
    private Activity openTwelveChallans() {
        State.User ret = retailer();
        for (int i = 0; i < 12; i++) {
            // Challan numbers run from CH20260010 to CH20260021, and each is a successful ₹10
            // debit of the main wallet.
            server.state().debit(ret, State.WALLET_MAIN, new BigDecimal("10"), "challon", "CH202600" + (10 + i), "80", "success", "");
        }
        logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity challan = start(AccountDetails.class, new Intent(RuntimeEnvironment.getApplication(), AccountDetails.class)
                .putExtra("request_type", "challon").putExtra("title", "Challan"));
        View history = page(challan, 1);
        // The filter button loads the first page, which holds ten of the twelve rows.
        history.findViewById(R.id.filterBtn).performClick();
        RecyclerView list = history.findViewById(R.id.transactionStatusRecycler);
        waitFor("10 rows, with more to page", () -> rows(list) == 10);
        return challan;
    }
}
