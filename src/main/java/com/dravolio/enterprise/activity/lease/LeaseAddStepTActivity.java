/*
 * Runs the fees-and-furnishings step of adding a lease and then submits the finished lease. The
 * room, customer and lease objects come in the launching Intent. setData copies the room's billing
 * settings into fields and labels, then loadAllFees fetches the room's fee templates so
 * addFeeItems can fill the deposit and other-fee widgets with both the room's own fees and every
 * template. While the screen is open, the dialogs and the utility-bill switch change those fields.
 * The save button runs leaseAdd, which writes the fields and widget contents into customerInfo,
 * sends it through LeaseApi, and on success broadcasts the lease and opens TenantInActivity.
 */
package com.dravolio.enterprise.activity.lease;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.CustomerInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;
import com.dravolio.enterprise.widgets.StepHorView;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class LeaseAddStepTActivity extends BaseActivity {
    @BindView(R.id.rl_head)
    public RelativeLayout rl_head;
    @BindView(R.id.sl_content)
    public ScrollView sl_content;
    @BindView(R.id.shv_view)
    public StepHorView shv_view;

    @BindView(R.id.ll_fee_item)
    public LinearLayout ll_fee_item;
    @BindView(R.id.tv_fee_title)
    public TextView tv_fee_title;
    @BindView(R.id.view_deposits)
    public LeaseDepositsView view_deposits;
    @BindView(R.id.view_fees)
    public LeaseFeesView view_fees;
    @BindView(R.id.ll_hydropower)
    public LinearLayout ll_hydropower;
    @BindView(R.id.stv_hydropower_period)
    public SuperTextView stv_hydropower_period;
    @BindView(R.id.stv_hydropower)
    public SuperTextView stv_hydropower;
    @BindView(R.id.stv_bill_start_date)
    public SuperTextView stv_bill_start_date;
    @BindView(R.id.stv_rent_collection_day)
    public SuperTextView stv_rent_collection_day;

    @BindView(R.id.tv_equipment_title)
    public TextView tv_equipment_title;
    @BindView(R.id.view_equipments)
    public RoomEquipmentsEditView view_equipments;
    //入住里需要保存的房间基本信息
    private GetRoomInfo roomInfo;
    /**
     * The room's own fee list; setData assigns it and addFeeItems reassigns it, swapping null for
     * an empty list.
     */
    private List<FeeInfo> fees;
    /**
     * Fee templates parsed from the server response; stays null until loadAllFees succeeds, and
     * addFeeItems runs only after that.
     */
    List<FeeInfo> allFees;
    private List<FeeInfo> feeItems;
    private List<FeeInfo> depositItems;
    /**
     * Utility settlement cycle in months; set from the room in setData and afterwards only by
     * hydropowerPeriodCb.
     */
    int hydropowerPeriod = 1;
    /**
     * -1 means the bill starts on the rent day, and the label shows text_rent_day for any value of
     * 0 or below; a positive value n shows allDays[n - 1].
     */
    private int costBillBeginDay;
    private int costFixedMonth;
    /**
     * 1 when costFixedMonth is -1, otherwise 2; both LeaseUtils.getRentCollDayStr and the rent-day
     * dialog take it as their mode.
     */
    private int advanceType;
    private int costFixedDay;
    private int costBillAdvanceDay;
    private boolean isCostDelay;
    //所有的下拉选择
    String[] allDays = CommonUtils.getStringArray(R.array.all_days);
    private CustomerInfo customerInfo;
    private LeaseInfo leaseInfo;
    /**
     * Copied from the incoming lease and passed to view_fees whenever the fee split is built or
     * changed.
     */
    public int settlementUnit;
    /**
     * Rebuilt by getLeaseInfo on every save from the deposit and fee widgets, then attached to
     * customerInfo.
     */
    private List<FeeInfo> resItems;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_lease_add_step_t);
        // setData reads roomInfo and leaseInfo without null checks, and loadAllFees reads
        // customerInfo, so all three extras are required.
        customerInfo = (CustomerInfo) getIntent().getSerializableExtra("customerInfo");
        roomInfo = (GetRoomInfo) getIntent().getSerializableExtra("roomInfo");
        leaseInfo = (LeaseInfo) getIntent().getSerializableExtra("leaseInfo");
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setRightText(R.string.text_save);
        setTopBarTitle("费用和家私");
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        leaseAdd();
    }


    private void initView() {
        stv_hydropower.setSwitchCheckedChangeListener(onSwitchCheckedChangeListener);
        //触摸内容时复位侧滑删除项，不拦截事件
        sl_content.setOnTouchListener((view, motionEvent) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
        setData();
    }

    private void setData() {
        shv_view.setStep(2);
        stv_hydropower.setSwitchIsChecked(roomInfo.getConsolidateBill() == 1);
        ll_hydropower.setVisibility(roomInfo.getConsolidateBill() == 1 ? View.VISIBLE : View.GONE);
        hydropowerPeriod = roomInfo.getCostSettlementCycle();
        costBillAdvanceDay = roomInfo.getCostBillAdvanceDays();
        // When the room's rent-day type is -1, the bill start is forced to -1 (rent day) whatever
        // begin day the room stores.
        costBillBeginDay = roomInfo.getCostRentDayType() == -1 ? -1 : roomInfo.getCostBillBeginDay();

        costFixedMonth = roomInfo.getCostFixedMonth();
        isCostDelay = roomInfo.getCostDelayMonth() == 1;
        costFixedDay = roomInfo.getCostFixedDay();

        stv_hydropower_period.setRightString(hydropowerPeriod + "月");
        // For example, costBillBeginDay 5 shows allDays[4], the fifth entry; -1 shows the rent-day
        // text.
        String billStartDay = costBillBeginDay <= 0 ? CommonUtils.getString(R.string.text_rent_day) : allDays[costBillBeginDay - 1];
        stv_bill_start_date.setRightString(billStartDay);

        advanceType = costFixedMonth == -1 ? 1 : 2;
        String rentCollDayStr = LeaseUtils.getRentCollDayStr(advanceType, costBillAdvanceDay, isCostDelay, costFixedMonth, costFixedDay);
        stv_rent_collection_day.setRightString(rentCollDayStr);

        // The equipment list is filled at once, but the fee widgets wait for the asynchronous
        // template load, because they need allFees.
        fees = roomInfo.getFees();
        settlementUnit = leaseInfo.getSettlementUnit();
        addConfigItems();
        loadAllFees();
    }

    private void loadAllFees() {
        showLoading();
        //加载所有的费用模板
        SettingApi.getInstance().getFeeTempByRoom(customerInfo.getRoomId())
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object baseResponse) {
                        hideLoading();
                        // The response text is parsed as a JSON array of FeeInfo.
                        allFees = new Gson().fromJson(baseResponse.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        addFeeItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                        super.onError(e);
                    }
                });
    }

    private void addFeeItems() {
        fees = roomInfo.getFees();
        if (fees == null) {
            fees = new ArrayList<>();
        }
        setDepositFees();
        setOtherFees();
    }

    private void setDepositFees() {
        // Fee type 2 goes to the deposit widget, which gets the room's type-2 items plus all
        // type-2 templates as choices.
        depositItems = RoomUtils.getFeeItemsByType(fees, 2);
        view_deposits.setDeposits(depositItems, RoomUtils.getFeeItemsByType(allFees, 2), true);
    }

    private void setOtherFees() {
        feeItems = getOtherFees(fees);
        // The fee block is hidden when the room has no non-deposit fees, even if templates of
        // those types exist.
        ll_fee_item.setVisibility(feeItems.size() > 0 ? View.VISIBLE : View.GONE);
        // The widget also gets the current state of the utility switch, which decides how the fees
        // are split against settlementUnit.
        view_fees.setFees(feeItems, getOtherFees(allFees), stv_hydropower.getSwitchIsChecked(), settlementUnit, true);
    }

    /**
     * Collects items of type 1, then 0, then 3, in that order; items of any other type are
     * dropped.
     */
    private List<FeeInfo> getOtherFees(List<FeeInfo> list) {
        List<FeeInfo> list1 = new ArrayList<>();
        list1.addAll(RoomUtils.getFeeItemsByType(list, 1));
        list1.addAll(RoomUtils.getFeeItemsByType(list, 0));
        list1.addAll(RoomUtils.getFeeItemsByType(list, 3));
        return list1;
    }


    private void addConfigItems() {
        tv_equipment_title.setVisibility(View.VISIBLE);
        view_equipments.setVisibility(View.VISIBLE);
        view_equipments.setEquipments(roomInfo.getEquipments());
    }

    /**
     * Stores the period picked in the dialog; getLeaseInfo reads it on save.
     */
    DialogUtils.CallBack hydropowerPeriodCb = o -> hydropowerPeriod = (int) o;
    /**
     * Toggling the utility switch shows or hides its settings and makes view_fees rebuild the
     * split for the new state.
     */
    SuperTextView.OnSwitchCheckedChangeListener onSwitchCheckedChangeListener = new SuperTextView.OnSwitchCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ll_hydropower.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            view_fees.changeSplit(settlementUnit, isChecked);
        }
    };

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Taps are ignored while a fast-click debounce is active or when no customer was passed
        // in.
        if (!ToolUtils.isFastClick() && customerInfo != null) {
            switch (v.getId()) {
                case R.id.stv_bill_start_date:
                    showBillStartDate();
                    break;
                case R.id.stv_hydropower_period:
                    DialogUtils.Showadvanceay(mContext, R.string.text_hydropower_periods, stv_hydropower_period.getRightView(), hydropowerPeriod, 18, getString(R.string.text_unit_month), hydropowerPeriodCb);
                    break;
                case R.id.stv_rent_collection_day:
                    showRentCollDay();
                    break;
            }
        }
    }

    private void showBillStartDate() {
        DialogUtils.ShowBeginDay(mContext, R.string.text_bill_start_date, stv_bill_start_date.getRightView(), costBillBeginDay, o -> {
            //界面选项值换算成后台的账单开始日：1对应-1，其余减1
            costBillBeginDay = (int) o;
            // For example, picking option 1 stores -1 (rent day), and picking option 6 stores 5.
            if (costBillBeginDay == 1) {
                costBillBeginDay = -1;
            } else {
                costBillBeginDay = costBillBeginDay - 1;
            }

        });
    }


    private void showRentCollDay() {
        DialogUtils.showRentDay(mContext, R.string.text_rent_date, stv_rent_collection_day.getRightView(), advanceType
                , isCostDelay, costFixedMonth, costFixedDay, costBillAdvanceDay, o -> {
                    // The dialog returns five ints in this order: advance type, fixed month, fixed
                    // day, advance days, and a delay flag where 1 means true.
                    int[] rentDay = (int[]) o;
                    advanceType = rentDay[0];
                    costFixedMonth = rentDay[1];
                    costFixedDay = rentDay[2];
                    costBillAdvanceDay = rentDay[3];
                    isCostDelay = rentDay[4] == 1;
                }
        );
    }


    @SuppressLint("CheckResult")
    private void leaseAdd() {
        // Must come before addLease, because it is what fills customerInfo with the lease
        // settings, fees and equipment.
        getCustomerInfo();
        showLoading();
        LeaseApi.getInstance().addLease(customerInfo)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object baseResponse) {
                        hideLoading();
                        // The returned QR code URL and lease id are copied into the same LeaseInfo
                        // that getCustomerInfo attached, before event 803 broadcasts it and
                        // TenantInActivity receives it as "info".
                        leaseInfo.setQrCodeUrl(AppApi.getStrByJson(baseResponse, "qrCodeUrl"));
                        leaseInfo.setLeaseId(AppApi.getIdByJson(baseResponse, "leaseId"));
                        leaseInfo.setLeaseStatus(ReserveInfo.CheckIn);
                        RxBus.getDefault().post(new RxBusEvent<LeaseInfo>(803, leaseInfo));
                        Intent intent = new Intent(mContext, TenantInActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("info", leaseInfo);
                        intent.putExtras(bundle);
                        intent.putExtra("checkIn", true);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    //获取最终实体类客户信息
    private void getCustomerInfo() {
        // getLeaseInfo updates and returns the leaseInfo field, so this is the same object that
        // leaseAdd later fills from the response.
        LeaseInfo leaseInfo = getLeaseInfo();
        // resItems is only valid here because getLeaseInfo has just rebuilt it.
        customerInfo.setRoomFeeItems(resItems);
        customerInfo.setRoomEquipments(view_equipments.getEquipments());
        customerInfo.setLease(leaseInfo);
    }

    //获取租约对象
    private LeaseInfo getLeaseInfo() {
        if (leaseInfo == null) {
            leaseInfo = new LeaseInfo();
        }
        // A fresh list on each save keeps repeated save taps from adding the same fees twice.
        resItems = new ArrayList<>();
        leaseInfo.setConsolidateBill(stv_hydropower.getSwitchIsChecked() ? 1 : 0);
        leaseInfo.setCostSettlementCycle(hydropowerPeriod);
        leaseInfo.setCostSettlementUnit(2);

        leaseInfo.setCostBillBeginDay(costBillBeginDay);
        leaseInfo.setCostBillAdvanceDays(costBillAdvanceDay);
        leaseInfo.setCostDelayMonth(isCostDelay ? 1 : 0);
        leaseInfo.setCostFixedMonth(costFixedMonth);
        leaseInfo.setCostFixedDay(costFixedDay);

        // Deposits come first, then the other fees, which are read using the current
        // utility-switch state.
        resItems.addAll(view_deposits.getDeposits());
        resItems.addAll(view_fees.getFees(stv_hydropower.getSwitchIsChecked()));
        return leaseInfo;
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 903:
                FeeInfo feeInfo = (FeeInfo) event.getRxBusData();
                view_fees.editFee(feeInfo, true);
                break;
            case 904:
                FeeInfo feeInfoBase = (FeeInfo) event.getRxBusData();
                view_fees.editFee(feeInfoBase, false);
                break;
        }

    }
}
