/*
 * Wires the views of ConfigInfoActivity: the constructor looks up each required view by id in
 * source and stores it in the matching activity field, and unbind clears those fields and the
 * target again.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class ConfigInfoActivity_ViewBinding implements Unbinder {
  private ConfigInfoActivity target;

  public ConfigInfoActivity_ViewBinding(ConfigInfoActivity target) {
    // Without a view given, the lookup runs over the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ConfigInfoActivity_ViewBinding(ConfigInfoActivity target, View source) {
    this.target = target;

    // Each lookup names its field in the error raised when the id is missing or the view has
    // another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'rlBack'", RelativeLayout.class);
    target.btnPushFile = Utils.findRequiredViewAsType(source, R.id.btnPushFile, "field 'btnPushFile'", Button.class);
    target.btnPullFile = Utils.findRequiredViewAsType(source, R.id.btnPullFile, "field 'btnPullFile'", Button.class);
  }

  @Override
  public void unbind() {
    ConfigInfoActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.btnPushFile = null;
    target.btnPullFile = null;
  }
}
