/*
 * Binds the seven view fields of FeeListInfoEditActivity by id, from the activity's decor view or
 * from a given root view, and sets them all back to null in unbind.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;

public class FeeListInfoEditActivity_ViewBinding implements Unbinder {
    private FeeListInfoEditActivity target;

    public FeeListInfoEditActivity_ViewBinding(FeeListInfoEditActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set when this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    public FeeListInfoEditActivity_ViewBinding(FeeListInfoEditActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type, and
        // names the field in the message.
        target.sl_content = Utils.findRequiredViewAsType(source, R.id.sl_content, "field 'sl_content'", ScrollView.class);
        target.view_deposits = Utils.findRequiredViewAsType(source, R.id.view_deposits, "field 'view_deposits'", LeaseDepositsView.class);
        target.view_fees = Utils.findRequiredViewAsType(source, R.id.view_fees, "field 'view_fees'", LeaseFeesView.class);
        target.stv_hydropower = Utils.findRequiredViewAsType(source, R.id.stv_hydropower, "field 'stv_hydropower'", SuperTextView.class);
        target.stv_hydropower_period = Utils.findRequiredViewAsType(source, R.id.stv_hydropower_period, "field 'stv_hydropower_period'", SuperTextView.class);
        target.stv_bill_start_date = Utils.findRequiredViewAsType(source, R.id.stv_bill_start_date, "field 'stv_bill_start_date'", SuperTextView.class);
        target.stv_rent_collection_day = Utils.findRequiredViewAsType(source, R.id.stv_rent_collection_day, "field 'stv_rent_collection_day'", SuperTextView.class);
    }

    @Override
    public void unbind() {
        FeeListInfoEditActivity target = this.target;
        // unbind works only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Drops the activity reference first, so the binding no longer keeps the activity alive.
        this.target = null;

        target.sl_content = null;
        target.view_deposits = null;
        target.view_fees = null;
        target.stv_hydropower = null;
        target.stv_hydropower_period = null;
        target.stv_bill_start_date = null;
        target.stv_rent_collection_day = null;
    }
}
