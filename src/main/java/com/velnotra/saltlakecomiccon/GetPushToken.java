/*
 * Runs when Firebase issues a new instance ID token, fetches that token and only writes it to the
 * debug log.
 */
package com.velnotra.saltlakecomiccon;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class GetPushToken extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("VENDORTOKEN", "Refreshed token: " + refreshedToken);

    }
}
