/*
 * Renders each room configuration's fee summary: payment cycle, rent, deposit, an expandable
 * section and the rooms it applies to. The expandable section holds deposit fees, the utility
 * billing line and other fees. Each child container is emptied before it is refilled from the
 * item. The more icon toggles the section, and it is hidden when there is nothing to expand.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.FeeItemUtils;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class CfgFeeAdapter extends BaseQuickAdapter<RoomConfigInfo, BaseViewHolder> {
    private Context mContext = null;

    public CfgFeeAdapter(Context context, @Nullable List<RoomConfigInfo> data) {
        super(R.layout.item_cfg_fee, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomConfigInfo item) {
        helper.setText(R.id.tv_payment_periods, RoomUtils.getRentCycle(item.getDepositNum(), item.getRentNum(), item.getSettlementUnit()));
        helper.setText(R.id.tv_rent, getContext().getString(R.string.text_fee_cfg_rent, RoomUtils.getRentCycleUnit(item.getSettlementUnit()), StringUtils.double2Str(item.getRent())));
        helper.setText(R.id.tv_deposit, getContext().getString(R.string.text_fee_cfg_deposit, StringUtils.double2Str(item.getDeposit())));

        LinearLayoutCompat ll_more = helper.getView(R.id.ll_more);
        ImageView ivMore = helper.getView(R.id.iv_more);
        // Each click flips the section between VISIBLE and GONE and picks the up or down icon from
        // the new state.
        ivMore.setOnClickListener(v -> {
            ll_more.setVisibility(ll_more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ivMore.setBackgroundResource(ll_more.getVisibility() == View.VISIBLE ? R.drawable.ic_up : R.drawable.ic_more);
        });

        List<FeeInfo> depositFees = item.getDepositFees();

        LinearLayoutCompat ll_deposit = helper.getView(R.id.ll_deposit);
        ll_deposit.removeAllViews();
        // The deposit fees are sorted in place before their views are built, and the list must be
        // non-null because its size is read.
        FeeUtils.sortDepositFees(depositFees);
        ll_deposit.setVisibility(depositFees.size() > 0 ? View.VISIBLE : View.GONE);
        for (FeeInfo feeInfo : depositFees) {
            View view = FeeItemUtils.showDepositItemSmall(mContext, feeInfo);
            ll_deposit.addView(view);
        }
        // The utility line is hidden unless consolidateBill is 1, but its text is still computed
        // below.
        helper.setGone(R.id.tv_hydropower, item.getConsolidateBill() != 1);
        // A begin day of -1 falls back to the rent-day text, and any other day is shown as its
        // number with a day suffix, so 5 becomes "5号".
        String costBillDay = item.getCostBillBeginDay() == -1 ? CommonUtils.getString(R.string.text_rent_day) : item.getCostBillBeginDay() + "号";
        // The mode is 1 when costFixedMonth is -1 and 2 otherwise, and the delay flag is true only
        // when costDelayMonth is 1.
        String rentCollDayStr = LeaseUtils.getRentCollDayStr(item.getCostFixedMonth() == -1 ? 1 : 2, item.getCostBillAdvanceDays(), item.getCostDelayMonth() == 1,
                item.getCostFixedMonth(), item.getCostFixedDay());
        helper.setText(R.id.tv_hydropower, getContext().getString(R.string.text_fee_cfg_hydropower, item.getCostSettlementCycle(), costBillDay, rentCollDayStr));

        LinearLayoutCompat ll_fee = helper.getView(R.id.ll_fee);
        ll_fee.removeAllViews();
        List<FeeInfo> otherFees = item.getOtherFees();
        // The other-fee list must be non-null because its size is read.
        ll_fee.setVisibility(otherFees.size() > 0 ? View.VISIBLE : View.GONE);
        for (FeeInfo feeInfo : otherFees) {
            View view = LeaseUtils.showFeeItem(mContext, feeInfo, item.getSettlementUnit(), item.getCostSettlementUnit(), false, null);
            ll_fee.addView(view);
        }

        // The more icon hides only when there are no deposit fees, the utility line is hidden and
        // there are no other fees; for example, zero deposits, consolidateBill 0 and two other
        // fees still show it.
        ivMore.setVisibility(((depositFees.size() <= 0 && item.getConsolidateBill() != 1) && otherFees.size() <= 0) ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_rooms, "应用房间:" + item.getApplyRooms());
    }
}
