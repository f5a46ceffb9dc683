/*
 * Links the fragment's five annotated view fields to the inflated layout and releases them. The
 * constructor looks each view up by id in the source view and assigns it with the expected class,
 * failing if one is missing or of another type; unbind clears the fields afterwards.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.filter.FilterManyCondView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class BillUnCollectFragment_ViewBinding implements Unbinder {
  private BillUnCollectFragment target;

  public BillUnCollectFragment_ViewBinding(BillUnCollectFragment target, View source) {
    this.target = target;

    target.filter = Utils.findRequiredViewAsType(source, R.id.filter, "field 'filter'", FilterManyCondView.class);
    target.rv_bills = Utils.findRequiredViewAsType(source, R.id.rv_bills, "field 'rv_bills'", XRecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.mEmpty, "field 'mEmpty'", EmptyStatusView.class);
    target.ll_operation = Utils.findRequiredViewAsType(source, R.id.ll_operation, "field 'll_operation'", LinearLayout.class);
    target.tv_operation = Utils.findRequiredViewAsType(source, R.id.tv_operation, "field 'tv_operation'", TextView.class);
  }

  @Override
  public void unbind() {
    BillUnCollectFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filter = null;
    target.rv_bills = null;
    target.mEmpty = null;
    target.ll_operation = null;
    target.tv_operation = null;
  }
}
