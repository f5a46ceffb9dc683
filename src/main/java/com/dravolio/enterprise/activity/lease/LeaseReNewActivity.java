/*
 * Lets the user renew a lease. It shows the current term, rent and deposit beside a proposed new
 * term and adjusted amounts, then sends the renewal when the top-bar save is tapped. The lease
 * arrives as a serialized intent extra, and every later step reads from it. The radio groups and
 * acceptRxBus both rerun the preview calculations. acceptRxBus routes on the same view ids that
 * the text watchers are built with. onRightClick submits the signed adjustments, the end-date text
 * and the switch state.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * @desc 续租
 */
public class LeaseReNewActivity extends BaseActivity {
    private Context mContext;
    private LeaseInfo leaseInfo;
    private SuperTextView stv_start_date, stv_lease_before, stv_lease_after, stv_rent_before;
    private SuperTextView stv_rent_after, stv_deposit_before, stv_deposit_after;
    public SuperTextView stv_bill_deposit_alone;
    private TextView tv_lease_date, tv_unit_label;
    private RadioGroup rg_rent, rg_deposit;
    private DecimalLimit2EditText et_rent_adjust, et_deposit_adjust;
    /**
     * These hold the new term bounds as date strings. leaseBeginNew stays fixed at one day after
     * the old end, while leaseEndNew follows whatever end date is picked.
     */
    private String leaseBeginNew, leaseEndNew;
    /**
     * These are the signed adjustments sent on save. Each is negative when its radio choice is a
     * decrease, and stays 0 until its amount or direction first changes.
     */
    double rentAdjust, depositAdjust;
    private boolean isRentRise, isDepositRise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lease_renew);
        // The cast expects the caller to put a LeaseInfo under "leaseInfo". initView dereferences
        // it at once, so a missing extra fails there.
        leaseInfo = (LeaseInfo) getIntent().getSerializableExtra("leaseInfo");
        mContext = this;
        initTopBar();
        initView();
    }

    private void initView() {
        stv_lease_before = findViewById(R.id.stv_lease_before);
        stv_rent_before = findViewById(R.id.stv_rent_before);
        stv_deposit_before = findViewById(R.id.stv_deposit_before);
        stv_start_date = findViewById(R.id.stv_start_date);
        tv_lease_date = findViewById(R.id.tv_lease_date);
        tv_unit_label = findViewById(R.id.tv_unit_label);
        rg_rent = findViewById(R.id.rg_rent);
        rg_deposit = findViewById(R.id.rg_deposit);
        et_rent_adjust = findViewById(R.id.et_rent_adjust);
        et_deposit_adjust = findViewById(R.id.et_deposit_adjust);
        stv_lease_after = findViewById(R.id.stv_lease_after);
        stv_rent_after = findViewById(R.id.stv_rent_after);
        stv_deposit_after = findViewById(R.id.stv_deposit_after);
        stv_bill_deposit_alone = findViewById(R.id.stv_bill_deposit_alone);

        // Both new bounds are computed from the old end date, not from each other. The default
        // renewal runs one year on from the old end and starts the day after it.
        leaseBeginNew = CalendarUtils.addDay(leaseInfo.getLeaseEndDate(), 1);
        leaseEndNew = CalendarUtils.addYear(leaseInfo.getLeaseEndDate(), 1);
        // Both adjustments count as increases until a radio group reports otherwise.
        isRentRise = true;
        isDepositRise = true;
        String unitLabel = RoomUtils.getRentCycleUnit(leaseInfo.getSettlementUnit());

        stv_lease_before.setRightString(leaseInfo.getLeaseBeginDate() + "至" + leaseInfo.getLeaseEndDate());
        stv_rent_before.setLeftString(unitLabel);
        stv_rent_before.setRightString(StringUtils.double2Str(leaseInfo.getRent()) + "元");
        stv_deposit_before.setRightString(StringUtils.double2Str(leaseInfo.getDeposit()) + "元");
        stv_start_date.setRightString(leaseBeginNew);
        tv_lease_date.setText(leaseEndNew);
        tv_unit_label.setText(unitLabel);
        stv_lease_after.setRightString(leaseBeginNew + "至" + leaseEndNew);
        stv_rent_after.setLeftString(unitLabel);
        // The after-values start equal to the current rent and deposit, since no adjustment has
        // been entered yet.
        stv_rent_after.setRightString(StringUtils.double2Str(leaseInfo.getRent()) + "元");
        stv_deposit_after.setRightString(StringUtils.double2Str(leaseInfo.getDeposit()) + "元");
        rg_rent.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the rise button counts as a decrease. Recomputing at once
            // keeps the preview in step with the new sign.
            isRentRise = checkedId == R.id.rb_rent_rise ? true : false;
            setRentAdjust();
        });
        rg_deposit.setOnCheckedChangeListener((group, checkedId) -> {
            isDepositRise = checkedId == R.id.rb_deposit_rise ? true : false;
            setDepositAdjust();
        });

        // Each watcher is built with its own view id, which is the same id that acceptRxBus
        // switches on.
        tv_lease_date.addTextChangedListener(new EditChangedUtils(tv_lease_date.getId()));
        et_rent_adjust.addTextChangedListener(new EditChangedUtils(et_rent_adjust.getId()));
        et_deposit_adjust.addTextChangedListener(new EditChangedUtils(et_deposit_adjust.getId()));
        
        // stv_bill_deposit_alone starts checked only when the lease's split-deposit flag is 1.
        stv_bill_deposit_alone.setSwitchIsChecked(leaseInfo.getSplitDeposit() == 1);
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_lease_renew);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        showLoading();
        // The end date sent is whatever tv_lease_date currently shows, so a date from the dialog
        // or a quick button is used. bindUntilEvent stops the result from being handled once the
        // screen is destroyed.
        LeaseApi.getInstance()
                .leaseRenew(
                        leaseInfo.getLeaseId(),
                        StringUtils.getViewStr(tv_lease_date),
                        rentAdjust,
                        depositAdjust,
                        stv_bill_deposit_alone.getSwitchIsChecked())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        LeaseReNewActivity.this.hideLoading();
                        ToolUtils.Toast_S("续租成功");
                        // Posts bus key 809 with empty data for listeners elsewhere, before the
                        // screen closes.
                        RxBus.getDefault().post(new RxBusEvent<>(809, ""));
                        LeaseReNewActivity.this.hideLoading();
                        LeaseReNewActivity.this.finish();
                    }
                });
    }

    /**
     * Quick-term buttons count months from the old end date, so 12 moves the end one year on, like
     * the default leaseEndNew.
     */
    private void addLeaseDate(int month) {
        tv_lease_date.setText(CalendarUtils.addMonth(leaseInfo.getLeaseEndDate(), month));
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Taps flagged by ToolUtils.isFastClick are ignored.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_lease_date:
                // The date dialog receives the new start date, read back from stv_start_date's
                // text, along with the target view.
                DialogUtils.ShowDateDialog(mContext, tv_lease_date, R.string.text_lease_date, 0, stv_start_date.getRightString(), null);
                break;
            case R.id.tv_month3:
                addLeaseDate(3);
                break;
            case R.id.tv_month6:
                addLeaseDate(6);
                break;
            case R.id.tv_year1:
                addLeaseDate(12);
                break;
            case R.id.tv_year2:
                addLeaseDate(24);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the entered amount and flips its sign for a decrease. For example, rent 2000 with 300
     * entered as a decrease gives rentAdjust -300 and a preview of 1700.
     */
    private void setRentAdjust() {
        rentAdjust = et_rent_adjust.getDouble();
        if (!isRentRise) {
            // When the requested decrease is larger than the current rent, the field is rewritten
            // to the rent itself.
            if (leaseInfo.getRent() < rentAdjust) {
                et_rent_adjust.setText(StringUtils.double2Str(leaseInfo.getRent()));
            }
            rentAdjust = 0 - rentAdjust;
        }
        double nowRent = leaseInfo.getRent() + rentAdjust;
        stv_rent_after.setRightString(StringUtils.double2Str(nowRent) + "元");
    }

    /**
     * Runs the same steps as setRentAdjust, applied to the deposit.
     */
    private void setDepositAdjust() {
        depositAdjust = et_deposit_adjust.getDouble();
        if (!isDepositRise) {
            if (leaseInfo.getDeposit() < depositAdjust) {
                et_deposit_adjust.setText(StringUtils.double2Str(leaseInfo.getDeposit()));
            }
            depositAdjust = 0 - depositAdjust;
        }
        double nowDeposit = leaseInfo.getDeposit() + depositAdjust;
        stv_deposit_after.setRightString(StringUtils.double2Str(nowDeposit) + "元");
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // The end-date event carries the picked date string, which replaces leaseEndNew and
            // the after-term text. The two amount events only rerun their recomputation.
            case R.id.tv_lease_date:
                leaseEndNew = (String) event.getRxBusData();
                stv_lease_after.setRightString(leaseBeginNew + "至" + leaseEndNew);
                break;
            case R.id.et_rent_adjust:
                setRentAdjust();
                break;
            case R.id.et_deposit_adjust:
                setDepositAdjust();
                break;
        }
    }

}
