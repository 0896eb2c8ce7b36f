/*
 * Walks one pass through the tickets screen, and each step depends on the one before it. Finding
 * an order adds the pass. Scanning that same pass's code leaves the list at one pass. The pass's
 * detail screen deletes it, and the purchase button opens a web page. The ScreenSteps helpers open
 * the screen each tap started, hand results back to the tickets screen, and answer the dialog
 * identified by the given text.
 */
package com.velnotra.saltlakecomiccon.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.ScreenSteps;
import com.velnotra.saltlakecomiccon.activities.FindOrderActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.TicketFragmentActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PurchaseDetailActivity;
import com.velnotra.saltlakecomiccon.activities.detail.TicketDetailActivity;
import com.velnotra.saltlakecomiccon.store.TicketStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My passes: a pass found by order, the same pass scanned is refused, a pass deleted, the purchase page. */
@RunWith(RobolectricTestRunner.class)
public class TicketFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passesAreFoundScannedOnceDeletedAndBought() throws Exception {
        ScreenSteps.sampleEvent(context);
        TicketFragmentActivity tickets = Robolectric.buildActivity(TicketFragmentActivity.class).setup().get();

        tickets.findViewById(R.id.findOrderContainer).performClick();
        FindOrderActivity find = ScreenSteps.open(tickets, FindOrderActivity.class);
        ((EditText) find.findViewById(R.id.emailAddressEditText)).setText("fan@example.com");
        ((EditText) find.findViewById(R.id.orderNumberEditText)).setText("10077");
        find.findViewById(R.id.findOrderButton).performClick();
        // The find screen's result and the confirmation dialog are both handled before the list is
        // read.
        ScreenSteps.returnTo(tickets, find);
        ScreenSteps.answer("Congratulations!", DialogInterface.BUTTON_POSITIVE);
        ListView list = tickets.findViewById(R.id.ticketListView);
        assertEquals("Pass 1", ScreenSteps.row(list, 0, R.id.iconRowText));

        tickets.findViewById(R.id.scanQRContainer).performClick();
        // Scans the code of the pass just added; after the dialog the list still holds 1 pass, so
        // the duplicate was not added.
        ScreenSteps.scan(tickets, "SLCC77-PASS-0001");
        ScreenSteps.answer("Not so fast", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());

        // Clicking position 0 opens that pass's detail, where the ticket image must be set.
        list.performItemClick(null, 0, 0);
        TicketDetailActivity detail = ScreenSteps.open(tickets, TicketDetailActivity.class);
        assertNotNull(((ImageView) detail.findViewById(R.id.ticketImage)).getDrawable());
        detail.findViewById(R.id.deleteButton).performClick();
        // Confirming the dialog must remove the pass from TicketStore itself, not only from the
        // list.
        ScreenSteps.answer("Are you sure?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, TicketStore.getInstance(context).getTickets().size());

        tickets.findViewById(R.id.purchaseTicketsButton).performClick();
        WebView page = ScreenSteps.open(tickets, PurchaseDetailActivity.class).findViewById(R.id.purchaseWebView);
        // The purchase screen's web view must have loaded the purchase page.
        assertEquals("https://purchase.growtix.com/e/salt_lake_comic_con", shadowOf(page).getLastLoadedUrl());
    }
}
