/*
 * Fills FragmentAdas's view fields by looking up each id in the source view with ButterKnife's
 * Utils, which fails when a view is missing or of another type. unbind nulls those fields and can
 * run only once per binding; a second call throws IllegalStateException.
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

public class FragmentAdas_ViewBinding implements Unbinder {
    private FragmentAdas target;

    public FragmentAdas_ViewBinding(FragmentAdas target, View source) {
        this.target = target;

        target.ivLive = Utils.findRequiredViewAsType(source, R.id.ivLive, "field 'ivLive'", ImageView.class);
        target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
        target.tvSpeed = Utils.findRequiredViewAsType(source, R.id.tvSpeed, "field 'tvSpeed'", TextView.class);
        target.surface = Utils.findRequiredViewAsType(source, R.id.surface, "field 'surface'", SurfaceView.class);
        // vShadow is a plain View field, so no type check is needed.
        target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
        target.cbShowFaceRect = Utils.findRequiredViewAsType(source, R.id.cbShowFaceRect, "field 'cbShowFaceRect'", CheckBox.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind() {
        FragmentAdas target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call throw.
        this.target = null;

        target.ivLive = null;
        target.rlContainer = null;
        target.tvSpeed = null;
        target.surface = null;
        target.vShadow = null;
        target.cbShowFaceRect=null;
        target.listView=null;
    }
}
