/*
 * Connects the views of the alarm settings screen to the fields of an AlarmSettingActivity, and
 * disconnects them again. The one-argument constructor uses the whole window as the search root
 * and passes it to the two-argument constructor. That constructor finds each view by its resource
 * id and casts it to the field's type. unbind sets every field back to null, and it can run only
 * once for each binding object.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;
import com.zcw.togglebutton.ToggleButton;

public class AlarmSettingActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity whose fields get filled. It is set to null by unbind, which is how a
   * second call is detected.
   */
  private AlarmSettingActivity target;

  public AlarmSettingActivity_ViewBinding(AlarmSettingActivity target) {
    // The decor view is the root of the window's whole view tree, so views in both the toolbar and
    // the content layout can be found from it. The layout must already be set, or the lookups
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  public AlarmSettingActivity_ViewBinding(AlarmSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not under source or if the view is not an instance of the
    // given class. The quoted text names the field in that error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tbCareful = Utils.findRequiredViewAsType(source, R.id.tbCareful, "field 'tbCareful'", ToggleButton.class);
    target.tbTired = Utils.findRequiredViewAsType(source, R.id.tbTired, "field 'tbTired'", ToggleButton.class);
    target.tbYawn = Utils.findRequiredViewAsType(source, R.id.tbYawn, "field 'tbYawn'", ToggleButton.class);
    target.tbCall = Utils.findRequiredViewAsType(source, R.id.tbCall, "field 'tbCall'", ToggleButton.class);
    target.tbNoBelt = Utils.findRequiredViewAsType(source, R.id.tbNoBelt, "field 'tbNoBelt'", ToggleButton.class);
    target.tbSmoke = Utils.findRequiredViewAsType(source, R.id.tbSmoke, "field 'tbSmoke'", ToggleButton.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
    target.tbNoDriver = Utils.findRequiredViewAsType(source, R.id.tbNoDriver, "field 'tbNoDriver'", ToggleButton.class);
    target.tbDangerous = Utils.findRequiredViewAsType(source, R.id.tbDangerous, "field 'tbDangerous'", ToggleButton.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.tbLDWAlarmEnable = Utils.findRequiredViewAsType(source, R.id.tbLDWAlarmEnable, "field 'tbLDWAlarmEnable'", ToggleButton.class);
    target.tbFCWAlarmEnable = Utils.findRequiredViewAsType(source, R.id.tbFCWAlarmEnable, "field 'tbFCWAlarmEnable'", ToggleButton.class);
    target.tbFCWTooNearEnable = Utils.findRequiredViewAsType(source, R.id.tbFCWTooNearEnable, "field 'tbFCWTooNearEnable'", ToggleButton.class);
    target.mTbDriverAbnormal = Utils.findRequiredViewAsType(source, R.id.tb_driver_abnormal, "field 'mTbDriverAbnormal'", ToggleButton.class);
    target.mTbInfraredBlocking = Utils.findRequiredViewAsType(source, R.id.tb_infrared_blocking, "field 'mTbInfraredBlocking'", ToggleButton.class);
    target.mTbOverSpeed = Utils.findRequiredViewAsType(source, R.id.tb_over_speed, "field 'mTbOverSpeed'", ToggleButton.class);
    target.mTbVirtualBumper = Utils.findRequiredViewAsType(source, R.id.tb_virtual_bumper, "field 'mTbVirtualBumper'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is cleared before the views are released, so
    // any later call sees null and fails instead of clearing twice.
    AlarmSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer holds its views after unbinding.
    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.tbCareful = null;
    target.tbTired = null;
    target.tbYawn = null;
    target.tbCall = null;
    target.tbNoBelt = null;
    target.tbSmoke = null;
    target.tvProgress = null;
    target.tbNoDriver = null;
    target.tbDangerous = null;
    target.seekBar = null;
    target.tbLDWAlarmEnable = null;
    target.tbFCWAlarmEnable = null;
    target.tbFCWTooNearEnable = null;
    target.mTbDriverAbnormal = null;
    target.mTbInfraredBlocking = null;
    target.mTbOverSpeed = null;
    target.mTbVirtualBumper = null;
  }
}
