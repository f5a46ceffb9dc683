/*
 * A screen for returning a lease's paid deposits. onCreate reads the lease id, fills the
 * return-date row with a default date and requests the deposits already paid. The response fills
 * the fees list, and each fee becomes one row whose view is tagged with its FeeInfo. A tap reaches
 * onItemClick, which reads the checked rows back through getDeposits and sends them with the
 * chosen date. On success it opens the resulting bill, posts a bus event and closes.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.PaidDeposit;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.AddAndSubtractView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：租约退押金页面
 */
public class LeaseDepositReturnActivity extends BaseActivity {
    /**
     * Holds the activity itself; it serves as the context for inflating rows, dialogs and both
     * observers.
     */
    private Context mContext = this;
    private CustomSingleItem item_return_date;
    private int leaseId;
    /**
     * Mirrors the rows in ll_deposits one to one, so the FeeInfo tag on each row is the same
     * object held here.
     */
    List<FeeInfo> fees = new ArrayList<>();
    private LinearLayoutCompat ll_deposits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lease_deposit_return);

        // Falls back to 0 when the extra is absent, and that id is then sent unchanged with both
        // requests.
        leaseId = getIntent().getIntExtra("leaseId", 0);

        initTopBar();
        initView();
        loadDeposits();
    }

    protected void initTopBar() {
        setTopBarTitle("退押金");
    }

    void initView() {
        item_return_date = findViewById(R.id.item_return_date);
        ll_deposits = findViewById(R.id.ll_deposits);

        // The date picker writes into this right view, and getRightString reads it back when the
        // return is submitted.
        item_return_date.setRightText(CalendarUtils.getDateStrByFormat());

        item_return_date.setOnItemClickListener(view -> {
            DialogUtils.ShowDateDialog(mContext, item_return_date.getRightView(), "应退日期", 0, null, null, null);
        });
    }

    /**
     * 获取该租约已经交过的押金列表
     */
    private void loadDeposits() {
        showLoading();
        LeaseApi.getInstance().getDeposits(leaseId).compose(RxSchedulers.io_main()).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        PaidDeposit data = PaidDeposit.objectFromData(t.toString());
                        hideLoading();
                        // The screen closes only when the deposit is zero and there are no fees; a
                        // nonzero deposit with an empty list leaves the screen open with no rows.
                        if (data.getDeposit() == 0 && data.getFees().size() == 0) {
                            ToolUtils.Toast_S("没有需要退的押金项");
                            finish();
                            return;
                        }
                        // Clearing first keeps a repeated load from adding the same fees twice.
                        fees.clear();
                        fees.addAll(data.getFees());
                        showDeposits();
                    }
                });
    }

    /**
     * 显示已交的押金项列表
     */
    private void showDeposits() {
        ll_deposits.removeAllViews();
        for (FeeInfo data : fees) {
            ll_deposits.addView(addDepositReturnItem(data));
        }
    }

    public View addDepositReturnItem(FeeInfo fee) {
        // The root view must be a LinearLayoutCompat, because getDeposits casts each child to that
        // type.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lease_deposits_return, null);
        view.setTag(fee);
        TextView tv_deposit_name = view.findViewById(R.id.tv_deposit_name);
        TextView tv_price = view.findViewById(R.id.tv_price);
        AddAndSubtractView view_count = view.findViewById(R.id.view_count);

        tv_deposit_name.setText(fee.getFeeName());
        // The per-unit suffix appears only when getDepositByNum is nonzero, matching when the
        // counter below is shown.
        tv_price.setText(StringUtils.double2Str(fee.getPrice()) + CommonUtils.getString(R.string.text_unit_rmb) + (0 == fee.getDepositByNum() ? "" : "/个"));
        // INVISIBLE rather than GONE keeps the row's space for fees that are not counted per unit.
        view_count.setVisibility(0 == fee.getDepositByNum() ? View.INVISIBLE : View.VISIBLE);
        // The counter starts at the paid count and is limited to 1 through that count; with 3
        // paid, the user may return 1, 2 or 3.
        view_count.setValue(fee.getDepositNum());
        view_count.setminValue(1);
        view_count.setMaxValue(fee.getDepositNum());
        return view;
    }

    /**
     * Walks the rows in display order and keeps only the checked ones. It writes the chosen count
     * into each FeeInfo in place, so the objects in fees change as well.
     */
    public static List<FeeInfo> getDeposits(LinearLayoutCompat layout) {
        int count = layout.getChildCount();
        List<FeeInfo> res = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LinearLayoutCompat view = (LinearLayoutCompat) layout.getChildAt(i);
            FeeInfo fee = (FeeInfo) view.getTag();
            AppCompatCheckBox cb_check = view.findViewById(R.id.cb_check);
            if (cb_check.isChecked()) {
                AddAndSubtractView view_count = view.findViewById(R.id.view_count);
                // Fees not charged per unit keep their stored depositNum, because their hidden
                // counter is not read.
                if (0 != fee.getDepositByNum()) {
                    fee.setDepositNum(view_count.getValueByInt());
                }
                res.add(fee);
            }
        }
        return res;
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Returns early when isFastClick reports a rapid repeat tap, so no second request is sent.
        if (ToolUtils.isFastClick()) {
            return;
        }
        List<FeeInfo> depositReturns = getDeposits(ll_deposits);
        if (0 == depositReturns.size()) {
            ToolUtils.Toast_S("请选择要退的押金项");
            return;
        }
        getDepositsBill(depositReturns);
    }

    /**
     * 获取收银账单
     */
    private void getDepositsBill(List<FeeInfo> depositReturns) {
        showLoading();
        // The request carries the lease id, the shown date string and the selected fees with their
        // updated counts.
        LeaseApi.getInstance().returnChargeBill(leaseId, item_return_date.getRightString(), depositReturns).compose(RxSchedulers.io_main()).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        hideLoading();
                        Bundle bundle = new Bundle();
                        // The chargeBillId field of the response becomes the billId passed to the
                        // bill screen.
                        bundle.putInt("billId", AppApi.getIdByJson(t, "chargeBillId"));
                        bundle.putInt("billType", 3);
                        startActivity(BillDetailActivity.class, bundle);
                        // Posts event code 401 with an empty payload before this screen finishes.
                        RxBus.getDefault().post(new RxBusEvent<>(401, ""));
                        finish();
                    }
                });
    }

}
