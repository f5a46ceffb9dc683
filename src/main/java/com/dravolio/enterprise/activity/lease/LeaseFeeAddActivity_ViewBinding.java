/*
 * Connects each view field of LeaseFeeAddActivity to the view with the matching id, and sets the
 * fields to null again in unbind. The one-argument constructor searches the activity window's
 * decor view, so it must run after the layout has been set. The two-argument constructor accepts
 * any root view. Each lookup is required: if an id is missing or its view has another type, the
 * lookup fails and names the field in its message.
 */
package com.dravolio.enterprise.activity.lease;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

public class LeaseFeeAddActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks these bindings as cleared.
   */
  private LeaseFeeAddActivity target;

  public LeaseFeeAddActivity_ViewBinding(LeaseFeeAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LeaseFeeAddActivity_ViewBinding(LeaseFeeAddActivity target, View source) {
    this.target = target;

    target.tv_fee_name = Utils.findRequiredViewAsType(source, R.id.tv_fee_name, "field 'tv_fee_name'", TextView.class);
    target.et_price = Utils.findRequiredViewAsType(source, R.id.et_price, "field 'et_price'", DecimalLimit2EditText.class);
    target.tv_unit1 = Utils.findRequiredViewAsType(source, R.id.tv_unit1, "field 'tv_unit1'", TextView.class);
    target.et_floor_account = Utils.findRequiredViewAsType(source, R.id.et_floor_account, "field 'et_floor_account'", DecimalLimit2EditText.class);
    target.et_times = Utils.findRequiredViewAsType(source, R.id.et_times, "field 'et_times'", DecimalLimit2EditText.class);
    target.et_loss = Utils.findRequiredViewAsType(source, R.id.et_loss, "field 'et_loss'", DecimalLimit2EditText.class);
    target.tv_unit2 = Utils.findRequiredViewAsType(source, R.id.tv_unit2, "field 'tv_unit2'", TextView.class);
    target.et_begin_reading = Utils.findRequiredViewAsType(source, R.id.et_begin_reading, "field 'et_begin_reading'", DecimalLimit2EditText.class);
    target.tv_unit3 = Utils.findRequiredViewAsType(source, R.id.tv_unit3, "field 'tv_unit3'", TextView.class);
    target.group_meter = Utils.findRequiredViewAsType(source, R.id.group_meter, "field 'group_meter'", Group.class);
    target.tv_des = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tv_des'", TextView.class);
    target.tv_des2 = Utils.findRequiredViewAsType(source, R.id.tv_des2, "field 'tv_des2'", TextView.class);
  }

  @Override
  public void unbind() {
    LeaseFeeAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_fee_name = null;
    target.et_price = null;
    target.tv_unit1 = null;
    target.et_floor_account = null;
    target.et_times = null;
    target.et_loss = null;
    target.tv_unit2 = null;
    target.et_begin_reading = null;
    target.tv_unit3 = null;
    target.group_meter = null;
    target.tv_des = null;
    target.tv_des2 = null;
  }
}
