/*
 * Persists the current User as JSON, keeping the live object and its ID in fields of
 * MainApplication rather than in this class. The file name depends on MainApplication's user_id,
 * so that ID must be set before loading or saving to reach the per-user file. A separate small
 * file remembers the previous user's ID across launches.
 */
package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velnotra.saltlakecomiccon.MainApplication;
import com.velnotra.saltlakecomiccon.model.User;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.lang.reflect.Type;

public class UserStore {

    private static UserStore instance = null;

    private Context context = null;

    public static UserStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStore(context);
        }
        return instance;
    }

    private UserStore(Context context) {
        this.context = context;
        loadUserFromDisk(context);
    }

    public static String getPreviousUserID(Context context) {
        return FileUtil.readStringFileFromDisk("PreviousUserID.txt", context);
    }

    public static void setPreviousUserID(String userID, Context context) {
        FileUtil.writeStringToDisk("PreviousUserID.txt", context, userID);
    }

    public static void clearPreviousUserID(Context context) {
        // Clears the in-memory user too, so the next getMyDataFilename falls back to user.txt.
        MainApplication.getInstance().user_id = null;
        MainApplication.getInstance().user = null;
        FileUtil.deleteFile("PreviousUserID.txt", context);
    }

    /**
     * If no saved user is read, the application's current user is left as it was and null is
     * returned.
     */
    public User loadUserFromDisk(Context context) {
        Type type = new TypeToken<User>() {
        }.getType();
        User user = (User) FileUtil.readJsonObjectFromDisk(getMyDataFilename(), context, type);
        if (user != null) {
            MainApplication.getInstance().user = user;
            return user;
        }
        return null;
    }

    public void saveUser(Context context) {
        User user = MainApplication.getInstance().user;
        FileUtil.writeJsonObjectToDisk(getMyDataFilename(), context, user);
    }

    public void resetUserData(Context context) {
        FileUtil.deleteFile(getMyDataFilename(), context);
    }

    public String getMyDataFilename() {
        if (MainApplication.getInstance().user_id != null) {
            // User ID 42 maps to user_42.txt, while without an ID every call shares user.txt.
            return "user_" + MainApplication.getInstance().user_id + ".txt";
        } else {
            return "user.txt";
        }
    }

    public User getUser() {
        // Creates an empty User on first access, so this method never returns null.
        if (MainApplication.getInstance().user == null) {
            MainApplication.getInstance().user = new User();
        }
        return MainApplication.getInstance().user;
    }
}
