/*
 * Wires the rent adjustment list screen to its layout: it looks up the recycler view and the empty
 * view into the activity's fields, and routes clicks on the add button to the activity's onClick.
 * unbind reverses this and may run only once.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;

public class LeaseRentUpdListActivity_ViewBinding implements Unbinder {
    private LeaseRentUpdListActivity target;

    private View view7f0902d8;

    public LeaseRentUpdListActivity_ViewBinding(LeaseRentUpdListActivity target) {
        // Uses the window's decor view as the root for all view lookups.
        this(target, target.getWindow().getDecorView());
    }

    public LeaseRentUpdListActivity_ViewBinding(final LeaseRentUpdListActivity target, View source) {
        this.target = target;

        View view;
        target.rv_rent_upds = Utils.findRequiredViewAsType(source, R.id.rv_rent_upds, "field 'rv_rent_upds'", EmptyRecyclerView.class);
        target.view_empty = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'view_empty'", EmptyStatusView.class);
        // The button is kept in a field so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.tv_btn, "method 'onClick'");
        view7f0902d8 = view;
        // The debouncing listener drops rapid repeat taps before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LeaseRentUpdListActivity target = this.target;
        // A second unbind throws, since the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_rent_upds = null;
        target.view_empty = null;

        view7f0902d8.setOnClickListener(null);
        view7f0902d8 = null;
    }
}
