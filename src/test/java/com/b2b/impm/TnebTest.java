package com.b2b.impm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.b2b.impm.standin.State;

import org.junit.Test;

import java.math.BigDecimal;

/** TNEB bill in EBActivity. */
public class TnebTest extends AppTest {

    @Test
    public void consumerInfoFillsTheFormThenPays() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        payBill(openTile(home, R.id.gridView3, "TNEB"));
        assertEquals(new BigDecimal("260.00"), balance());
        assertEquals("01.chennai north", lastTxn().extra.get("regional_code"));
    }

    /** Picks the zone, fetches the consumer's bill for 0112345678 (Meena S, 1240) and pays it. */
    static void payBill(Activity eb) {
        idleFor(100);
        select((Spinner) eb.findViewById(R.id.eboperatorInput), "01.chennai north");
        assertEquals("01", text(eb, R.id.eb_number));

        type(eb, R.id.eb_number, "0112345678");
        assertEquals(View.VISIBLE, eb.findViewById(R.id.checkBill).getVisibility());
        click(eb, R.id.checkBill);
        confirm(waitForAlertSaying("Meena S"));
        assertEquals("Meena S", text(eb, R.id.eb_name));
        assertEquals("1240", text(eb, R.id.eb_amount));

        click(eb, R.id.eb_proceed);
        waitForSnackbar(eb, t -> t.contains("TNEB bill payment successful"));
    }
}
