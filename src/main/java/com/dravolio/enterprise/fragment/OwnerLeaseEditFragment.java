/*
 * Edits an owner lease passed in as the "lease" argument, where an id of 0 means a new lease.
 * initView wires the click listeners and calls initData, which fills the form and the period, unit
 * and bill-day state. While cycle plans exist, a tap on a lease date, payment period or bill start
 * day first asks to clear the plans, then rentChangesDoTurn opens the matching picker. Rent and
 * deposit edits arrive through acceptRxBus under those fields' view ids and keep the deposit tied
 * to rent times depositNum. getOwnerLease writes the form back into the lease and recomputes plan
 * dates or amounts when advance days or rent changed since its last call.
 */
package com.dravolio.enterprise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.activity.owner.OwnerContractHouseActivity;
import com.dravolio.enterprise.activity.owner.OwnerCyclePlanListActivity;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.OwnerUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.owner.OwnerCyclePlan;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 租约管理界面
 */
public class OwnerLeaseEditFragment extends BaseFragment {

    /**
     * Type codes passed from the click listener to checkRentChangesAndTurn and then to
     * rentChangesDoTurn, which uses them to choose the picker to open once any cycle plans have
     * been handled.
     */
    private static final int CHANGE_LEASE_DATE = 0;
    private static final int CHANGE_RENT_PERIOD = 1;
    private static final int CHANGE_BILL_BEGIN_DAY = 2;
    public static final int aboutHouse = 0;

    @BindView(R.id.rl_contract_house)
    public RelativeLayout rl_contract_house;
    @BindView(R.id.tv_contract_house)
    public TextView tv_contract_house;

    //租约开始时间
    @BindView(R.id.stv_lease_begin_date)
    public SuperTextView stv_lease_begin_date;
    /**
     * Not bound by annotation: initView sets it from the right-hand view of stv_lease_begin_date,
     * so it is null until then. addLeaseDateUpd and getOwnerLease read the begin date through it.
     */
    public TextView tv_lease_begin_date;

    //填写时间
    @BindView(R.id.tv_lease_end_date)
    public TextView tv_lease_end_date;

    //快速选日期按钮
    @BindView(R.id.tv_year_one)
    public TextView tv_year_one;
    @BindView(R.id.tv_year_two)
    public TextView tv_year_two;
    @BindView(R.id.tv_year_three)
    public TextView tv_year_three;
    @BindView(R.id.tv_year_five)
    public TextView tv_year_five;
    @BindView(R.id.tv_year_eight)
    public TextView tv_year_eight;

    //租金
    @BindView(R.id.et_rent)
    public DecimalLimit2EditText et_rent;

    //缴租周期
    @BindView(R.id.tv_payment_periods)
    public TextView tv_payment_periods;
    @BindView(R.id.ll_payment_periods)
    public LinearLayout ll_payment_periods;

    //缴租周期单位
    @BindView(R.id.tv_unit_label)
    public TextView tv_unit_label;

    //押金
    @BindView(R.id.et_deposit)
    public DecimalLimit2EditText et_deposit;

    //账单日期设置
    @BindView(R.id.stv_bill_start_date)
    public SuperTextView stv_bill_start_date;
    //提前交租天数
    @BindView(R.id.ll_bill_start_date_ahead)
    public LinearLayout ll_bill_start_date_ahead;
    @BindView(R.id.et_bill_start_date_ahead)
    public EditText et_bill_start_date_ahead;


    //账单计划
    @BindView(R.id.stv_cycle_plan)
    public SuperTextView stv_cycle_plan;

    /**
     * 租约信息
     */
    private OwnerLease ownerLease;

    /**
     * 账单信息
     */
    private List<OwnerCyclePlan> ownerCyclePlans = new ArrayList<>();

    //清除租期调整的注释
    Map<Integer, String> cleanRentAdjustContent = new HashMap<>();

    //修改金额后自动更新
    private double oldRent = -1;
    /**
     * A value of -1 means there is no baseline yet. For a new lease both stay -1 until the first
     * getOwnerLease call, so that call never recomputes plans. An existing lease starts from its
     * stored values.
     */
    private int oldAdvanceDays = -1;

