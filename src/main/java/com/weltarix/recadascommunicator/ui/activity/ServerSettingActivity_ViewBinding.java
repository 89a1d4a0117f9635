/*
 * Fills six fields of ServerSettingActivity by view id: the toolbar, title, back row, IP and port
 * fields and the submit button. It looks in the window's decor view unless a source view is given,
 * and nulls every field on unbind. Each lookup throws when the id is missing or the view has
 * another type, so the layout and these fields must stay in step.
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

public class ServerSettingActivity_ViewBinding implements Unbinder {
  private ServerSettingActivity target;

  public ServerSettingActivity_ViewBinding(ServerSettingActivity target) {
    // The decor view only holds these views once the content view is set, so this form must be
    // used after that.
    this(target, target.getWindow().getDecorView());
  }

  public ServerSettingActivity_ViewBinding(ServerSettingActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rlBack, "field 'rlBack'", RelativeLayout.class);
    // The IP and port fields must be HcEditText in the layout, not just any EditText, or the cast
    // check fails.
    target.etIp = Utils.findRequiredViewAsType(source, R.id.etIp, "field 'etIp'", HcEditText.class);
    target.etPort = Utils.findRequiredViewAsType(source, R.id.etPort, "field 'etPort'", HcEditText.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
  }

  @Override
  public void unbind() {
    ServerSettingActivity target = this.target;
    // Nulling target first makes a repeated unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    target.etIp = null;
    target.etPort = null;
    target.btnSubmit = null;
  }
}
