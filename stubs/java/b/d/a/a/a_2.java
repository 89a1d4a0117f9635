// Stand-in for the crash-report service's init, under the name the app calls; the service itself
// is not rebuilt, so this only logs the app id.
package b.d.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {

    private static String appId;

    /**
     * Keeps the app id and logs it; nothing is reported anywhere.
     */
    public static void a(Context context, String id, boolean debug) {
        appId = id;
        Log.i("CrashReport", "crash reports off, app id " + appId + (debug ? " (debug)" : ""));
    }
}
