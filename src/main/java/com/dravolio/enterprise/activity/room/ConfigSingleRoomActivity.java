/*
 * Collects billing and equipment settings for a new room and submits them through
 * HouseApi.addRoom. The RoomConfigInfo arrives as the "roomInfo" extra, but the form starts from
 * the defaults in the fields below; only settlementUnit is read from it. Fee templates are fetched
 * once and split by type: type 2 goes to the deposit view, and types 1, 0 and 3 go to the fee
 * view. The screen closes if that request fails. Dialogs write their choices into fields,
 * getRoomInfo copies fields and views into roomInfo on save, and a successful save posts RxBus
 * event 116 and closes.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class ConfigSingleRoomActivity extends BaseActivity {
    private Context mContext = this;

    private RoomConfigInfo roomInfo;

    private ScrollView sl_content;
    private LeaseDepositsView view_deposits;
    private SuperTextView stv_hydropower;
    private LinearLayout ll_hydropower;

    /**
     * Read from roomInfo and passed to the fee view to decide how fees split when the hydropower
     * switch changes.
     */
    private int settlementUnit;
    private SuperTextView stv_hydropower_period;
    private SuperTextView stv_bill_start_date;
    private SuperTextView stv_rent_collection_day;
    private LeaseFeesView view_fees;
    private RoomEquipmentsEditView view_equipments;

    private List<FeeInfo> fees;
    private List<FeeInfo> depositItems;
    private List<FeeInfo> feeItems;
    /**
     * Fee templates from the server, used as the selectable options for deposits and fees.
     */
    List<FeeInfo> allFees;
    //缴费周期 代表当前房间多少个月结算一次费用 默认1个月
    private int hydropowerPeriod = 1;
    //提前出账
    private int costBillAdvanceDay = 3;
    //起始账单日 -1为按照租约起始日
    private int costBillBeginDay = -1;

    /**
     * A value of -1 means no fixed month, and setData then picks advance type 1; any other value
     * picks type 2. The fixed day and advance days feed the same rent collection text.
     */
    private int costFixedMonth = -1;
    private int costFixedDay = 1;
    private boolean isCostDelay;

    /**
     * Derived once in setData, then replaced by each rent-day dialog result.
     */
    private int advanceType;

    //所有日期
    String[] allDays = CommonUtils.getStringArray(R.array.all_days);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_config_single);
        // Must be set before initView, because setData reads its settlement unit and saving writes
        // into this same object.
        roomInfo = ((RoomConfigInfo) getIntent().getSerializableExtra("roomInfo"));
        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle("配置房间");
        setRightText(R.string.text_save);
    }

    @Override
    public void onLeftClick() {
        // The screen closes only when the dialog reports choice 0; otherwise the form stays open,
        // since nothing is saved on exit.
        DialogUtils.showSureOrCancelDialog(mContext, "提醒", "退出后配置将不会保存，是否退出？", "退出", o -> {
            if((int)o==0) {
                super.onLeftClick();
            }
        });

    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;

        addRoom();
    }

    //新增房间
    private void addRoom(){
        // Copies the form into roomInfo before the request, so the upload carries the current
        // state.
        getRoomInfo();
        showLoading();
        HouseApi.getInstance().addRoom(roomInfo)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object entity) {
                        ConfigSingleRoomActivity.this.hideLoading();
                        // Event 116 is broadcast so subscribers elsewhere can react to the added
                        // room.
                        RxBus.getDefault().post(new RxBusEvent(116,null));
                        ToolUtils.Toast_S("添加房间成功");
                        ConfigSingleRoomActivity.this.finish();
                    }
                });

    }

    //整体房间信息
    private void getRoomInfo(){
        // The hydropower switch becomes the consolidated-bill flag, 1 when on.
        roomInfo.setConsolidateBill(stv_hydropower.getSwitchIsChecked()? 1 : 0);
        roomInfo.setCostSettlementCycle(hydropowerPeriod);
        //水电使用单价
        roomInfo.setCostSettlementUnit(2);
        roomInfo.setCostBillBeginDay(costBillBeginDay);
        roomInfo.setCostBillAdvanceDays(costBillAdvanceDay);
        roomInfo.setCostDelayMonth(isCostDelay ? 1 : 0);
        roomInfo.setCostFixedMonth(costFixedMonth);
        roomInfo.setCostFixedDay(costFixedDay);

        //fees
        fees.clear();
        // The fees list created in addFeeItems is emptied and refilled on each save, deposits
        // first and then fees filtered by the switch state, so repeated saves don't stack entries.
        fees.addAll(view_deposits.getDeposits());
        fees.addAll(view_fees.getFees(stv_hydropower.getSwitchIsChecked()));

        roomInfo.setFees(fees);
        //设备
        roomInfo.setEquipments(view_equipments.getEquipments());
    }

    private void initView() {
        sl_content = (ScrollView) findViewById(R.id.sl_content);
        view_deposits = (LeaseDepositsView) findViewById(R.id.view_deposits);
        stv_hydropower = (SuperTextView) findViewById(R.id.stv_hydropower);
        ll_hydropower = (LinearLayout) findViewById(R.id.ll_hydropower);
        stv_hydropower_period = (SuperTextView) findViewById(R.id.stv_hydropower_period);
        stv_bill_start_date = (SuperTextView) findViewById(R.id.stv_bill_start_date);
        stv_rent_collection_day = (SuperTextView) findViewById(R.id.stv_rent_collection_day);
        view_fees = (LeaseFeesView) findViewById(R.id.view_fees);
        view_equipments = (RoomEquipmentsEditView) findViewById(R.id.view_equipments);

        setData();

        stv_hydropower.setSwitchCheckedChangeListener((buttonView, isChecked) -> checkHydropwer(isChecked));
        stv_hydropower_period.setOnClickListener(v -> showHydropowerPeriod());
        stv_bill_start_date.setOnClickListener(v -> showBillStartDate());
        stv_rent_collection_day.setOnClickListener(v -> showRentCollDay());

        // Touching the scroll area closes any item left swiped open; returning false lets the
        // scroll view handle the touch as usual.
        sl_content.setOnTouchListener((v, event) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
    }


    private void setData(){
        settlementUnit = roomInfo.getSettlementUnit();

        stv_hydropower.setSwitchIsChecked(false);
        ll_hydropower.setVisibility(View.GONE);

        stv_hydropower_period.setRightString(hydropowerPeriod + "月");
        // A begin day of 0 or less shows the rent-day label; otherwise day n shows allDays[n-1],
        // so 4 shows allDays[3].
        String billStartDate = costBillBeginDay <=0 ? CommonUtils.getString(R.string.text_rent_day): allDays[costBillBeginDay -1];
        stv_bill_start_date.setRightString(billStartDate);
        advanceType =  (costFixedMonth == -1) ? 1 : 2;
        String rentCollDay = LeaseUtils.getRentCollDayStr(advanceType, costBillAdvanceDay, isCostDelay, costFixedMonth, costFixedDay);
        stv_rent_collection_day.setRightString(rentCollDay);

        view_equipments.setEquipments(new ArrayList<>());

        loadAllFees();
    }

    private void checkHydropwer(boolean isChecked){
        ll_hydropower.setVisibility(isChecked? View.VISIBLE: View.GONE);
        // The fee view regroups its items by settlement unit whenever consolidation is toggled.
        view_fees.changeSplit(settlementUnit, isChecked);
    }

    // 显示缴费周期
    private void showHydropowerPeriod() {
        // The chosen count replaces hydropowerPeriod, which is saved as the settlement cycle.
        DialogUtils.Showadvanceay(mContext, R.string.text_hydropower_periods, stv_hydropower_period.getRightView(), hydropowerPeriod, 18, getString(R.string.text_unit_month), o -> {
            hydropowerPeriod = (int) o;
        });
    }

    // 显示账单起始日
    private void showBillStartDate(){
        DialogUtils.ShowBeginDay(mContext,R.string.text_bill_start_date,stv_bill_start_date.getRightView(),costBillBeginDay, o -> {
            costBillBeginDay = (int) o;
            // Dialog value 1 maps to -1, meaning follow the lease start; any other value is
            // shifted down by one, so 5 becomes 4.
            if (costBillBeginDay == 1) {
                costBillBeginDay = -1;
            }else {
                costBillBeginDay = costBillBeginDay -1;
            }
        });
    }


    //显示租金收取日
    private void showRentCollDay(){
        DialogUtils.showRentDay(mContext, R.string.text_rent_date, stv_rent_collection_day.getRightView(),
                advanceType, isCostDelay, costFixedMonth, costFixedDay, costBillAdvanceDay, o -> {
                    // The result holds advance type, fixed month, fixed day, advance days, and a
                    // delay flag where 1 means true.
                    int[] rentData = ((int[]) o);
                    advanceType = rentData[0];
                    costFixedMonth = rentData[1];
                    costFixedDay = rentData[2];
                    costBillAdvanceDay = rentData[3];
                    isCostDelay = rentData[4]==1;
                });
    }


    //获取配置的租约费用列表
    private void loadAllFees() {
        showLoading();
        // Templates are requested with 0 as the argument, and the request is bound to the
        // activity's lifetime.
        SettingApi.getInstance().getFeeTempByRoom(0)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object entity) {
                        ConfigSingleRoomActivity.this.hideLoading();
                        allFees = new Gson().fromJson(entity.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        addFeeItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The screen closes when templates fail to load, and the base observer
                        // then handles the error.
                        ConfigSingleRoomActivity.this.finish();
                        super.onError(e);
                    }
                });
    }
    
    private void addFeeItems(){
        // fees is created here on first load. Current selections start empty, so both views open
        // with nothing picked and the templates as options.
        if(fees == null){
            fees = new ArrayList<>();
        }
        //押金
        setDepositFees();
        //租费
        setOtherFees();
    }

    private void setDepositFees(){
        depositItems = RoomUtils.getFeeItemsByType(fees,2);

        view_deposits.setDeposits(depositItems, RoomUtils.getFeeItemsByType(allFees,2), false);
    }

    private void setOtherFees(){
        feeItems = getOtherFees(fees);

        view_fees.setFees(feeItems, getOtherFees(allFees), stv_hydropower.getSwitchIsChecked(),settlementUnit, false);
    }

    /**
     * Merges types 1, 0 and 3 in that order, so the fee view receives them grouped that way.
     */
    private List<FeeInfo> getOtherFees(List<FeeInfo> fees){
        List<FeeInfo> otherFees = new ArrayList<>();
        otherFees.addAll(RoomUtils.getFeeItemsByType(fees, 1));
        otherFees.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        otherFees.addAll(RoomUtils.getFeeItemsByType(fees,3));
        return otherFees;
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Both events carry a FeeInfo from elsewhere and forward it to the fee view; they
            // differ only in the flag passed to editFee.
            case 903:
                FeeInfo info = ((FeeInfo) event.getRxBusData());
                view_fees.editFee(info, true);
                break;
            case 904:
                info = ((FeeInfo) event.getRxBusData());
                view_fees.editFee(info, false);
                break;
            default:
                break;
        }
    }

}
