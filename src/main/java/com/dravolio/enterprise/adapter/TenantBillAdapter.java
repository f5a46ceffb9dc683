/*
 * Binds a tenant's bills as cards, plus a toggle row that shows or hides past lease bills. Each
 * card is built in passes: first the hint and status icon from account and arrear state, then the
 * amount, then the title and category by data type, which may overwrite the earlier hint, icon or
 * amount, and last the sent or read badge. setLeaseStatus does not rebind, so it affects only rows
 * bound after it is called.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.util.List;

/**
 * Description:租客账单
 */
public class TenantBillAdapter extends ExpendAdapter<BillInfo> {

    /**
     * When set, unpaid bills get the ic_bill_unuse icon instead of the arrear icon.
     */
    private boolean leaseStatus;
    public TenantBillAdapter(Context context, List<BillInfo> datas) {
        super(context, datas);
        addItemType(0,R.layout.item_tenat_bill);
        addItemType(1,R.layout.item_tv);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemData) {
        BillInfo billInfo= (BillInfo) itemData;
        switch (holder.getItemViewType()){
            case 0:
                // A bill with to-account status 1 shows its to-account date; otherwise the hint
                // text and color come from the bill's key-value pair, whose key is the color
                // resource.
                if(billInfo.getToAccountStatus()==1){
                    holder.setText(R.id.tv_item_hint, StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_toaccount_date), billInfo.getToAccountDate()));
                    holder.setTextColor(R.id.tv_item_hint,R.color.text_color3);
                    holder.setInVisible(R.id.tv_item_hint,true);
                }else {
                    holder.setTextColorRes(R.id.tv_item_hint, billInfo.getBillKv().key);
                    holder.setText(R.id.tv_item_hint, billInfo.getBillKv().value);
                    // Hint is made invisible only when it mentions overdue and leaseStatus is set.
                    holder.setInVisible(R.id.tv_item_hint,!billInfo.getBillKv().value.contains("逾期")||!leaseStatus);
                }
                // The icon is hidden first because rows are recycled; each branch below shows it
                // only with the image that applies.
                holder.setVisible(R.id.iv_state,false);
                if(billInfo.getToAccountStatus()==1){
                    // Bill index 2 marks a clearance bill, which gets its own icon once it has
                    // reached the account.
                    if(billInfo.getBillIndex()==2){
                        holder.setImageResource(R.id.iv_state,R.drawable.ic_bill_clean);
                    }else {
                        holder.setImageResource(R.id.iv_state,R.drawable.ic_bill_toaccount);
                    }
                    holder.setVisible(R.id.iv_state,true);
                }else {
                    if(leaseStatus){
                        holder.setVisible(R.id.iv_state,true);
                        holder.setImageResource(R.id.iv_state,R.drawable.ic_bill_unuse);
                    }else {
                        // Without leaseStatus, an unpaid bill shows an icon only when its arrear
                        // status is 1.
                        if (billInfo.getArrearStatus()==1){
                            holder.setVisible(R.id.iv_state,true);
                            holder.setImageResource(R.id.iv_state,R.drawable.ic_bill_arrear);
                        }
                    }
                }
                holder.setText(R.id.tv_money, StringUtils.double2Str(billInfo.getTotalMoney()));

                // The category tag is hidden by default; only the ordinary tenant bill case shows
                // it again.
                holder.setVisible(R.id.tv_item_category,false);
                switch (billInfo.getDataType()){
                    // Deposit rows override the earlier passes: the icon is always shown, the
                    // amount is the deposit rather than the total, and the hint becomes the
                    // receipt date.
                    case 4://定金
                        holder.setText(R.id.tv_title,"定金");
                        holder.setVisible(R.id.iv_state,true);
                        holder.setText(R.id.tv_money, StringUtils.double2Str(billInfo.getDeposit()));
                        holder.setText(R.id.tv_item_hint, StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_toaccount_date), billInfo.getReceiptDate()));
                        holder.setInVisible(R.id.tv_item_hint,true);

                        break;
                    case 0://租客账单
                        if(billInfo.getBillIndex()==2){
                            holder.setText(R.id.tv_title,"清算账单");
                            if(billInfo.getToAccountStatus()==1){
                                holder.setText(R.id.tv_item_hint, StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.title_clear_bill_date), billInfo.getToAccountDate()));
                            }else {
                                // An unpaid clearance bill due today gets clearance wording
                                // instead of rent wording; other hints stay as set above.
                                if(billInfo.getBillKv().value.equals("今日收租")){
                                    holder.setText(R.id.tv_item_hint, "今日清算");
                                }
                            }
                        }else {
                            holder.setText(R.id.tv_title, billInfo.getBillPeriods()+"期 "+billInfo.getRentDay()+" 账单");
                        }

                        ShapeTextView tvCategory= (ShapeTextView) holder.getView(R.id.tv_item_category);
                        // Category 2 gets no tag; category 0 is filled with text_color18 and other
                        // shown categories with text_color19.
                        tvCategory.setVisibility(billInfo.getBillCategory()==2?View.GONE:View.VISIBLE);

                        tvCategory.setText(billInfo.getBillCategoryStr());
                        tvCategory.setSolidColor(billInfo.getBillCategory()==0? R.color.text_color18: R.color.text_color19);
                        break;
                    case 1: //欠款
                        holder.setText(R.id.tv_title,billInfo.getBillPeriods()+"期欠款 "+billInfo.getPayDate());
                        break;
                    case 2:
                        // Categories below 2 get a 其他 prefix; others show the category name
                        // followed by the start date.
                        if(billInfo.getBillCategory()<2){
                            holder.setText(R.id.tv_title,"其他"+billInfo.getBillCategoryStr());
                        }else {
                            holder.setText(R.id.tv_title,billInfo.getBillCategoryStr()+" "+billInfo.getBeginDate());
                        }
                        break;
                    case 3://押金
                        holder.setText(R.id.tv_title,"押金 "+billInfo.getChargeDay());
                        break;
                }
                //已发送
                holder.setVisible(R.id.tv_send_status,billInfo.getSendStatus()==1||billInfo.getReadStatus()==1);
                if(billInfo.getReadStatus()==1){
                    holder.setText(R.id.tv_send_status,"已阅读");
                }else if(billInfo.getSendStatus()==1){
                    holder.setText(R.id.tv_send_status,"已发送");
                }
                break;
            case 1://显示隐藏
                // The data type on this row decides the wording: 0 offers to show past lease
                // bills, and any other value offers to hide them.
                holder.setText(R.id.tv_title,billInfo.getDataType()==0?"显示历史租约账单":"隐藏历史租约账单");
                break;
        }
    }

    public void setLeaseStatus(boolean leaseStatus) {
        this.leaseStatus = leaseStatus;
    }
}
