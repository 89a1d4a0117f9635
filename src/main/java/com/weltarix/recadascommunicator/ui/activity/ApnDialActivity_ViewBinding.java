/*
 * Connects the views of the APN dial screen to the fields of an ApnDialActivity and clears them
 * again. The one-argument constructor searches the window's decor view. Each lookup throws if its
 * id is missing or the view has the wrong type. unbind may be called only once.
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
import com.zcw.togglebutton.ToggleButton;

public class ApnDialActivity_ViewBinding implements Unbinder {
  private ApnDialActivity target;

  public ApnDialActivity_ViewBinding(ApnDialActivity target) {
    // The layout must already be set on the window, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public ApnDialActivity_ViewBinding(ApnDialActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message that is thrown when the lookup
    // fails.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mRlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'mRlBack'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mEtApn = Utils.findRequiredViewAsType(source, R.id.etApn, "field 'mEtApn'", HcEditText.class);
    target.mEtPort = Utils.findRequiredViewAsType(source, R.id.etPort, "field 'mEtPort'", HcEditText.class);
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.etUserName, "field 'mEtUserName'", HcEditText.class);
    target.mEtPwd = Utils.findRequiredViewAsType(source, R.id.etPwd, "field 'mEtPwd'", HcEditText.class);
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    target.mTbApnWay = Utils.findRequiredViewAsType(source, R.id.tb_apn_way, "field 'mTbApnWay'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    ApnDialActivity target = this.target;
    // The target is cleared before the fields are nulled, so a repeated unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mRlBack = null;
    target.mToolbar = null;
    target.mEtApn = null;
    target.mEtPort = null;
    target.mEtUserName = null;
    target.mEtPwd = null;
    target.mBtnSubmit = null;
    target.mTbApnWay = null;
  }
}
