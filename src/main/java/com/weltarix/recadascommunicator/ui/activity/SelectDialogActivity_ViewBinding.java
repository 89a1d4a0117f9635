/*
 * Fills SelectDialogActivity's vlParents field with the view of that id, searching the window's
 * decor view unless a source view is given, and clears it on unbind.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltarix.recadascommunicator.R;

public class SelectDialogActivity_ViewBinding implements Unbinder {
    private SelectDialogActivity target;

    public SelectDialogActivity_ViewBinding(SelectDialogActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SelectDialogActivity_ViewBinding(SelectDialogActivity target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a LinearLayout.
        target.vlParents = Utils.findRequiredViewAsType(source, R.id.vlParents, "field 'vlParents'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SelectDialogActivity target = this.target;
        // Because target is nulled on the first call, a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vlParents = null;
    }
}
