/*
 * Wires each view field of DeviceInfoActivity to its widget in the layout and clears those fields
 * again on unbind. The constructor looks up every id in a root view and casts it to the field's
 * type. That root is either one passed in or the activity window's decor view. unbind nulls the
 * same fields and drops the target, so each binding can be released only once.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which marks the binding as
   * released.
   */
  private DeviceInfoActivity target;

  /**
   * Searches the whole window, so the activity's content view must already be in place, or the
   * required lookups below fail.
   */
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: ButterKnife's Utils throws IllegalStateException naming the quoted
   * field when an id is absent from source or its view has another type. A layout that drops or
   * retypes one of these ids therefore fails here, at bind time.
   */
  public DeviceInfoActivity_ViewBinding(DeviceInfoActivity target, View source) {
    this.target = target;

    // toolbar, tv_title and rl_back are the same ids the face list binding uses, so both screens'
    // layouts carry this common title bar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvDeviceId = Utils.findRequiredViewAsType(source, R.id.tvDeviceId, "field 'tvDeviceId'", TextView.class);
    target.tvHardwareVersion = Utils.findRequiredViewAsType(source, R.id.tvHardwareVersion, "field 'tvHardwareVersion'", TextView.class);
    target.tvFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.tvFirmwareVersion, "field 'tvFirmwareVersion'", TextView.class);
    target.tvSoftwareVersion = Utils.findRequiredViewAsType(source, R.id.tvSoftwareVersion, "field 'tvSoftwareVersion'", TextView.class);
    target.tvApplicationVersion = Utils.findRequiredViewAsType(source, R.id.tvApplicationVersion, "field 'tvApplicationVersion'", TextView.class);
    target.tvSettingInfo = Utils.findRequiredViewAsType(source, R.id.tvSettingInfo, "field 'tvSettingInfo'", TextView.class);
    target.tvServer = Utils.findRequiredViewAsType(source, R.id.tvServer, "field 'tvServer'", TextView.class);
    // The quoted string only feeds the error message, so renaming this field means changing both
    // the assignment and the string.
    target.mTvDeviceCommuiId = Utils.findRequiredViewAsType(source, R.id.tvDeviceCommuiId, "field 'mTvDeviceCommuiId'", TextView.class);
    target.flFirmwareUpdate = Utils.findRequiredViewAsType(source, R.id.flFirmwareUpdate, "field 'flFirmwareUpdate'", FrameLayout.class);
    target.flSoftwareUpdate = Utils.findRequiredViewAsType(source, R.id.flSoftwareUpdate, "field 'flSoftwareUpdate'", FrameLayout.class);
    target.flServerSetting = Utils.findRequiredViewAsType(source, R.id.flServerSetting, "field 'flServerSetting'", FrameLayout.class);
    target.flSettingInfo = Utils.findRequiredViewAsType(source, R.id.flSettingInfo, "field 'flSettingInfo'", FrameLayout.class);
    target.mFlFirmwareComuni = Utils.findRequiredViewAsType(source, R.id.flFirmwareComuni, "field 'mFlFirmwareComuni'", FrameLayout.class);
    target.mFlApnDial = Utils.findRequiredViewAsType(source, R.id.flApnDial, "field 'mFlApnDial'", FrameLayout.class);
    // The two buttons are bound as plain Button views; nothing here attaches click handling to
    // them.
    target.btnRestart = Utils.findRequiredViewAsType(source, R.id.btnRestart, "field 'btnRestart'", Button.class);
    target.btnReset = Utils.findRequiredViewAsType(source, R.id.btnReset, "field 'btnReset'", Button.class);
    target.mTvApnDial = Utils.findRequiredViewAsType(source, R.id.tvApnDial, "field 'mTvApnDial'", TextView.class);
    target.mFlCarId = Utils.findRequiredViewAsType(source, R.id.flCarId, "field 'mFlCarId'", FrameLayout.class);
    target.mFlTerminal = Utils.findRequiredViewAsType(source, R.id.flTerminal, "field 'mFlTerminal'", FrameLayout.class);
    target.mTvDeviceTerminalId = Utils.findRequiredViewAsType(source, R.id.tvDeviceTerminalId, "field 'mTvDeviceTerminalId'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying the target to a local before nulling the field makes a second call see null and
    // throw, rather than clearing an activity that is no longer bound.
    DeviceInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the activity keeps no view references after
    // unbind; a field added above needs a matching line here.
    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.tvDeviceId = null;
    target.tvHardwareVersion = null;
    target.tvFirmwareVersion = null;
    target.tvSoftwareVersion = null;
    target.tvApplicationVersion = null;
    target.tvSettingInfo = null;
    target.tvServer = null;
    target.mTvDeviceCommuiId = null;
    target.flFirmwareUpdate = null;
    target.flSoftwareUpdate = null;
    target.flServerSetting = null;
    target.flSettingInfo = null;
    target.mFlFirmwareComuni = null;
    target.mFlApnDial = null;
    target.btnRestart = null;
    target.btnReset = null;
    target.mTvApnDial = null;
    target.mFlCarId = null;
    target.mFlTerminal = null;
    target.mTvDeviceTerminalId = null;
  }
}
