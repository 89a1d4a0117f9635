/*
 * Connects DSMSettingActivity's six view fields to the views with the matching ids, and releases
 * them again. The two-argument constructor looks up each view under source and casts it; unbind
 * clears the fields, which the activity's reply callbacks detect through their null test on
 * rgSpeed.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;
import com.zcw.togglebutton.ToggleButton;

public class DSMSettingActivity_ViewBinding implements Unbinder {
  private DSMSettingActivity target;

  public DSMSettingActivity_ViewBinding(DSMSettingActivity target) {
    // Searches the whole window through its decor view, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public DSMSettingActivity_ViewBinding(DSMSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view has another
    // type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tbVideoRecord = Utils.findRequiredViewAsType(source, R.id.tbVideoRecord, "field 'tbVideoRecord'", ToggleButton.class);
    target.rgSpeed = Utils.findRequiredViewAsType(source, R.id.rgSpeed, "field 'rgSpeed'", RadioGroup.class);
    target.rgCamera = Utils.findRequiredViewAsType(source, R.id.rgCamera, "field 'rgCamera'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    DSMSettingActivity target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.tbVideoRecord = null;
    target.rgSpeed = null;
    target.rgCamera = null;
  }
}
