/*
 * Binds MainFragment's ten view fields from a root view by id and clears them again on unbind. The
 * constructor looks each id up with butterknife's Utils.findRequiredViewAsType, passing a
 * description that names the field, and assigns the typed view straight into the fragment's public
 * fields.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.NumberRunningTextView;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // Every lookup is required, so the layout passed in must contain all ten ids with matching
    // view types for construction to succeed.
    target.tv_received = Utils.findRequiredViewAsType(source, R.id.tv_received, "field 'tv_received'", NumberRunningTextView.class);
    target.tv_receivable = Utils.findRequiredViewAsType(source, R.id.tv_receivable, "field 'tv_receivable'", NumberRunningTextView.class);
    target.rv_tenants_bill = Utils.findRequiredViewAsType(source, R.id.rv_tenants_bill, "field 'rv_tenants_bill'", RelativeLayout.class);
    target.tv_bill = Utils.findRequiredViewAsType(source, R.id.tv_bill, "field 'tv_bill'", TextView.class);
    target.tv_bill_date_over = Utils.findRequiredViewAsType(source, R.id.tv_bill_date_over, "field 'tv_bill_date_over'", TextView.class);
    target.rv_reservation = Utils.findRequiredViewAsType(source, R.id.rv_reservation, "field 'rv_reservation'", RelativeLayout.class);
    target.tv_check_in = Utils.findRequiredViewAsType(source, R.id.tv_check_in, "field 'tv_check_in'", TextView.class);
    target.tv_date_reservation_over = Utils.findRequiredViewAsType(source, R.id.tv_date_reservation_over, "field 'tv_date_reservation_over'", TextView.class);
    target.rv_mid_pages = Utils.findRequiredViewAsType(source, R.id.rv_mid_pages, "field 'rv_mid_pages'", RecyclerView.class);
    target.rv_bottom_pages = Utils.findRequiredViewAsType(source, R.id.rv_bottom_pages, "field 'rv_bottom_pages'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // unbind may run only once: the first call nulls target, and any later call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, MainFragment no longer holds its old views, and any later use of these fields
    // sees null.
    target.tv_received = null;
    target.tv_receivable = null;
    target.rv_tenants_bill = null;
    target.tv_bill = null;
    target.tv_bill_date_over = null;
    target.rv_reservation = null;
    target.tv_check_in = null;
    target.tv_date_reservation_over = null;
    target.rv_mid_pages = null;
    target.rv_bottom_pages = null;
  }
}
