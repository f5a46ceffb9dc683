/*
 * Collects a room reservation (customer, phone, check-in date, deposit, rent, payment period and
 * remark) and sends it to the server. The room comes either from the intent, which then locks the
 * room row, or from a selection screen that answers with RxBus event 303. Each time a room is set,
 * loadRoomData fills the rent terms from the server. On save, ToolUtils.checkData checks the
 * required views, saveInfo builds a ReserveInfo from the form and the embedded
 * ToAccountEditFragment's payment details, and a successful upload posts event 301 and finishes.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.ToAccountEditFragment;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:预约登记
 */
public class ReservationAddActivity extends BaseActivity {

    private Context mContext;

    private ScrollView sv_content;
    private LinearLayout ll_reservation_room;
    private TextView tv_reservation_house;
    private TextView tv_reservation_date;
    private EditText et_reservation_people;
    private EditText et_reservation_phone;
    private EditText et_deposit;
    private TextView tv_room_name_label;
    private TextView tv_rent_label;
    private TextView tv_payment_periods;
    private EditText et_rent;
    private RemarkView view_remark;
    private ImageView iv_arrow;

    /**
     * Built anew on every save and sent with event 301 after upload.
     */
    private ReserveInfo info;
    private RoomInfo roomInfo;
    private GetRoomInfo getRoomInfo;
    private ToAccountEditFragment fragment;

    private String houseName;
    private String roomName;
    /**
     * 0 means no room has been chosen yet; both the intent default and the checks in onCreate and
     * initView rely on this.
     */
    private int roomId;

    // -------支付周期相关-----------
    private int rentNum = 1;
    private int depositNum = 1;
    private int settlementUnit = 2;

