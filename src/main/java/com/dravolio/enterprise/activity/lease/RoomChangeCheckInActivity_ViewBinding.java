/*
 * Looks up each annotated view of RoomChangeCheckInActivity by id and stores it in the matching
 * field; unbind later clears all of them. Every lookup is required, so a missing id or a view of
 * the wrong type fails at bind time, with the quoted field name in the error message.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

public class RoomChangeCheckInActivity_ViewBinding implements Unbinder {
    private RoomChangeCheckInActivity target;

    /**
     * With no explicit root, the window's decor view is used, so views are searched across the
     * whole window.
     */
    public RoomChangeCheckInActivity_ViewBinding(RoomChangeCheckInActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RoomChangeCheckInActivity_ViewBinding(RoomChangeCheckInActivity target, View source) {
        this.target = target;

        target.sl_content = Utils.findRequiredViewAsType(source, R.id.sl_content, "field 'sl_content'", ScrollView.class);
        target.item_room_name = Utils.findRequiredViewAsType(source, R.id.item_room_name, "field 'item_room_name'", CustomSingleItem.class);
        target.et_rent = Utils.findRequiredViewAsType(source, R.id.et_rent, "field 'et_rent'", DecimalLimit2EditText.class);
        target.tv_unit_label = Utils.findRequiredViewAsType(source, R.id.tv_unit_label, "field 'tv_unit_label'", TextView.class);
        target.tv_rent_hint = Utils.findRequiredViewAsType(source, R.id.tv_rent_hint, "field 'tv_rent_hint'", TextView.class);
        target.et_deposit = Utils.findRequiredViewAsType(source, R.id.et_deposit, "field 'et_deposit'", DecimalLimit2EditText.class);
        target.stv_bill_deposit_alone = Utils.findRequiredViewAsType(source, R.id.stv_bill_deposit_alone, "field 'stv_bill_deposit_alone'", SuperTextView.class);
        target.view_deposits = Utils.findRequiredViewAsType(source, R.id.view_deposits, "field 'view_deposits'", LeaseDepositsView.class);
        target.view_fees = Utils.findRequiredViewAsType(source, R.id.view_fees, "field 'view_fees'", LeaseFeesView.class);
        target.group_fee_item = Utils.findRequiredViewAsType(source, R.id.group_fee_item, "field 'group_fee_item'", Group.class);
        target.view_equipments = Utils.findRequiredViewAsType(source, R.id.view_equipments, "field 'view_equipments'", RoomEquipmentsEditView.class);
    }

    @Override
    public void unbind() {
        RoomChangeCheckInActivity target = this.target;
        // A second call throws because target is cleared on the first one. Clearing it before the
        // fields are nulled is what makes a repeated unbind detectable.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field releases the activity's references to its views once unbinding
        // is done.
        target.sl_content = null;
        target.item_room_name = null;
        target.et_rent = null;
        target.tv_unit_label = null;
        target.tv_rent_hint = null;
        target.et_deposit = null;
        target.stv_bill_deposit_alone = null;
        target.view_deposits = null;
        target.view_fees = null;
        target.group_fee_item = null;
        target.view_equipments = null;
    }
}
