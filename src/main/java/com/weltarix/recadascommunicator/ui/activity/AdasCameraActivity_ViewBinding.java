/*
 * Puts the camera screen's views into AdasCameraActivity's fields and clears them again. The
 * constructor looks up each id under a root view and stores the view in the matching field. unbind
 * later sets every one of those fields back to null and works only once. Both methods must cover
 * the same fields, so a field added to one needs adding to the other.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

/**
 * Acts as the activity's Unbinder, and holding it keeps the activity reference until unbind is
 * called.
 */
public class AdasCameraActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as released.
   */
  private AdasCameraActivity target;

  @UiThread
  public AdasCameraActivity_ViewBinding(AdasCameraActivity target) {
    // With no source given, lookups run from the window's decor view, so the activity's content
    // view must already be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdasCameraActivity_ViewBinding(AdasCameraActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call finds the id under source and casts the view to the given
    // class. It throws IllegalStateException, naming the quoted field, when the view is missing or
    // of another type. The first failure stops binding and leaves the later fields unset.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'rlBack'", RelativeLayout.class);
    target.ivLive = Utils.findRequiredViewAsType(source, R.id.ivLive, "field 'ivLive'", ImageView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
    // The field is named surface while the layout id is surfaceView; the quoted string is the
    // field name and is used only in error messages.
    target.surface = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surface'", SurfaceView.class);
    target.cbLandLine = Utils.findRequiredViewAsType(source, R.id.cbLandLine, "field 'cbLandLine'", CheckBox.class);
    target.cbCoverLine = Utils.findRequiredViewAsType(source, R.id.cbCoverLine, "field 'cbCoverLine'", CheckBox.class);
    target.cbCenterLine = Utils.findRequiredViewAsType(source, R.id.cbCenterLine, "field 'cbCenterLine'", CheckBox.class);
    target.btnLandUp = Utils.findRequiredViewAsType(source, R.id.btnLandUp, "field 'btnLandUp'", Button.class);
    target.btnLandDown = Utils.findRequiredViewAsType(source, R.id.btnLandDown, "field 'btnLandDown'", Button.class);
    target.btnCoverUp = Utils.findRequiredViewAsType(source, R.id.btnCoverUp, "field 'btnCoverUp'", Button.class);
    target.btnCoverDown = Utils.findRequiredViewAsType(source, R.id.btnCoverDown, "field 'btnCoverDown'", Button.class);
    target.btnCenterLeft = Utils.findRequiredViewAsType(source, R.id.btnCenterLeft, "field 'btnCenterLeft'", Button.class);
    target.btnCenterRight = Utils.findRequiredViewAsType(source, R.id.btnCenterRight, "field 'btnCenterRight'", Button.class);
    // The et-prefixed fields are bound as TextView, so the layout views only need to be a TextView
    // or a subclass of it.
    target.etLandLine = Utils.findRequiredViewAsType(source, R.id.etLandLine, "field 'etLandLine'", TextView.class);
    target.etCoverLine = Utils.findRequiredViewAsType(source, R.id.etCoverLine, "field 'etCoverLine'", TextView.class);
    target.etCenterLine = Utils.findRequiredViewAsType(source, R.id.etCenterLine, "field 'etCenterLine'", TextView.class);
    target.etCameraHeight = Utils.findRequiredViewAsType(source, R.id.etCameraHeight, "field 'etCameraHeight'", TextView.class);
    target.etCameraToCenter = Utils.findRequiredViewAsType(source, R.id.etCameraToCenter, "field 'etCameraToCenter'", TextView.class);
    target.etCameraToWheel = Utils.findRequiredViewAsType(source, R.id.etCameraToWheel, "field 'etCameraToWheel'", TextView.class);
    target.etCameraToHead = Utils.findRequiredViewAsType(source, R.id.etCameraToHead, "field 'etCameraToHead'", TextView.class);
    target.etCarWidth = Utils.findRequiredViewAsType(source, R.id.etCarWidth, "field 'etCarWidth'", TextView.class);
    // Only the field references of each up/down button pair are set here; no click handling is
    // attached.
    target.btnCameraHeightUp = Utils.findRequiredViewAsType(source, R.id.btnCameraHeightUp, "field 'btnCameraHeightUp'", Button.class);
    target.btnCameraHeightDown = Utils.findRequiredViewAsType(source, R.id.btnCameraHeightDown, "field 'btnCameraHeightDown'", Button.class);
    target.btnCameraCenterUp = Utils.findRequiredViewAsType(source, R.id.btnCameraCenterUp, "field 'btnCameraCenterUp'", Button.class);
    target.btnCameraCenterDown = Utils.findRequiredViewAsType(source, R.id.btnCameraCenterDown, "field 'btnCameraCenterDown'", Button.class);
    target.btnCameraToWheelUp = Utils.findRequiredViewAsType(source, R.id.btnCameraToWheelUp, "field 'btnCameraToWheelUp'", Button.class);
    target.btnCameraToWheelDown = Utils.findRequiredViewAsType(source, R.id.btnCameraToWheelDown, "field 'btnCameraToWheelDown'", Button.class);
    target.btnCarWidthUp = Utils.findRequiredViewAsType(source, R.id.btnCarWidthUp, "field 'btnCarWidthUp'", Button.class);
    target.btnCarWidthDown = Utils.findRequiredViewAsType(source, R.id.btnCarWidthDown, "field 'btnCarWidthDown'", Button.class);
    target.btnCameraToHeadUp = Utils.findRequiredViewAsType(source, R.id.btnCameraToHeadUp, "field 'btnCameraToHeadUp'", Button.class);
    target.btnCameraToHeadDown = Utils.findRequiredViewAsType(source, R.id.btnCameraToHeadDown, "field 'btnCameraToHeadDown'", Button.class);
  }

  @Override
  public void unbind() {
    AdasCameraActivity target = this.target;
    // A second call finds target null and throws, so each binding can be released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding drops its own reference to the activity even if
    // the caller keeps this object.
    this.target = null;

    // Nulling each field lets the views be released with the layout while the activity object
    // lives on, and code that reads these fields after unbind sees null.
    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.ivLive = null;
    target.rlContainer = null;
    target.surface = null;
    target.cbLandLine = null;
    target.cbCoverLine = null;
    target.cbCenterLine = null;
    target.btnLandUp = null;
    target.btnLandDown = null;
    target.btnCoverUp = null;
    target.btnCoverDown = null;
    target.btnCenterLeft = null;
    target.btnCenterRight = null;
    target.etLandLine = null;
    target.etCoverLine = null;
    target.etCenterLine = null;
    target.etCameraHeight = null;
    target.etCameraToCenter = null;
    target.etCameraToWheel = null;
    target.etCameraToHead = null;
    target.etCarWidth = null;
    target.btnCameraHeightUp = null;
    target.btnCameraHeightDown = null;
    target.btnCameraCenterUp = null;
    target.btnCameraCenterDown = null;
    target.btnCameraToWheelUp = null;
    target.btnCameraToWheelDown = null;
    target.btnCarWidthUp = null;
    target.btnCarWidthDown = null;
    target.btnCameraToHeadUp = null;
    target.btnCameraToHeadDown = null;
  }
}
