/*
 * Second step of a room change: the user picks the new room, and the screen pre-fills that room's
 * rent, deposit, fee items and equipment from the server, then submits the exchange together with
 * the old lease data handed over by the previous screen. Opening ReservationSelHActivity does not
 * return a result. The chosen room arrives instead as RxBus event 303, which sets roomId and
 * starts two requests in a chain: room info first, then the room's fee templates. Those responses
 * fill the views. On save, onRightClick reads the views back into a LeaseBean and calls
 * exchangeRoom. On success it posts event 312 and finishes; RoomChangeCleanActivity also finishes
 * on that event.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.room.ReservationSelHActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.LeaseBean;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RoomEquipmentsEditView;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class RoomChangeCheckInActivity extends BaseActivity {
    @BindView(R.id.sl_content)
    ScrollView sl_content;
    @BindView(R.id.item_room_name)
    CustomSingleItem item_room_name;                //房间

    @BindView(R.id.et_rent)
    public DecimalLimit2EditText et_rent;           //租金
    @BindView(R.id.tv_unit_label)
    public TextView tv_unit_label;                  //租金标签
    @BindView(R.id.tv_rent_hint)
    public TextView tv_rent_hint;                   //租金提示

    @BindView(R.id.et_deposit)
    public DecimalLimit2EditText et_deposit;        //押金
    @BindView(R.id.stv_bill_deposit_alone)
    public SuperTextView stv_bill_deposit_alone;    //押金多次收取

    @BindView(R.id.view_deposits)
    public LeaseDepositsView view_deposits;         //押金
    @BindView(R.id.view_fees)
    public LeaseFeesView view_fees;                 //杂费
    @BindView(R.id.group_fee_item)
    public Group group_fee_item;

    @BindView(R.id.view_equipments)
    public RoomEquipmentsEditView view_equipments;  //配套设施

    /**
     * Captured at construction and used as the Context for observers, dialogs and intents.
     */
    private Context mContext = this;
    private LeaseBean leaseBean;
    /**
     * Read from the "oldLease" extra. Its settlement unit, consolidate-bill flag and split flag
     * decide how the new room's rent label and fees are shown and collected.
     */
    private LeaseInfo oldLease;                     //原租约合同
    private LeaseInfo newLease;                     //新租约合同

    /**
     * The new room's own fee items from getRoomInfo. If the response has none, this is replaced
     * with an empty list before it is split by type.
     */
    private List<FeeInfo> fees;                     //房间费用项目
    private List<FeeInfo> depositItems;
    private List<FeeInfo> feeItems;
    /**
     * The room's full fee template list. The deposit and fee views receive it as the pool of
     * choices next to the room's current items.
     */
    List<FeeInfo> allFees;

    private GetRoomInfo roomInfo;

    /**
     * Zero means no room has been chosen yet. Saving is refused, and a first selection skips the
     * overwrite confirmation.
     */
    private int roomId;
    private List<FeeInfo> oldFees;
    private List<BillInfo.LeaseEquipment> brokenLeaseEquipment;
    private String exchangeDate;
    /**
     * The position the user picked in the previous screen's date calculation dialog. It is
     * forwarded unchanged to exchangeRoom.
     */
    private int exchangeDatePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_change_check_in);

        // These extra keys must match the ones put by RoomChangeCleanActivity.actionNext. The
        // Integer for exchangeDatePath is unboxed into an int, so that extra must be present.
        oldLease = (LeaseInfo) getIntent().getSerializableExtra("oldLease");
        oldFees = (List<FeeInfo>) getIntent().getSerializableExtra("oldFees");
        brokenLeaseEquipment = (List<BillInfo.LeaseEquipment>) getIntent().getSerializableExtra("brokenLeaseEquipment");
        exchangeDate = (String) getIntent().getSerializableExtra("exchangeDate");
        exchangeDatePath = (Integer) getIntent().getSerializableExtra("exchangeDatePath");

        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle("更换到");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Nothing can be built without a target room, so the user is asked to pick one.
        if (roomId == 0) {
            ToolUtils.Toast_S("请选择房间");
            return;
        }
        newLease = new LeaseInfo();
        newLease.setRoomId(roomId);
        newLease.setRent(et_rent.getDouble());
        newLease.setDeposit(et_deposit.getDouble());
        // The switch state is stored as a flag: on gives 1 and off gives 0.
        newLease.setSplitDeposit(stv_bill_deposit_alone.getSwitchIsChecked() ? 1 : 0);

        leaseBean = new LeaseBean();
        leaseBean.setLease(newLease);

        // The deposit rows come first, followed by the fee rows. The old lease's split setting
        // tells view_fees how to build its fees.
        List<FeeInfo> leaseFees = view_deposits.getDeposits();
        List<FeeInfo> fees = view_fees
                .getFees(oldLease.billIsSplit());

        leaseFees.addAll(fees);

        leaseBean.setLeaseFees(leaseFees);
        leaseBean.setLeaseEquipments(view_equipments.getEquipments());

        showLoading();

        // A single call sends the exchange date, the date path, the old lease, its readings, the
        // broken equipment and the new lease. bindUntilEvent drops the result if the activity is
        // destroyed first.
        RoomApi.getInstance()
                .exchangeRoom(exchangeDate,exchangeDatePath,oldLease,oldFees,brokenLeaseEquipment,leaseBean)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();

                        ToolUtils.Toast_S("换房成功");
                        // Event 312 is what RoomChangeCleanActivity listens for to finish itself,
                        // so both steps close after a successful exchange.
                        RxBus.getDefault().post(new RxBusEvent<>(312, 0));
                        finish();
                    }
                });
    }


    void initView() {
        item_room_name.setOnItemClickListener(view -> actionSelRoom());

        // Any touch on the scroll area resets an open side-delete item. Returning false leaves the
        // touch to the ScrollView, so scrolling still works.
        sl_content.setOnTouchListener((v, event) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
    }

    private void actionSelRoom() {
        // The chosen room does not come back as an activity result; it is delivered as RxBus event
        // 303 and handled in acceptRxBus.
        startActivity(new Intent(mContext, ReservationSelHActivity.class));
    }

    /**
     * The loading indicator shown here is hidden only when the fee template request in loadAllFees
     * succeeds.
     */
    private void reservationSelect(RoomInfo roomInfo) {
        showLoading();

        roomId = roomInfo.getRoomId();
        loadRoomData();

        item_room_name.setRightText(roomInfo.getHouseName() + "-" + roomInfo.getRoomName());
    }

    /**
     * The rent unit label follows the old lease's settlement unit, not the new room's. Fee
     * templates are requested only after room info arrives, because addFeeItems needs both fees
     * and allFees.
     */
    private void loadRoomData() {
        RoomApi.getInstance().getRoomInfo(roomId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        roomInfo = GetRoomInfo.objectFromData(response.toString());
                        et_rent.setText(StringUtils.double2Str(roomInfo.getRent()));
                        et_deposit.setText(StringUtils.double2Str(roomInfo.getDeposit()));
                        tv_unit_label.setText(RoomUtils.getRentCycleUnit(oldLease.getSettlementUnit()));

                        fees = roomInfo.getFees();

                        loadAllFees();

                        addConfigItems();
                    }
                });
    }

    private void loadAllFees() {
        SettingApi.getInstance().getFeeTempByRoom(roomId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        // TypeToken keeps the generic element type, so Gson parses the JSON array
                        // into a List of FeeInfo rather than untyped maps.
                        allFees = new Gson().fromJson(response.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        addFeeItems();

                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the templates cannot be loaded, the screen closes instead of showing
                        // fee views with no choices.
                        finish();
                        super.onError(e);
                    }
                });
    }

    private void addFeeItems() {
        view_deposits.setVisibility(View.VISIBLE);
        view_fees.setVisibility(View.VISIBLE);
        group_fee_item.setVisibility(View.VISIBLE);

        // A room without fee items still shows empty deposit and fee views rather than failing on
        // null.
        if (fees == null) {
            fees = new ArrayList<>();
        }
        setDepositFees();
        setOtherFees();
    }

    /**
     * 设置押金费用项目
     */
    private void setDepositFees() {
        // Room fees of type 2 become the deposit rows. The same type is taken from allFees to
        // supply the selectable options.
        depositItems = RoomUtils.getFeeItemsByType(fees, 2);
        view_deposits.setDeposits(depositItems, RoomUtils.getFeeItemsByType(allFees, 2), true);
    }

    /**
     * 设置其它费用项目
     */
    private void setOtherFees() {
        feeItems = getOtherFees(fees);
        // The consolidate-bill flag of the old lease is passed as a boolean: only the value 1
        // counts as true.
        view_fees.setFees(feeItems, getOtherFees(allFees), oldLease.getConsolidateBill() == 1, oldLease.getSettlementUnit(), true);
    }

    /**
     * 获取其它杂费
     */
    private List<FeeInfo> getOtherFees(List<FeeInfo> fees) {
        // Collects types 1, 0 and 3, in that order; any other type is left out. For example, fees
        // A (type 0), B (type 1), C (type 3) and D (type 2) give [B, A, C].
        List<FeeInfo> feeItems = new ArrayList<>();

        feeItems.addAll(RoomUtils.getFeeItemsByType(fees, 1));
        feeItems.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        feeItems.addAll(RoomUtils.getFeeItemsByType(fees, 3));
        return feeItems;
    }

    /**
     * 添加配套设施项目
     */
    private void addConfigItems() {
        view_equipments.setVisibility(View.VISIBLE);
        // The equipment list comes from the loaded room info, so it is replaced each time a room
        // is chosen.
        view_equipments.setEquipments(roomInfo.getEquipments());
    }


    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // 303 carries the chosen RoomInfo. If a room was already chosen, the user must
            // confirm, because reloading overwrites the rent, deposit and fee entries already
            // filled in.
            case 303:
                if (roomId != 0) {
                    DialogUtils.ShowSelectDialog(mContext, "修改房间", "重新选择房间将覆盖填充新房租金押金等信息，确定要修改吗?", v -> reservationSelect((RoomInfo) rxBusEvent.getRxBusData()));
                } else {
                    reservationSelect((RoomInfo) rxBusEvent.getRxBusData());
                }
                break;
            // 903 and 904 both carry a FeeInfo for view_fees.editFee and differ only in the
            // boolean passed with it.
            case 903:
                FeeInfo modifyData = (FeeInfo) rxBusEvent.getRxBusData();

                view_fees.editFee(modifyData, true);
                break;
            case 904:
                FeeInfo modifyFee = (FeeInfo) rxBusEvent.getRxBusData();
                view_fees.editFee(modifyFee, false);
                break;
        }
    }
}
