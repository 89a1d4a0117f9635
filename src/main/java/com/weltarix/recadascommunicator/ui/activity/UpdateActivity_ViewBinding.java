/*
 * Wires the update screen's views into the activity's fields. Each id is looked up under the given
 * root and cast to its field type, and the quoted field text names the field if the lookup fails.
 * unbind clears the same seven fields and may run only once: a second call throws because the
 * target reference is already null.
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

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // Without an explicit root the window's decor view is searched, so the content layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UpdateActivity_ViewBinding(UpdateActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'rlBack'", RelativeLayout.class);
    target.btnGetFile = Utils.findRequiredViewAsType(source, R.id.btnGetFile, "field 'btnGetFile'", Button.class);
    target.tvFileInfo = Utils.findRequiredViewAsType(source, R.id.tvFileInfo, "field 'tvFileInfo'", TextView.class);
    target.btnUpdate = Utils.findRequiredViewAsType(source, R.id.btnUpdate, "field 'btnUpdate'", Button.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above catches repeated calls.
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.btnGetFile = null;
    target.tvFileInfo = null;
    target.btnUpdate = null;
    target.tvVersion = null;
  }
}
