/*
 * Connects the splash screen's single ImageView to AppSplashActivity.mSplashImage, searching from
 * the window's decor view. The lookup throws if the view is missing, and unbind clears the field
 * and works only once.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class AppSplashActivity_ViewBinding implements Unbinder {
  private AppSplashActivity target;

  public AppSplashActivity_ViewBinding(AppSplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppSplashActivity_ViewBinding(AppSplashActivity target, View source) {
    this.target = target;

    target.mSplashImage = Utils.findRequiredViewAsType(source, R.id.splash_image, "field 'mSplashImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    AppSplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no reference to the image view.
    target.mSplashImage = null;
  }
}
