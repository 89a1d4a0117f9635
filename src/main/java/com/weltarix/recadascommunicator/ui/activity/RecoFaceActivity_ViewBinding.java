/*
 * Binds eleven views of RecoFaceActivity by id into its fields, from the toolbar parts and the
 * state text to four buttons, a live image, a container and a surface. unbind sets each of them
 * back to null.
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

public class RecoFaceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as already cleared.
   */
  private RecoFaceActivity target;

  public RecoFaceActivity_ViewBinding(RecoFaceActivity target) {
    // With only the activity given, the tree searched is its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RecoFaceActivity_ViewBinding(RecoFaceActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, and the quoted
    // field name goes into the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'rlBack'", RelativeLayout.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tvState, "field 'tvState'", TextView.class);
    target.btnFaceReco = Utils.findRequiredViewAsType(source, R.id.btnFaceReco, "field 'btnFaceReco'", Button.class);
    target.btnCameraRegist = Utils.findRequiredViewAsType(source, R.id.btnCameraRegist, "field 'btnCameraRegist'", Button.class);
    target.btnFileRegist = Utils.findRequiredViewAsType(source, R.id.btnFileRegist, "field 'btnFileRegist'", Button.class);
    target.btnFaceDB = Utils.findRequiredViewAsType(source, R.id.btnFaceDB, "field 'btnFaceDB'", Button.class);
    target.ivLive = Utils.findRequiredViewAsType(source, R.id.ivLive, "field 'ivLive'", ImageView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
    target.surface = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surface'", SurfaceView.class);
  }

  @Override
  public void unbind() {
    RecoFaceActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled here, so the activity keeps no reference to
    // these views after unbind.
    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.tvState = null;
    target.btnFaceReco = null;
    target.btnCameraRegist = null;
    target.btnFileRegist = null;
    target.btnFaceDB = null;
    target.ivLive = null;
    target.rlContainer = null;
    target.surface = null;
  }
}
