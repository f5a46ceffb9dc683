/*
 * Connects an OtherBillAddFragment to the views of its inflated layout. The constructor looks up
 * each required id under the given root, stores typed references in the fragment's fields, and
 * attaches debounced click listeners that all forward to the fragment's single onClick(View). The
 * clickable views are also kept in this object's own fields, so unbind can later detach their
 * listeners. Construction needs the inflated layout, and unbind may run only once: a second call
 * throws.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

/**
 * The target is held only between construction and unbind; a null target marks the bindings as
 * cleared.
 */
public class OtherBillAddFragment_ViewBinding implements Unbinder {
  private OtherBillAddFragment target;

  /**
   * Each View field below keeps a clickable view apart from the fragment's typed field, so unbind
   * can remove its listener, including for the views the fragment has no field for.
   */
  private View tvRoomView;

  private View tvCustomerView;

  private View tvOtherView;

  private View stvAboutView;

  private View stvFeeNameView;

  private View stvDateView;

  private View stvPeriodsView;

  private View stvCleanDateView;

  private View stvRemindTimeView;

  private View stvToAccountDateView;

  private View stvToAccountPathView;

  /**
   * Each required lookup throws when its id is missing under source or the view has another type,
   * naming the field or method in the message. Binding stops at the first missing id, with earlier
   * fields already assigned.
   */
  public OtherBillAddFragment_ViewBinding(final OtherBillAddFragment target, View source) {
    this.target = target;

    target.stv_bill_name = Utils.findRequiredViewAsType(source, R.id.stv_bill_name, "field 'stv_bill_name'", SuperTextView.class);
    target.ll_about = Utils.findRequiredViewAsType(source, R.id.ll_about, "field 'll_about'", LinearLayout.class);
    // One local is reused for every clickable view: it is found untyped, cast for the fragment's
    // field, saved for unbind, then given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_room, "field 'tv_room' and method 'onClick'");
    target.tv_room = Utils.castView(view, R.id.tv_room, "field 'tv_room'", TextView.class);
    tvRoomView = view;
    // The debouncing listener swallows clicks that arrive in quick succession, so a double tap
    // reaches onClick once. Every view here routes to the same target.onClick, which has to tell
    // them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_customer, "field 'tv_customer' and method 'onClick'");
    target.tv_customer = Utils.castView(view, R.id.tv_customer, "field 'tv_customer'", TextView.class);
    tvCustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_other, "field 'tv_other' and method 'onClick'");
    target.tv_other = Utils.castView(view, R.id.tv_other, "field 'tv_other'", TextView.class);
    tvOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_about, "field 'stv_about' and method 'onClick'");
    target.stv_about = Utils.castView(view, R.id.stv_about, "field 'stv_about'", SuperTextView.class);
    stvAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_fee_name, "field 'stv_fee_name' and method 'onClick'");
    target.stv_fee_name = Utils.castView(view, R.id.stv_fee_name, "field 'stv_fee_name'", SuperTextView.class);
    stvFeeNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views are typed lookups with no listener, so they need no saved View field.
    target.tv_money_unit = Utils.findRequiredViewAsType(source, R.id.tv_money_unit, "field 'tv_money_unit'", TextView.class);
    target.et_money = Utils.findRequiredViewAsType(source, R.id.et_money, "field 'et_money'", DecimalLimit2EditText.class);
    target.ll_un_to_account = Utils.findRequiredViewAsType(source, R.id.ll_un_to_account, "field 'll_un_to_account'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.stv_date, "field 'stv_date' and method 'onClick'");
    target.stv_date = Utils.castView(view, R.id.stv_date, "field 'stv_date'", SuperTextView.class);
    stvDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.stv_repeat = Utils.findRequiredViewAsType(source, R.id.stv_repeat, "field 'stv_repeat'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.stv_periods, "field 'stv_periods' and method 'onClick'");
    target.stv_periods = Utils.castView(view, R.id.stv_periods, "field 'stv_periods'", SuperTextView.class);
    stvPeriodsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_clean_date, "field 'stv_clean_date' and method 'onClick'");
    target.stv_clean_date = Utils.castView(view, R.id.stv_clean_date, "field 'stv_clean_date'", SuperTextView.class);
    stvCleanDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.stv_remind = Utils.findRequiredViewAsType(source, R.id.stv_remind, "field 'stv_remind'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.stv_remind_time, "field 'stv_remind_time' and method 'onClick'");
    target.stv_remind_time = Utils.castView(view, R.id.stv_remind_time, "field 'stv_remind_time'", SuperTextView.class);
    stvRemindTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.view_remark = Utils.findRequiredViewAsType(source, R.id.view_remark, "field 'view_remark'", RemarkView.class);
    // This view and the next take clicks but have no field on the fragment. The description string
    // names only the method, and the saved View is the only reference kept.
    view = Utils.findRequiredView(source, R.id.stv_to_account_date, "method 'onClick'");
    stvToAccountDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_to_account_path, "method 'onClick'");
    stvToAccountPathView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Reading and nulling this.target before anything else makes a second call throw instead of
   * clearing fields twice.
   */
  @Override
  public void unbind() {
    OtherBillAddFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the old view tree, so code that
    // touches them after unbind sees null.
    target.stv_bill_name = null;
    target.ll_about = null;
    target.tv_room = null;
    target.tv_customer = null;
    target.tv_other = null;
    target.stv_about = null;
    target.stv_fee_name = null;
    target.tv_money_unit = null;
    target.et_money = null;
    target.ll_un_to_account = null;
    target.stv_date = null;
    target.stv_repeat = null;
    target.stv_periods = null;
    target.stv_clean_date = null;
    target.stv_remind = null;
    target.stv_remind_time = null;
    target.view_remark = null;

    // Listeners are removed before the saved views are dropped because each anonymous listener
    // captures the fragment, and the views would otherwise keep it reachable.
    tvRoomView.setOnClickListener(null);
    tvRoomView = null;
    tvCustomerView.setOnClickListener(null);
    tvCustomerView = null;
    tvOtherView.setOnClickListener(null);
    tvOtherView = null;
    stvAboutView.setOnClickListener(null);
    stvAboutView = null;
    stvFeeNameView.setOnClickListener(null);
    stvFeeNameView = null;
    stvDateView.setOnClickListener(null);
    stvDateView = null;
    stvPeriodsView.setOnClickListener(null);
    stvPeriodsView = null;
    stvCleanDateView.setOnClickListener(null);
    stvCleanDateView = null;
    stvRemindTimeView.setOnClickListener(null);
    stvRemindTimeView = null;
    stvToAccountDateView.setOnClickListener(null);
    stvToAccountDateView = null;
    stvToAccountPathView.setOnClickListener(null);
    stvToAccountPathView = null;
  }
}
