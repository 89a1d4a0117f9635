/*
 * Binds AdasSettingActivity's toolbar, title, back area, record toggle and seven radio groups to
 * its fields, and clears them on unbind. initViews builds the radioGroups array from these fields,
 * so binding must come first. After unbind, rgSpeed1 is null, which makes the activity's reply
 * callbacks return early.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;
import com.zcw.togglebutton.ToggleButton;

public class AdasSettingActivity_ViewBinding implements Unbinder {
  private AdasSettingActivity target;

  @UiThread
  public AdasSettingActivity_ViewBinding(AdasSettingActivity target) {
    // Defaults the lookup root to the window's decor view, so the layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdasSettingActivity_ViewBinding(AdasSettingActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws IllegalStateException and stops the
    // remaining lookups.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'rlBack'", RelativeLayout.class);
    // tbRecord must be a ToggleButton from the com.zcw.togglebutton library, not the platform
    // widget.
    target.tbRecord = Utils.findRequiredViewAsType(source, R.id.tbRecord, "field 'tbRecord'", ToggleButton.class);
    target.rgSpeed1 = Utils.findRequiredViewAsType(source, R.id.rgSpeed1, "field 'rgSpeed1'", RadioGroup.class);
    target.rgSpeed2 = Utils.findRequiredViewAsType(source, R.id.rgSpeed2, "field 'rgSpeed2'", RadioGroup.class);
    target.rgLeftSensor = Utils.findRequiredViewAsType(source, R.id.rgLeftSensor, "field 'rgLeftSensor'", RadioGroup.class);
    target.rgRightSensor = Utils.findRequiredViewAsType(source, R.id.rgRightSensor, "field 'rgRightSensor'", RadioGroup.class);
    target.rgTTC1 = Utils.findRequiredViewAsType(source, R.id.rgTTC1, "field 'rgTTC1'", RadioGroup.class);
    target.rgTTC2 = Utils.findRequiredViewAsType(source, R.id.rgTTC2, "field 'rgTTC2'", RadioGroup.class);
    target.mRgOverSpeed = Utils.findRequiredViewAsType(source, R.id.rg_over_speed, "field 'mRgOverSpeed'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    AdasSettingActivity target = this.target;
    // Throws on a second call, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields go to null; the activity's separate radioGroups array still holds the
    // groups.
    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.tbRecord = null;
    target.rgSpeed1 = null;
    target.rgSpeed2 = null;
    target.rgLeftSensor = null;
    target.rgRightSensor = null;
    target.rgTTC1 = null;
    target.rgTTC2 = null;
    target.mRgOverSpeed = null;
  }
}
