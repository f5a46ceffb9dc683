/*
 * Renders a lease's billing section from one FeeListInfo argument. setData copies its deposit and
 * other-fee lists into fields, then fills three containers in order (deposit rows, utility base
 * readings, other fee rows), and finally decides which sections, links and the empty view are
 * shown. The fee rows and the two text links start activities for meter change, reading history
 * and deposit return, each taking its IDs from the current feeListInfo. setData is public and each
 * section clears its container before adding rows, so a later call with new data redraws the page.
 */
package com.dravolio.enterprise.fragment.lease;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.lease.LeaseDepositReturnActivity;
import com.dravolio.enterprise.activity.room.MeterReadingRoomActivity;
import com.dravolio.enterprise.activity.room.RoomMeterChangeActivity;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.FeeItemUtils;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FeeListInfo;
import com.dravolio.enterprise.widgets.EmptyStatusView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 租约详情账单信息
 */
public class LeaseFeesFragment extends LazyLoadFragment {

    @BindView(R.id.ll_deposits)
    public LinearLayoutCompat ll_deposits;
    @BindView(R.id.tv_reading_his)
    public TextView tv_reading_his;
    @BindView(R.id.ll_hydropower_base)
    public LinearLayout ll_hydropower_base;
    @BindView(R.id.ll_fees)
    public LinearLayoutCompat ll_fees;
    @BindView(R.id.group_deposit)
    public Group group_deposit;
    @BindView(R.id.group_hydropower)
    public Group group_hydropower;
    @BindView(R.id.view_empty)
    public EmptyStatusView view_empty;
    @BindView(R.id.tv_deposit_return)
    public TextView tv_deposit_return;

    List<FeeInfo> deposits;
    List<FeeInfo> fees;
    FeeListInfo feeListInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken from the "feeListInfo" parcelable argument before the base view creation; initView
        // passes it to setData.
        feeListInfo = getArguments().getParcelable("feeListInfo");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        setData(feeListInfo);
    }

    public void setData(FeeListInfo listInfo){
        // The fields are assigned before the show methods run because those methods read deposits,
        // fees and feeListInfo rather than the parameter.
        deposits = listInfo.getDepositFees();
        fees = listInfo.getOtherFees();
        feeListInfo = listInfo;
        // 押金
        showDepositItems();

        // 水电底数
        showHydropowerBase();

        // 其他费用
        showFees();

        tv_reading_his.setVisibility(fees.size() > 0?View.VISIBLE:View.GONE);
        // The utility-base group stays visible even with no other fees when getConsolidateBill()
        // is 1.
        group_hydropower.setVisibility((fees.size() > 0||(listInfo.getConsolidateBill() == 1))?View.VISIBLE:View.GONE);
        // The empty view appears only when both lists are empty; for example, one deposit and zero
        // fees hides it.
        view_empty.setVisibility(fees.size() != 0 || deposits.size() != 0?View.GONE:View.VISIBLE);
    }

    private void showDepositItems() {
        // The deposit group shows for any deposit row, or for a positive to-account deposit bill
        // count even when there are no rows.
        group_deposit.setVisibility((deposits.size() > 0)||feeListInfo.getToAccountDepositBillCount() > 0?View.VISIBLE:View.GONE);
        boolean a = feeListInfo.isSplitDeposit()&&feeListInfo.getToAccountDepositBillCount()>0;
        boolean b = !feeListInfo.isSplitDeposit() && feeListInfo.billIsToAccount();
        // The return link needs one of the two deposit conditions plus a nonzero lease ID and at
        // least one deposit. For example, a split deposit with count 2, lease 15 and one deposit
        // shows it, while lease ID 0 hides it regardless of the rest.
        tv_deposit_return.setVisibility(((a || b)&&(feeListInfo.getLeaseId() != 0)&&(deposits.size()>0))
                ?View.VISIBLE:View.GONE);
        ll_deposits.removeAllViews();
        // Sorted in place before the loop, so the rows follow the order FeeUtils leaves the list
        // in.
        FeeUtils.sortDepositFees(deposits);
        for (FeeInfo deposit : deposits) {
            ll_deposits.addView(FeeItemUtils.showDepositItem(mContext,deposit));
        }
    }

    /**水电底数**/
    private void showHydropowerBase() {
        // When the bill is not split, the method returns before clearing, so the container and its
        // visibility stay as they were.
        if (!feeListInfo.billIsSplit()) return;
        ll_hydropower_base.removeAllViews();
        // A LinkedHashMap keeps insertion order, so the labels appear in the order the model put
        // them in.
        LinkedHashMap<String, String> hydropowerBase = feeListInfo.getHydropowerBase();
        ll_hydropower_base.setVisibility(feeListInfo.getConsolidateBill() == 1?View.VISIBLE:View.GONE);
        for (Map.Entry<String, String> entry : hydropowerBase.entrySet()) {
            ll_hydropower_base.addView(BillUtils.createSingleItem(mContext,
                    entry.getKey(),entry.getValue(), R.color.text_color2, R.color.text_color2,13,32));
        }
    }


    private void showFees() {
        ll_fees.removeAllViews();
        for (FeeInfo fee : fees) {
            // The callback casts the clicked object back to FeeInfo and opens the meter change
            // screen for that fee in the current room.
            ll_fees.addView(LeaseUtils.showFeeItem(mContext,fee,feeListInfo.getSettlementUnit(),feeListInfo.getCostSettlementUnit(),true,
                    (view, o, position) -> actionChangeMeter((FeeInfo) o)));
        }
    }

    /**换表**/
    private void actionChangeMeter(FeeInfo feeInfo){
        Intent intent = new Intent(mContext, RoomMeterChangeActivity.class);
        intent.putExtra("roomId",feeListInfo.getRoomId());
        intent.putExtra("feeId",feeInfo.getFeeId());
        startActivity(intent);
    }

    @OnClick({R.id.tv_reading_his,R.id.tv_deposit_return})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_reading_his:
                actionReadingHis();
                break;
            case R.id.tv_deposit_return:
                actionDepositReturn();
                break;
        }
    }

    /**抄表历史**/
    private void actionReadingHis(){
        Intent intent = new Intent(mContext, MeterReadingRoomActivity.class);
        intent.putExtra("path",feeListInfo.getSourcePath());
        intent.putExtra("leaseId",feeListInfo.getLeaseId());
        intent.putExtra("houseId",feeListInfo.getHouseId());
        intent.putExtra("houseName",feeListInfo.getHouseName());
        intent.putExtra("roomId",feeListInfo.getRoomId());
        intent.putExtra("roomName",feeListInfo.getRoomName());
        startActivity(intent);
    }

    /**退押金**/
    private void actionDepositReturn(){
        Bundle bundle = new Bundle();
        bundle.putInt("leaseId",feeListInfo.getLeaseId());
        startActivity(LeaseDepositReturnActivity.class,bundle);
    }

    @Override
    protected void fragmentStatus(boolean visible) {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lease_fees;
    }

    @Override
    protected void initData() {
    }
}
