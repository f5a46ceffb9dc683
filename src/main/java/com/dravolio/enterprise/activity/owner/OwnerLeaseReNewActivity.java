/*
 * Renews an owner lease. It shows the current period, periodic rent and deposit beside a proposed
 * new period and amounts. The user picks a new end date and signed rent and deposit adjustments,
 * and the screen submits them. initView derives every starting value from the leaseInfo extra.
 * Radio changes and events handled by acceptRxBus call setRentAdjust and setDepositAdjust or
 * update the end date, keeping the "after" rows in step. onRightClick sends the lease with two
 * RentChange objects, and on success posts the updated lease under key 1006 and closes.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 续租
 */
public class OwnerLeaseReNewActivity extends BaseActivity {

    private SuperTextView stv_lease_before;//原周期
    private SuperTextView stv_rent_before;//原租约周期租金
    private SuperTextView stv_deposit_before;//原押金
    private SuperTextView stv_start_date;//新起始时间
    private TextView tv_lease_date;//新结束时间
    private TextView tv_unit_label;//租约周期 文字
    private RadioGroup rg_rent;//租金 增减
    private RadioGroup rg_deposit;//押金增减
    private DecimalLimit2EditText et_rent_adjust;//租金调整
    private DecimalLimit2EditText et_deposit_adjust;//押金调整

    private SuperTextView stv_lease_after;//新周期
    private SuperTextView stv_rent_after;//新租约周期租金
    private SuperTextView stv_deposit_after;//新押金

    /**
     * Direction flags for the two adjustments. True means the typed amount is added and false
     * means it is subtracted; both start true in initView.
     */
    private boolean isRentRise,isDepositRise;

