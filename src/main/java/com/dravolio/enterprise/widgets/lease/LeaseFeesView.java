/*
 * Editable list of a lease's other fees with an add button. setFees stores the configured fees,
 * the room fees, the split flag and the settlement unit. addFeeItems then rebuilds one row per
 * room fee through LeaseUtils and applies splitHydropower. A chosen fee goes either straight into
 * the list or to LeaseFeeAddActivity. editFee merges a finished fee back and rebuilds, and getFees
 * reads the values back from the rows.
 */
package com.dravolio.enterprise.widgets.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.lease.LeaseFeeAddActivity;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.dialog.LeaseDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class LeaseFeesView extends LinearLayout {
    private LinearLayoutCompat ll_fees;
    private Context mContext;
    private TextView tv_add_fee;
    private int settlementUnit;
    /**
     * Fixed at 2 and passed unchanged to every row; nothing in this class changes it.
     */
    private int costUnit = 2;
    private boolean isSplit;

    List<FeeInfo> roomFees;
    List<FeeInfo> settingDeposits;

    public LeaseFeesView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public LeaseFeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_lease_fees, this, true);
        ll_fees = findViewById(R.id.ll_fees);
        tv_add_fee = findViewById(R.id.tv_add_fee);
        tv_add_fee.setOnClickListener((View v)->{
            // Ignored until setFees has supplied the configured list.
            if(settingDeposits == null) return;
            LeaseDialogUtil.showLeaseFeeAdd(mContext, R.string.text_fee_add, settingDeposits, roomFees, (Object object)->{
                List<FeeInfo> feeInfoList = (List<FeeInfo>) object;
                // Only the first chosen fee is used, and an empty result does nothing. A fee of
                // type 3 goes straight into the list; any other type opens the edit screen as a
                // new fee.
                if(feeInfoList.size() > 0) {
                    FeeInfo feeInfo = feeInfoList.get(0);
                    if(feeInfo.getFeeType() == 3) {
                        roomFees.add(feeInfo);
                        addFeeItems();
                    } else {
                        actionLeaseFeeEdit(feeInfoList.get(0), true);
                    }
                }
            });
        });
    }



    public void setFees(List<FeeInfo> roomFees, List<FeeInfo> settingDeposits, boolean isSplit, int unit, boolean isAdd) {
        FeeUtils.sortOtherFees(settingDeposits);
        this.settingDeposits = settingDeposits;
        // For a new lease, the fees are the configured entries whose room fee id is not -1, and
        // each one's begin amount is set from its now value. Those configured objects are changed
        // in place.
        this.roomFees = isAdd ? getShowFees() : roomFees;
        this.isSplit = isSplit;
        this.settlementUnit = unit;
        addFeeItems();
    }

    private List<FeeInfo> getShowFees() {
        List<FeeInfo> showFees = new ArrayList<>();
        for (FeeInfo feeInfo : this.settingDeposits) {
            if(feeInfo.getRoomFeeId() != -1) {
                feeInfo.setBeginAmount(feeInfo.getNowValue());
                showFees.add(feeInfo);
            }
        }
        return showFees;
    }

    private void addFeeItems() {
        ll_fees.removeAllViews();
        FeeUtils.sortOtherFees(roomFees);
        for (FeeInfo feeInfo : roomFees) {
            ll_fees.addView(LeaseUtils.addFeeItemAdd(mContext, feeInfo, settlementUnit, costUnit, isSplit, (itemView, data, type)->{
                // Type 0 deletes the row and its data. Type 1 opens the edit screen for that
                // existing fee. Other types are ignored.
                switch (type) {
                    case 0:
                        ll_fees.removeView(itemView);
                        roomFees.remove(data);
                        break;
                    case 1:
                        actionLeaseFeeEdit((FeeInfo) data, false);
                        break;
                }
            }));
        }
        // Runs after all rows exist, so it reaches every row just built.
        LeaseUtils.splitHydropower(ll_fees, isSplit);
    }

    /**
     * The unit passed here is applied to the displayed rows and kept in settlementUnit, so a
     * later rebuild uses the same unit.
     */
    public void changeSplit(int unit, boolean isSplit) {
        this.isSplit = isSplit;
        this.settlementUnit = unit;
        // Updates the existing rows in place instead of rebuilding them.
        LeaseUtils.splitHydropower(ll_fees, isSplit);
        LeaseUtils.changeHydropowerUnit(ll_fees, unit, this.isSplit);
    }

    // 编辑费用
    public void editFee(FeeInfo feeInfo, boolean isAdd) {
        // Adding appends without checking for an existing fee with the same name.
        if(isAdd) roomFees.add(feeInfo);
        else {
            // List.replaceAll exists only from API 24, so older devices walk the list by hand.
            // Below 24, only the first fee with the same name is updated, copying price, begin
            // amount and floor amount. From 24 on, every same-named entry is replaced by the
            // passed object.
            if (Build.VERSION.SDK_INT < 24) {
                for (FeeInfo info : roomFees) {
                    if(info.getFeeName().equals(feeInfo.getFeeName())) {
                        info.setPrice(feeInfo.getPrice());
                        info.setBeginAmount(feeInfo.getBeginAmount());
                        info.setFloorAmount(feeInfo.getFloorAmount());
                        break;
                    }
                }
            } else {
                roomFees.replaceAll(item -> item.getFeeName().equals(feeInfo.getFeeName()) ? feeInfo : item);
            }
        }
        addFeeItems();
    }

    private void actionLeaseFeeEdit(FeeInfo feeInfo, boolean isFeeAdd) {
        Intent intent = new Intent(mContext, LeaseFeeAddActivity.class);
        // isFeeAdd is true when the screen is opened from the add dialog and false when editing an
        // existing row.
        intent.putExtra("feeInfo", feeInfo);
        intent.putExtra("isFeeAdd", isFeeAdd);
        mContext.startActivity(intent);
    }

    public List<FeeInfo> getFees(boolean isAdd) {
        // Values come from the row views, so edits typed into the rows are included.
        return LeaseUtils.getFees(ll_fees, isAdd);
    }
}
