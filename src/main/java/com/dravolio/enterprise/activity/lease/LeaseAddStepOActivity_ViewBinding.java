/*
 * Connects LeaseAddStepOActivity to the views of its layout: each named view is looked up under a
 * root view, checked against its expected class and stored in the activity's field. Sixteen views
 * also get a click listener, and every listener forwards to the activity's single onClick(View),
 * so that method must tell the views apart by id. The four period views (tv_month3, tv_month6,
 * tv_year1, tv_year2) are also gathered into the selectYears list, and the all_days string array
 * is loaded into allDays. Everything set up here is undone by unbind(), which the owner calls
 * once, typically when the activity is destroyed.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

public class LeaseAddStepOActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind() runs; null afterwards, which is how a second unbind()
   * is detected.
   */
  private LeaseAddStepOActivity target;

  /**
   * Each clickable view is kept here only so unbind() can detach its listener; the anonymous
   * listeners capture the activity, so a view left with one would keep the activity reachable.
   */
  private View ivImageAddClickView;
  private View stvAboutHouseClickView;
  private View stvUploadContractClickView;
  private View stvLeaseStartDateClickView;
  private View stvLeaseEndDateNClickView;
  private View tvLeaseEndDateClickView;
  private View stvPaymentPeriodsClickView;
  private View stvBillStartDateClickView;
  private View stvRentCollectionDayClickView;
  private View itemRentAdjustClickView;
  private View stvRemindTimeClickView;
  private View stvHouseMateAddClickView;
  private View tvMonth3ClickView;
  private View tvMonth6ClickView;
  private View tvYear1ClickView;
  private View tvYear2ClickView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set; otherwise the required lookups below find nothing and fail.
   */
  public LeaseAddStepOActivity_ViewBinding(LeaseAddStepOActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils.findRequired* call throws if the id is missing under source, and
   * castView/findRequiredViewAsType throw if the view is of another class; the quoted text names
   * the field or method in that error, so a layout change surfaces here at bind time rather than
   * later as a null field.
   */
  public LeaseAddStepOActivity_ViewBinding(LeaseAddStepOActivity target, View source) {
    this.target = target;

    target.sv_content = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'sv_content'", ScrollView.class);
    // A ConstraintLayout Group changes the visibility of all the views it references at once, so
    // setting visibility on group_top (and group_lease below) shows or hides whole sections.
    target.group_top = Utils.findRequiredViewAsType(source, R.id.group_top, "field 'group_top'", Group.class);
    View view;
    // Views that are both a field and a click source are looked up once as plain View, cast for
    // the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.iv_image_add, "field 'iv_image_add' and method 'onClick'");
    target.iv_image_add = Utils.castView(view, R.id.iv_image_add, "field 'iv_image_add'", ImageView.class);
    ivImageAddClickView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap runs onClick once and opens no duplicate picker or page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target here is the constructor parameter captured by the listener, not the field, so it
        // stays valid inside the listener after unbind() nulls this.target.
        target.onClick(v);
      }
    });
    target.tv_photo_count = Utils.findRequiredViewAsType(source, R.id.tv_photo_count, "field 'tv_photo_count'", ShapeTextView.class);
    target.ll_housemate = Utils.findRequiredViewAsType(source, R.id.ll_housemate, "field 'll_housemate'", LinearLayoutCompat.class);
    view = Utils.findRequiredView(source, R.id.stv_about_house, "field 'stv_about_house' and method 'onClick'");
    target.stv_about_house = Utils.castView(view, R.id.stv_about_house, "field 'stv_about_house'", SuperTextView.class);
    stvAboutHouseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_upload_contract, "field 'stv_upload_contract' and method 'onClick'");
    target.stv_upload_contract = Utils.castView(view, R.id.stv_upload_contract, "field 'stv_upload_contract'", SuperTextView.class);
    stvUploadContractClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_lease_start_date, "field 'stv_lease_start_date' and method 'onClick'");
    target.stv_lease_start_date = Utils.castView(view, R.id.stv_lease_start_date, "field 'stv_lease_start_date'", SuperTextView.class);
    stvLeaseStartDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_lease_end_date_n, "field 'stv_lease_end_date_n' and method 'onClick'");
    target.stv_lease_end_date_n = Utils.castView(view, R.id.stv_lease_end_date_n, "field 'stv_lease_end_date_n'", SuperTextView.class);
    stvLeaseEndDateNClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lease_end_date, "field 'tv_lease_end_date' and method 'onClick'");
    target.tv_lease_end_date = Utils.castView(view, R.id.tv_lease_end_date, "field 'tv_lease_end_date'", TextView.class);
    tvLeaseEndDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.stv_payment_periods, "field 'stv_payment_periods' and method 'onClick'");
    target.stv_payment_periods = Utils.castView(view, R.id.stv_payment_periods, "field 'stv_payment_periods'", SuperTextView.class);
    stvPaymentPeriodsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.et_rent = Utils.findRequiredViewAsType(source, R.id.et_rent, "field 'et_rent'", DecimalLimit2EditText.class);
    target.tv_unit_label = Utils.findRequiredViewAsType(source, R.id.tv_unit_label, "field 'tv_unit_label'", TextView.class);
    target.tv_rent_hint = Utils.findRequiredViewAsType(source, R.id.tv_rent_hint, "field 'tv_rent_hint'", TextView.class);
    target.et_deposit = Utils.findRequiredViewAsType(source, R.id.et_deposit, "field 'et_deposit'", DecimalLimit2EditText.class);
    view = Utils.findRequiredView(source, R.id.stv_bill_start_date, "field 'stv_bill_start_date' and method 'onClick'");
    target.stv_bill_start_date = Utils.castView(view, R.id.stv_bill_start_date, "field 'stv_bill_start_date'", SuperTextView.class);
    stvBillStartDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.stv_bill_deposit_alone = Utils.findRequiredViewAsType(source, R.id.stv_bill_deposit_alone, "field 'stv_bill_deposit_alone'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.stv_rent_collection_day, "field 'stv_rent_collection_day' and method 'onClick'");
    target.stv_rent_collection_day = Utils.castView(view, R.id.stv_rent_collection_day, "field 'stv_rent_collection_day'", SuperTextView.class);
    stvRentCollectionDayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_rent_adjust, "field 'item_rent_adjust' and method 'onClick'");
    target.item_rent_adjust = Utils.castView(view, R.id.item_rent_adjust, "field 'item_rent_adjust'", CustomSingleItem.class);
    itemRentAdjustClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound after the rent and bill rows it sits among; binding order follows the layout fields
    // and has no effect on behaviour, since all lookups are independent.
    target.group_lease = Utils.findRequiredViewAsType(source, R.id.group_lease, "field 'group_lease'", Group.class);
    target.stv_remind = Utils.findRequiredViewAsType(source, R.id.stv_remind, "field 'stv_remind'", SuperTextView.class);
    view = Utils.findRequiredView(source, R.id.stv_remind_time, "field 'stv_remind_time' and method 'onClick'");
    target.stv_remind_time = Utils.castView(view, R.id.stv_remind_time, "field 'stv_remind_time'", SuperTextView.class);
    stvRemindTimeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.view_remark = Utils.findRequiredViewAsType(source, R.id.view_remark, "field 'view_remark'", RemarkView.class);
    // The add-housemate button has no field in the activity; it exists only as a click source, so
    // its view is reachable only through stvHouseMateAddClickView.
    view = Utils.findRequiredView(source, R.id.stv_house_mate_add, "method 'onClick'");
    stvHouseMateAddClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The four period buttons are bound here for clicks only; their TextView references reach the
    // activity through selectYears instead of individual fields.
    view = Utils.findRequiredView(source, R.id.tv_month3, "method 'onClick'");
    tvMonth3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_month6, "method 'onClick'");
    tvMonth6ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_year1, "method 'onClick'");
    tvYear1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_year2, "method 'onClick'");
    tvYear2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Looks the four period views up a second time and builds the list in the fixed order month3,
    // month6, year1, year2, so an index into selectYears maps to that period. listFilteringNull
    // removes nulls, but every lookup here is required, so the list always has four entries.
    target.selectYears = Utils.listFilteringNull(Utils.<TextView>findRequiredViewAsType(source, R.id.tv_month3, "field 'selectYears'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.tv_month6, "field 'selectYears'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.tv_year1, "field 'selectYears'", TextView.class), Utils.<TextView>findRequiredViewAsType(source, R.id.tv_year2, "field 'selectYears'", TextView.class));

    // Resources come from the source view's context, which for the decor-view constructor is the
    // activity itself.
    Context context = source.getContext();
    Resources res = context.getResources();
    // allDays is read from a resource rather than a view, so it needs no matching id in the layout
    // and is left in place by unbind().
    target.allDays = res.getStringArray(R.array.all_days);
  }

  @Override
  public void unbind() {
    // Copies the field to a local, then nulls the field before any clearing, so a repeat call hits
    // the exception instead of clearing twice.
    LeaseAddStepOActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only fields assigned in the constructor are cleared; views without a field, like the
    // housemate button, are released through their click-view fields below.
    target.sv_content = null;
    target.group_top = null;
    target.iv_image_add = null;
    target.tv_photo_count = null;
    target.ll_housemate = null;
    target.stv_about_house = null;
    target.stv_upload_contract = null;
    target.stv_lease_start_date = null;
    target.stv_lease_end_date_n = null;
    target.tv_lease_end_date = null;
    target.stv_payment_periods = null;
    target.et_rent = null;
    target.tv_unit_label = null;
    target.tv_rent_hint = null;
    target.et_deposit = null;
    target.stv_bill_start_date = null;
    target.stv_bill_deposit_alone = null;
    target.stv_rent_collection_day = null;
    target.item_rent_adjust = null;
    target.group_lease = null;
    target.stv_remind = null;
    target.stv_remind_time = null;
    target.view_remark = null;
    target.selectYears = null;

    // Listeners are removed before dropping each reference; nulling the field alone would leave
    // the view still holding a listener that captures the activity.
    ivImageAddClickView.setOnClickListener(null);
    ivImageAddClickView = null;
    stvAboutHouseClickView.setOnClickListener(null);
    stvAboutHouseClickView = null;
    stvUploadContractClickView.setOnClickListener(null);
    stvUploadContractClickView = null;
    stvLeaseStartDateClickView.setOnClickListener(null);
    stvLeaseStartDateClickView = null;
    stvLeaseEndDateNClickView.setOnClickListener(null);
    stvLeaseEndDateNClickView = null;
    tvLeaseEndDateClickView.setOnClickListener(null);
    tvLeaseEndDateClickView = null;
    stvPaymentPeriodsClickView.setOnClickListener(null);
    stvPaymentPeriodsClickView = null;
    stvBillStartDateClickView.setOnClickListener(null);
    stvBillStartDateClickView = null;
    stvRentCollectionDayClickView.setOnClickListener(null);
    stvRentCollectionDayClickView = null;
    itemRentAdjustClickView.setOnClickListener(null);
    itemRentAdjustClickView = null;
    stvRemindTimeClickView.setOnClickListener(null);
    stvRemindTimeClickView = null;
    stvHouseMateAddClickView.setOnClickListener(null);
    stvHouseMateAddClickView = null;
    // The period views are cleared here as click sources; their entries in selectYears went away
    // when that list was nulled above.
    tvMonth3ClickView.setOnClickListener(null);
    tvMonth3ClickView = null;
    tvMonth6ClickView.setOnClickListener(null);
    tvMonth6ClickView = null;
    tvYear1ClickView.setOnClickListener(null);
    tvYear1ClickView = null;
    tvYear2ClickView.setOnClickListener(null);
    tvYear2ClickView = null;
  }
}
