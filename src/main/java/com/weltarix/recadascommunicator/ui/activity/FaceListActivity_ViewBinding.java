/*
 * Binds the face list screen's title bar and list view from the activity window or a given root
 * view, and nulls them again on unbind. The same rules apply as for the device info binding:
 * lookups throw when a view is missing, and unbind works once.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class FaceListActivity_ViewBinding implements Unbinder {
  private FaceListActivity target;

  public FaceListActivity_ViewBinding(FaceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FaceListActivity_ViewBinding(FaceListActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.rl_back, "field 'rlBack'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    FaceListActivity target = this.target;
    // A second unbind throws here, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvTitle = null;
    target.rlBack = null;
    // The list view is cleared along with the title bar, so posts through listView after unbind
    // would find the field null.
    target.listView = null;
  }
}
