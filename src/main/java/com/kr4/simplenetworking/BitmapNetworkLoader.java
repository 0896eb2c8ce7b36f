/*
 * Fetches an image URL with a GET through the shared loader on a worker thread, decodes the body
 * into a Bitmap there, and then hands it on the main thread to bitmapLoaded or bitmapError of
 * every live listener registered under the request's container tag.
 */
package com.kr4.simplenetworking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kr4.simplenetworking.listener.BitmapNetworkListener;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Loads an image for the listeners of the request's container; a body that does not decode as an
 * image is an error.
 */
public class BitmapNetworkLoader extends NetworkLoader<BitmapNetworkListener> {
    private static final BitmapNetworkLoader instance = new BitmapNetworkLoader();

    public static BitmapNetworkLoader getInstance() {
        return instance;
    }

    public void retrieveImage(String containerTag, String requestID, String url) {
        // Null params makes load issue a GET; the null type is passed through to parse, which
        // ignores it.
        load(containerTag, requestID, url, null, null);
    }

    @Override
    Object parse(ResponseBody body, Type type) throws Exception {
        byte[] bytes = body.bytes();
        // decodeByteArray returns null when the bytes are not a decodable image, so the null check
        // turns such a body into an exception that load's catch reports as the error string.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        return bitmap;
    }

    @Override
    void deliver(BitmapNetworkListener listener, String requestID, Object result, String error) {
        if (error == null) {
            listener.bitmapLoaded(requestID, (Bitmap) result);
        } else {
            listener.bitmapError(requestID, error);
        }
    }
}
