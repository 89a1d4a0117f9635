/*
 * Binds FragmentDSM's view fields: the constructor looks up each view by id in source and assigns
 * it to the fragment's package-private fields. A required view that is missing fails at bind time.
 * unbind clears the fields and the target, so unbinding twice throws.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class FragmentDSM_ViewBinding implements Unbinder {
  private FragmentDSM target;

  public FragmentDSM_ViewBinding(FragmentDSM target, View source) {
    this.target = target;

    target.ivLive = Utils.findRequiredViewAsType(source, R.id.ivLive, "field 'ivLive'", ImageView.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
    target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
    target.surface = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surface'", SurfaceView.class);
    // The vShadow field is a plain View, so it is looked up without a type cast.
    target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    target.cbShowFaceRect = Utils.findRequiredViewAsType(source, R.id.cbShowFaceRect, "field 'cbShowFaceRect'", CheckBox.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentDSM target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLive = null;
    target.rlContainer = null;
    target.tvSpeed = null;
    target.surface = null;
    target.vShadow = null;
    target.cbShowFaceRect = null;
    target.listView = null;
  }
}
