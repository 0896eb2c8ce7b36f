// Stands in for the Facebook SDK's FacebookSdk: this stand-in needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
