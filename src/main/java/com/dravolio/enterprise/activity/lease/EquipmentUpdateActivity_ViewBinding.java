/*
 * Sets and clears the view_equipments field of EquipmentUpdateActivity for ButterKnife. The
 * one-argument constructor searches the window's decor view. The two-argument one looks up
 * R.id.view_equipments under the given view, and findRequiredViewAsType fails if that view is
 * missing or has the wrong type.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;

public class EquipmentUpdateActivity_ViewBinding implements Unbinder {
    private EquipmentUpdateActivity target;

    public EquipmentUpdateActivity_ViewBinding(EquipmentUpdateActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EquipmentUpdateActivity_ViewBinding(EquipmentUpdateActivity target, View source) {
        this.target = target;

        target.view_equipments = Utils.findRequiredViewAsType(source, R.id.view_equipments, "field 'view_equipments'", RoomEquipmentsEditView.class);
    }

    @Override
    public void unbind() {
        EquipmentUpdateActivity target = this.target;
        // unbind clears both the field and the stored target, so a second call finds target null
        // and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_equipments = null;
    }
}
