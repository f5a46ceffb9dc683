/*
 * Shows fees in an expandable list: type 0 headers carry the fee name, and type 1 rows carry a
 * checkbox, a price and a count-or-amount label. Every control in a child row follows the item's
 * enable flag. The price text is filled only when isToAccount is set.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class LeaseDepositsAdapter<T> extends ExpendAdapter {

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        super.convert(holder, t);
        FeeInfo model = (FeeInfo) t;
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group, model.getFeeName());
                break;
            case 1:
                holder.setText(R.id.cb_check, model.getFeeName());
                holder.setChecked(R.id.cb_check, model.isChecked());
                holder.setEnable(R.id.cb_check, model.isEnable());
                holder.setEnable(R.id.ll_item, model.isEnable());
                holder.setInVisible(R.id.tv_price, model.isToAccount);
                holder.setEnable(R.id.tv_price, model.isEnable());
                if (model.isToAccount) {
                    // The /个 suffix is added for any depositByNum other than 0. For example, a
                    // price of 50 with depositByNum 1 shows double2Str(50), then the currency
                    // string, then /个.
                    String unit = CommonUtils.getString(R.string.text_unit_rmb) + (model.getDepositByNum() == 0 ? "" : "/个");
                    holder.setText(R.id.tv_price, StringUtils.double2Str(model.getPrice()) + unit);
                }
                // Labelled 计数 only when depositByNum is 1; any other value is labelled 金额.
                holder.setText(R.id.tv_type, model.getDepositByNum() == 1 ? "计数" : "金额");
                holder.setEnable(R.id.tv_type, model.isEnable());
                break;
        }
    }

    public LeaseDepositsAdapter(Context mContext, List mDatas) {
        super(mContext, mDatas);
        this.mContext = mContext;
        addItemType(0, R.layout.item_message_group);
        addItemType(1, R.layout.item_fee_deposit_add);
    }
}
