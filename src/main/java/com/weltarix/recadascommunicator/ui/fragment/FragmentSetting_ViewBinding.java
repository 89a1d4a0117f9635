/*
 * Binds the setting fragment's ten LinearLayout fields to views found in a given root view, and
 * clears them again on unbind. The constructor looks up each view by id and stores it directly in
 * the fragment's field, so the fragment reads them as plain fields afterwards. unbind works only
 * once: it drops its held target first, so any later call throws, and then sets each field to null
 * so the fragment no longer refers to those views.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class FragmentSetting_ViewBinding implements Unbinder {
  private FragmentSetting target;

  /**
   * Every lookup is required: ButterKnife's findRequiredViewAsType throws, naming the field, if
   * source has no view with that id or the view is not a LinearLayout. As a result, binding either
   * fills all ten fields or fails.
   */
  public FragmentSetting_ViewBinding(FragmentSetting target, View source) {
    this.target = target;

    target.llAdasCamera = Utils.findRequiredViewAsType(source, R.id.llAdasCamera, "field 'llAdasCamera'", LinearLayout.class);
    target.llDsmCamera = Utils.findRequiredViewAsType(source, R.id.llDsmCamera, "field 'llDsmCamera'", LinearLayout.class);
    target.llAlarmSetting = Utils.findRequiredViewAsType(source, R.id.llAlarmSetting, "field 'llAlarmSetting'", LinearLayout.class);
    target.llFaceReco = Utils.findRequiredViewAsType(source, R.id.llFaceReco, "field 'llFaceReco'", LinearLayout.class);
    target.llDsmSetting = Utils.findRequiredViewAsType(source, R.id.llDsmSetting, "field 'llDsmSetting'", LinearLayout.class);
    target.llAdasSetting = Utils.findRequiredViewAsType(source, R.id.llAdasSetting, "field 'llAdasSetting'", LinearLayout.class);
    target.llDeviceInfo = Utils.findRequiredViewAsType(source, R.id.llDeviceInfo, "field 'llDeviceInfo'", LinearLayout.class);
    target.llDevelopSetting = Utils.findRequiredViewAsType(source, R.id.llDevelopSetting, "field 'llDevelopSetting'", LinearLayout.class);
    target.mLlSteeringWheel = Utils.findRequiredViewAsType(source, R.id.ll_steering_wheel, "field 'mLlSteeringWheel'", LinearLayout.class);
    target.mLlGyroscopic = Utils.findRequiredViewAsType(source, R.id.ll_gyroscopic, "field 'mLlGyroscopic'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FragmentSetting target = this.target;
    // A null target means unbind has already run, so a repeated call fails loudly instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields, so the check above trips on any second call.
    this.target = null;

    target.llAdasCamera = null;
    target.llDsmCamera = null;
    target.llAlarmSetting = null;
    target.llFaceReco = null;
    target.llDsmSetting = null;
    target.llAdasSetting = null;
    target.llDeviceInfo = null;
    target.llDevelopSetting = null;
    target.mLlSteeringWheel = null;
    target.mLlGyroscopic = null;
  }
}