    /**
     * Signed adjustments last computed by setRentAdjust and setDepositAdjust. They stay 0 if
     * neither field nor radio button is ever changed, and onRightClick sends whatever they hold.
     */
    double rentAdjust,depositAdjust;
    /**
     * The renewal period as shown. The begin date is fixed at one day after the old end date,
     * while the end date is replaced whenever acceptRxBus gets a tv_lease_date event.
     */
    private String leaseBeginNew,leaseEndNew;
    private OwnerLease leaseInfo;
    /**
     * Baseline periodic rent and deposit, captured once in initView. Adjustments are applied to
     * these values, and decreases are capped at them.
     */
    private double rent,deposit;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_lease_renew);
        // leaseInfo must be set before initView runs, because initView dereferences it at once.
        leaseInfo = (OwnerLease) getIntent().getSerializableExtra("leaseInfo");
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
        // Both new dates come from the old end date: the renewal starts the next day and by
        // default ends three years after the old end date.
        leaseBeginNew = CalendarUtils.addDay(leaseInfo.getLeaseEndDate(), 1);
        leaseEndNew = CalendarUtils.addYear(leaseInfo.getLeaseEndDate(), 3);
        isRentRise = true;
        isDepositRise = true;
        // The baseline rent is the first entry of the lease's rent change list, so that list must
        // not be empty.
        rent = leaseInfo.getRentChange().get(0).getRent();
        deposit = leaseInfo.getDeposit();
        String rentCycleUnit = RoomUtils.getRentCycleUnit(leaseInfo.getSettlementUnit());
        stv_lease_before.setRightString(leaseInfo.getLeaseBeginDate() + "至" + leaseInfo.getLeaseEndDate());
        stv_rent_before.setLeftString(rentCycleUnit);
        stv_rent_before.setRightString(StringUtils.double2Str(rent) + "元");
        stv_deposit_before.setRightString(StringUtils.double2Str(leaseInfo.getDeposit()) + "元");
        stv_start_date.setRightString(leaseBeginNew);
        tv_lease_date.setText(leaseEndNew);
        tv_unit_label.setText(rentCycleUnit);
        stv_lease_after.setRightString(leaseBeginNew+"至"+leaseEndNew);
        stv_rent_after.setLeftString(rentCycleUnit);
        // The "after" rows start equal to the "before" values and change only through the
        // adjustment handlers and the end-date event.
        stv_rent_after.setRightString(StringUtils.double2Str(rent) + "元");
        stv_deposit_after.setRightString(StringUtils.double2Str(leaseInfo.getDeposit()) + "元");
        // Switching direction recomputes at once with the amount already typed, so the preview
        // follows the radio choice without new input.
        rg_rent.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            isRentRise = checkedId == R.id.rb_rent_rise;
            setRentAdjust();
        });
        rg_deposit.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            isDepositRise = checkedId == R.id.rb_deposit_rise;
            setDepositAdjust();
        });
        // Each watcher is built with its own view's id; these are the ids acceptRxBus switches on
        // to recompute the rent, the deposit or the end date.
        tv_lease_date.addTextChangedListener(new EditChangedUtils(tv_lease_date.getId()));
        et_rent_adjust.addTextChangedListener(new EditChangedUtils(et_rent_adjust.getId()));
        et_deposit_adjust.addTextChangedListener(new EditChangedUtils(et_deposit_adjust.getId()));
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_lease_renew);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The new end date travels inside leaseInfo itself, while the rent and deposit deltas go
        // as separate RentChange objects. The rent one is marked type 3 and the deposit one is
        // given no type here.
        leaseInfo.setLeaseEndDate(leaseEndNew);
        RentChange rentChange = new RentChange();
        rentChange.setRentChange(rentAdjust);
        rentChange.setType(3);
        RentChange depositChange = new RentChange();
        depositChange.setDepositChange(depositAdjust);
        OwnerApi.getInstance().renew(leaseInfo , rentChange , depositChange)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // The server's bill count, rent and deposit are copied onto leaseInfo
                        // before it is posted, so receivers of event 1006 get the server's values
                        // rather than the local preview.
                        int billCount = AppApi.getIdByJson(result,"billCount");//账单数量
                        double rent = AppApi.getDoubleByJson(result,"rent");
                        double deposit = AppApi.getDoubleByJson(result,"deposit");
                        leaseInfo.setBillCount(billCount);
                        leaseInfo.setRent(rent);
                        leaseInfo.setDeposit(deposit);
                        ToolUtils.Toast_S("续租成功");
                        RxBus.getDefault().post(new RxBusEvent<>(1006,leaseInfo));
                        hideLoading();
                        finish();
                    }
                });
    }

    /**
     * Counts years from the old end date, not from the new start date, so 1 yields the date one
     * year after the old end. Only the TextView changes here; leaseEndNew follows when acceptRxBus
     * receives the tv_lease_date event.
     */
    private void addLeaseDate(int i) {
        tv_lease_date.setText(CalendarUtils.addYear(leaseInfo.getLeaseEndDate(), i));
    }
    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_lease_date:
                // The picker's lower bound is one day after the start date shown in
                // stv_start_date, so the chosen end date always falls after the new start.
                DialogUtils.ShowDateDialog(mContext, tv_lease_date, R.string.text_lease_date,0, CalendarUtils.addDay(stv_start_date.getRightString(),1),null);
                break;
            case R.id.tv_year_one:
                addLeaseDate(1);
                break;
            case R.id.tv_year_two:
                addLeaseDate(2);
                break;
            case R.id.tv_year_three:
                addLeaseDate(3);
                break;
            case R.id.tv_year_five:
                addLeaseDate(5);
                break;
            case R.id.tv_year_eight:
                addLeaseDate(8);
                break;
        }
    }
    /**
     * 租金调整
     */
    private void setRentAdjust() {
        // With a baseline rent of 1000, rising by 200 previews 1200. Falling by 200 sets
        // rentAdjust to -200 and previews 800.
        rentAdjust = et_rent_adjust.getDouble();
        if(!isRentRise){
            // A decrease larger than the baseline resets the field text to the baseline, but this
            // pass still uses the typed amount. Typing 1500 against 1000 previews -500 until the
            // method runs again on the corrected text, which then gives 0.
            if(rent < rentAdjust){
                et_rent_adjust.setText(StringUtils.double2Str(rent));
            }
            rentAdjust = -rentAdjust;
        }
        double rentNew = rent + rentAdjust;
        stv_rent_after.setRightString(StringUtils.double2Str(rentNew) + "元");
    }
    /**
     * 押金调整
     */
    private void setDepositAdjust() {
        depositAdjust = et_deposit_adjust.getDouble();
        if(!isDepositRise){
            if(deposit < depositAdjust){
                et_deposit_adjust.setText(StringUtils.double2Str(deposit));
            }
            depositAdjust = -depositAdjust;
        }
        // The preview adds to leaseInfo's deposit while the cap above checks the deposit field.
        // Both hold the same value from initView until a successful save overwrites leaseInfo.
        double depositNew = leaseInfo.getDeposit() + depositAdjust;
        stv_deposit_after.setRightString(StringUtils.double2Str(depositNew) + "元");
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()){
            case R.id.et_rent_adjust:
                setRentAdjust();
                break;
            case R.id.et_deposit_adjust:
                setDepositAdjust();
                break;
            // The event data is cast to the new end date string and becomes leaseEndNew, which
            // onRightClick later writes into leaseInfo.
            case R.id.tv_lease_date:
                leaseEndNew = (String) event.getRxBusData();
                stv_lease_after.setRightString(leaseBeginNew+"至"+leaseEndNew);
                break;
        }
    }

}
