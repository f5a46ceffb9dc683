/*
 * Edits a lease's fee list and saves it back to the server. onCreate reads the FeeListInfo and the
 * room and lease ids from the intent. setData copies the list's settlement settings into fields
 * and shows them. loadAllFees then fetches the room's fee templates and fills the deposit and
 * other-fee views. Dialogs opened from onItemClick change the fields. Saving first checks for a
 * settlement bill; getFeeListInfo then writes the fields and the views' fees back into the same
 * FeeListInfo and sends it with modifyFeeList.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FeeListInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:修改费用清单
 */
public class FeeListInfoEditActivity extends BaseActivity {
    private Context mContext;
    /**
     * The list being edited. setData reads it without a null check, so the intent must carry it.
     * getFeeListInfo changes this same object and sends it on save.
     */
    private FeeListInfo feeListInfo;
    /**
     * Both ids default to 0 when the extra is missing, and only checkHasCleanBill uses them;
     * loadAllFees takes the room id from feeListInfo instead.
     */
    private int roomId, leaseId;

    @BindView(R.id.sl_content)
    public ScrollView sl_content;
    @BindView(R.id.view_deposits)
    public LeaseDepositsView view_deposits;
    @BindView(R.id.view_fees)
    public LeaseFeesView view_fees;
    @BindView(R.id.stv_hydropower)
    public SuperTextView stv_hydropower;
    @BindView(R.id.stv_hydropower_period)
    public SuperTextView stv_hydropower_period;
    @BindView(R.id.stv_bill_start_date)
    public SuperTextView stv_bill_start_date;
    @BindView(R.id.stv_rent_collection_day)
    public SuperTextView stv_rent_collection_day;

    //水电结算周期(月)
    private int hydropowerPeriod = 1;
    //费用清单信息
    private int costBillBeginDay, costBillAdvanceDay, costFixedMonth, costFixedDay, advanceType;
    /**
     * True when the list's costDelayMonth is 1; getFeeListInfo writes it back as 1 or 0.
     */
    private boolean isCostDelay;
    /**
     * Indexed by costBillBeginDay - 1, so bill start day 1 shows allDays[0].
     */
    String[] allDays = CommonUtils.getStringArray(R.array.all_days);

