// Stands in for the multidex library's MultiDex: on this host all classes are already on one class path.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
