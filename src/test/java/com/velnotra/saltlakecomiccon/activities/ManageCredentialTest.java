/*
 * Walks one credential through ManageCredentialActivity and ManageCredentialDetail. ScreenSteps
 * helpers feed scanned codes, press dialog buttons by dialog title, and wait on list updates that
 * arrive asynchronously. Order matters: each step waits for the product count to settle before the
 * next click. The singleton reset checks what survives outside memory before the credential is
 * finally forgotten.
 */
package com.velnotra.saltlakecomiccon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.R;
import com.velnotra.saltlakecomiccon.ResetSingletons;
import com.velnotra.saltlakecomiccon.ScreenSteps;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialActivity;
import com.velnotra.saltlakecomiccon.activities.dashboard.ManageCredentialDetail;
import com.velnotra.saltlakecomiccon.store.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Credentials: one added by scanning it, a product added by scanning and one removed, kept after a restart, then forgotten. */
@RunWith(RobolectricTestRunner.class)
public class ManageCredentialTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void credentialProductsAreAddedRemovedAndTheCredentialKept() throws Exception {
        ScreenSteps.sampleEvent(context);
        ManageCredentialActivity credentials = Robolectric.buildActivity(ManageCredentialActivity.class).setup().get();
        credentials.findViewById(R.id.new_credential_button).performClick();
        // ScreenSteps.scan delivers RFID-0001 as the scanner's result. The detail screen that
        // result opens is then taken with ScreenSteps.open.
        ScreenSteps.scan(credentials, "RFID-0001");
        ManageCredentialDetail detail = ScreenSteps.open(credentials, ManageCredentialDetail.class);
        ListView products = detail.findViewById(R.id.credential_product_list);
        // The credential's products arrive later, so the count of one is awaited before row 0 is
        // read.
        ScreenSteps.await(() -> products.getAdapter().getCount() == 1);
        assertEquals("Photo Op Voucher", ScreenSteps.row(products, 0, R.id.textRowText));

        detail.findViewById(R.id.add_product_button).performClick();
        ScreenSteps.scan(detail, "PROD-VIP");
        // Adding PROD-VIP ends in a Success dialog whose positive button must be pressed before
        // the list grows to two.
        ScreenSteps.answer("Success", DialogInterface.BUTTON_POSITIVE);
        ScreenSteps.await(() -> products.getAdapter().getCount() == 2);

        // Clicking row 0 asks for confirmation, then reports success. Afterwards only the VIP
        // product remains, which shows the original first product was the one removed.
        products.performItemClick(null, 0, 0);
        ScreenSteps.answer("Confirm", DialogInterface.BUTTON_POSITIVE);
        ScreenSteps.answer("Success", DialogInterface.BUTTON_POSITIVE);
        ScreenSteps.await(() -> products.getAdapter().getCount() == 1 && ScreenSteps.row(products, 0, R.id.textRowText).equals("VIP Lounge Access"));

        // ResetSingletons drops the in-memory singletons, so DataStore.getInstance for event 77
        // must reload the credential from storage.
        new ResetSingletons().onSetupApplicationState();
        assertEquals("3-Day Wristband", DataStore.getInstance(context, "77").getCredentials().get(0).getName());
        // On the detail screen, new_credential_button forgets the stored credential and finishes
        // the screen, leaving the credential list empty.
        detail.findViewById(R.id.new_credential_button).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(0, DataStore.getInstance(context).getCredentials().size());
    }
}
