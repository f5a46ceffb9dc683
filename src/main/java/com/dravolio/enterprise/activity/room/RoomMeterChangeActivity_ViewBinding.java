/*
 * Connects RoomMeterChangeActivity's annotated fields to views found by id under a root view, and
 * routes clicks on the change-date item to the activity's onClick. unbind clears those fields and
 * the click listener, and may be called only once.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

public class RoomMeterChangeActivity_ViewBinding implements Unbinder {
    private RoomMeterChangeActivity target;

    private View itemChangeDateView;

    public RoomMeterChangeActivity_ViewBinding(RoomMeterChangeActivity target) {
        // Uses the window's decor view as the root, so the content layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public RoomMeterChangeActivity_ViewBinding(final RoomMeterChangeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description when the layout lacks the id.
        view = Utils.findRequiredView(source, R.id.item_change_date, "field 'item_change_date' and method 'onClick'");
        target.item_change_date = Utils.castView(view, R.id.item_change_date, "field 'item_change_date'", CustomSingleItem.class);
        // Kept so that unbind can detach the click listener.
        itemChangeDateView = view;
        // The debouncing listener suppresses repeat clicks that arrive in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_pre_reading = Utils.findRequiredViewAsType(source, R.id.tv_pre_reading, "field 'tv_pre_reading'", TextView.class);
        target.et_cur_reading = Utils.findRequiredViewAsType(source, R.id.et_cur_reading, "field 'et_cur_reading'", DecimalLimit2EditText.class);
        target.tv_old_price = Utils.findRequiredViewAsType(source, R.id.tv_old_price, "field 'tv_old_price'", TextView.class);
        target.et_begin_reading = Utils.findRequiredViewAsType(source, R.id.et_begin_reading, "field 'et_begin_reading'", DecimalLimit2EditText.class);
        target.item_bill_apply = Utils.findRequiredViewAsType(source, R.id.item_bill_apply, "field 'item_bill_apply'", CustomSingleItem.class);
    }

    @Override
    public void unbind() {
        RoomMeterChangeActivity target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.item_change_date = null;
        target.tv_pre_reading = null;
        target.et_cur_reading = null;
        target.tv_old_price = null;
        target.et_begin_reading = null;
        target.item_bill_apply = null;

        itemChangeDateView.setOnClickListener(null);
        itemChangeDateView = null;
    }
}
