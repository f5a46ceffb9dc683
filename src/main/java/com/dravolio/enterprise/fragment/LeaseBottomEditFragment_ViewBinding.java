/*
 * Connects `LeaseBottomEditFragment`'s four `@BindView` fields to their views in the inflated
 * layout and clears them on `unbind`.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.RemarkView;

public class LeaseBottomEditFragment_ViewBinding implements Unbinder {
  private LeaseBottomEditFragment target;

  public LeaseBottomEditFragment_ViewBinding(LeaseBottomEditFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not of the stated class.
    target.sc_remind = Utils.findRequiredViewAsType(source, R.id.sc_remind, "field 'sc_remind'", SwitchCompat.class);
    target.ll_remind_time = Utils.findRequiredViewAsType(source, R.id.ll_remind_time, "field 'll_remind_time'", LinearLayout.class);
    target.tv_remind_time = Utils.findRequiredViewAsType(source, R.id.tv_remind_time, "field 'tv_remind_time'", TextView.class);
    target.view_remark = Utils.findRequiredViewAsType(source, R.id.view_remark, "field 'view_remark'", RemarkView.class);
  }

  @Override
  public void unbind() {
    LeaseBottomEditFragment target = this.target;
    // `unbind` may be called only once; a second call throws because `target` was already set to
    // `null`.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sc_remind = null;
    target.ll_remind_time = null;
    target.tv_remind_time = null;
    target.view_remark = null;
  }
}
