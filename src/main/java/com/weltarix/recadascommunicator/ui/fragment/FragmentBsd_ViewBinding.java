/*
 * Connects FragmentBsd's five view fields to views found by resource id in an inflated layout, and
 * clears them again on unbind. The constructor fills the fields of the fragment it is given.
 * unbind nulls the same fields and drops the reference to the fragment, so it works only once.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class FragmentBsd_ViewBinding implements Unbinder {
    private FragmentBsd target;

    public FragmentBsd_ViewBinding(FragmentBsd target, View source) {
        this.target = target;

        target.ivLive = Utils.findRequiredViewAsType(source, R.id.ivLive, "field 'ivLive'", ImageView.class);
        target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
        target.surface = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surface'", SurfaceView.class);
        // vShadow is assigned as a plain View, so no type cast is involved.
        target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    }

    @Override
    public void unbind() {
        FragmentBsd target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivLive = null;
        target.rlContainer = null;
        target.tvSpeed = null;
        target.surface = null;
        target.vShadow = null;
    }
}
