package com.velnotra.saltlakecomiccon;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * A phone starts each run in a new process; Robolectric keeps a sandbox's statics from test to test.
 * Before each test's application is made, this drops the singletons that a process would not keep.
 */
public class ResetSingletons implements TestEnvironmentLifecyclePlugin {
    /**
     * Each row names a class and one of its static fields. The class is loaded by name, so a
     * renamed class or field fails every test here.
     */
    private static final String[][] FIELDS = {
            {"com.squareup.picasso.Picasso", "singleton"},
            {"com.velnotra.saltlakecomiccon.store.DataStore", "instance"},
            {"com.velnotra.saltlakecomiccon.store.DataStore", "currentEventID"},
            {"com.velnotra.saltlakecomiccon.store.EventConfiguration", "instance"},
            {"com.velnotra.saltlakecomiccon.store.EventDataStore", "instanceMap"},
            {"com.velnotra.saltlakecomiccon.store.EventStyleStore", "instance"},
            {"com.velnotra.saltlakecomiccon.store.UserStore", "instance"},
            {"com.velnotra.saltlakecomiccon.store.TicketStore", "instance"},
            {"com.velnotra.saltlakecomiccon.store.FacebookStore", "instance"},
            {"com.velnotra.saltlakecomiccon.store.NewsItemStore", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        if (android.os.Looper.getMainLooper() == null) {
            return; // the sandbox's first test: nothing has run yet
        }
        try {
            for (String[] classAndField : FIELDS) {
                Field field = Class.forName(classAndField[0]).getDeclaredField(classAndField[1]);
                // A final static cannot be set this way, so it is left as it is.
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // The target is null because these fields are static.
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or field stops the test rather than letting it run on the previous
            // test's state.
            throw new IllegalStateException(e);
        }
        server.StandInServer.failing.clear(); // a server a test made fail answers again
    }
}
