/*
 * Checks the result ScanQRActivity hands back to its caller. ScreenSteps.showQR feeds the scanner
 * a frame, and the activity finishes only once a frame yields text, returning that text under the
 * "QR" extra with RESULT_OK. Back before any scan finishes with RESULT_CANCELED and no result
 * intent.
 */
package com.velnotra.saltlakecomiccon.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velnotra.saltlakecomiccon.ScreenSteps;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The camera scanner: returns the text of the first frame holding a QR code; Back returns nothing. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRActivityTest {

    @Test
    public void returnsTheScannedTextOrNothingOnBack() throws Exception {
        ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        // A frame with null content must leave the scanner running and waiting.
        ScreenSteps.showQR(scanner, null);
        assertFalse(scanner.isFinishing());
        ScreenSteps.showQR(scanner, "SLCC77-PASS-0001");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("SLCC77-PASS-0001", shadowOf(scanner).getResultIntent().getStringExtra("QR"));

        ScanQRActivity cancelled = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        // This second scanner never saw a frame, so Back is its only way out.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
