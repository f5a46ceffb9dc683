/*
 * Binds ten of OwnerAccountEditFragment's view fields to views found under the given root and sets
 * them back to null in unbind. No listeners are attached here, because the fragment installs its
 * own click handling in initView.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

public class OwnerAccountEditFragment_ViewBinding implements Unbinder {
  private OwnerAccountEditFragment target;

  /**
   * Each lookup throws when its id is missing or the view has another type, so the layout must
   * contain every one of these ids with the matching widget class.
   */
  public OwnerAccountEditFragment_ViewBinding(OwnerAccountEditFragment target, View source) {
    this.target = target;

    target.stv_account_type = Utils.findRequiredViewAsType(source, R.id.stv_account_type, "field 'stv_account_type'", SuperTextView.class);
    target.ll_bank = Utils.findRequiredViewAsType(source, R.id.ll_bank, "field 'll_bank'", LinearLayoutCompat.class);
    target.et_account_name = Utils.findRequiredViewAsType(source, R.id.et_account_name, "field 'et_account_name'", CleanEditText.class);
    target.et_account_code = Utils.findRequiredViewAsType(source, R.id.et_account_code, "field 'et_account_code'", CleanEditText.class);
    target.et_account_bank = Utils.findRequiredViewAsType(source, R.id.et_account_bank, "field 'et_account_bank'", CleanEditText.class);
    target.ll_other = Utils.findRequiredViewAsType(source, R.id.ll_other, "field 'll_other'", LinearLayoutCompat.class);
    target.tv_other_name = Utils.findRequiredViewAsType(source, R.id.tv_other_name, "field 'tv_other_name'", TextView.class);
    target.et_other_name = Utils.findRequiredViewAsType(source, R.id.et_other_name, "field 'et_other_name'", CleanEditText.class);
    target.tv_other_code = Utils.findRequiredViewAsType(source, R.id.tv_other_code, "field 'tv_other_code'", TextView.class);
    target.et_other_code = Utils.findRequiredViewAsType(source, R.id.et_other_code, "field 'et_other_code'", CleanEditText.class);
  }

  @Override
  public void unbind() {
    // Nulling target first makes a second unbind throw rather than repeat the clears. After unbind
    // the fragment's fields are null, which is why acceptRxBus checks the card field before
    // reading it.
    OwnerAccountEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stv_account_type = null;
    target.ll_bank = null;
    target.et_account_name = null;
    target.et_account_code = null;
    target.et_account_bank = null;
    target.ll_other = null;
    target.tv_other_name = null;
    target.et_other_name = null;
    target.tv_other_code = null;
    target.et_other_code = null;
  }
}
