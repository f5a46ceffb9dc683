/*
 * Connects `LeaseListFragment`'s recycler view and empty-state view to the inflated layout,
 * failing if either is missing or of the wrong type. `unbind` clears both fields and throws if it
 * is called a second time.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;

public class LeaseListFragment_ViewBinding implements Unbinder {
  private LeaseListFragment target;

  public LeaseListFragment_ViewBinding(LeaseListFragment target, View source) {
    this.target = target;

    target.rv_leases = Utils.findRequiredViewAsType(source, R.id.rv_leases, "field 'rv_leases'", EmptyRecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.mEmpty, "field 'mEmpty'", EmptyStatusView.class);
  }

  @Override
  public void unbind() {
    LeaseListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_leases = null;
    target.mEmpty = null;
  }
}
