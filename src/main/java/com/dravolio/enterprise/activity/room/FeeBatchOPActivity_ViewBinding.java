/*
 * Connects FeeBatchOPActivity to its layout. The constructor finds five required views, stores
 * four of them in the activity's fields, and gives each a DebouncingOnClickListener that forwards
 * the clicked view to onItemClick. All five views are also kept in the view7f fields so that
 * unbind can detach their listeners and release the activity later.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;

public class FeeBatchOPActivity_ViewBinding implements Unbinder {
    private FeeBatchOPActivity target;

    private View view7f09025e;
    private View view7f09024b;
    private View view7f090251;
    private View view7f090244;
    private View view7f0907b1;

    public FeeBatchOPActivity_ViewBinding(FeeBatchOPActivity target) {
        // The window's decor view is the root under which every id is looked up.
        this(target, target.getWindow().getDecorView());
    }

    public FeeBatchOPActivity_ViewBinding(final FeeBatchOPActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent under source, and the string names the
        // field and method for that error; castView then checks that the view is a
        // CustomSingleItem before it is stored.
        view = Utils.findRequiredView(source, R.id.item_type, "field 'item_type' and method 'onItemClick'");
        target.item_type = Utils.castView(view, R.id.item_type, "field 'item_type'", CustomSingleItem.class);
        view7f09025e = view;
        // Every bound view shares the same handler, so onItemClick tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_house, "field 'item_house' and method 'onItemClick'");
        target.item_house = Utils.castView(view, R.id.item_house, "field 'item_house'", CustomSingleItem.class);
        view7f09024b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_meter, "field 'item_meter' and method 'onItemClick'");
        target.item_meter = Utils.castView(view, R.id.item_meter, "field 'item_meter'", CustomSingleItem.class);
        view7f090251 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_date, "field 'item_date' and method 'onItemClick'");
        target.item_date = Utils.castView(view, R.id.item_date, "field 'item_date'", CustomSingleItem.class);
        view7f090244 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
        // tv_sure has no field in the activity, so it is only kept here and wired to the click
        // handler.
        view = Utils.findRequiredView(source, R.id.tv_sure, "method 'onItemClick'");
        view7f0907b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FeeBatchOPActivity target = this.target;
        // A second unbind call throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's fields and each view's listener drops the references between the
        // views and the activity held through these bindings.
        target.item_type = null;
        target.item_house = null;
        target.item_meter = null;
        target.item_date = null;

        view7f09025e.setOnClickListener(null);
        view7f09025e = null;
        view7f09024b.setOnClickListener(null);
        view7f09024b = null;
        view7f090251.setOnClickListener(null);
        view7f090251 = null;
        view7f090244.setOnClickListener(null);
        view7f090244 = null;
        view7f0907b1.setOnClickListener(null);
        view7f0907b1 = null;
    }
}
