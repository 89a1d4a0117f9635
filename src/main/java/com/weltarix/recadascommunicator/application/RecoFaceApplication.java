/*
 * Application subclass that publishes itself through a static instance and, at creation,
 * initializes the alarm counter, the USB id store, Bugly crash reporting and the utilcode helpers,
 * so later code can reach them without passing a Context.
 */
package com.weltarix.recadascommunicator.application;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.weltarix.recadascommunicator.manager.AlarmCounter;

public class RecoFaceApplication extends Application {
    public static String TAG = "RecoIntelliApplication";
    protected static RecoFaceApplication sInstance;

    public static RecoFaceApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the inits below, so getInstance is non-null from here on; before onCreate
        // runs it returns null.
        sInstance = this;

        // init alarm counter
        AlarmCounter.getInstance().init(this);

        // Must come before any RecadasCommConfig getter or setter, since they all read the
        // preferences object created here.
        RecadasCommConfig.getInstance().init(this);

        CrashReport.initCrashReport(getApplicationContext(),"YOUR_APP_ID",false);
        Utils.init(this);

    }
}
