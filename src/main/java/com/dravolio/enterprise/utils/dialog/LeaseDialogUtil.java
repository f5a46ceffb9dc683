/*
 * Dialogs for adding deposits and fee items. Both methods first pass the caller's fee list through
 * getCheckFee, which edits those FeeInfo objects in place, so fees already in checkedFees show as
 * unavailable with their saved values. The deposit dialog embeds a LeaseDepositsAddDialog view and
 * returns its selection on confirm. The fee dialog lists fees in a FeeItemAdapter and returns on
 * the first tap.
 */
package com.dravolio.enterprise.utils.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FeeItemAdapter;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsAddDialog;

import java.util.List;

public class LeaseDialogUtil extends DialogUtils {
    /**
     * 添加押金
     *
     * @param context
     * @param titleId
     * @param fees
     * @param checkedFees
     * @param callBack
     */
    public static void showLeaseDepositAdd(Context context, int titleId, List<FeeInfo> fees, List<FeeInfo> checkedFees, CallBack callBack) {
        //获取选中的
        getCheckFee(fees, checkedFees);
        LeaseDepositsAddDialog leaseDepositsAddDialog = new LeaseDepositsAddDialog(context);
        leaseDepositsAddDialog.setFees(fees);
        // autoDismiss is off, so each button dismisses the dialog itself. The selection is read
        // after dismissing and passed on only when a callback was given.
        new MaterialDialog.Builder(context)
                .title(titleId)
                .customView(leaseDepositsAddDialog, false)
                .autoDismiss(false)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (callBack != null)
                        callBack.callBack(leaseDepositsAddDialog.getSelect());
                })
                .negativeText(R.string.text_cancel)
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * 添加费用项
     *
     * @param context
     * @param titleId
     * @param fees
     * @param checkedFees
     * @param callBack
     */
    public static void showLeaseFeeAdd(Context context, int titleId, List<FeeInfo> fees, List<FeeInfo> checkedFees, CallBack callBack) {
        //获取选中的
        getCheckFee(fees, checkedFees);
        FeeItemAdapter adapter = new FeeItemAdapter(context, fees, R.layout.item_multi_select2);
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(titleId)
                .adapter(adapter, new LinearLayoutManager(context))
                .build();
        dialog.show();

        // The listener is set after show. A tap updates the adapter's selection before its enabled
        // selections go to the callback, and then the dialog closes.
        adapter.setOnItemClickListener((view, holder, position) -> {
            adapter.cancelAllAndCheckSingle(position);
            if (callBack != null)
                callBack.callBack(adapter.getSelectsEnable());
            dialog.dismiss();
        });
    }

    /**
     * Each fee is reset to enabled and unchecked first, so flags from an earlier opening don't
     * carry over. A fee whose id matches a checked fee is disabled and takes that entry's room fee
     * id, price and floor amount. If several checked fees share an id, the last one's values stay.
     */
    private static void getCheckFee(List<FeeInfo> fees, List<FeeInfo> checkedFees) {
        for (FeeInfo fee : fees) {
            fee.setEnable(true);
            fee.setChecked(false);
            for (FeeInfo checkedFee : checkedFees) {
                if (fee.getFeeId() == checkedFee.getFeeId()) {
                    fee.setEnable(false);
                    fee.setRoomFeeId(checkedFee.getRoomFeeId());
                    fee.setPrice(checkedFee.getPrice());
                    fee.setFloorAmount(checkedFee.getFloorAmount());
                }
            }
        }
    }
}
