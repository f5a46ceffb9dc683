/*
 * Renders a tenant bill list with two row types registered on ExpendAdapter: type 0 group headers
 * and type 1 bills, both read as BillInfo. A bill row takes its hint from one of three sources in
 * order. Batch-send results come first when showRes is set, then the to-account date when the
 * account status is 1, and otherwise the text and colour pair from getBillKv. Callers switch
 * canCheck and showRes, and either change redraws the whole list.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.BadgeView;

import java.util.List;

/**
 * 租客账单列表：类型 0 为分组（relation 为 "0" 到 "4"，categoryId 为账单数，totalMoney 为总额），类型 1 为账单
 */
public class BillAdapter<T> extends ExpendAdapter<T> {
    /**
     * Indexed by the group row's relation, so relation must parse to 0 to 4; for example "2" shows
     * 7日内收租.
     */
    private final String[] groupNames = {"逾期", "今日收租", "7日内收租", "超过7日", "清算账单"};
    private boolean canCheck;
    private boolean showRes;

    public BillAdapter(Context context, List<T> datas) {
        super(context, datas);
        addItemType(0, R.layout.item_bill_group);
        addItemType(1, R.layout.item_owner_bill);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        BillInfo bill = (BillInfo) item;
        if (holder.getItemViewType() == 0) {
            holder.setVisible(R.id.cb_group, canCheck);
            holder.setChecked(R.id.cb_group, bill.isChecked());
            BadgeView badge = holder.getView(R.id.tv_num);
            // The badge text is the bill count carried in categoryId.
            badge.setText(bill.getCategoryId());
            holder.setText(R.id.tv_group_name, groupNames[StringUtils.toInt(bill.getRelation())]);
            holder.setText(R.id.tv_total_money, "总金额:" + StringUtils.double2Str(bill.getTotalMoney()));
            return;
        }
        holder.setVisible(R.id.cb_content, canCheck);
        holder.setChecked(R.id.cb_content, bill.isChecked());
        holder.setText(R.id.tv_title, getTitle(bill));
        holder.setText(R.id.tv_name, StringUtils.formatStr(R.string.text_line, bill.getHouseName(), bill.getRoomName())
                + " " + (bill.getCustomerName() == null ? "" : bill.getCustomerName()));
        // Data type 4 shows the deposit field; every other type shows totalMoney.
        holder.setText(R.id.tv_money, StringUtils.double2Str(bill.getDataType() == 4 ? bill.getDeposit() : bill.getTotalMoney()));
        holder.setVisible(R.id.iv_state, bill.getToAccountStatus() == 1);
        if (bill.getToAccountStatus() == 1) {
            // Bill index 2 gets the clearing icon; any other bill with status 1 gets the
            // to-account icon.
            holder.setImageResource(R.id.iv_state, bill.getBillIndex() == 2 ? R.drawable.ic_bill_clean : R.drawable.ic_bill_toaccount);
        }
        // The hint is made visible on every bill row before one of the three texts below is set.
        holder.setInVisible(R.id.tv_item_hint, true);
        if (showRes) {
            // 发送结果：失败的账单带有错误信息
            boolean failed = bill.getError() != null;
            holder.setText(R.id.tv_item_hint, failed ? bill.getError().getErrMsg() : "发送成功");
            holder.setTextColor(R.id.tv_item_hint, failed ? R.color.state_color4 : R.color.text_color3);
        } else if (bill.getToAccountStatus() == 1) {
            holder.setText(R.id.tv_item_hint, StringUtils.formatStr(R.string.text_colon,
                    CommonUtils.getString(R.string.text_toaccount_date), bill.getToAccountDate()));
            holder.setTextColor(R.id.tv_item_hint, R.color.text_color3);
        } else {
            // The pair's key is a colour resource id and its value is the hint text.
            KeyValueInfo kv = bill.getBillKv();
            holder.setText(R.id.tv_item_hint, kv.value);
            holder.setTextColor(R.id.tv_item_hint, kv.key);
        }
    }

    private String getTitle(BillInfo bill) {
        // Example: data type 1 with 3 periods gives "3期欠款 " plus the pay date; types outside 1 to
        // 4 fall back to a periodic rent title, or to 清算账单 when bill index is 2.
        switch (bill.getDataType()) {
            case 1:
                return bill.getBillPeriods() + "期欠款 " + bill.getPayDate();
            case 2:
                return bill.getBillCategoryStr() + " " + bill.getBeginDate();
            case 3:
                return "押金 " + bill.getChargeDay();
            case 4:
                return "定金";
            default:
                return bill.getBillIndex() == 2 ? "清算账单" : bill.getBillPeriods() + "期 " + bill.getRentDay() + " 账单";
        }
    }

    /**
     * 批量操作时显示勾选框
     */
    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
        notifyDataSetChanged();
    }

    /**
     * 显示批量发送的结果
     */
    public void setShowRes(boolean showRes) {
        this.showRes = showRes;
        notifyDataSetChanged();
    }
}