    private List<FeeInfo> depositItems = new ArrayList<>();//押金列表
    private List<FeeInfo> feeItems = new ArrayList<>();//费用列表
    /**
     * fees holds the list's own fees, matched against allFees by id; resItems is rebuilt on every
     * save.
     */
    private List<FeeInfo> fees, resItems;
    /**
     * The room's fee templates from the server; null until loadAllFees succeeds.
     */
    List<FeeInfo> allFees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_fee_list_edit);
        // The extras must be read before initTopBar and initView, because setData dereferences
        // feeListInfo.
        feeListInfo = getIntent().getParcelableExtra("feeListInfo");
        roomId = getIntent().getIntExtra("roomId", 0);
        leaseId = getIntent().getIntExtra("leaseId", 0);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setRightText(R.string.text_save);
        setTopBarTitle("修改费用清单");
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Saving does not send at once; it first checks for a settlement bill, which may bring up
        // a confirmation dialog.
        checkHasCleanBill();
    }

    private void initView() {
        //初始化组合表view
        stv_hydropower.setSwitchCheckedChangeListener(onSwitchCheckedChangeListener);
        // Any touch on the scroll area closes an open swipe-to-delete row; returning false leaves
        // the touch to the ScrollView, so it still scrolls.
        sl_content.setOnTouchListener(onTouchListener);
        setData();

    }

    View.OnTouchListener onTouchListener = (v, event) -> {
        ItemDeleteUtils.resetSideDel();
        return false;
    };

    /**
     * Turning combined billing on shows the period, start-date and collection-day rows, and tells
     * the fee view to split or merge its fees by the list's settlement unit.
     */
    SuperTextView.OnSwitchCheckedChangeListener onSwitchCheckedChangeListener = new SuperTextView.OnSwitchCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            stv_hydropower_period.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            stv_bill_start_date.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            stv_rent_collection_day.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            view_fees.changeSplit(feeListInfo.getSettlementUnit(), isChecked);
        }
    };

    private void setData() {
        //是否显示组合表
        stv_hydropower.setVisibility(feeListInfo.billIsToAccount() ? View.GONE : View.VISIBLE);
        stv_hydropower.setSwitchIsChecked(feeListInfo.billIsSplit());
        stv_hydropower_period.setVisibility(feeListInfo.getConsolidateBill() == 1 ? View.VISIBLE : View.GONE);
        stv_bill_start_date.setVisibility(feeListInfo.getConsolidateBill() == 1 ? View.VISIBLE : View.GONE);
        stv_rent_collection_day.setVisibility(feeListInfo.getConsolidateBill() == 1 ? View.VISIBLE : View.GONE);
        //费用清单信息
        hydropowerPeriod = feeListInfo.getCostSettlementCycle();
        costBillAdvanceDay = feeListInfo.getCostBillAdvanceDays();
        // A rent-day type of -1 forces the start day to -1, the "follow the lease" value described
        // in showBillStartDate.
        costBillBeginDay = feeListInfo.getCostRentDayType() == -1 ? -1 : feeListInfo.getCostBillBeginDay();
        isCostDelay = feeListInfo.getCostDelayMonth() == 1;
        costFixedMonth = feeListInfo.getCostFixedMonth();
        costFixedDay = feeListInfo.getCostFixedDay();
        //设置显示
        stv_hydropower_period.setRightString(hydropowerPeriod + "月");
        // Zero or -1 shows the rent-day text; for example, day 5 shows allDays[4].
        String billStartDayStr = costBillBeginDay <= 0 ? CommonUtils.getString(R.string.text_rent_day) : allDays[costBillBeginDay - 1];
        stv_bill_start_date.setRightString(billStartDayStr);
        // Without a fixed month (-1) the collection day uses advance type 1, otherwise type 2;
        // getFeeListInfo turns type 1 back into -1.
        advanceType = costFixedMonth == -1 ? 1 : 2;
        String rentCollDayStr = LeaseUtils.getRentCollDayStr(advanceType, costBillAdvanceDay, isCostDelay, costFixedMonth, costFixedDay);
        stv_rent_collection_day.setRightString(rentCollDayStr);
        //从清单获取费用
        fees = feeListInfo.getFees();
        // The fee views are filled only after the templates arrive, because both need allFees.
        loadAllFees();
    }

    private void loadAllFees() {
        showLoading();
        // Takes the room id from the list, not from the roomId extra.
        SettingApi.getInstance().getFeeTempByRoom(feeListInfo.getRoomId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<FeeInfo>>() {
                        }.getType();
                        //房间所有的费用
                        allFees = gson.fromJson(t.toString(), type);
                        hideLoading();
                        addFeeItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The screen cannot be filled without the templates, so a failed load
                        // closes it.
                        finish();
                        super.onError(e);
                    }
                });
    }

    /**
     * For each template whose id matches one of the list's fees, both get the bill's to-account
     * flag and the template's deposit count is set to 1. When the bill is split, each of the
     * list's fees whose type is not 1 is marked as a rent bill if its category is 0. That flag is
     * set inside the template loop, so it is never set when allFees is empty.
     */
    private void addFeeItems() {
        if (fees == null) {
            fees = new ArrayList<>();
        }
        //保存原数据
        for (FeeInfo fee : allFees) {
            for (FeeInfo feeI : fees) {
                if (feeI.getFeeId() == fee.getFeeId()) {
                    fee.isToAccount = feeListInfo.billIsToAccount();
                    feeI.isToAccount = feeListInfo.billIsToAccount();
                    fee.setDepositNum(1);
                }
                if (feeI.getFeeType() != 1) {
                    if (feeListInfo.billIsSplit()) {
                        feeI.isRentBill = feeI.getBillCategory() == 0;
                    }
                }
            }
        }
        //设置显示
        setDepositFees();
        setOtherFees();
    }

    private void setDepositFees() {
        // When the bill goes to account, depositItems keeps its initial empty list, so no deposits
        // show as selected.
        if (!feeListInfo.billIsToAccount()) {
            depositItems = feeListInfo.getDepositFees();
        }
        // Templates of type 2 are offered as deposits.
        view_deposits.setDeposits(depositItems, RoomUtils.getFeeItemsByType(allFees, 2), false);
    }

    private void setOtherFees() {
        feeItems = feeListInfo.getOtherFees();
        // The fee view receives the current switch state, so the fees show split or merged to
        // match it.
        view_fees.setFees(feeItems, getSettingOtherFees(), stv_hydropower.getSwitchIsChecked(), feeListInfo.getSettlementUnit(),false);
    }

    /**
     * Collects templates of types 1, 0 and 3 and lets FeeUtils.sortOtherFees set their final
     * order.
     */
    private List<FeeInfo> getSettingOtherFees() {
        List<FeeInfo> otherFees = new ArrayList<>();
        //添加不重复item
        otherFees.addAll(RoomUtils.getFeeItemsByType(allFees, 1));
        otherFees.addAll(RoomUtils.getFeeItemsByType(allFees, 0));
        otherFees.addAll(RoomUtils.getFeeItemsByType(allFees, 3));
        FeeUtils.sortOtherFees(otherFees);
        return otherFees;
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Ignores rapid repeat taps, and every tap while there is no list.
        if (ToolUtils.isFastClick() || feeListInfo == null)
            return;
        switch (v.getId()) {
            case R.id.stv_bill_start_date:
                showBillStartDate();
                break;
            case R.id.stv_hydropower_period:
                // Passes the current period, 18 and a month unit; hydropowerPeriodCb stores the
                // chosen value.
                DialogUtils.Showadvanceay(mContext, R.string.text_hydropower_periods,
                        stv_hydropower_period.getRightView(), hydropowerPeriod, 18, getString(R.string.text_unit_month), hydropowerPeriodCb);
                break;
            case R.id.stv_rent_collection_day:
                showRentCollDay();
                break;
        }
    }

    private void showBillStartDate() {
        DialogUtils.ShowBeginDay(mContext, R.string.text_bill_start_date, stv_bill_start_date.getRightView(),
                costBillBeginDay, o -> {
                    int rentDay = (int) o;
                    // This value is always overwritten below. The dialog's value 1 becomes -1, and
                    // any other value n becomes n - 1; for example 6 becomes 5, which setData
                    // would show as allDays[4].
                    costBillBeginDay = rentDay;
                    //-1表示跟随租期
                    if (rentDay == 1) {
                        costBillBeginDay = -1;
                    } else {
                        costBillBeginDay = rentDay - 1;
                    }
                });
    }

    DialogUtils.CallBack hydropowerPeriodCb = o -> {
        // Read only when getFeeListInfo builds the request.
        hydropowerPeriod = (int) o;
    };

    private void showRentCollDay() {
        DialogUtils.showRentDay(mContext, R.string.text_rent_date, stv_rent_collection_day.getRightView()
                , advanceType, isCostDelay, costFixedMonth, costFixedDay, costBillAdvanceDay,
                o -> {
                    //type costFixedMonth costFixedDay costAdvanceDay isDelay
                    int[] rentShow = ((int[]) o);
                    // The array order is advance type, fixed month, fixed day, advance days and
                    // delay flag (1 = true).
                    advanceType = rentShow[0];
                    costFixedMonth = rentShow[1];
                    costFixedDay = rentShow[2];
                    costBillAdvanceDay = rentShow[3];
                    isCostDelay = rentShow[4] == 1;
                });
    }

    /**
     * 修改费用清单前检测是否有结算单id
     */
    private void checkHasCleanBill() {
        showLoading();
        // The request is dropped if the activity is destroyed; hideLoading runs only on success.
        LeaseApi.getInstance().getSettBillId(leaseId, roomId).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        hideLoading();
                        int billId = AppApi.getIdByJson(t, "billId");
                        // A billId of 0 means there is no settlement bill, so the list saves at
                        // once; otherwise the dialog's confirm callback saves it.
                        if (billId == 0) {
                            feeListModify();
                        } else {//弹框提示是否删除
                            showDelCleanBillDialog();
                        }
                    }
                });
    }

    private void showDelCleanBillDialog() {
        DialogUtils.ShowSelectDialog(mContext, R.string.text_dlg_title, R.string.text_del_clean_bill_tip,
                o -> feeListModify());
    }

    /**
     * 费用清单修改
     */
    private void feeListModify() {
        // Builds the request from the edited fields and views; the returned object is feeListInfo
        // itself.
        FeeListInfo fl = getFeeListInfo();
        showLoading();
        LeaseApi.getInstance().modifyFeeList(fl).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object t) {
                        hideLoading();
                        // Posts event 805 with empty data before closing, and only after the
                        // server accepts the change.
                        RxBus.getDefault().post(new RxBusEvent<>(805, ""));
                        finish();
                    }
                });
    }

    private FeeListInfo getFeeListInfo() {
        // A new list on each call, so a repeated save does not add the fees twice.
        resItems = new ArrayList<>();
        feeListInfo.setConsolidateBill(stv_hydropower.getSwitchIsChecked() ? 1 : 0);
        feeListInfo.setCostSettlementCycle(hydropowerPeriod);
        // The settlement unit is always saved as 2, whatever the list held before.
        feeListInfo.setCostSettlementUnit(2);
        feeListInfo.setCostBillBeginDay(costBillBeginDay);
        feeListInfo.setCostBillAdvanceDays(costBillAdvanceDay);
        feeListInfo.setCostDelayMonth(isCostDelay ? 1 : 0);
        // Advance type 1 goes back to the -1 fixed-month value that setData read as type 1.
        feeListInfo.setCostFixedMonth(advanceType == 1 ? -1 : costFixedMonth);
        feeListInfo.setCostFixedDay(costFixedDay);
        // Deposits come first, then the other fees in the switch's split mode; together they
        // replace the list's fees.
        resItems.addAll(view_deposits.getDeposits());
        resItems.addAll(view_fees.getFees(stv_hydropower.getSwitchIsChecked()));
        feeListInfo.setFees(resItems);
        return feeListInfo;
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Events 903 and 904 both pass an edited FeeInfo to the fee view, with true and false
            // respectively.
            case 903:
                view_fees.editFee((FeeInfo) event.getRxBusData(), true);
                break;
            case 904:
                view_fees.editFee((FeeInfo) event.getRxBusData(), false);
                break;
        }
    }

}
