/*
 * Runs each request for the concrete loaders: load marks the request as in progress on its
 * container, runs the HTTP call and the subclass's parse on a new thread, then posts back to the
 * main looper. There, deliver is called for every live listener of that container. Containers are
 * created on first use per tag and shared by registerListener, unregisterListener and load.
 * Listeners are held weakly, so a collected listener simply receives nothing. Subclasses supply
 * only parse, which turns a body into a result, and deliver, which maps the result or error onto
 * their listener callbacks.
 */
package com.kr4.simplenetworking;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kr4.simplenetworking.listener.NetworkListener;
import com.kr4.simplenetworking.listener.NetworkListenerContainer;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared work of the loaders: one listener container per container tag, the request on its own
 * thread, and the result or error posted to the container's live listeners on the main thread.
 */
abstract class NetworkLoader<T extends NetworkListener> {
    private static final String TAG = "NetworkLoader";

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed by container tag; filled lazily by container(), so registering, unregistering and
     * loading under a new tag all create an empty container.
     */
    private final Map<String, Container<T>> containers = new HashMap<String, Container<T>>();

    public String registerListener(T listener) {
        return container(listener.getContainerTag()).registerListener(listener);
    }

    public void unregisterListener(T listener) {
        container(listener.getContainerTag()).unregisterListener(listener);
    }

    /**
     * Runs on the worker thread; anything it throws is caught in load and delivered as the error
     * string instead of a result.
     */
    abstract Object parse(ResponseBody body, Type type) throws Exception;

    /**
     * Called on the main thread with exactly one of result and error meaningful: error is null on
     * success.
     */
    abstract void deliver(T listener, String requestID, Object result, String error);

    /**
     * A null params map makes a GET; otherwise the map is posted form-encoded, a list value as
     * repeated "key[]" fields.
     */
    void load(final String containerTag, final String requestID, final String url, final Map<String, ?> params, final Type type) {
        // Set before the thread starts, so the container shows the request as in progress as soon
        // as load returns.
        container(containerTag).setInProgressRequestID(requestID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                String error = null;
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    if (params != null) {
                        FormEncodingBuilder form = new FormEncodingBuilder();
                        for (Map.Entry<String, ?> entry : params.entrySet()) {
                            // Any Iterable value, not only a list, is expanded; for example ids =
                            // [3, 5] posts ids[]=3 and ids[]=5.
                            if (entry.getValue() instanceof Iterable) {
                                for (Object value : (Iterable<?>) entry.getValue()) {
                                    form.add(entry.getKey() + "[]", String.valueOf(value));
                                }
                            } else {
                                // String.valueOf means a null value is posted as the text "null".
                                form.add(entry.getKey(), String.valueOf(entry.getValue()));
                            }
                        }
                        builder.post(form.build());
                    }
                    // execute blocks, which is why the call runs on its own thread rather than the
                    // caller's.
                    Response response = client.newCall(builder.build()).execute();
                    if (response.isSuccessful()) {
                        result = parse(response.body(), type);
                    } else {
                        // A non-success status becomes its bare code as the error, for example
                        // "404"; the body is closed because nothing reads it.
                        error = String.valueOf(response.code());
                        response.body().close();
                    }
                } catch (Exception e) {
                    // toString gives the exception class name and its message, and this is what
                    // listeners receive as the error.
                    error = e.toString();
                }
                if (error != null) {
                    Log.w(TAG, requestID + " " + url + ": " + error);
                }
                final Object finalResult = result;
                final String finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Container<T> container = container(containerTag);
                        // Cleared only when it still names this request; if a later load replaced
                        // the ID, the newer one stays in progress.
                        if (requestID.equals(container.getInProgressRequestID())) {
                            container.setInProgressRequestID(null);
                        }
                        // Every live listener in the container gets the outcome, whatever request
                        // ID it started, so listeners must filter by requestID themselves.
                        for (T listener : container.liveListeners()) {
                            deliver(listener, requestID, finalResult, finalError);
                        }
                    }
                });
            }
        }).start();
    }

    private Container<T> container(String containerTag) {
        Container<T> container = containers.get(containerTag);
        if (container == null) {
            container = new Container<T>(containerTag);
            containers.put(containerTag, container);
        }
        return container;
    }

    static class Container<T> extends NetworkListenerContainer<T> {
        Container(String tag) {
            super(tag);
        }

        /**
         * Returns a fresh list of the referents that have not been collected; holding them
         * strongly keeps them alive for the whole delivery loop.
         */
        List<T> liveListeners() {
            List<T> live = new ArrayList<T>();
            for (WeakReference<T> ref : listeners) {
                if (ref.get() != null) {
                    live.add(ref.get());
                }
            }
            return live;
        }
    }
}
