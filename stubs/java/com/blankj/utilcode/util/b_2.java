// Stand-in for the utility library's init (served only for AndroidX), under the name the app
// calls; only the members this app calls.
package com.blankj.utilcode.util;

import android.app.Application;

public class b_2 {

    private static Application sApplication;

    /**
     * Keeps the Application for the library's helpers.
     */
    public static void a(Application application) {
        sApplication = application;
    }
}
