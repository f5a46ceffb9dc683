/*
 * Binds the fl_date, stv_never_over and stv_over_date fields of OtherBillRepeatOverDateActivity to
 * the views with those ids. Clicks on both SuperTextViews are routed to the activity's onClick,
 * and unbind undoes all of this.
 */
package com.dravolio.enterprise.activity.bill;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;

public class OtherBillRepeatOverDateActivity_ViewBinding implements Unbinder {
  private OtherBillRepeatOverDateActivity target;

  private View view7f09051d;

  private View view7f090520;

  public OtherBillRepeatOverDateActivity_ViewBinding(
      OtherBillRepeatOverDateActivity target) {
    // When no root view is given, the search runs from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public OtherBillRepeatOverDateActivity_ViewBinding(
      final OtherBillRepeatOverDateActivity target, View source) {
    this.target = target;

    View view;
    target.fl_date = Utils.findRequiredViewAsType(source, R.id.fl_date, "field 'fl_date'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.stv_never_over, "field 'stv_never_over' and method 'onClick'");
    target.stv_never_over = Utils.castView(view, R.id.stv_never_over, "field 'stv_never_over'", SuperTextView.class);
    // The view is kept so that unbind can remove its listener later.
    view7f09051d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Both views share the one onClick, which tells them apart by view id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_over_date, "field 'stv_over_date' and method 'onClick'");
    target.stv_over_date = Utils.castView(view, R.id.stv_over_date, "field 'stv_over_date'", SuperTextView.class);
    view7f090520 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    OtherBillRepeatOverDateActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer holds the views after unbinding.
    target.fl_date = null;
    target.stv_never_over = null;
    target.stv_over_date = null;

    // Removing the listeners stops the views from calling back into the activity.
    view7f09051d.setOnClickListener(null);
    view7f09051d = null;
    view7f090520.setOnClickListener(null);
    view7f090520 = null;
  }
}
