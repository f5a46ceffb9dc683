/*
 * Finds each view of an owner lease edit layout by id inside a given root view and stores it in
 * the matching field of an OwnerLeaseEditFragment, then nulls those fields on unbind. The
 * fragment's view fields can be used only after the constructor runs and until unbind is called.
 * Both methods handle the same eighteen fields, so a field added to one must be added to the
 * other.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

public class OwnerLeaseEditFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled. It becomes null once unbind has run, which is how a second unbind
     * is detected.
     */
    private OwnerLeaseEditFragment target;

    /**
     * source must be the inflated layout root, because every lookup searches only inside it.
     */
    public OwnerLeaseEditFragment_ViewBinding(OwnerLeaseEditFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class. The quoted string names the field in that error, so a layout missing any of
        // these ids fails here rather than later through a null field.
        target.rl_contract_house = Utils.findRequiredViewAsType(source, R.id.rl_contract_house, "field 'rl_contract_house'", RelativeLayout.class);
        target.tv_contract_house = Utils.findRequiredViewAsType(source, R.id.tv_contract_house, "field 'tv_contract_house'", TextView.class);
        target.stv_lease_begin_date = Utils.findRequiredViewAsType(source, R.id.stv_lease_begin_date, "field 'stv_lease_begin_date'", SuperTextView.class);
        target.tv_lease_end_date = Utils.findRequiredViewAsType(source, R.id.tv_lease_end_date, "field 'tv_lease_end_date'", TextView.class);
        target.tv_year_one = Utils.findRequiredViewAsType(source, R.id.tv_year_one, "field 'tv_year_one'", TextView.class);
        target.tv_year_two = Utils.findRequiredViewAsType(source, R.id.tv_year_two, "field 'tv_year_two'", TextView.class);
        target.tv_year_three = Utils.findRequiredViewAsType(source, R.id.tv_year_three, "field 'tv_year_three'", TextView.class);
        target.tv_year_five = Utils.findRequiredViewAsType(source, R.id.tv_year_five, "field 'tv_year_five'", TextView.class);
        target.tv_year_eight = Utils.findRequiredViewAsType(source, R.id.tv_year_eight, "field 'tv_year_eight'", TextView.class);
        target.ll_payment_periods = Utils.findRequiredViewAsType(source, R.id.ll_payment_periods, "field 'll_payment_periods'", LinearLayout.class);
        target.tv_payment_periods = Utils.findRequiredViewAsType(source, R.id.tv_payment_periods, "field 'tv_payment_periods'", TextView.class);
        target.tv_unit_label = Utils.findRequiredViewAsType(source, R.id.tv_unit_label, "field 'tv_unit_label'", TextView.class);
        // The layout must declare DecimalLimit2EditText for the rent and deposit ids; a plain
        // EditText there fails the type check.
        target.et_rent = Utils.findRequiredViewAsType(source, R.id.et_rent, "field 'et_rent'", DecimalLimit2EditText.class);
        target.stv_cycle_plan = Utils.findRequiredViewAsType(source, R.id.stv_cycle_plan, "field 'stv_cycle_plan'", SuperTextView.class);
        target.et_deposit = Utils.findRequiredViewAsType(source, R.id.et_deposit, "field 'et_deposit'", DecimalLimit2EditText.class);
        target.stv_bill_start_date = Utils.findRequiredViewAsType(source, R.id.stv_bill_start_date, "field 'stv_bill_start_date'", SuperTextView.class);
        target.ll_bill_start_date_ahead = Utils.findRequiredViewAsType(source, R.id.ll_bill_start_date_ahead, "field 'll_bill_start_date_ahead'", LinearLayout.class);
        target.et_bill_start_date_ahead = Utils.findRequiredViewAsType(source, R.id.et_bill_start_date_ahead, "field 'et_bill_start_date_ahead'", EditText.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local before the member is cleared, so its fields can still be
        // nulled afterwards.
        OwnerLeaseEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every view reference is dropped while the fragment object itself lives on. Any use of
        // these fields after this point sees null.
        target.rl_contract_house = null;
        target.tv_contract_house = null;
        target.stv_lease_begin_date = null;
        target.tv_lease_end_date = null;
        target.tv_year_one = null;
        target.tv_year_two = null;
        target.tv_year_three = null;
        target.tv_year_five = null;
        target.tv_year_eight = null;
        target.ll_payment_periods = null;
        target.tv_payment_periods = null;
        target.tv_unit_label = null;
        target.et_rent = null;
        target.stv_cycle_plan = null;
        target.et_deposit = null;
        target.stv_bill_start_date = null;
        target.ll_bill_start_date_ahead = null;
        target.et_bill_start_date_ahead = null;
    }
}
