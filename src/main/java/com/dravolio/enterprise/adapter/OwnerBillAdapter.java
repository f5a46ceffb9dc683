/*
 * Binds a two-level list of owner bills: header rows (view type 0) show a BillGroup with its bill
 * count, label and total, and child rows (view type 1) show one OwnerBill with its title, state
 * icon, amount and hint text. Headers and bills share the one mData list: node id 1 marks a bill,
 * and relation ties each bill to its header. checkGroup and checkContent keep a header's check box
 * and its bills in step, then redraw the whole list. setCanCheck and setOwnerLease only change
 * flags that convert reads, so they take effect on the next bind.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.BillGroup;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.BadgeView;

import java.util.List;

public class OwnerBillAdapter<T> extends ExpendAdapter {

    /**
     * Header labels, looked up by the group's relation parsed as an integer: 0 overdue, 1 rent due
     * today, 2 due within 7 days, 3 more than 7 days, 4 settlement bills. A relation outside 0..4,
     * or one that is not a number, throws when the header is bound.
     */
    private String[] keyArr = new String[]{"逾期", "今日交租", "7日内交租", "超过7日", "清算账单"};
    /**
     * This is the list passed to the base adapter, cast without a check, so besides OwnerBill rows
     * it also holds the BillGroup headers that convert casts for type 0.
     */
    private List<OwnerBill> mData;
    private boolean isCheck; //是否可勾选
    /**
     * Set only by setOwnerLease. When true, unpaid bills get the unused icon, and the hint's
     * visibility depends on whether its text mentions overdue.
     */
    private boolean isThrowLease;//是否解约

    public OwnerBillAdapter(Context mContext, List<T> mData) {
        super(mContext, mData);
        this.mData = (List<OwnerBill>) mData;
        addItemType(0, R.layout.item_bill_group);
        addItemType(1, R.layout.item_owner_bill);
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        super.convert(holder, object);
        switch (holder.getItemViewType()) {
            case 0: //文件夹
                BillGroup billGroup = (BillGroup) object;
                holder.setVisible(R.id.cb_group, isCheck);
                holder.setChecked(R.id.cb_group, billGroup.isChecked());
                BadgeView mBadgeView = holder.getView(R.id.tv_num);
                mBadgeView.setText(billGroup.getBillCount());
                holder.setText(R.id.tv_group_name, keyArr[Integer.parseInt(billGroup.getRelation())]);
                holder.setText(R.id.tv_total_money, "总金额:" + StringUtils.double2Str(billGroup.getMoneyCount()));
                break;
            case 1: //文件夹内容
                OwnerBill data = (OwnerBill) object;
                holder.setVisible(R.id.cb_content, isCheck);
                holder.setChecked(R.id.cb_content, data.isChecked());
                if (data.isCleanBill()) {
                    holder.setText(R.id.tv_title, "清算账单");
                } else {
                    holder.setText(R.id.tv_title, data.getBillPeriods() + "期 " + data.getBillDate() + " 账单");
                }
                // The state icon shows for paid bills (status 1), and for every bill while
                // isThrowLease is set.
                holder.setVisible(R.id.iv_state, data.getPayStatus() == 1 || isThrowLease);
                // An unpaid bill under isThrowLease gets the unused icon. Otherwise bill type 2
                // gets the settlement icon and any other type gets the to-pay icon; for example,
                // status 1 with type 2 shows the settlement icon.
                if (isThrowLease && data.getPayStatus() == 0) {
                    holder.setImageDrawable(R.id.iv_state, CommonUtils.getDrawable(R.drawable.ic_bill_unuse));
                } else {
                    holder.setImageDrawable(R.id.iv_state, CommonUtils.getDrawable(data.getBillType() == 2 ? R.drawable.ic_bill_clean : R.drawable.ic_bill_topay));
                }
                holder.setText(R.id.tv_money, StringUtils.double2Str(data.getTotalMoney()));
                holder.setInVisible(R.id.tv_item_hint, true);
                // A paid settlement bill shows the settlement-date label with its pay date, and a
                // paid ordinary bill shows the to-pay-date label. An unpaid bill takes its hint
                // from getBillKv, whose key is used as a colour resource and whose value is the
                // text.
                if (data.isCleanBill() && data.getPayStatus() == 1) {
                    holder.setText(R.id.tv_item_hint, StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.title_clear_bill_date), data.getPayDate()));
                    holder.setTextColor(R.id.tv_item_hint, data.getPayStatus() == 1 ? R.color.text_color3 : R.color.state_color4);
                } else {
                    if (data.getPayStatus() == 1) {
                        holder.setText(R.id.tv_item_hint, StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_topay_date), data.getPayDate()));
                        holder.setTextColor(R.id.tv_item_hint, R.color.text_color3);
                    } else {
                        holder.setTextColorRes(R.id.tv_item_hint, data.getBillKv().key);
                        holder.setText(R.id.tv_item_hint, data.getBillKv().value);
                        holder.setInVisible(R.id.tv_item_hint, data.getBillKv().value.contains("逾期") && isThrowLease ? false : true);
                    }
                    // Only unpaid settlement bills reach this check, since paid ones took the
                    // first branch. It swaps the due-today hint for settle-today.
                    if (data.isCleanBill() && data.getBillKv().value.equals("今日交租")) {
                        holder.setText(R.id.tv_item_hint, "今日清算");
                    }
                }
                // The owner name view is hidden when the name is null or empty.
                holder.setVisible(R.id.tv_name, !TextUtils.isEmpty(data.getOwnerName()));
                holder.setText(R.id.tv_name, data.getOwnerName());
                break;
        }
    }

    public void setOwnerLease(OwnerLease ownerLease) {
        if (ownerLease != null) {
            // A null lease leaves the flag unchanged. Status 1 turns the flag on, and any other
            // status turns it off.
            isThrowLease = ownerLease.getStatus() == 1;
        }
    }

    public void setCanCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public void checkGroup(BaseBean bean) {
        // Toggles the header, then copies its new state to every bill (node id 1) with the same
        // relation, so checking a group checks all of its bills.
        bean.setChecked(!bean.isChecked());
        for (BaseBean baseBean : mData) {
            if (baseBean.getRelation() == bean.getRelation() && baseBean.getNodeId() == 1) {
                baseBean.setChecked(bean.isChecked());
            }
        }
        notifyDataSetChanged();
    }

    //检查内容
    @Override
    public void checkContent(int position) {
        // Toggles the bill at position, then updates the header that findParentItem returns. The
        // header is checked only when every bill sharing its relation is now checked, and it is
        // unchecked as soon as this bill is unchecked. Example: with three bills and two already
        // checked, checking the third checks the group.
        BaseBean bean = mData.get(position);
        boolean isCheckAll = true;
        bean.setChecked(!bean.isChecked());
        BaseBean parent = findParentItem(position);
        if (bean.isChecked()) {
            for (BaseBean baseBean : mData) {
                if (baseBean.getRelation() == parent.getRelation() && baseBean.getNodeId() == 1) {
                    if (!baseBean.isChecked()) {
                        isCheckAll = false;
                        break;
                    }
                }
            }
            parent.setChecked(isCheckAll);
        } else {
            parent.setChecked(false);
        }
        notifyDataSetChanged();
    }
}
