/*
 * Checks the dashboard figures the server works out from the transactions in its state. For a
 * retailer these are recharge counts, the day's sales and the overall report for a picked date. A
 * distributor also sees registration counts. sale records a successful prepaid debit of a user's
 * main wallet before log-in, so the figures include it.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.Fragments.DashBoardFragment;
import com.b2b.impm.standin.State;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.LocalDate;

/** The dashboard's figures, computed by the server from the day's transactions. */
public class DashboardTest extends AppTest {

    private void sale(String mobile, String amount) {
        State st = server.state();
        st.debit(st.userByMobile(mobile), State.WALLET_MAIN, new BigDecimal(amount), "prepaid", "9876543210",
                "Airtel", "success", "Recharge");
    }

    @Test
    public void retailerSeesTheDaysRechargesAndTheOverallReport() {
        sale(State.RETAILER_MOBILE, "100");
        sale(State.RETAILER_MOBILE, "50");
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);

        home.findViewById(R.id.navigation_dashboard).performClick();
        // Lets the switch to the dashboard finish before the pull asks for its figures.
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(home.findViewById(R.id.swipeRefresh));

        waitFor("recharge card", () -> shown(home, R.id.rechargeCardView));
        assertEquals("2", text(home, R.id.rechargeTodayCount));
        assertEquals("150.00", text(home, R.id.salesTodayCount));
        assertEquals("0", text(home, R.id.yesterdayCount));
        // The two sales made today also count toward the month figure.
        assertEquals("2", text(home, R.id.lastMonthCount));
        assertFalse("registrations are for distributors", shown(home, R.id.usersCardView));
        // the overall report opens on yesterday, before the sales
        waitFor("report", () -> shown(home, R.id.commission_card));
        // Yesterday has no sales, so the report shows the untouched 1500.00 as the opening balance
        // and 0.00 as sales.
        assertEquals("₹1500.00", text(home, R.id.opening_bal));
        assertEquals("₹0.00", text(home, R.id.sales_amt));

        // Picking today's date reloads the report so that it covers the two sales.
        pickDate(home.findViewById(R.id.date_card), LocalDate.now());

        waitFor("today's report", () -> text(home, R.id.sales_amt).equals("₹150.00"));
        assertEquals("₹1500.00", text(home, R.id.opening_bal));
        // The 1500.00 opening less the 150.00 of sales gives the 1350.00 closing, and the
        // difference shown is 0.00.
        assertEquals("₹1350.00", text(home, R.id.closing_bal));
        assertEquals("₹0.00", text(home, R.id.diff_amt));
    }

    @Test
    public void distributorAlsoSeesTheRegistrations() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1); // the Dashboard tab
        // The pager has to settle on the Dashboard tab before its fragment's view can be read.
        settle(pager);
        View dashboard = fragment(home, DashBoardFragment.class).getView();

        pullToRefresh(dashboard.findViewById(R.id.swipeRefresh));

        waitFor("registrations", () -> dashboard.findViewById(R.id.usersCardView).isShown());
        assertEquals("4", text(dashboard, R.id.registeredUsersCountTotal)); // the seeded retailers
        // All four seeded retailers also count as registered today.
        assertEquals("4", text(dashboard, R.id.registeredUsersTodayCount));
        assertTrue(dashboard.findViewById(R.id.rechargeCardView).isShown());
    }
}
