/*
 * Binds RoomDetailActivity's three layout views to its fields by id and clears them again on
 * unbind.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.dravolio.enterprise.widgets.RoomOpView;
import com.google.android.material.tabs.TabLayout;

public class RoomDetailActivity_ViewBinding implements Unbinder {
  private RoomDetailActivity target;

  public RoomDetailActivity_ViewBinding(RoomDetailActivity target) {
    // With no source view given, the window's decor view serves as the root searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public RoomDetailActivity_ViewBinding(RoomDetailActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the given class; the quoted field name
    // labels the error raised when that fails.
    target.table_layout = Utils.findRequiredViewAsType(source, R.id.table_layout, "field 'table_layout'", TabLayout.class);
    target.vp_show = Utils.findRequiredViewAsType(source, R.id.vp_show, "field 'vp_show'", CustomViewPager.class);
    target.view_op = Utils.findRequiredViewAsType(source, R.id.view_op, "field 'view_op'", RoomOpView.class);
  }

  @Override
  public void unbind() {
    RoomDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the check above and throws.
    this.target = null;

    target.table_layout = null;
    target.vp_show = null;
    target.view_op = null;
  }
}
