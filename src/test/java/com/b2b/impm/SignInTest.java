package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SuHomeActivity;
import com.b2b.impm.standin.State;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void retailerLogsInToTheGridHome() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        assertTrue(home instanceof HomeScreenActivity);
        assertEquals(State.RETAILER_MOBILE, new PrefManager(home).S_USERNAME_NEW());
    }

    @Test
    public void distributorLogsInToTheDistributorHome() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        assertTrue(home instanceof SuHomeActivity);
    }
}
