/*
 * Binds the six view fields of LeaseDetailActivity by resource id from a root view and clears them
 * again, in the pattern Butterknife uses for its binding classes. The one-argument constructor
 * uses the window's decor view as the root. Each lookup must find a view of the stated type, or
 * the Utils call fails and names the quoted field.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.dravolio.enterprise.widgets.lease.LeaseBottomOp;
import com.google.android.material.tabs.TabLayout;

public class LeaseDetailActivity_ViewBinding implements Unbinder {
  private LeaseDetailActivity target;

  public LeaseDetailActivity_ViewBinding(LeaseDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LeaseDetailActivity_ViewBinding(LeaseDetailActivity target, View source) {
    this.target = target;

    target.table_layout = Utils.findRequiredViewAsType(source, R.id.table_layout, "field 'table_layout'", TabLayout.class);
    target.vp_show = Utils.findRequiredViewAsType(source, R.id.vp_show, "field 'vp_show'", CustomViewPager.class);
    target.op_bottom = Utils.findRequiredViewAsType(source, R.id.op_bottom, "field 'op_bottom'", LeaseBottomOp.class);
    target.ll_his_bottom = Utils.findRequiredViewAsType(source, R.id.ll_his_bottom, "field 'll_his_bottom'", LinearLayoutCompat.class);
    target.tv_revoke_checkout = Utils.findRequiredViewAsType(source, R.id.tv_revoke_checkout, "field 'tv_revoke_checkout'", TextView.class);
    target.tv_contact = Utils.findRequiredViewAsType(source, R.id.tv_contact, "field 'tv_contact'", TextView.class);
  }

  /**
   * unbind nulls every bound field and can run only once. A second call finds target already null
   * and throws.
   */
  @Override
  public void unbind() {
    LeaseDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.table_layout = null;
    target.vp_show = null;
    target.op_bottom = null;
    target.ll_his_bottom = null;
    target.tv_revoke_checkout = null;
    target.tv_contact = null;
  }
}
