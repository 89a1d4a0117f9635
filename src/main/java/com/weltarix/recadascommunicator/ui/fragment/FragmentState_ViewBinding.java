/*
 * Binds the state fragment's two RecyclerViews, its text views and its buttons to views in a root
 * view, and releases them on unbind. Three of the buttons are looked up as the custom HcButton
 * type. The fragment must not touch these fields after unbind, because each is set back to null
 * there.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.ui.weight.HcButton;

public class FragmentState_ViewBinding implements Unbinder {
  private FragmentState target;

  /**
   * Each lookup is required, so a missing id or a view of the wrong class throws during binding
   * rather than leaving a null field.
   */
  public FragmentState_ViewBinding(FragmentState target, View source) {
    this.target = target;

    target.rlvState = Utils.findRequiredViewAsType(source, R.id.rlvState, "field 'rlvState'", RecyclerView.class);
    target.rlvCount = Utils.findRequiredViewAsType(source, R.id.rlvCount, "field 'rlvCount'", RecyclerView.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", Button.class);
    target.mTvEquipment = Utils.findRequiredViewAsType(source, R.id.tv_equipment, "field 'mTvEquipment'", TextView.class);
    // The view under tv_connect is cast to HcButton, so the layout must declare an HcButton, or a
    // subclass of it, under that id.
    target.mTvConnect = Utils.findRequiredViewAsType(source, R.id.tv_connect, "field 'mTvConnect'", HcButton.class);
    target.mBtnSetSpeed = Utils.findRequiredViewAsType(source, R.id.btn_set_speed, "field 'mBtnSetSpeed'", HcButton.class);
    target.mBtnClearWarn = Utils.findRequiredViewAsType(source, R.id.btn_clear_warn, "field 'mBtnClearWarn'", HcButton.class);
  }

  @Override
  public void unbind() {
    FragmentState target = this.target;
    // unbind works once only, because the target is nulled before the fields are. A second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlvState = null;
    target.rlvCount = null;
    target.tvSpeed = null;
    target.tvTime = null;
    target.btnClear = null;
    target.mTvEquipment = null;
    target.mTvConnect = null;
    target.mBtnSetSpeed = null;
    target.mBtnClearWarn = null;
  }
}
