/*
 * Binds the header and list views of ProfitReportFragment by id and releases them again. The
 * constructor fails if either required view is missing or has the wrong type; unbind clears both
 * fields.
 */
package com.dravolio.enterprise.fragment.finance;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.ReportHeadView;

public class ProfitReportFragment_ViewBinding implements Unbinder {
  private ProfitReportFragment target;

  public ProfitReportFragment_ViewBinding(ProfitReportFragment target, View source) {
    this.target = target;

    target.view_head = Utils.findRequiredViewAsType(source, R.id.view_head, "field 'view_head'", ReportHeadView.class);
    target.rv_report = Utils.findRequiredViewAsType(source, R.id.rv_report, "field 'rv_report'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ProfitReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call hits the exception above.
    this.target = null;

    target.view_head = null;
    target.rv_report = null;
  }
}
