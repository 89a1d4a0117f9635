/*
 * Binds DeviceCommuniActivity's five annotated view fields to their views by ID, and releases them
 * again. The constructor looks up each view and stores it in the activity; unbind nulls those
 * fields and can succeed only once.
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
import com.weltarix.recadascommunicator.ui.weight.HcEditText;

public class DeviceCommuniActivity_ViewBinding implements Unbinder {
  private DeviceCommuniActivity target;

  public DeviceCommuniActivity_ViewBinding(DeviceCommuniActivity target) {
    // With no source view given, the window's decor view is searched, so the activity's content
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DeviceCommuniActivity_ViewBinding(DeviceCommuniActivity target, View source) {
    this.target = target;

    // Each lookup throws an error naming the field if the ID is absent or the view has a different
    // type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mRlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'mRlBack'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEtCommuniId = Utils.findRequiredViewAsType(source, R.id.et_communi_id, "field 'mEtCommuniId'", HcEditText.class);
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    DeviceCommuniActivity target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mRlBack = null;
    target.mToolbar = null;
    target.mEtCommuniId = null;
    target.mBtnSubmit = null;
  }
}
