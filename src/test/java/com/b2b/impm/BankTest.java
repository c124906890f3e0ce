/*
 * Logs in as the seeded retailer and opens the bank details tile. It then checks the accounts list
 * the server sends: two bank groups, the first group's title, and the child row of the second
 * group, which gives account name, number, IFSC and branch on separate lines.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.b2b.impm.Activities.BankActivity;
import com.b2b.impm.standin.State;

import org.junit.Test;

/** The company's bank accounts. */
public class BankTest extends AppTest {

    @Test
    public void bankDetailsListTheCompanysAccounts() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity banks = openTile(home, R.id.gridView2, "bank details");
        assertTrue(banks instanceof BankActivity);

        ExpandableListView list = banks.findViewById(R.id.expandableListView1);
        // The list has no adapter until the server's banks arrive, so reading it before this wait
        // would give null and fail every assertion below.
        waitFor("the banks", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("State Bank of India", text(adapter.getGroupView(0, false, null, list), R.id.textView1));
        list.expandGroup(1);
        assertEquals("Account name: Recharge Services Pvt Ltd\nAccount no: 50100012345678\nIFSC: HDFC0000002\nBranch: Anna Nagar",
                text(adapter.getChildView(1, 0, true, null, list), R.id.textView1));
    }
}
