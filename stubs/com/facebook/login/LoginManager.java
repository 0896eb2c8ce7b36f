// Stands in for the Facebook SDK's LoginManager: signs in with the account the host or a test sets.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static JSONObject account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The Facebook account (its /me object: id, name, email) the person signs in with; null makes sign-in cancel. */
    public static void setAccount(JSONObject account) {
        LoginManager.account = account;
    }

    public static JSONObject getAccount() {
        return account;
    }

    public void logIn(Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        if (account == null) {
            callback.onCancel();
            return;
        }
        // Answers at once; the SDK answers later through CallbackManager.
        callback.onSuccess(new LoginResult(new AccessToken(account.optString("id"), permissions)));
    }

    public void logOut() {
        // nothing kept here: each sign-in hands its token to the caller
    }
}