    //租约起始时间
    private String leaseBeginDate = "";
    /**
     * Written only by addLeaseDateUpd; getOwnerLease reads both dates from the views, so these
     * fields hold intermediate values only.
     */
    private String leaseEndDate = "";
    /**
     * New leases default to today's day of the month. The value is replaced from the stored lease
     * when editing, and by billBeginDayCb after a pick.
     */
    private int billBeginDay = CalendarUtils.getCurDay();
    //缴租周期数
    private int rentNum = 1;
    //押金周期数
    private int depositNum = 1;
    //结算单位
    private int settlementUnit = 3;

    /**
     * Replaced as a whole in onActivityResult; the list goes to OwnerContractHouseActivity and
     * comes back from it.
     */
    private List<RoomInfo> rooms = new ArrayList<>();

    /**
     * Maps each quick-span button id to a year count. initQuickDate fills it, and
     * rentChangesDoTurn unboxes the looked-up value, so every quick button id must be present.
     */
    Map<Integer, Integer> quickYears = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a Serializable OwnerLease under "lease". It is read before the
        // call is handed to the base class.
        ownerLease = (OwnerLease) getArguments().getSerializable("lease");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_owner_lease_edit;
    }

    @Override
    protected void initView() {
        // Must run before initData, because addLeaseDateUpd reads the begin date through this
        // view.
        tv_lease_begin_date = stv_lease_begin_date.getRightView();
        rl_contract_house.setOnClickListener(onClickListener);
        stv_lease_begin_date.setOnClickListener(onClickListener);
        tv_lease_end_date.setOnClickListener(onClickListener);

        tv_year_one.setOnClickListener(onClickListener);
        tv_year_two.setOnClickListener(onClickListener);
        tv_year_three.setOnClickListener(onClickListener);
        tv_year_five.setOnClickListener(onClickListener);
        tv_year_eight.setOnClickListener(onClickListener);

        ll_payment_periods.setOnClickListener(onClickListener);
        stv_cycle_plan.setOnClickListener(onClickListener);
        stv_bill_start_date.setOnClickListener(onClickListener);

        // initData calls setText on rent and deposit before the text watchers below are attached,
        // so loading the lease fires no rent or deposit events.
        initData();

        et_rent.addTextChangedListener(new EditChangedUtils(et_rent.getId()));
        et_deposit.addTextChangedListener(new EditChangedUtils(et_deposit.getId()));

        // Maps each clickable view id to the field name inserted into the confirmation message
        // built in checkRentChangesAndTurn.
        cleanRentAdjustContent.put(R.id.stv_lease_begin_date, getString(R.string.text_rent_start_date));
        cleanRentAdjustContent.put(R.id.tv_lease_end_date, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year_one, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year_two, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year_three, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year_five, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year_eight, getString(R.string.text_lease_date));

        cleanRentAdjustContent.put(R.id.ll_payment_periods, getString(R.string.text_rent_periods));
        cleanRentAdjustContent.put(R.id.stv_bill_start_date, getString(R.string.text_bill_start_date));
        cleanRentAdjustContent.put(R.id.et_bill_start_date_ahead, "提前交租天数");
    }

    /**
     * 初始化数据
     */
    private void initData() {

        initQuickDate();
        // For a new lease the begin date is today and the end date is three years later minus one
        // day. For an existing lease, every field plus the period, unit, bill day and plan state
        // come from the lease, and oldRent and oldAdvanceDays become the baseline for
        // getOwnerLease.
        if (ownerLease.getId() == 0) {
            //新增才设置默认日期
            stv_lease_begin_date.setRightString(CalendarUtils.getDateStrByFormat());
            addLeaseDateUpd(3);
        } else {
            stv_lease_begin_date.setRightString(ownerLease.getLeaseBeginDate());
            tv_lease_end_date.setText(ownerLease.getLeaseEndDate());
            et_rent.setText(StringUtils.double2Str(ownerLease.getRent()));
            et_deposit.setText(StringUtils.double2Str(ownerLease.getDeposit()));
            stv_bill_start_date.setRightString(ownerLease.getBillBeginDay() + getString(R.string.text_unit_day2));
            et_bill_start_date_ahead.setText(ownerLease.getAdvanceDays() + "");
            rentNum = ownerLease.getRentNum();
            depositNum = ownerLease.getDepositNum();
            settlementUnit = ownerLease.getSettlementUnit();
            billBeginDay = ownerLease.getBillBeginDay();
            oldRent = ownerLease.getRent();
            oldAdvanceDays = ownerLease.getAdvanceDays();
            ownerCyclePlans = ownerLease.getCyclePlan();
        }
        // Runs on both paths. A new lease shows the defaults rentNum 1, depositNum 1 and
        // settlementUnit 3.
        tv_payment_periods.setText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        changeSettlementUnit();
        // When the lease has no rooms, the empty list is kept, so the size check in
        // setContractHouse holds.
        if (ownerLease.getRooms() != null) {
            rooms = ownerLease.getRooms();
        }
        setContractHouse();
        setCyclePlan();
    }


    private void setCyclePlan() {
    }

    /**
     * 设置账单计划修改权限,新增租约不显示
     */
    private void setAuthority() {
        // The cycle plan entry shows only when permission check 213 passes and the lease already
        // exists (id not 0).
        if (AuthorityUtils.checkPermissions(213)) {
            stv_cycle_plan.setVisibility(ownerLease.getId() != 0 ? View.VISIBLE : View.GONE);
        } else {
            stv_cycle_plan.setVisibility(View.GONE);
        }
    }


    /**
     * 设置租金调整和账单计划
     */
    public void setChangeAndPlan(List<RentChange> rentChanges, List<OwnerCyclePlan> cyclePlans) {
        // Replaces the lease's rent changes and the plan list that the click checks and
        // getOwnerLease use.
        ownerLease.setRentChange(rentChanges);
        this.ownerCyclePlans = cyclePlans;
    }


    //按钮监听事件
    View.OnClickListener onClickListener = view -> {
        // Rapid repeated taps are dropped before any dialog opens.
        if (ToolUtils.isFastClick()) {
            return;
        }
        // Lease dates, quick spans, payment periods and bill start day go through
        // checkRentChangesAndTurn. The contract house and cycle plan entries act directly.
        switch (view.getId()) {
            case R.id.rl_contract_house:
                contractHouse();
                break;


            case R.id.tv_year_one:
            case R.id.tv_year_two:
            case R.id.tv_year_three:
            case R.id.tv_year_five:
            case R.id.tv_year_eight:
            case R.id.stv_lease_begin_date:
            case R.id.tv_lease_end_date:
                checkRentChangesAndTurn(CHANGE_LEASE_DATE, view);
                break;


            case R.id.ll_payment_periods:
                checkRentChangesAndTurn(CHANGE_RENT_PERIOD, view);
                break;

            case R.id.stv_cycle_plan:
                actionCyclePlan();
                break;

            case R.id.stv_bill_start_date:
                checkRentChangesAndTurn(CHANGE_BILL_BEGIN_DAY, view);
                break;
        }
    };

    /**
     * 看是否存在账单计划,存在就要弹出提示
     */
    private void checkRentChangesAndTurn(int type, View view) {
        // The field name is looked up by the tapped view's id in cleanRentAdjustContent.
        String content = getString(R.string.text_cycle_plan_change_content, cleanRentAdjustContent.get(view.getId()));
        // With no plans the picker opens at once. Otherwise a dialog that cannot be cancelled asks
        // first. Only a result of 1 clears the plans and continues; any other result changes
        // nothing.
        if (ownerCyclePlans.size() > 0) {
            DialogUtils.ShowSelectDialogUnCancel(mContext, "提醒", content, o -> {
                if ((int) o == 1) {
                    ownerCyclePlans.clear();
                    setCyclePlan();
                    rentChangesDoTurn(type, view);
                }
            });
        } else {
            rentChangesDoTurn(type, view);
        }
    }

    private void rentChangesDoTurn(int type, View view) {
        switch (type) {
            case CHANGE_BILL_BEGIN_DAY:
                showBillStartDate();
                break;

            case CHANGE_LEASE_DATE:
                switch (view.getId()) {

                    case R.id.stv_lease_begin_date:
                        showLeaseStartDate();
                        break;
                    case R.id.tv_lease_end_date:
                        showLeaseEndDate();
                        break;
                    case R.id.tv_year_one:
                    case R.id.tv_year_two:
                    case R.id.tv_year_three:
                    case R.id.tv_year_five:
                    case R.id.tv_year_eight:
                        // Quick spans set the end date at once; for example tv_year_five looks up
                        // 5 and adds five years to the begin date.
                        addLeaseDateUpd(quickYears.get(view.getId()));
                        break;
                }
                break;

            case CHANGE_RENT_PERIOD:
                // Reached after checkRentChangesAndTurn has cleared any plans, so paymentPeriodsCb
                // finds the list empty and applies at once, unless the list was refilled in
                // between.
                showPaymentPeriods();
            default:
                break;
        }
    }

    /**
     * 租约开始时间
     */
    private void showLeaseStartDate() {
        // The picker updates only the begin-date view, not leaseBeginDate; the current end date
        // text is also handed to the dialog.
        DialogUtils.ShowDateDialog(mContext, stv_lease_begin_date.getRightView(), R.string.text_rent_start_date, 0, null, tv_lease_end_date.getText().toString(), null);
    }


    /**
     * 租约结束时间
     */
    private void showLeaseEndDate() {
        // The begin date text is handed to the dialog, matching the way showLeaseStartDate hands
        // over the end date.
        DialogUtils.ShowDateDialog(mContext, tv_lease_end_date, R.string.text_lease_date, 0, StringUtils.getViewStr(stv_lease_begin_date.getRightView()), null);
    }

    /**
     * 初始化快速日期
     */
    private void initQuickDate() {
        quickYears.put(R.id.tv_year_one, 1);
        quickYears.put(R.id.tv_year_two, 2);
        quickYears.put(R.id.tv_year_three, 3);
        quickYears.put(R.id.tv_year_five, 5);
        quickYears.put(R.id.tv_year_eight, 8);
    }

    /**
     * @param quickYear 往后延迟多少年
     */
    private void addLeaseDateUpd(int quickYear) {
        // The end date is the begin date plus quickYear years minus one day. With quickYear 3 it
        // falls on the day before the third anniversary. The bill start label is also redrawn from
        // billBeginDay.
        leaseBeginDate = StringUtils.getViewStr(tv_lease_begin_date);
        leaseEndDate = CalendarUtils.addYear(leaseBeginDate, quickYear);
        leaseEndDate = CalendarUtils.addDay(leaseEndDate, -1);
        tv_lease_end_date.setText(leaseEndDate);
        stv_bill_start_date.setRightString(billBeginDay + getString(R.string.text_unit_day2));
    }

    /**
     * 缴租周期
     */
    private void showPaymentPeriods() {
        // Opens with the current rentNum, depositNum and settlementUnit; the result goes to
        // paymentPeriodsCb.
        DialogUtils.ShowPaymentPeriods(mContext, R.string.text_payment_periods, null, rentNum, depositNum, settlementUnit, true, paymentPeriodsCb);
    }

    /**
     * Receives the dialog's int array. If plans exist, it asks for confirmation, then applies the
     * new periods and clears the plans; otherwise it applies them directly.
     */
    DialogUtils.CallBack paymentPeriodsCb = o -> {
        if (ownerCyclePlans.size() > 0) {
            DialogUtils.ShowSelectDialog(mContext, "确认修改", "修改交租周期将修改【账单计划】,确定要修改吗？", o1 -> {
                paymentPeriodsUpd(o);
                ownerCyclePlans.clear();
                setCyclePlan();
            });
        } else {
            paymentPeriodsUpd(o);
        }

    };


    /**
     * 账单开始日期设置
     */
    private void showBillStartDate() {
        DialogUtils.Showadvanceay(mContext, R.string.text_bill_start_date, stv_bill_start_date.getRightView(), billBeginDay, 31, getString(R.string.text_unit_day2), billBeginDayCb);
    }

    DialogUtils.CallBack billBeginDayCb = new DialogUtils.CallBack() {
        @Override
        public void callBack(Object object) {
            // Only the field is stored here; getOwnerLease copies it into the lease.
            billBeginDay = (int) object;
        }
    };


    /**
     * 关联房间信息
     */

    private void setContractHouse() {
        // When the list is empty, the label keeps whatever text it already had.
        if (rooms.size() > 0) {
            tv_contract_house.setText(RoomUtils.getContractHouse(rooms));
        }
    }


    private void contractHouse() {
        //房间清单
        Intent intent = new Intent(mContext, OwnerContractHouseActivity.class);
        Bundle bundle = new Bundle();
        // The cast needs rooms to be a Serializable list. Request code 0 is matched in
        // onActivityResult.
        bundle.putSerializable("rooms", (Serializable) rooms);
        bundle.putInt("leaseId", ownerLease.getId());
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    /**
     * 更新缴租周期
     *
     * @param object 租金周期数、押金周期数、结算单位
     */
    private void paymentPeriodsUpd(Object object) {
        // Index order is rent count, deposit count, settlement unit. changeMoney then recomputes
        // the deposit, so rent 1500 with a deposit count of 2 shows 3000.
        int[] arrayRoomLong = (int[]) object;
        rentNum = arrayRoomLong[0];
        depositNum = arrayRoomLong[1];
        settlementUnit = arrayRoomLong[2];
        tv_payment_periods.setText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        changeSettlementUnit();

        changeMoney();
    }

    /**
     * 添加fee
     *
     * @param feeInfo         fee类
     * @param ll_advance_fees 父布局
     */
    private void addItem(FeeInfo feeInfo, LinearLayoutCompat ll_advance_fees) {
        // Each row carries its FeeInfo as its tag and shows the absolute amount. The delete icon
        // slides out tv_del through ItemDeleteUtils, and tapping tv_del clears the tracked item
        // and removes the row.
        if (ll_advance_fees == null) {
            return;
        }
        View inflate = (LayoutInflater.from(mContext)).inflate(R.layout.item_room_deposits_edit, null);
        inflate.setTag(feeInfo);
        LinearLayout ll_fee_content = inflate.findViewById(R.id.ll_fee_content);
        ImageView iv_del = inflate.findViewById(R.id.iv_del);
        TextView tv_fee_name = inflate.findViewById(R.id.tv_fee_name);
        DecimalLimit2EditText et_money = inflate.findViewById(R.id.et_price);
        et_money.setText(StringUtils.double2Str(Math.abs(feeInfo.getFeeMoney())));
        TextView tv_del = inflate.findViewById(R.id.tv_del);
        tv_fee_name.setText(feeInfo.getFeeName());

        iv_del.setOnClickListener(v -> ItemDeleteUtils.startMove(ll_fee_content, tv_del));

        tv_del.setOnClickListener(v -> {
            ItemDeleteUtils.ll_curr_item = null;
            ll_advance_fees.removeView(inflate);
        });

        ll_advance_fees.addView(inflate);
    }

    /**
     * 返回fee集合
     */
    private List<FeeInfo> getItems(LinearLayoutCompat ll_advance_fees) {
        View view;
        int childCount = ll_advance_fees.getChildCount();
        //取到添加的费用
        FeeInfo fee;
        List<FeeInfo> fees = new ArrayList<>();
        // Every child is cast from its tag to FeeInfo, so only rows added by addItem may sit in
        // the layout. Amounts are taken from the edit fields, and the fee type is set to 0.
        for (int i = 0; i < childCount; i++) {
            view = ll_advance_fees.getChildAt(i);
            fee = (FeeInfo) view.getTag();
            DecimalLimit2EditText et_price = view.findViewById(R.id.et_price);
            fee.setFeeMoney(et_price.getDouble());
            fee.setFeeType(0);
            fees.add(fee);
        }
        return fees;
    }

    /**
     * 结算单位被修改
     */
    private void changeSettlementUnit() {
        tv_unit_label.setText(RoomUtils.getRentCycleUnit(settlementUnit));
        // When settlementUnit is 1, both bill start rows are hidden. setAuthority runs on every
        // unit change, so the cycle plan entry is refreshed too.
        stv_bill_start_date.setVisibility(settlementUnit == 1 ? View.GONE : View.VISIBLE);
        ll_bill_start_date_ahead.setVisibility(settlementUnit == 1 ? View.GONE : View.VISIBLE);
        setAuthority();
    }

    /**
     * 改变押金
     */
    private void changeMoney() {
        if (et_deposit == null) {
            return;
        }
        double rent = et_rent.getDouble();
        // A depositNum of 0 means the deposit was typed freely (see acceptRxBus), so it is left as
        // entered. Otherwise, rent 2000 with depositNum 3 writes 6000.
        if (depositNum == 0) {
            return;
        }
        et_deposit.setText(StringUtils.double2Str(rent * depositNum));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the room picker started by contractHouse is handled; its result must carry the
        // "rooms" list.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            rooms = (List<RoomInfo>) data.getSerializableExtra("rooms");
            setContractHouse();
        }
    }

    /**
     * 账单计划
     */
    private void actionCyclePlan() {
        // Syncs the form into ownerLease first, so the plan list screen receives the current
        // values along with opType 1.
        getOwnerLease();
        Intent intent = new Intent(mContext, OwnerCyclePlanListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerLease", ownerLease);
        bundle.putSerializable("ownerCyclePlans", (Serializable) ownerCyclePlans);
        bundle.putInt("opType", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 外部取租约的时候,注意添加租金调整和账单计划
     */
    public void getOwnerLease() {
        // Public entry point for collecting the lease. The begin date comes through
        // tv_lease_begin_date, and advance days are parsed from the text field.
        ownerLease.setLeaseBeginDate(StringUtils.getViewStr(tv_lease_begin_date));
        ownerLease.setLeaseEndDate(StringUtils.getViewStr(tv_lease_end_date));
        ownerLease.setRentNum(rentNum);
        ownerLease.setDepositNum(depositNum);
        ownerLease.setRent(et_rent.getDouble());
        ownerLease.setDeposit(et_deposit.getDouble());
        ownerLease.setSettlementUnit(settlementUnit);
        ownerLease.setBillBeginDay(billBeginDay);
        ownerLease.setAdvanceDays(StringUtils.toInt(StringUtils.getViewStr(et_bill_start_date_ahead)));
        ownerLease.setRooms(rooms);
        //提前交租时间修改时,账单的账单时间重新计算
        if (oldAdvanceDays >= 0 && oldAdvanceDays != ownerLease.getAdvanceDays() && ownerCyclePlans.size() > 0) {
            for (OwnerCyclePlan ownerCyclePlan : ownerCyclePlans) {
                ownerCyclePlan.setBillDate(CalendarUtils.addDay(ownerCyclePlan.getRentStart(), -ownerLease.getAdvanceDays()));
            }
        }
        //租金被修改时,账单数据也需要自动修改
        if (oldRent >= 0 && oldRent != ownerLease.getRent() && ownerCyclePlans.size() > 0) {
            OwnerUtils.setNextChanges(ownerLease.getRentChange(), ownerLease.getRent(), 0);
            OwnerUtils.setCyclePlan(ownerCyclePlans, ownerLease.getRentChange());
            OwnerUtils.setCyclePlansByRent(ownerCyclePlans, ownerLease.getRent(), ownerLease.getSettlementUnit());
        }
        //调整账单修改模版
        ownerLease.setCyclePlan(ownerCyclePlans);

        // Moving the baseline means a repeat call without further edits does not recompute the
        // plans again.
        oldAdvanceDays = ownerLease.getAdvanceDays();
        oldRent = ownerLease.getRent();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            //租约修改后广播回传
            case 10012:
                // Event 10012 carries an OwnerLease; its plans and rent changes replace the ones
                // held here.
                OwnerLease newOwnerLease = (OwnerLease) event.getRxBusData();
                ownerCyclePlans = newOwnerLease.getCyclePlan();
                ownerLease.setRentChange(newOwnerLease.getRentChange());
                ownerLease.setCyclePlan(ownerCyclePlans);
                setCyclePlan();
                break;

            //改变押金
            case R.id.et_deposit:
                if (et_deposit == null) {
                    return;
                }
                double deposit = et_deposit.getDouble();
                double rent = et_rent.getDouble();
                // Compared as shown text: a typed deposit that is not rent times depositNum
                // switches the deposit period count to 0, which also stops changeMoney from
                // overwriting the deposit later.
                if (!StringUtils.double2Str(deposit).equals(StringUtils.double2Str(rent * depositNum))) {
                    depositNum = 0;
                    tv_payment_periods.setText(RoomUtils.getRentCycle(0, rentNum, settlementUnit));
                }
                break;
            //改变租金
            case R.id.et_rent:
                // A rent edit recomputes the deposit through changeMoney, which leaves it alone
                // when depositNum is 0.
                changeMoney();
                break;
        }
    }

    /**
     * Lets the host collapse any delete button slid out on a fee row.
     */
    public void resetSideDel() {
        ItemDeleteUtils.resetSideDel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
