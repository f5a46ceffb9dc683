/*
 * Binds the views of FeeBatchAddActivity to its fields and sends clicks on five views to its
 * onItemClick. The constructor looks up each id under a root view, casts it, stores it on the
 * activity and attaches a debouncing click listener. The clickable views are also kept here, so
 * unbind can detach their listeners after clearing the activity's fields.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

public class FeeBatchAddActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private FeeBatchAddActivity target;

    /**
     * Kept only so unbind can remove the click listeners it attached.
     */
    private View itemHouseView;
    private View itemFeeView;
    private View itemBeginValueView;
    private View itemBillApplyView;
    private View tvSureView;

    public FeeBatchAddActivity_ViewBinding(FeeBatchAddActivity target) {
        // Uses the window's decor view as the root for every id lookup.
        this(target, target.getWindow().getDecorView());
    }

    public FeeBatchAddActivity_ViewBinding(final FeeBatchAddActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is absent from the layout.
        view = Utils.findRequiredView(source, R.id.item_house, "field 'item_house' and method 'onItemClick'");
        target.item_house = Utils.castView(view, R.id.item_house, "field 'item_house'", CustomSingleItem.class);
        itemHouseView = view;
        // This debouncing listener runs on top of the activity's own isFastClick check in
        // onItemClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_fee, "field 'item_fee' and method 'onItemClick'");
        target.item_fee = Utils.castView(view, R.id.item_fee, "field 'item_fee'", CustomSingleItem.class);
        itemFeeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        // These views get no click handling, so they are only looked up and cast.
        target.tv_price_label = Utils.findRequiredViewAsType(source, R.id.tv_price_label, "field 'tv_price_label'", TextView.class);
        target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", DecimalLimit2EditText.class);
        target.tv_unit1 = Utils.findRequiredViewAsType(source, R.id.tv_unit1, "field 'tv_unit1'", TextView.class);
        target.et_floor_account = Utils.findRequiredViewAsType(source, R.id.et_floor_account, "field 'et_floor_account'", DecimalLimit2EditText.class);
        target.et_times = Utils.findRequiredViewAsType(source, R.id.et_times, "field 'et_times'", DecimalLimit2EditText.class);
        target.et_loss = Utils.findRequiredViewAsType(source, R.id.et_loss, "field 'et_loss'", DecimalLimit2EditText.class);
        target.tv_unit2 = Utils.findRequiredViewAsType(source, R.id.tv_unit2, "field 'tv_unit2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.item_begin_value, "field 'item_begin_value' and method 'onItemClick'");
        target.item_begin_value = Utils.castView(view, R.id.item_begin_value, "field 'item_begin_value'", CustomSingleItem.class);
        itemBeginValueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        target.group_meter = Utils.findRequiredViewAsType(source, R.id.group_meter, "field 'group_meter'", Group.class);
        view = Utils.findRequiredView(source, R.id.item_bill_apply, "field 'item_bill_apply' and method 'onItemClick'");
        target.item_bill_apply = Utils.castView(view, R.id.item_bill_apply, "field 'item_bill_apply'", CustomSingleItem.class);
        itemBillApplyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        // tv_sure has no field on the activity; only its click listener is bound.
        view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onItemClick'");
        tvSureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FeeBatchAddActivity target = this.target;
        // Calling unbind a second time throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so the check above catches any later call.
        this.target = null;

        target.item_house = null;
        target.item_fee = null;
        target.tv_price_label = null;
        target.et_price = null;
        target.tv_unit1 = null;
        target.et_floor_account = null;
        target.et_times = null;
        target.et_loss = null;
        target.tv_unit2 = null;
        target.item_begin_value = null;
        target.group_meter = null;
        target.item_bill_apply = null;

        // Detaching each listener stops the views from keeping a reference back to the activity.
        itemHouseView.setOnClickListener(null);
        itemHouseView = null;
        itemFeeView.setOnClickListener(null);
        itemFeeView = null;
        itemBeginValueView.setOnClickListener(null);
        itemBeginValueView = null;
        itemBillApplyView.setOnClickListener(null);
        itemBillApplyView = null;
        tvSureView.setOnClickListener(null);
        tvSureView = null;
    }
}
