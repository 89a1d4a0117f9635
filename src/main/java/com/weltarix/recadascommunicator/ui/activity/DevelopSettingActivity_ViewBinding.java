/*
 * Connects seventeen view fields of DevelopSettingActivity to the views with matching ids, and
 * clears them again. Construction looks up every view under a source view and casts it to the
 * field's type; unbind sets all the fields back to null and can succeed only once per binding.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;
import com.zcw.togglebutton.ToggleButton;

public class DevelopSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which nulls it and uses it to tell whether this binding is still live.
   */
  private DevelopSettingActivity target;

  public DevelopSettingActivity_ViewBinding(DevelopSettingActivity target) {
    // Uses the window's decor view as source, so the activity's content must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public DevelopSettingActivity_ViewBinding(DevelopSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under source or the view is not of the given
    // class; the quoted string names the field in that message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tbWorkType = Utils.findRequiredViewAsType(source, R.id.tbWorkType, "field 'tbWorkType'", ToggleButton.class);
    target.tbUseSpeed = Utils.findRequiredViewAsType(source, R.id.tbUseSpeed, "field 'tbUseSpeed'", ToggleButton.class);
    target.tbLanguage = Utils.findRequiredViewAsType(source, R.id.tbLanguage, "field 'tbLanguage'", ToggleButton.class);
    target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sbSpeed, "field 'sbSpeed'", SeekBar.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    target.btnGetLog = Utils.findRequiredViewAsType(source, R.id.btnGetLog, "field 'btnGetLog'", Button.class);
    target.rgCvbs = Utils.findRequiredViewAsType(source, R.id.rgCvbs, "field 'rgCvbs'", RadioGroup.class);
    target.rbAdas = Utils.findRequiredViewAsType(source, R.id.rbAdas, "field 'rbAdas'", RadioButton.class);
    target.rbDsm = Utils.findRequiredViewAsType(source, R.id.rbDsm, "field 'rbDsm'", RadioButton.class);
    // Ids and field names need not match in spelling; rb_speed_default is bound to
    // mRbSpeedDefault.
    target.mRbSpeedDefault = Utils.findRequiredViewAsType(source, R.id.rb_speed_default, "field 'mRbSpeedDefault'", RadioButton.class);
    target.mRbSpeedActual = Utils.findRequiredViewAsType(source, R.id.rb_speed_actual, "field 'mRbSpeedActual'", RadioButton.class);
    target.mRgSpeed = Utils.findRequiredViewAsType(source, R.id.rg_speed, "field 'mRgSpeed'", RadioGroup.class);
    target.mTbDeviceLanguage = Utils.findRequiredViewAsType(source, R.id.tb_device_language, "field 'mTbDeviceLanguage'", ToggleButton.class);
    target.mTvTimeZone = Utils.findRequiredViewAsType(source, R.id.tv_time_zone, "field 'mTvTimeZone'", TextView.class);
  }

  @Override
  public void unbind() {
    DevelopSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second call fails on the null check above rather than nulling
    // the fields again.
    this.target = null;

    // After this the activity's bound fields are null, so any later use of them must check for
    // null first.
    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.tbWorkType = null;
    target.tbUseSpeed = null;
    target.tbLanguage = null;
    target.sbSpeed = null;
    target.tvSpeed = null;
    target.btnGetLog = null;
    target.rgCvbs = null;
    target.rbAdas = null;
    target.rbDsm = null;
    target.mRbSpeedDefault = null;
    target.mRbSpeedActual = null;
    target.mRgSpeed = null;
    target.mTbDeviceLanguage = null;
    target.mTvTimeZone = null;
  }
}
