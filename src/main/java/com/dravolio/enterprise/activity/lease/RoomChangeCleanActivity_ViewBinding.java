/*
 * Generated-style view binding for RoomChangeCleanActivity: a constructor looks up eleven views by
 * resource id in a source view and stores them in the activity's fields, and unbind() later clears
 * those same fields. The one-argument constructor uses the activity window's decor view as the
 * source. unbind() is meant to run once per binding, after the constructor has filled the fields.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;

public class RoomChangeCleanActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields were filled; set to null by unbind(), which is how a second unbind()
     * is detected.
     */
    private RoomChangeCleanActivity target;

    /**
     * Looks views up in the whole window, so the activity's content view must already be set when
     * this runs.
     */
    public RoomChangeCleanActivity_ViewBinding(RoomChangeCleanActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup uses ButterKnife's required variant, which throws an exception naming the field
     * if the id is absent from the source or the view is not of the given class, so a layout
     * change that drops one of these ids fails here instead of leaving a null field.
     */
    public RoomChangeCleanActivity_ViewBinding(RoomChangeCleanActivity target, View source) {
        this.target = target;

        target.item_change_date = Utils.findRequiredViewAsType(source, R.id.item_change_date, "field 'item_change_date'", CustomSingleItem.class);
        target.item_date_calc = Utils.findRequiredViewAsType(source, R.id.item_date_calc, "field 'item_date_calc'", CustomSingleItem.class);
        target.item_old_room = Utils.findRequiredViewAsType(source, R.id.item_old_room, "field 'item_old_room'", CustomSingleItem.class);
        target.item_old_rent = Utils.findRequiredViewAsType(source, R.id.item_old_rent, "field 'item_old_rent'", CustomSingleItem.class);
        target.item_old_deposit = Utils.findRequiredViewAsType(source, R.id.item_old_deposit, "field 'item_old_deposit'", CustomSingleItem.class);
        target.ll_reading_content = Utils.findRequiredViewAsType(source, R.id.ll_reading_content, "field 'll_reading_content'", LinearLayoutCompat.class);
        target.group_meter_fee = Utils.findRequiredViewAsType(source, R.id.group_meter_fee, "field 'group_meter_fee'", Group.class);
        target.item_equipment = Utils.findRequiredViewAsType(source, R.id.item_equipment, "field 'item_equipment'", CustomSingleItem.class);
        target.ll_lease_equipment = Utils.findRequiredViewAsType(source, R.id.ll_lease_equipment, "field 'll_lease_equipment'", LinearLayoutCompat.class);
        target.tv_equipment_empty = Utils.findRequiredViewAsType(source, R.id.tv_equipment_empty, "field 'tv_equipment_empty'", TextView.class);
        target.group_equipment = Utils.findRequiredViewAsType(source, R.id.group_equipment, "field 'group_equipment'", Group.class);
    }

    @Override
    public void unbind() {
        RoomChangeCleanActivity target = this.target;
        // A repeated unbind() fails loudly rather than silently nulling fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference before clearing the views, so it no longer holds the
        // activity once unbinding starts.
        this.target = null;

        target.item_change_date = null;
        target.item_date_calc = null;
        target.item_old_room = null;
        target.item_old_rent = null;
        target.item_old_deposit = null;
        target.ll_reading_content = null;
        target.group_meter_fee = null;
        target.item_equipment = null;
        target.ll_lease_equipment = null;
        target.tv_equipment_empty = null;
        target.group_equipment = null;
    }
}
