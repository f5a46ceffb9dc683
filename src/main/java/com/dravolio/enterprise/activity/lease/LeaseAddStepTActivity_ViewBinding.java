/*
 * Fills the activity's view fields with views found by id under a given root, and clears them
 * again on unbind. Utils.findRequiredViewAsType looks up each id and casts the view to the field's
 * type, failing with the quoted field name in the message if the view is missing or of another
 * type.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;
import com.dravolio.enterprise.widgets.StepHorView;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;

public class LeaseAddStepTActivity_ViewBinding implements Unbinder {
  private LeaseAddStepTActivity target;

  /**
   * With no root given, the activity window's decor view is searched, so the content layout must
   * already be set when this runs.
   */
  public LeaseAddStepTActivity_ViewBinding(LeaseAddStepTActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every field is required, so a layout lacking any one of these ids makes construction fail
   * rather than leave a null field.
   */
  public LeaseAddStepTActivity_ViewBinding(LeaseAddStepTActivity target, View source) {
    this.target = target;

    target.rl_head = Utils.findRequiredViewAsType(source, R.id.rl_head, "field 'rl_head'", RelativeLayout.class);
    target.sl_content = Utils.findRequiredViewAsType(source, R.id.sl_content, "field 'sl_content'", ScrollView.class);
    target.shv_view = Utils.findRequiredViewAsType(source, R.id.shv_view, "field 'shv_view'", StepHorView.class);
    target.ll_fee_item = Utils.findRequiredViewAsType(source, R.id.ll_fee_item, "field 'll_fee_item'", LinearLayout.class);
    target.tv_fee_title = Utils.findRequiredViewAsType(source, R.id.tv_fee_title, "field 'tv_fee_title'", TextView.class);
    target.view_deposits = Utils.findRequiredViewAsType(source, R.id.view_deposits, "field 'view_deposits'", LeaseDepositsView.class);
    target.view_fees = Utils.findRequiredViewAsType(source, R.id.view_fees, "field 'view_fees'", LeaseFeesView.class);
    target.ll_hydropower = Utils.findRequiredViewAsType(source, R.id.ll_hydropower, "field 'll_hydropower'", LinearLayout.class);
    target.stv_hydropower_period = Utils.findRequiredViewAsType(source, R.id.stv_hydropower_period, "field 'stv_hydropower_period'", SuperTextView.class);
    target.stv_hydropower = Utils.findRequiredViewAsType(source, R.id.stv_hydropower, "field 'stv_hydropower'", SuperTextView.class);
    target.stv_bill_start_date = Utils.findRequiredViewAsType(source, R.id.stv_bill_start_date, "field 'stv_bill_start_date'", SuperTextView.class);
    target.stv_rent_collection_day = Utils.findRequiredViewAsType(source, R.id.stv_rent_collection_day, "field 'stv_rent_collection_day'", SuperTextView.class);
    target.tv_equipment_title = Utils.findRequiredViewAsType(source, R.id.tv_equipment_title, "field 'tv_equipment_title'", TextView.class);
    target.view_equipments = Utils.findRequiredViewAsType(source, R.id.view_equipments, "field 'view_equipments'", RoomEquipmentsEditView.class);
  }

  /**
   * Nulls the same fourteen fields that the constructor set, so the activity drops its references
   * to the views.
   */
  @Override
  public void unbind() {
    LeaseAddStepTActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_head = null;
    target.sl_content = null;
    target.shv_view = null;
    target.ll_fee_item = null;
    target.tv_fee_title = null;
    target.view_deposits = null;
    target.view_fees = null;
    target.ll_hydropower = null;
    target.stv_hydropower_period = null;
    target.stv_hydropower = null;
    target.stv_bill_start_date = null;
    target.stv_rent_collection_day = null;
    target.tv_equipment_title = null;
    target.view_equipments = null;
  }
}
