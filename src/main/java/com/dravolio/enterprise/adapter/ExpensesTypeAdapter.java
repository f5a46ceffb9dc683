/*
 * Binds FeeInfo rows into a checkable list of fee types, using the item layout passed in by the
 * caller.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FeeInfo;

import java.util.List;

public class ExpensesTypeAdapter extends BaseSelectAdapter {

    private List<FeeInfo> datas;

    public ExpensesTypeAdapter(Context context, List mDatas, int layoutItemId) {
        super(context, mDatas, layoutItemId);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FeeInfo info = (FeeInfo) item;
        holder.setText(R.id.cb_check, info.getFeeName());
        holder.setChecked(R.id.cb_check, info.isChecked());
        // A fee whose isEnable() is false is disabled on both its checkbox and its ll_item
        // container.
        holder.setEnable(R.id.cb_check, info.isEnable());
        holder.setEnable(R.id.ll_item, info.isEnable());
    }


}
