/*
 * Editable list of a lease's deposit fees with an add button. setDeposits stores the configured
 * deposits and the room deposits, and showFees rebuilds one editable row per room deposit through
 * LeaseUtils. The add button reads the rows back and opens a selection dialog over the configured
 * deposits. roomCostCb then appends the chosen deposits and rebuilds. The add button does nothing
 * until setDeposits has supplied the configured list.
 */
package com.dravolio.enterprise.widgets.lease;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.dialog.LeaseDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class LeaseDepositsView extends LinearLayout {
    private LinearLayoutCompat ll_deposits;
    private Context mContext;
    private TextView tv_add_deposit;
    List<FeeInfo> roomDeposits;
    List<FeeInfo> settingDeposits;


    public LeaseDepositsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public LeaseDepositsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_lease_deposits, this, true);
        ll_deposits = findViewById(R.id.ll_deposits);
        tv_add_deposit = findViewById(R.id.tv_add_deposit);
        tv_add_deposit.setOnClickListener((View v)->{
            if(settingDeposits == null) return;
            // Reading the rows back first keeps any values edited in them and tells the dialog
            // which deposits are already present. The callback then appends to this refreshed
            // list.
            roomDeposits = getDeposits();
            LeaseDialogUtil.showLeaseDepositAdd(mContext, R.string.text_lease_deposit_add, settingDeposits, roomDeposits, roomCostCb);
        });
    }


    public void setDeposits(List<FeeInfo> roomDeposits, List<FeeInfo> settingDeposits, boolean isAdd) {
        FeeUtils.sortDepositFees(settingDeposits);
        this.settingDeposits = settingDeposits;
        // For a new lease, the room deposits are the configured entries whose room fee id is not
        // -1. These are the same objects, not copies.
        this.roomDeposits = isAdd ? getRoomDeposits() : roomDeposits;
        showFees();
    }

    private List<FeeInfo> getRoomDeposits() {
        List<FeeInfo> showFees = new ArrayList<>();
        for (FeeInfo feeInfo : this.settingDeposits) {
            if(feeInfo.getRoomFeeId() != -1) {
                showFees.add(feeInfo);
            }
        }
        return showFees;
    }

    private void showFees() {
        FeeUtils.sortDepositFees(roomDeposits);
        // Clearing first keeps exactly one row per list entry on every rebuild.
        ll_deposits.removeAllViews();
        for (FeeInfo feeInfo : roomDeposits) {
            ll_deposits.addView(LeaseUtils.addDepositItemEdit(mContext, feeInfo, (itemView, data, type)->{
                // Deleting a row removes both its view and its data, so later reads and rebuilds
                // leave it out.
                ll_deposits.removeView(itemView);
                roomDeposits.remove(data);
            }));
        }
    }

    public List<FeeInfo> getDeposits() {
        return LeaseUtils.getDeposits(ll_deposits);
    }


    DialogUtils.CallBack roomCostCb = (Object object) -> {
        // The dialog result is cast to a list of FeeInfo and appended before the rows are rebuilt.
        roomDeposits.addAll((List<FeeInfo>)object);
        showFees();
    };
}
