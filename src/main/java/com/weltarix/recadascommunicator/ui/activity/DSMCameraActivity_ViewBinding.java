/*
 * Assigns DSMCameraActivity's seven view fields by looking each one up by ID under a root view,
 * and sets them back to null on unbind.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class DSMCameraActivity_ViewBinding implements Unbinder {
  private DSMCameraActivity target;

  public DSMCameraActivity_ViewBinding(DSMCameraActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DSMCameraActivity_ViewBinding(DSMCameraActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the ID is absent or has the wrong type, naming the field in
    // the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.ivLive = Utils.findRequiredViewAsType(source, R.id.iv_live, "field 'ivLive'", ImageView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
    target.surface = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surface'", SurfaceView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    DSMCameraActivity target = this.target;
    // Clearing target makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.ivLive = null;
    target.rlContainer = null;
    target.surface = null;
    target.btnSubmit = null;
  }
}
