package com.b2b.impm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.b2b.impm.standin.State;

import org.junit.Test;

import java.math.BigDecimal;

/** Job 17: TNEB bill in EBActivity. */
public class TnebTest extends RechargeTestBase {

    @Test
    public void consumerInfoFillsTheFormThenPays() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity eb = openTile(home, R.id.gridView3, "TNEB");
        pass(100);
        choose((Spinner) eb.findViewById(R.id.eboperatorInput), "01.chennai north");
        assertEquals("01", ((EditText) eb.findViewById(R.id.eb_number)).getText().toString());

        type(eb, R.id.eb_number, "0112345678");
        assertEquals(View.VISIBLE, eb.findViewById(R.id.checkBill).getVisibility());
        click(eb, R.id.checkBill);
        confirm(waitForDialog("Meena S"));
        assertEquals("Meena S", ((EditText) eb.findViewById(R.id.eb_name)).getText().toString());
        assertEquals("1240", ((EditText) eb.findViewById(R.id.eb_amount)).getText().toString());

        click(eb, R.id.eb_proceed);
        waitFor("payment result", () -> snackbar(eb).contains("TNEB bill payment successful"));
        assertEquals(new BigDecimal("260.00"), balance());
        assertEquals("01.chennai north", lastTxn().extra.get("regional_code"));
    }
}
