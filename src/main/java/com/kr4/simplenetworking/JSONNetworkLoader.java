package com.kr4.simplenetworking;

import com.google.gson.Gson;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.squareup.okhttp.ResponseBody;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Loads JSON and hands it to the listeners of the request's container, parsed by Gson into the
 * given type (an Object type gives maps, lists, Strings and Doubles).
 */
public class JSONNetworkLoader extends NetworkLoader<JSONNetworkListener> {
    private static final JSONNetworkLoader instance = new JSONNetworkLoader();

    public static JSONNetworkLoader getInstance() {
        return instance;
    }

    public void executeGet(String containerTag, String requestID, String url) {
        // Object.class makes Gson build maps, lists, Strings and Doubles rather than a model type.
        executeGet(containerTag, requestID, url, Object.class);
    }

    public void executeGet(String containerTag, String requestID, String url, Type type) {
        load(containerTag, requestID, url, null, type);
    }

    /**
     * The result is always parsed as Object, so POST callers get maps and lists. A null params map
     * would make this a GET.
     */
    public void executePost(String containerTag, String requestID, String url, Map<String, ?> params) {
        load(containerTag, requestID, url, params, Object.class);
    }

    @Override
    Object parse(ResponseBody body, Type type) throws Exception {
        // Malformed JSON throws here, and load reports the exception text as the error.
        return new Gson().fromJson(body.string(), type);
    }

    @Override
    void deliver(JSONNetworkListener listener, String requestID, Object result, String error) {
        if (error == null) {
            listener.JSONLoaded(requestID, result);
        } else {
            listener.JSONError(requestID, error);
        }
    }
}
