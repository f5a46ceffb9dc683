/*
 * Binds BatchFeeAddResultActivity's tv_num and rv_datas fields to their views with ButterKnife.
 * findRequiredViewAsType fails when an id is missing or is of another view type. The one-argument
 * constructor searches the window's decor view.
 */
package com.dravolio.enterprise.activity.room;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravolio.enterprise.R;

public class BatchFeeAddResultActivity_ViewBinding implements Unbinder {
  private BatchFeeAddResultActivity target;

  public BatchFeeAddResultActivity_ViewBinding(BatchFeeAddResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BatchFeeAddResultActivity_ViewBinding(BatchFeeAddResultActivity target, View source) {
    this.target = target;

    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.rv_datas = Utils.findRequiredViewAsType(source, R.id.rv_datas, "field 'rv_datas'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BatchFeeAddResultActivity target = this.target;
    // unbind works once; it clears both fields, and a second call throws because target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_num = null;
    target.rv_datas = null;
  }
}