    /**
     * The fields checkData must accept before saving; et_rent and the remark are not in it.
     */
    List<TextView> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_reservation_add);

        houseName = getIntent().getStringExtra("houseName");
        roomName = getIntent().getStringExtra("roomName");
        roomId = getIntent().getIntExtra("roomId", 0);

        mContext = this;

        initTopBar();
        initView();

        // Room terms are fetched only when the intent named a room; otherwise they arrive after
        // event 303.
        if (roomId != 0) {
            loadRoomData(roomId);
        }
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_reservation_add);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Scrolls to the top first, so the top of the form is in view when the check runs.
        sv_content.scrollTo(0, 0);
        // Saving goes ahead only when checkData returns true for every listed view.
        boolean canSave = ToolUtils.checkData(views) ? true : false;

        if (!canSave) return;

        saveInfo();
    }

    private void initView() {
        sv_content = findViewById(R.id.sv_content);
        ll_reservation_room = findViewById(R.id.ll_reservation_room);
        tv_room_name_label = findViewById(R.id.tv_room_name_label);
        tv_reservation_house = findViewById(R.id.tv_reservation_house);
        tv_reservation_date = findViewById(R.id.tv_reservation_date);
        tv_rent_label = findViewById(R.id.tv_rent_label);
        tv_payment_periods = findViewById(R.id.tv_payment_periods);
        et_reservation_people = findViewById(R.id.et_reservation_people);
        et_reservation_phone = findViewById(R.id.et_reservation_phone);
        et_deposit = findViewById(R.id.et_deposit);
        view_remark = findViewById(R.id.view_remark);
        et_rent = findViewById(R.id.et_rent);
        iv_arrow = findViewById(R.id.iv_arrow);

        // The check-in date is prefilled with CalendarUtils.getDateStrByFormat and can be changed
        // through the date dialog.
        tv_reservation_date.setText(CalendarUtils.getDateStrByFormat());

        //若有房间信息，CLICK置空，字体变色
        if (roomId != 0) {
            // With a room from the intent, the room row is greyed, its arrow hidden and its click
            // listener removed, so the room cannot be changed.
            tv_room_name_label.setTextColor(CommonUtils.getColor(R.color.text_color2));
            tv_reservation_house.setTextColor(CommonUtils.getColor(R.color.text_color2));
            iv_arrow.setVisibility(View.GONE);
            ll_reservation_room.setOnClickListener(null);
            tv_reservation_house.setText(StringUtils.formatStr(R.string.text_line, houseName, roomName));
        }

        views = new ArrayList<>();
        views.add(tv_reservation_house);
        views.add(et_reservation_people);
        views.add(et_reservation_phone);
        views.add(tv_reservation_date);
        views.add(et_deposit);

        // Resets the payment terms to their defaults before the period and rent-unit labels are
        // drawn from them.
        rentNum = 1;
        depositNum = 1;
        settlementUnit = 2;
        tv_payment_periods.setText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        tv_rent_label.setText(RoomUtils.getRentUnit(settlementUnit));

        initToAccountFragment();
    }

    /**
     * The fragment starts from an empty ToAccountInfo; saveInfo reads the user's entries back
     * through getInfo.
     */
    private void initToAccountFragment() {
        //入住记账
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = ToAccountEditFragment.newInstance(new ToAccountInfo());
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    /**
     * rentNum is sent both as the settlement cycle and as the rent count.
     */
    private void saveInfo() {
        ToAccountInfo accountInfo = fragment.getInfo();
        info = new ReserveInfo();
        info.setRoomId(roomId);
        info.setHouseName(houseName);
        info.setRoomName(roomName);
        info.setCustomerName(StringUtils.getViewStr(et_reservation_people));
        info.setPhone(StringUtils.getViewStr(et_reservation_phone));
        info.setCheckInDate(StringUtils.getViewStr(tv_reservation_date));
        info.setDeposit(StringUtils.toDouble(et_deposit));
        info.setSettlementCycle(rentNum);
        info.setSettlementUnit(settlementUnit);
        info.setRentNum(rentNum);
        info.setDepositNum(depositNum);
        info.setRent(StringUtils.toDouble(et_rent));

        // Receipt date, type and note come from the fragment; its voucher is passed to the upload
        // separately.
        info.setReceiptDate(accountInfo.getPayData());
        info.setReceiptType(accountInfo.getPayPathId());
        info.setPayRemark(accountInfo.getPayRemark());

        info.setRemark(view_remark.getRemark());

        HouseApi.getInstance()
                .RoomReservation(info, accountInfo.getPayVoucher())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object respData) {
                        // Event 301 hands the saved reservation to other screens before this one
                        // closes.
                        RxBus.getDefault().post(new RxBusEvent<>(301, info));
                        hideLoading();
                        finish();
                    }
                });
    }

    /**
     * Also runs after event 303, so the server's terms replace any periods the user picked before
     * choosing the room.
     */
    private void loadRoomData(int roomId) {
        showLoading();
        RoomApi.getInstance()
                .getRoomInfo(roomId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object respData) {
                        // The response is parsed from its string form into a GetRoomInfo.
                        getRoomInfo = GetRoomInfo.objectFromData(respData.toString());
                        depositNum = getRoomInfo.getDepositNum();
                        rentNum = getRoomInfo.getRentNum();
                        // A settlement unit of 0 is replaced by the default 2 for the field and
                        // the rent label.
                        settlementUnit = getRoomInfo.getSettlementUnit() == 0 ? 2 : getRoomInfo.getSettlementUnit();
                        tv_rent_label.setText(RoomUtils.getRentUnit(settlementUnit));
                        tv_payment_periods.setText(RoomUtils.getRentCycle(getRoomInfo.getDepositNum(), getRoomInfo.getRentNum(), getRoomInfo.getSettlementUnit()));
                        // The room's rent prefills the rent field, which the user can still edit.
                        et_rent.setText(StringUtils.double2Str(getRoomInfo.getRent()));
                        hideLoading();
                    }
                });

    }

    /**
     * 支付周期
     */
    DialogUtils.CallBack paymentPeriodsCb = o -> {
        // The dialog returns rent periods, deposit periods and settlement unit in that order, the
        // same order ShowPaymentPeriods receives them; only the rent-unit label is updated here.
        int[] data = (int[]) o;
        rentNum = data[0];
        depositNum = data[1];
        settlementUnit = data[2];
        tv_rent_label.setText(RoomUtils.getRentUnit(settlementUnit));
    };

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Rapid repeat clicks are dropped so that only one dialog or screen opens.
        if (ToolUtils.isFastClick()) return;

        switch (view.getId()) {
            // The dialog opens with the current values and reports changes through
            // paymentPeriodsCb.
            case R.id.ll_payment_periods:
                //支付周期
                DialogUtils.ShowPaymentPeriods(mContext, R.string.text_rent_periods, tv_payment_periods, rentNum, depositNum, settlementUnit, false, paymentPeriodsCb);
                break;
            case R.id.ll_reservation_date:
                DialogUtils.ShowDateDialog(mContext, tv_reservation_date, R.string.text_reservation_check_in_date, 0, null, null);
                break;
            case R.id.ll_reservation_room:
                // The selection screen is opened with isReserve set; the chosen room comes back as
                // event 303.
                Intent intent = new Intent(mContext, ReservationSelHActivity.class);
                intent.putExtra("isReserve", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Event 104 only hides the loading indicator.
            case 104:
                hideLoading();
                break;
            case 303:
                // A chosen room replaces the name, id and label, and loadRoomData then reloads its
                // rent terms.
                roomInfo = (RoomInfo) event.getRxBusData();
                houseName = roomInfo.getHouseName();
                roomName = roomInfo.getRoomName();
                roomId = roomInfo.getRoomId();
                tv_reservation_house.setText(StringUtils.formatStr(R.string.text_line, houseName, roomName));
                loadRoomData(roomInfo.getRoomId());
                break;
            default:
                break;
        }
    }
}
