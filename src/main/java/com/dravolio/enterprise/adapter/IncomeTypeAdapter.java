/*
 * Shows income types as checkbox rows: the checkbox carries the type's name and checked flag, and
 * both it and the row container follow the item's enable flag.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.IncomeTypeBean;

import java.util.List;

public class IncomeTypeAdapter extends BaseSelectAdapter {
    private List<IncomeTypeBean.IncomeType> datas;

    public IncomeTypeAdapter(Context context, List datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        IncomeTypeBean.IncomeType incomeType = (IncomeTypeBean.IncomeType) t;
        holder.setText(R.id.cb_check, incomeType.getIncomeName());
        holder.setChecked(R.id.cb_check, incomeType.isChecked());
        // Enable state goes to the checkbox and to the ll_item container alike, so a disabled type
        // renders disabled in both.
        holder.setEnable(R.id.cb_check, incomeType.isEnable());
        holder.setEnable(R.id.ll_item, incomeType.isEnable());
    }

}
