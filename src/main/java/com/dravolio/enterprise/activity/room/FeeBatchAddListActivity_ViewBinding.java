/*
 * Wires FeeBatchAddListActivity's view fields to views found by id and sends tv_save clicks
 * through a DebouncingOnClickListener to onItemClick. unbind nulls those fields and detaches the
 * click listener; it works once, and a second call throws IllegalStateException.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.widgets.MeterReadingKeyboardView;

public class FeeBatchAddListActivity_ViewBinding implements Unbinder {
  private FeeBatchAddListActivity target;

  /**
   * Keeps the tv_save view so unbind can detach its click listener.
   */
  private View view7f090786;

  public FeeBatchAddListActivity_ViewBinding(FeeBatchAddListActivity target) {
    // The one-argument form searches the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  public FeeBatchAddListActivity_ViewBinding(final FeeBatchAddListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when an id is missing or has another view type, so the layout
    // needs each of these ids with these types.
    target.tv_house_name = Utils.findRequiredViewAsType(source, R.id.tv_house_name, "field 'tv_house_name'", TextView.class);
    target.rv_datas = Utils.findRequiredViewAsType(source, R.id.rv_datas, "field 'rv_datas'", RecyclerView.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.tv_floor_price = Utils.findRequiredViewAsType(source, R.id.tv_floor_price, "field 'tv_floor_price'", TextView.class);
    target.tv_reading = Utils.findRequiredViewAsType(source, R.id.tv_reading, "field 'tv_reading'", TextView.class);
    target.ll_list = Utils.findRequiredViewAsType(source, R.id.ll_list, "field 'll_list'", LinearLayout.class);
    target.keyboardView = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboardView'", MeterReadingKeyboardView.class);
    // One lookup of tv_save serves the field, the click listener and view7f090786.
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tv_save' and method 'onItemClick'");
    target.tv_save = Utils.castView(view, R.id.tv_save, "field 'tv_save'", TextView.class);
    view7f090786 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FeeBatchAddListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_house_name = null;
    target.rv_datas = null;
    target.tv_price = null;
    target.tv_floor_price = null;
    target.tv_reading = null;
    target.ll_list = null;
    target.keyboardView = null;
    target.tv_save = null;

    // Removing the listener stops clicks from reaching the cleared target.
    view7f090786.setOnClickListener(null);
    view7f090786 = null;
  }
}
