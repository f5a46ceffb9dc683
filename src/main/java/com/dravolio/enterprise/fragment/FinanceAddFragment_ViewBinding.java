/*
 * Connects `FinanceAddFragment`'s six `@BindView` fields to views in an inflated layout and later
 * releases them. The constructor looks up each id in `source` and casts it to the field's type.
 * `unbind` sets every field back to `null`.
 */
package com.dravolio.enterprise.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.FinanceAddKeyboardView;

public class FinanceAddFragment_ViewBinding implements Unbinder {
  private FinanceAddFragment target;

  public FinanceAddFragment_ViewBinding(FinanceAddFragment target, View source) {
    this.target = target;

    // `findRequiredViewAsType` fails if the id is missing or the view has a different type; the
    // quoted field name is used in that error message.
    target.tv_room = Utils.findRequiredViewAsType(source, R.id.tv_room, "field 'tv_room'", TextView.class);
    target.tv_customer = Utils.findRequiredViewAsType(source, R.id.tv_customer, "field 'tv_customer'", TextView.class);
    target.tv_other = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'tv_other'", TextView.class);
    target.stv_about = Utils.findRequiredViewAsType(source, R.id.stv_about, "field 'stv_about'", SuperTextView.class);
    target.stv_fee_name = Utils.findRequiredViewAsType(source, R.id.stv_fee_name, "field 'stv_fee_name'", SuperTextView.class);
    target.view_kb = Utils.findRequiredViewAsType(source, R.id.view_kb, "field 'view_kb'", FinanceAddKeyboardView.class);
  }

  @Override
  public void unbind() {
    FinanceAddFragment target = this.target;
    // A second `unbind` throws, because `target` was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this binding no longer holds the
    // fragment.
    this.target = null;

    target.tv_room = null;
    target.tv_customer = null;
    target.tv_other = null;
    target.stv_about = null;
    target.stv_fee_name = null;
    target.view_kb = null;
  }
}
