/*
 * Makes every activity that extends this class use the app's chosen language in its resources.
 * attachBaseContext swaps the incoming context for the one from attachContext. On Android N and
 * later that is a configuration context built from the application instance, with the locale from
 * LanguageUtil. On older versions LanguageUtil applies the language, and the application instance
 * itself is returned.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.weltarix.recadascommunicator.application.RecoFaceApplication;
import com.weltarix.recadascommunicator.utils.LanguageUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public abstract class RxbaseActivity extends RxAppCompatActivity {

    /**
     * Neither branch returns the passed context: both hand back a context derived from the
     * RecoFaceApplication singleton, and below N the argument is only used to set the language.
     */
    private final Context attachContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(RecoFaceApplication.getInstance());
        } else {
            LanguageUtil.initAppLanguage(context);
            Context context2 = RecoFaceApplication.getInstance();
            // The Kotlin intrinsic throws if getInstance returned null, so a null context never
            // reaches the superclass.
            Intrinsics.checkExpressionValueIsNotNull(context2, "RecoFaceApplication.getInstance()");
            return context2;
        }
    }


    @TargetApi(Build.VERSION_CODES.N)
    private final Context createConfigurationResources(Context context) {
        // Each lookup is null-guarded, so a null context leaves configuration null and no locale
        // is set on it.
        Resources resources = context != null ? context.getResources() : null;
        Configuration configuration = resources != null ? resources.getConfiguration() : null;
        Locale loc = LanguageUtil.getLanguageSetting(context);
        if (configuration != null) {
            configuration.setLocale(loc);
        }
        Context appContext = RecoFaceApplication.getInstance();
        // The new context carries the modified configuration, while the application's own
        // resources are not changed.
        Context localizedContext = appContext.createConfigurationContext(configuration);
        Intrinsics.checkExpressionValueIsNotNull(localizedContext, "RecoFaceApplication.getI\u2026ionContext(configuration)");
        return localizedContext;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(attachContext(newBase));
    }

}
