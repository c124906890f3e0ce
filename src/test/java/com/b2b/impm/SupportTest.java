/*
 * Checks the contact actions of the customer care screen and the home grid, and the about-us
 * screen, through started intents and rendered rows. A @Before step registers an activity for the
 * chat app's send links so the app finds a handler for them. Contacts come from the server after
 * login, so the tests poll until the phone text or mail address appears, then read the intents
 * each tap started through the activity's shadow. The tap helper reads the grid's last row, and
 * the about-us test reads an expandable list whose first group is open.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ExpandableListView;

import com.b2b.impm.Activities.AboutusActivity;
import com.b2b.impm.Fragments.FragmentCustomerCare;
import com.b2b.impm.standin.State;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Contact support and about us. */
public class SupportTest extends AppTest {

    /** WhatsApp is installed: something answers its send links. */
    @Before
    public void installWhatsApp() {
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity must be known to the package manager before a filter can be attached to it.
        pm.addActivityIfNotPresent(chat);
        // The filter matches ACTION_VIEW https links to the chat host in the default category,
        // which an implicit view intent needs to resolve to this activity.
        IntentFilter send = new IntentFilter(Intent.ACTION_VIEW);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataScheme("https");
        send.addDataAuthority("api.whatsapp.com", null);
        pm.addIntentFilterForActivity(chat, send);
    }

    @Test
    public void customerCareShowsTheContactsAndOpensMailAndWhatsApp() {
        Activity care = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD),
                R.id.gridView5, "customer care");
        FragmentCustomerCare fragment = fragment(care, FragmentCustomerCare.class);
        // The phone text is empty until the contacts reply arrives, so it is polled before the
        // exact text is compared.
        waitFor("the contacts", () -> !text(fragment.getView(), R.id.phoneText).isEmpty());
        assertEquals("Customer care: 044 4000 0000 (9 am to 9 pm)", text(fragment.getView(), R.id.phoneText));

        fragment.getView().findViewById(R.id.mailus_card).performClick();
        // getNextStartedActivity consumes the intent, so the chat tap's intent below is read
        // fresh.
        Intent mail = shadowOf(care).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        fragment.getView().findViewById(R.id.whatsapp_message_card).performClick();
        Intent chat = shadowOf(care).getNextStartedActivity();
        // The chat intent is pinned to the chat app's package, which the filter registered before
        // each test answers.
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=919000000000&text=", chat.getDataString());
    }

    @Test
    public void theGridsWhatsAppAndEmailTilesUseTheServersContacts() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        // A tap before the contacts arrive opens an empty address (the code says so); the user taps again.
        Intent[] mail = new Intent[1];
        // Each poll taps the email tile again and keeps the latest intent in the one-element
        // array, since the lambda cannot assign a local; it stops once the intent carries the
        // server's mail address.
        waitFor("the mail address", () -> {
            mail[0] = tap(home, "email");
            return "mailto:support@example.com".equals(mail[0].getDataString());
        });
        assertEquals(Intent.ACTION_VIEW, mail[0].getAction());

        // By now the contacts have arrived, so one tap of the chat tile is enough.
        Intent chat = tap(home, "whatsapp");
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=919000000000&text=", chat.getDataString());
    }

    @Test
    public void aboutUsOpensFromTheDrawerWithItsFirstSectionOpen() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.AboutusMenu);
        AboutusActivity about = (AboutusActivity) follow(home);
        idleFor(50);

        ExpandableListView list = about.findViewById(R.id.expandableListView1);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // With group 0 expanded, the list rows run header, its one child, then the next header:
        // row 0 is "About Us", row 1 its text and row 2 "Our Services".
        assertTrue(list.isGroupExpanded(0));
        assertEquals("About Us", text(list.getChildAt(0), R.id.textView1));
        assertTrue(text(list.getChildAt(1), R.id.textView1).startsWith("A business app for registered retailers"));
        assertEquals("Our Services", text(list.getChildAt(2), R.id.textView1));
    }

    /** Taps a tile of the grid's last row and returns the intent it started. */
    private static Intent tap(Activity home, String label) {
        tapTile(home, R.id.gridView5, label);
        // A null intent means the tile started nothing, reported with the tile's label.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(label + " started nothing", started);
        return started;
    }
}
