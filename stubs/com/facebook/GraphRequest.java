// Stands in for the Facebook SDK's GraphRequest: answers /me from the account LoginManager signs in with.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers from LoginManager's account on the main looper instead of calling the Graph API, and
     * returns nothing where the SDK returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = LoginManager.getAccount();
                if (accessToken == null || account == null || !accessToken.getUserId().equals(account.optString("id"))) {
                    callback.onCompleted(null, new GraphResponse(new FacebookRequestError("Invalid OAuth access token.")));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        // email is only given out with the email permission
                        if (account.has(field) && (!field.equals("email") || accessToken.getPermissions().contains("email"))) {
                            me.put(field, account.get(field));
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
