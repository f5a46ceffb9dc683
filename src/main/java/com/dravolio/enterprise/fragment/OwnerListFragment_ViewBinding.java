/*
 * Finds the lease list and its empty-state view by id inside the given root view, stores them in
 * an OwnerListFragment, and nulls them again on unbind. initView uses both fields, so it must run
 * after this constructor.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class OwnerListFragment_ViewBinding implements Unbinder {
    private OwnerListFragment target;

    public OwnerListFragment_ViewBinding(OwnerListFragment target, View source) {
        this.target = target;

        target.rv_leases = Utils.findRequiredViewAsType(source, R.id.rv_leases, "field 'rv_leases'", XRecyclerView.class);
        target.view_empty = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'view_empty'", EmptyStatusView.class);
    }

    @Override
    public void unbind() {
        OwnerListFragment target = this.target;
        // A second unbind throws, because the first call has already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv_leases = null;
        target.view_empty = null;
    }
}
