/*
 * Implements ButterKnife's Unbinder for PeopleAddFragment: the constructor looks up every bound
 * view by ID in the inflated layout and assigns it to the matching public field, and unbind clears
 * all of them again.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

public class PeopleAddFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a second call.
   */
  private PeopleAddFragment target;

  /**
   * findRequiredViewAsType throws if an ID is missing from source or the view is not of the
   * requested class; the quoted field name is used in that error message.
   */
  public PeopleAddFragment_ViewBinding(PeopleAddFragment target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.ll_house_mate = Utils.findRequiredViewAsType(source, R.id.ll_house_mate, "field 'll_house_mate'", LinearLayout.class);
    target.tv_house_mate = Utils.findRequiredViewAsType(source, R.id.tv_house_mate, "field 'tv_house_mate'", TextView.class);
    target.tv_house_contact = Utils.findRequiredViewAsType(source, R.id.tv_house_contact, "field 'tv_house_contact'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.et_tenant_name = Utils.findRequiredViewAsType(source, R.id.et_tenant_name, "field 'et_tenant_name'", CleanEditText.class);
    target.et_tenant_phone = Utils.findRequiredViewAsType(source, R.id.et_tenant_phone, "field 'et_tenant_phone'", CleanEditText.class);
    target.et_idcard = Utils.findRequiredViewAsType(source, R.id.et_idcard, "field 'et_idcard'", CleanEditText.class);
    target.iv_card_front = Utils.findRequiredViewAsType(source, R.id.iv_card_front, "field 'iv_card_front'", ImageView.class);
    target.iv_card_behind = Utils.findRequiredViewAsType(source, R.id.iv_card_behind, "field 'iv_card_behind'", ImageView.class);
    target.tv_scan = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tv_scan'", TextView.class);
    target.tv_select_tenants = Utils.findRequiredViewAsType(source, R.id.tv_select_tenants, "field 'tv_select_tenants'", TextView.class);
    target.ll_remark = Utils.findRequiredViewAsType(source, R.id.ll_remark, "field 'll_remark'", LinearLayout.class);
    target.ll_idcard = Utils.findRequiredViewAsType(source, R.id.ll_idcard, "field 'll_idcard'", LinearLayout.class);
    target.ll_card_img = Utils.findRequiredViewAsType(source, R.id.ll_card_img, "field 'll_card_img'", LinearLayout.class);
    target.et_remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'et_remark'", EditText.class);
  }

  /**
   * The target reference is cleared before the fields, so a second call throws instead of silently
   * running again. Nulling every field means the fragment holds no views after unbinding, and any
   * use of them afterwards fails with a NullPointerException.
   */
  @Override
  public void unbind() {
    PeopleAddFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.ll_house_mate = null;
    target.tv_house_mate = null;
    target.tv_house_contact = null;
    target.tv_name = null;
    target.et_tenant_name = null;
    target.et_tenant_phone = null;
    target.et_idcard = null;
    target.iv_card_front = null;
    target.iv_card_behind = null;
    target.tv_scan = null;
    target.tv_select_tenants = null;
    target.ll_remark = null;
    target.ll_idcard = null;
    target.ll_card_img = null;
    target.et_remark = null;
  }
}
