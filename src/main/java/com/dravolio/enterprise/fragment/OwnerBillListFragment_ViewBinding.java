/*
 * Connects OwnerBillListFragment's five view fields to the views in its layout and releases them
 * again. The constructor looks each view up by id and type, failing when one is missing or has
 * another type; unbind may run only once, as a second call throws.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class OwnerBillListFragment_ViewBinding implements Unbinder {
  private OwnerBillListFragment target;

  public OwnerBillListFragment_ViewBinding(OwnerBillListFragment target, View source) {
    this.target = target;

    target.rv_bills = Utils.findRequiredViewAsType(source, R.id.rv_bills, "field 'rv_bills'", XRecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.mEmpty, "field 'mEmpty'", EmptyStatusView.class);
    target.ll_operation = Utils.findRequiredViewAsType(source, R.id.ll_operation, "field 'll_operation'", LinearLayout.class);
    target.tv_operation = Utils.findRequiredViewAsType(source, R.id.tv_operation, "field 'tv_operation'", TextView.class);
    target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    OwnerBillListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail, and the nulled fields keep the
    // fragment from holding on to views after unbinding.
    this.target = null;

    target.rv_bills = null;
    target.mEmpty = null;
    target.ll_operation = null;
    target.tv_operation = null;
    target.fl_content = null;
  }
}
