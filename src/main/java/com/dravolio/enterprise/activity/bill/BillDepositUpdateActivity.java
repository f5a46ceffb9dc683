/*
 * Edits the deposit entries of an existing charge bill: rows can be changed or removed but none
 * added. onCreate reads the bill, and initData fills the header, summary rows, deposit rows and
 * remark. The save button collects the remaining rows and sends them with the remark through
 * updChargeBill. On success listeners are told through RxBus, with a different key when every
 * deposit was removed.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.widget.ScrollView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;
import java.util.Map;

/**
 * 修改 押金单 已租下  不能新增
 */
public class BillDepositUpdateActivity extends BaseActivity {
    private ScrollView sv_content;

    private SuperTextView stv_bill_name;
    private LinearLayoutCompat ll_content_top;
    private LinearLayoutCompat ll_deposits;
    private RemarkView view_remark;

    private Context mContext;
    private BillInfo bill;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_deposit_update);
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        mContext = this;
        setTopBarTitle(R.string.text_bill_update);
        initTopBar();
        initView();
        initData();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_bill_update);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Rows deleted by the user are already gone from ll_deposits, so only the remaining ones
        // are collected.
        List<FeeInfo> deposits = LeaseUtils.getDeposits(ll_deposits);
        // With no rows left and getDeposit() of 0, saving deletes the deposit bill, so the user
        // must confirm first; otherwise it saves at once.
        if (deposits.size()==0 && bill.getDeposit()==0){
            DialogUtils.ShowSelectDialog(mContext, "提醒", "保存将直接删除押金单",o -> updBill(deposits));
        }else {
            updBill(deposits);
        }
    }

    private void initView() {
        sv_content = findViewById(R.id.sv_content);
        // Any touch on the scroll area resets an open side-delete row; returning false lets
        // scrolling carry on.
        sv_content.setOnTouchListener((view, motionEvent) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
        stv_bill_name = findViewById(R.id.stv_bill_name);
        ll_content_top = findViewById(R.id.ll_content_top);
        ll_deposits = findViewById(R.id.ll_deposits);  //押金列表
        view_remark = findViewById(R.id.view_remark);
    }

    private void initData() {
        stv_bill_name.setLeftString("押金单 "+mContext.getString(R.string.text_line2,bill.getHouseName(),bill.getRoomName(),bill.getCustomerName()));

        ll_content_top.removeAllViews();
        // Summary rows come from getBillTop for the bill's data type and are drawn in text_color2
        // with sizes 13 and 32.
        Map<String,String> map = bill.getBillTop(bill.getDataType());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            ll_content_top.addView(BillUtils.createSingleItem(mContext,entry.getKey(),entry.getValue(),R.color.text_color2,R.color.text_color2,13,32));
        }

        createOtherDeposit(bill.getBillDetails());
        view_remark.setRemark(bill.getRemark());
    }

    private void createOtherDeposit(List<FeeInfo> list) {
        ll_deposits.removeAllViews();

        for (FeeInfo item : list) {
            // Entries where isEnable() is true get no row, so save never collects them.
            if (item.isEnable())
                continue;

            item.isToAccount=true;
            ll_deposits.addView(LeaseUtils.addDepositItemEdit(mContext, item, (view, feeData, position) -> {
                // Deleting only removes the row view; the change reaches the server when the bill
                // is saved.
                ll_deposits.removeView(view);
            }));
        }
    }

    private void updBill(List<FeeInfo> deposits){
        showLoading();
        BillApi.getInstance().updChargeBill(bill.getChargeBillId(),deposits,view_remark.getRemark()).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object payload) {
                        hideLoading();
                        // 402 is the normal update key; 409 is used when the same no-deposit
                        // condition checked in onRightClick held.
                        int bus_key =402;
                        if (deposits.size()==0 && bill.getDeposit()==0){
                            //押金全部删除
                            bus_key =409;
                        }
                        RxBus.getDefault().post(new RxBusEvent<>(bus_key, ""));
                        ToolUtils.Toast_S("修改成功");
                        finish();
                    }
                });
    }
}
