/*
 * Binds FeeInfo rows as checkable fee items in a layout chosen by the caller. Each row also
 * carries a label for the fee's kind.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FeeInfo;

import java.util.List;

public class FeeItemAdapter extends BaseSelectAdapter {

    public FeeItemAdapter( Context context, List mDatas, int layoutItemId) {
        super(context, mDatas, layoutItemId);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FeeInfo info = (FeeInfo) item;
        holder.setText(R.id.cb_check, info.getFeeName());
        holder.setChecked(R.id.cb_check, info.isChecked());
        holder.setEnable(R.id.cb_check, info.isEnable());
        holder.setEnable(R.id.ll_item, info.isEnable());
        // Label by fee type: 0 gives 固定费用, 3 gives 手动填写, and any other value (1, for example)
        // falls through to 抄表费用.
        holder.setText(R.id.tv_type,
                info.getFeeType() == 0 ? "固定费用" : (info.getFeeType() == 3 ? "手动填写" : "抄表费用"));
        // The type label is enabled or disabled together with the checkbox and the row.
        holder.setEnable(R.id.tv_type, info.isEnable());

    }

}
