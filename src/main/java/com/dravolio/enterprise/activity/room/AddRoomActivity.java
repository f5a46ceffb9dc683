/*
 * Collects the details of one room (property, floor, layout, elevator type, name, area, rent,
 * deposit, payment cycle and photos) and hands them in a RoomConfigInfo to
 * ConfigSingleRoomActivity. On creation it requests the property list and the room layouts. The
 * layouts and image lists arrive later as RxBus events handled in acceptRxBus. Picking a property
 * loads its floors, and that floor list decides whether the floor picker or the elevator picker is
 * shown. Rent edits keep the deposit at rent times depositNum, and a deposit that stops matching
 * resets depositNum to 0, which ends that automatic sync.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddRoomActivity extends BaseActivity {

    private CustomSingleItem item_house, item_house_floor, item_room_layout, item_payment_periods, item_elevator;
    private EditText et_room_name;
    private DecimalLimit2EditText et_room_area, et_rent, et_deposit;
    private TextView tv_unit_label;
    private ShapeTextView tv_photo_count;
    private ImageView iv_image_add;
    private Context mContext = this;
    private HouseInfo houseInfo;
    /**
     * Filled by loadHouses. showHouseDialog indexes it with the position picked from houseNames,
     * so both must keep the same length and order.
     */
    List<HouseInfo> houses;
    private String[] floors, houseTypes, houseNames;
    /**
     * Rent read before each edit; afterTextChanged compares it with the new value so changeMoney
     * runs only when the number actually changed.
     */
    double beforeMoney;
    /**
     * True unless the property's floor list is exactly [0]. When true, a floor is required and
     * sent, and the elevator row is hidden.
     */
    private boolean isCenter;
    /**
     * 1-based position in floors, as used by ShowNumDialog2 and by floors[floorIndex-1].
     */
    private int floorIndex = 1;
    /**
     * depositNum is the deposit multiplier of the rent; 0 means the deposit is no longer derived
     * from the rent.
     */
    private int depositNum = 1, rentNum = 1;
    private int settlementUnit = 2;
    private int elevatorType = 0;    //电梯类型
    private List<ImageInfo> images = new ArrayList<>();
    private RoomLayoutInfo layoutInfo;
    private List<RoomLayoutInfo> houseTypeBeanList;
    /**
     * Stays 0 until the layout event (107) selects the first layout by default.
     */
    private int layoutId;
    private int floor = 1;
    /**
     * Created once in initView and reused on every Next tap. Prefix and suffix come from
     * loadFloorsByHouseId, and the rest is set in onRightClick.
     */
    private RoomConfigInfo roomInfo;

    private TextWatcher rentMoneyWatch = new TextWatcher() {
        double afterMoney;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            beforeMoney = et_rent.getDouble();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            afterMoney = StringUtils.toDouble(editable.toString());
            // Example: the rent goes from 100 to 1000, so changeMoney rewrites the deposit. If the
            // text changes but parses to the same number, nothing happens.
            if (beforeMoney != afterMoney) {
                changeMoney();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_room);
        initTopBar();
        initView();
        // Both the house list response and layout event 107 call hideLoading, so the first of them
        // to arrive clears the indicator.
        showLoading();
        loadHouses();
        CommonApiUtils.getRoomLayout(mContext);
    }


    void initTopBar() {
        setTopBarTitle("添加房间");
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;
        if (houseInfo == null) {
            ToolUtils.Toast_S("请选择房产");
            return;
        } else if (TextUtils.isEmpty(item_house_floor.getRightString()) && isCenter) {
            ToolUtils.Toast_S("请选择楼层");
            return;
        }  else if (TextUtils.isEmpty(et_room_name.getText())) {
            ToolUtils.Toast_S("请输入房间名称");
            return;
        }

        roomInfo.setHouseId(houseInfo.getHouseId());
        // A property with selectable floors sends the chosen floor and manager type 0. Otherwise
        // it sends floor 0 and manager type 1.
        roomInfo.setFloor(isCenter ? floor : 0);
        roomInfo.setManagerType(isCenter ? 0 : 1);
        roomInfo.setElevator(elevatorType);
        roomInfo.setRoomName(et_room_name.getText().toString());
        roomInfo.setLayoutId(layoutId);
        roomInfo.setArea(et_room_area.getDouble());
        roomInfo.setImages(images);
        roomInfo.setRent(et_rent.getDouble());
        roomInfo.setDeposit(et_deposit.getDouble());
        roomInfo.setRentNum(rentNum);
        roomInfo.setDepositNum(depositNum);
        roomInfo.setSettlementUnit(settlementUnit);

        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", roomInfo);
        startActivity(ConfigSingleRoomActivity.class, bundle);
    }


    private void initView() {
        roomInfo = new RoomConfigInfo();

        item_house = findViewById(R.id.item_house);
        item_house_floor = findViewById(R.id.item_house_floor);
        item_room_layout = findViewById(R.id.item_room_layout);
        item_payment_periods = findViewById(R.id.item_payment_periods);
        item_elevator = findViewById(R.id.item_elevator);

        et_room_name = findViewById(R.id.et_room_name);
        et_room_area = findViewById(R.id.et_room_area);
        et_rent = findViewById(R.id.et_rent);
        et_deposit = findViewById(R.id.et_deposit);
        tv_unit_label = findViewById(R.id.tv_unit_label);
        tv_photo_count = findViewById(R.id.tv_photo_count);
        iv_image_add = findViewById(R.id.iv_image_add);

        tv_unit_label.setText(RoomUtils.getRentUnit(settlementUnit));
        setImage();

        item_payment_periods.setRightText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        et_rent.addTextChangedListener(rentMoneyWatch);
        // acceptRxBus has cases keyed by the rent and deposit field ids, which call changeMoney
        // and changeDeposit.
        et_deposit.addTextChangedListener(new EditChangedUtils(et_deposit.getId()));

        item_house.setOnItemClickListener(v -> showHouseDialog());
        item_house_floor.setOnItemClickListener(v -> showFloorDialog());
        item_room_layout.setOnItemClickListener(v -> showLayoutDialog());
        item_payment_periods.setOnItemClickListener(v -> showPaymentPeriods());
        item_elevator.setOnItemClickListener(v -> showElevatorTypeDialog());
        iv_image_add.setOnClickListener(v -> addImage());
    }

    /**
     * 显示图片
     */
    private void setImage() {
        PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
    }

    /**
     * 租金改变时，押金自动变化
     */
    private void changeMoney() {
        double rent = et_rent.getDouble();
        // With depositNum 0 the deposit was set by hand and is left untouched.
        if (depositNum == 0) return;
        // Example: rent 1500 and depositNum 2 give a deposit of 3000.
        double deposit = rent * depositNum;
        et_deposit.setText(StringUtils.double2Str(deposit));
    }

    private void changeDeposit() {
        double deposit = et_deposit.getDouble();
        // Both sides go through double2Str, so a deposit written by changeMoney always matches.
        // Example: rent 1500, depositNum 1 and a typed deposit of 2000 set depositNum to 0 and
        // refresh the cycle text, so later rent edits leave the deposit alone.
        if (!StringUtils.double2Str(deposit).equals(StringUtils.double2Str(et_rent.getDouble() * depositNum))) {
            depositNum = 0;
            item_payment_periods.setRightText(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        }
    }

    /**
     * 选择房产
     */
    private void showHouseDialog() {
        DialogUtils.ShowTypeDialog(mContext, R.string.text_select_house_title_tip, houseNames, item_house.getRightView(), o -> {
            // The position from the dialog indexes houses. Choosing a property then reloads its
            // floors.
            int position = (Integer) o;
            houseInfo = houses.get(position);
            loadFloorsByHouseId();
        });
    }

    /**
     * 楼层
     */
    private void showFloorDialog() {
        if (houseInfo == null){
            ToolUtils.Toast_S("请选择房产");
            return;
        }
        // Example: floors ["-1","1","2"] with option 2 chosen sets floorIndex 2 and floor 1.
        DialogUtils.ShowNumDialog2(mContext, R.string.text_cur_floor_tips, floorIndex, floors, o -> {
            floorIndex = (Integer) o;
            floor = Integer.parseInt(floors[floorIndex-1]);
            item_house_floor.setRightText(floor+"");
        });
    }

    /**
     * 房型
     */
    private void showLayoutDialog() {
        DialogUtils.ShowTypeDialog(mContext, R.string.text_room_type, houseTypes, item_room_layout.getRightView(), o -> {
            int position = (Integer) o;
            // houseTypes was built from houseTypeBeanList in the same order, so the position maps
            // directly.
            layoutInfo = houseTypeBeanList.get(position);
            layoutId = layoutInfo.getLayoutId();
        });
    }

    /**
     * 付款周期
     */
    private void showPaymentPeriods() {
        DialogUtils.ShowPaymentPeriods(mContext, R.string.text_rent_periods, item_payment_periods.getRightView(),
                rentNum, depositNum, settlementUnit, true, o -> {
                    // The dialog returns {rentNum, depositNum, settlementUnit} in that order.
                    int[] num = (int[]) o;
                    rentNum = num[0];
                    depositNum = num[1];
                    settlementUnit = num[2];
                    tv_unit_label.setText(RoomUtils.getRentCycleUnit(settlementUnit));
                    // Recomputes the deposit with the new multiplier, or leaves it alone when
                    // depositNum is 0.
                    changeMoney();
                });
    }

    /**
     * 选择电梯类型
     */
    private void showElevatorTypeDialog() {
        DialogUtils.ShowTypeDialog(mContext, R.array.house_elevator, R.string.text_sel_dialog_title,
                item_elevator.getRightView(), o -> {
                    // elevatorType is the index chosen from R.array.house_elevator.
                    elevatorType = (Integer) o;
                });
    }

    /**
     * 添加图片
     */
    private void addImage() {
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        // The current list is passed along. acceptRxBus replaces images when events 535 or 108
        // carry a new list.
        bundle.putSerializable("images", (Serializable) images);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * 房产列表
     */
    private void loadHouses() {
        // Starts as an empty list, so houses is non-null before the response arrives.
        houses = new ArrayList<>();
        HouseApi.getInstance().getHouseListByPath(HouseApi.HOUSE_ALL, 1)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_LIST") {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        GetHouseList getHouseList = (GetHouseList) o;
                        houses = getHouseList.getHouses();
                        // With no properties, the row shows a prompt and houseNames stays unbuilt.
                        if (houses == null || houses.isEmpty()) {
                            item_house.setRightText("请先添加房产");
                            item_house.setRightTextColor(R.color.text_color2);

                        } else {
                            houseNames = new String[houses.size()];
                            for (int i = 0; i < houses.size(); i ++){
                                houseNames[i] = houses.get(i).getHouseName();
                            }
                        }
                    }
                });
    }

    /**
     * 房产下的可用楼层
     */
    private void loadFloorsByHouseId() {
        HouseApi.getInstance().getFloorsByHouseId(houseInfo.getHouseId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        // This local houseInfo shadows the field, so the selected HouseInfo is not
                        // changed here.
                        HouseAddInfo houseInfo = HouseAddInfo.objectFromData(o.toString());
                        roomInfo.setPrefixed(houseInfo.getPrefixed());
                        roomInfo.setSuffix(houseInfo.getSuffix());
                        List<Integer> floor = houseInfo.getFloors();
                        setCanAddFloors(floor);
                    }
                });
    }

    private void setCanAddFloors(List<Integer> floors) {
        int size = floors.size();

        // Example: [0] gives false, while [0,1] or [3] gives true.
        isCenter = size != 1 || floors.get(0) != 0;
        item_house_floor.setVisibility(isCenter ? View.VISIBLE : View.GONE);
        item_elevator.setVisibility(isCenter ? View.GONE : View.VISIBLE);

        this.floors = new String[size];
        boolean hasFloor = false;
        // The first positive floor becomes the default. Example: [-1,1,2] gives floor 1 and
        // floorIndex 2.
        for (int i = 0; i < size; i ++){
            int temp = floors.get(i);
            this.floors[i] = temp + "";
            if (!hasFloor && temp > 0){
                hasFloor = true;
                floor = temp;
                floorIndex = i + 1;
            }
        }

        // With no positive floor the first entry is used. Example: [-2,-1] gives floor -2 and
        // floorIndex 1.
        if (!hasFloor){
            floor = Integer.parseInt(this.floors[0]);
            floorIndex = 1;
        }

        item_house_floor.setRightText(floor + "");
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // Hides loading and then falls through to 535, which replaces the image list.
            case 108:
                hideLoading();
                // 继续更新图片列表
            case 535:
                images.clear();
                // This local list shadows the field; this.images is the activity's list that gets
                // refilled.
                List<ImageInfo> images = (List<ImageInfo>) rxBusEvent.getRxBusData();
                this.images.addAll(images);
                setImage();
                break;
            case 107:
                hideLoading();
                // houseTypes is built in list order so dialog positions map back to
                // houseTypeBeanList.
                houseTypeBeanList = (List<RoomLayoutInfo>) rxBusEvent.getRxBusData();
                houseTypes = new String[houseTypeBeanList.size()];
                for (int i = 0; i < houseTypeBeanList.size(); i++) {
                    houseTypes[i] = houseTypeBeanList.get(i).getLayoutName();
                }

                // The first layout becomes the default selection and sets layoutId.
                layoutInfo = houseTypeBeanList.get(0);
                layoutId = layoutInfo.getLayoutId();
                item_room_layout.setRightText(layoutInfo.getLayoutName());
                break;
            case R.id.et_rent:
                changeMoney();
                break;
            // Recomputes whether the deposit still equals rent times depositNum.
            case R.id.et_deposit:
                changeDeposit();
                break;
            case 116:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
