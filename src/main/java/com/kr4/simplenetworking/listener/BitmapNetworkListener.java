/*
 * Receives the result of an image request, either a bitmap or an error string, keyed by request
 * ID.
 */
package com.kr4.simplenetworking.listener;

import android.graphics.Bitmap;

public interface BitmapNetworkListener extends NetworkListener{

    public void bitmapLoaded(String inRequestID, Bitmap inBitmap);
    public void bitmapError(String inRequestID, String inErrorString);
}
