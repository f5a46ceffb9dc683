/*
 * Binds MeterChangeStartActivity's two annotated fields to the house name text and the room list
 * found in a given view, and clears both again in unbind.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;

public class MeterChangeStartActivity_ViewBinding implements Unbinder {
    private MeterChangeStartActivity target;

    public MeterChangeStartActivity_ViewBinding(MeterChangeStartActivity target) {
        // Without an explicit view, the lookups run against the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public MeterChangeStartActivity_ViewBinding(MeterChangeStartActivity target, View source) {
        this.target = target;

        target.tv_house_name = Utils.findRequiredViewAsType(source, R.id.tv_house_name, "field 'tv_house_name'", TextView.class);
        target.rv_meters = Utils.findRequiredViewAsType(source, R.id.rv_meter_rooms, "field 'rv_meters'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MeterChangeStartActivity target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_house_name = null;
        target.rv_meters = null;
    }
}
