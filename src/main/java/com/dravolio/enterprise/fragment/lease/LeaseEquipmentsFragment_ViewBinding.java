/*
 * Connects LeaseEquipmentsFragment to its layout: the constructor finds the two containers in the
 * source view and assigns them to the fragment's fields, and unbind sets them back to null.
 */
package com.dravolio.enterprise.fragment.lease;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;

public class LeaseEquipmentsFragment_ViewBinding implements Unbinder {
    private LeaseEquipmentsFragment target;

    public LeaseEquipmentsFragment_ViewBinding(LeaseEquipmentsFragment target, View source) {
        this.target = target;

        target.ll_equipments = Utils.findRequiredViewAsType(source, R.id.ll_equipments, "field 'll_equipments'", LinearLayoutCompat.class);
        target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        LeaseEquipmentsFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_equipments = null;
        target.ll_title = null;
    }
}
