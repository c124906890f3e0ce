/*
 * Exercises the SQLite helper classes and Utility.sha1 directly on the application context, with
 * no screens involved. Each table test writes rows through a helper's add method and reads them
 * back through its list method, checking order, filtering by type, replacement on a repeated id
 * and row ids. The hash test pins the hex form of SHA-1 output.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.b2b.impm.Model.EBZoneDetails;
import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.Model.NotificationModel;
import com.b2b.impm.helper.ServiceProvidersSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the screens rest on: the local tables' order and replacement, and the login hash. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The counts asserted below take each test's tables as starting empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void operatorsComeBackByTypeInInsertionOrderPlaceholderFirst() {
        ServiceProvidersSQL sql = new ServiceProvidersSQL(context);
        sql.addDetails(new ServiceProviderModel("200", "1", "Select Prepaid Operator", "nosms"));
        sql.addDetails(new ServiceProviderModel("9", "1", "Zeta", "ZT"));
        sql.addDetails(new ServiceProviderModel("28", "3", "Airtel DTH", "ATD"));
        sql.addDetails(new ServiceProviderModel("1", "1", "Airtel", "AT"));
        // Only the three type "1" rows come back, with ids 200, 9, 1 in the order they were added,
        // which rules out ascending order by id as a string or as a number.
        ArrayList<ServiceProviderModel> prepaid = sql.getAllPrepaid();
        assertEquals(3, prepaid.size());
        assertEquals("200", prepaid.get(0).getID());
        assertEquals("Zeta", prepaid.get(1).getName());
        assertEquals("Airtel", prepaid.get(2).getName());
        // The one type "3" row is the only DTH entry.
        assertEquals(1, sql.getAllDTH().size());
        sql.deleteAll();
        // deleteAll empties the table, so getRowsCount returns 0.
        assertEquals(0, sql.getRowsCount());
    }

    @Test
    public void aFundBankAddedAgainReplacesItsRow() {
        FundBanksSQL sql = new FundBanksSQL(context);
        sql.addDetails(new EBZoneDetails("1", "State Bank"));
        sql.addDetails(new EBZoneDetails("2", "HDFC Bank"));
        sql.addDetails(new EBZoneDetails("1", "State Bank of India"));
        ArrayList<EBZoneDetails> banks = sql.getAllBanks();
        // Adding id "1" twice leaves two rows, not three; row order after the replacement is not
        // assumed, so the row is found by id and must carry the later name.
        assertEquals(2, banks.size());
        assertEquals("State Bank of India", banks.get(banks.get(0).getID().equals("1") ? 0 : 1).getZoneName());
    }

    @Test
    public void eachStoredNoticeGetsItsOwnRow() {
        NotificationsSQL sql = new NotificationsSQL(context);
        long first = sql.getLastInsertedId(new NotificationModel("one"));
        long second = sql.getLastInsertedId(new NotificationModel("two"));
        // Each insert returns a row id one above the last, so the two notices are distinct rows.
        assertEquals(first + 1, second);
        // Rows are listed in insertion order: the second message sits at index 1.
        assertEquals("two", sql.getAllNotificationDetails().get(1).getNotificationMsg());
    }

    @Test
    public void sha1IsLowerCaseHexWithLeadingZeros() throws Exception {
        // SHA-1 of "abc" as 40 lower-case hex characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utility.sha1("abc"));
        // the digest of "9" starts with 0: the hex keeps it (40 characters)
        assertEquals("0ade7c2cf97f75d009975f4d720d1fa6c19f4897", Utility.sha1("9"));
    }
}
