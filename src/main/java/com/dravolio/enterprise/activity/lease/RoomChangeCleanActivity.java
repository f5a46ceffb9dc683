/*
 * First step of a room change. It shows the current lease's room, rent and deposit, and lets the
 * user choose the exchange date and a date calculation option, enter new readings for the lease's
 * type-1 fees, and mark broken equipment. The lease, fees and equipment arrive as intent extras.
 * Next validates the readings and passes everything to RoomChangeCheckInActivity under the extra
 * names that screen reads. This screen stays underneath and finishes when event 312 arrives after
 * the exchange succeeds.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.BillCheckLeaseEquipmentActivity;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomChangeCleanActivity extends BaseActivity {
    @BindView(R.id.item_old_room)
    CustomSingleItem item_old_room;         //老房间
    @BindView(R.id.item_old_rent)
    CustomSingleItem item_old_rent;         //老租金
    @BindView(R.id.item_old_deposit)
    CustomSingleItem item_old_deposit;      //老押金

    @BindView(R.id.group_meter_fee)
    Group group_meter_fee;
    @BindView(R.id.ll_reading_content)
    LinearLayoutCompat ll_reading_content;
    @BindView(R.id.item_date_calc)
    CustomSingleItem item_date_calc;        //换房日期计算方式

    @BindView(R.id.group_equipment)
    Group group_equipment;
    @BindView(R.id.ll_lease_equipment)
    LinearLayoutCompat ll_lease_equipment;
    @BindView(R.id.tv_equipment_empty)
    TextView tv_equipment_empty;
    @BindView(R.id.item_equipment)
    CustomSingleItem item_equipment;
    @BindView(R.id.item_change_date)
    CustomSingleItem item_change_date;      //换房日期

    private Context mContext = this;
    private LeaseInfo leaseInfo;
    private List<FeeInfo> tempFees;                 //房间费用项目
    private List<RoomEquipment> tempEquipments;     //配套设施数据
    /**
     * The type-1 subset of tempFees shown as reading rows. Each row is tagged with its own
     * FeeInfo, and getItems writes the entered value back into that same object.
     */
    private List<FeeInfo> billFees;
    /**
     * One entry per room equipment, with every price entry starting unbroken. It is replaced by
     * the list returned from BillCheckLeaseEquipmentActivity. When there is no equipment it stays
     * null and is forwarded as null.
     */
    private List<BillInfo.LeaseEquipment> equipments;

    /**
     * Starts at 0 while item_date_calc shows its default text. It is replaced by the position
     * chosen in the type dialog.
     */
    private int exchangeDatePath = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_change_clean);

        leaseInfo = (LeaseInfo) getIntent().getSerializableExtra("leaseInfo");
        tempFees = (List<FeeInfo>) getIntent().getSerializableExtra("fees");
        tempEquipments = (List<RoomEquipment>) getIntent().getSerializableExtra("equipments");

        initTopBar();
        initView();
    }

    protected void initTopBar() {
        setTopBarTitle(R.string.text_room_change);
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        actionNext();
    }

    private void actionNext() {
        List<FeeInfo> fees = getItems();
        // Null means a reading failed validation and a toast has already been shown, so the screen
        // stays open.
        if (fees == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("oldLease", leaseInfo);
        bundle.putSerializable("oldFees", (Serializable) fees);
        bundle.putSerializable("brokenLeaseEquipment", (Serializable) equipments);
        // The date sent is whatever text the date item shows: either the default set in initBase
        // or the value written by the date dialog.
        bundle.putString("exchangeDate", item_change_date.getRightString());
        bundle.putInt("exchangeDatePath", exchangeDatePath);
        startActivity(RoomChangeCheckInActivity.class, bundle);
    }

    void initView() {
        initBase();
        initFees();
        initEquipments();
    }

    private void initBase() {
        String minDate = leaseInfo.getbillBeginDate();
        // The exchange date may range from the bill begin date up to the day before the lease end
        // date.
        String maxDate = CalendarUtils.addDay(leaseInfo.getLeaseEndDate(), -1);
        // The default is today when today is after the minimum date; otherwise the minimum date is
        // used.
        String defaultDate = CalendarUtils.compare(CalendarUtils.getDateStrByFormat(), minDate) > 0 ?
                CalendarUtils.getDateStrByFormat() : minDate;
        item_change_date.setRightText(defaultDate);
        item_date_calc.setRightText("旧房");
        item_old_room.setRightText(getString(R.string.text_line, leaseInfo.getHouseName(), leaseInfo.getRoomName()));
        item_old_rent.setLeftText(RoomUtils.getRentCycleUnit(leaseInfo.getSettlementUnit()));
        item_old_rent.setRightText(StringUtils.double2Str(leaseInfo.getRent()));
        item_old_deposit.setRightText(StringUtils.double2Str(leaseInfo.getDeposit()));

        item_change_date.setOnItemClickListener(view -> DialogUtils.ShowDateDialog(mContext,
                item_change_date.getRightView(), "换房日期", 0, minDate, maxDate, null));

        // The dialog writes the chosen text into item_date_calc and keeps only its position in
        // exchangeDatePath.
        String[] feeArray = CommonUtils.getStringArray(R.array.change_date_calc);
        item_date_calc.setOnItemClickListener(view -> DialogUtils.ShowTypeDialog(mContext,
                R.string.title_room_change_date_calc, feeArray, item_date_calc.getRightView(),
                position -> exchangeDatePath = (Integer) position));
    }

    private void initFees() {
        billFees = BillUtils.getFeeByType(tempFees, 1);
        // The reading section is hidden entirely when the lease has no type-1 fees.
        group_meter_fee.setVisibility(billFees.size() > 0 ? View.VISIBLE : View.GONE);

        addFees();
    }

    private void addFees() {
        for (FeeInfo feeInfo : billFees) {
            View billReadingItem = LayoutInflater.from(mContext).inflate(R.layout.item_bill_mreading, null);
            TextView tv_costs_name = billReadingItem.findViewById(R.id.tv_costs_name);
            TextView tv_pre_meter = billReadingItem.findViewById(R.id.tv_pre_meter);
            DecimalLimit2EditText et_cur_meter = billReadingItem.findViewById(R.id.et_cur_meter);

            tv_costs_name.setText(feeInfo.getFeeName());
            tv_pre_meter.setText(StringUtils.double2Str(feeInfo.getLastValue()));
            et_cur_meter.setText(StringUtils.double2Str(feeInfo.getNowValue()));

            // getItems relies on this tag to map each row back to its fee. It also relies on every
            // child of ll_reading_content being one of these inflated rows.
            billReadingItem.setTag(feeInfo);

            ll_reading_content.addView(billReadingItem);
        }
    }

    private void initEquipments() {
        // Requires the equipments extra to be non-null. An empty list hides the equipment section
        // and leaves equipments null.
        group_equipment.setVisibility(tempEquipments.size() > 0 ? View.VISIBLE : View.GONE);

        if (tempEquipments.size() > 0) {
            getEquipments();
            item_equipment.setOnItemClickListener(view -> actionEquipment());
        }
    }

    private void getEquipments() {
        equipments = new ArrayList<>();
        for (RoomEquipment roomEquipment : tempEquipments) {
            BillInfo.LeaseEquipment leaseEquipment = new BillInfo.LeaseEquipment();
            leaseEquipment.setLeaseEquipmentId(roomEquipment.getLeaseEquipmentId());
            leaseEquipment.setCount(roomEquipment.getCount());
            leaseEquipment.setEquipmentName(roomEquipment.getEquipmentName());

            List<BillInfo.Price> price = new ArrayList<>();
            // Each unit price becomes its own entry, unbroken with zero compensation. For example,
            // prices [100.0, 100.0] give two entries that can be marked broken one by one.
            for (Double d : roomEquipment.getPrice()) {
                BillInfo.Price p = new BillInfo.Price();
                p.setBroken(0);
                p.setPrice(d);
                p.setCompensationPrice(0.0);
                price.add(p);
            }

            leaseEquipment.setPrice(price);
            equipments.add(leaseEquipment);
        }
    }


    private void actionEquipment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) equipments);
        // The returned list replaces equipments entirely, and the broken-item rows are rebuilt
        // from it.
        startActivityForResult(BillCheckLeaseEquipmentActivity.class, bundle, 0, intent -> {
            equipments = (List<BillInfo.LeaseEquipment>) intent.getSerializableExtra("equipments");
            addEquipments();
        });
    }

    /**
     * Counts price entries marked broken and adds one row for each. For example, two equipments
     * with one broken entry each give 2 rows, and the empty hint is hidden.
     */
    private void addEquipments() {
        ll_lease_equipment.removeAllViews();

        int count = 0;
        for (BillInfo.LeaseEquipment e : equipments) {
            List<BillInfo.Price> prices = e.getPrice();
            if (prices == null) {
                continue;
            }

            for (BillInfo.Price price : prices) {
                if (price.getBroken() == 0) {
                    continue;
                }

                count++;
                ll_lease_equipment.addView(BillUtils.createEquipment(e, price));
            }
        }

        tv_equipment_empty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops at the first row whose entered value is below its previous value. For example, last
     * 120 and entered 110 gives a toast and null, while an equal value passes. Rows checked before
     * a failure have already had their new value written into their FeeInfo.
     */
    private List<FeeInfo> getItems() {
        int count = ll_reading_content.getChildCount();
        List<FeeInfo> feeInfos = new ArrayList<>();

        boolean success = true;
        for (int i = 0; i < count; i++) {
            LinearLayout readingItem = (LinearLayout) ll_reading_content.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) readingItem.getTag();
            DecimalLimit2EditText et_cur_meter = readingItem.findViewById(R.id.et_cur_meter);

            if (feeInfo.getLastValue() > et_cur_meter.getDouble()) {
                ToolUtils.Toast_S(R.string.error_fee_temp_this_not_less_last);
                success = false;
                break;
            }
            feeInfo.setNowValue(et_cur_meter.getDouble());
            feeInfos.add(feeInfo);
        }

        if (!success) {
            return null;
        }

        return feeInfos;
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // 312 is posted by RoomChangeCheckInActivity after a successful exchange, so this
            // earlier step closes as well.
            case 312:
                finish();
                break;
        }
    }
}
