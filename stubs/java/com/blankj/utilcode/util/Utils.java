// Stand-in for the utility library's init (served only for AndroidX); only the members this app
// calls.
package com.blankj.utilcode.util;

import android.app.Application;

public class Utils {

    private static Application sApplication;

    /**
     * Keeps the Application for the library's helpers.
     */
    public static void init(Application application) {
        sApplication = application;
    }
}
