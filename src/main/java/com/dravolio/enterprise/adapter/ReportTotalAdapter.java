/*
 * Binds a finance report list. Type 0 rows show one fee with its name, percentage and money, and
 * type 1 rows are a header labelled "other".
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.common.FinanceUtils;
import com.dravolio.enterprise.model.FinanceInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class ReportTotalAdapter<T> extends ExpendAdapter {

    public ReportTotalAdapter(Context mContext, List<T> mData) {
        super(mContext, mData);
        this.mContext = mContext;
        addItemType(0, R.layout.item_report_total);
        addItemType(1, R.layout.item_report_group);
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        super.convert(holder, object);
        switch (holder.getItemViewType()) {
            case 1: //文件夹
                // The header text is fixed; its bean is not read.
                holder.setText(R.id.tv_group, "其他");
                break;
            case 0: //文件夹内容
                FinanceInfo entity = (FinanceInfo) object;
                holder.setText(R.id.tv_title, entity.getFeeName());
                // getPercent is used as a fraction: 0.1234 times 100 through mul2 gives 12.34,
                // shown with a percent sign.
                holder.setText(R.id.tv_percent, StringUtils.double2Str(AccountUtils.mul2(entity.getPercent(), 100, 2)) + "%");
                // Formatting of the money view is left to FinanceUtils.setItemMoney.
                FinanceUtils.setItemMoney((TextView) holder.getView(R.id.tv_money), entity.getFeeMoney());
                break;
        }
    }
}
