/*
 * Lets the user pick a house, a merchant and a device type to bind a smart device, working in one
 * of two modes chosen by whether a "room" extra was passed. Without a room, the house and device
 * lists come from the intent, and "next" opens BindRoomsActivity to bind devices room by room
 * across the chosen house. With a room, the house is fixed from that room, merchants are fetched
 * from the server, and "next" builds a SmartDevice for that room and opens SDCustomChangeActivity.
 * The screen closes itself when an RxBus event with key 11013 or 11014 arrives, such as the one
 * BindRoomsActivity posts after a successful bind.
 */
package com.dravolio.enterprise.activity.sd;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.RoomDevice;
import com.dravolio.enterprise.model.sd.SmartBindHouse;
import com.dravolio.enterprise.model.sd.SmartDevice;
import com.dravolio.enterprise.model.sd.SmartMerchant;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择绑定智能设备房产
 */
public class BindHouseActivity extends BaseActivity {

    CustomSingleItem item_house, item_merchant_type, item_device_type;

    /**
     * Current choices from the selection dialogs; selHouse is set up front in room mode, and
     * selDevice is cleared whenever the merchant changes.
     */
    private KeyValueInfo selHouse, selMerchant, selDevice;
    private Context mContext = BindHouseActivity.this;
    int  currTabIndex;
    private List<KeyValueInfo> houseFilter = new ArrayList<>();
    private List<KeyValueInfo> merchantFilter = new ArrayList<>();
    /**
     * customDeviceId stays 0 until a device type is picked, and checkValue treats 0 as "nothing
     * chosen"; brandId starts from the intent and is replaced by the selected merchant's brand.
     */
    int brandId,customDeviceId;
    List<SmartMerchant.CustomDevice> devices;
    List<SmartBindHouse> houses;
    List<RoomDevice> roomDevices;
    RoomInfo room;
    //所有设备列表
    List<KeyValueInfo> deviceFilter = new ArrayList<>();
    /**
     * Holds only merchants with bind == 1; merchantFilter is built from it in the same order, so
     * index i in one matches index i in the other.
     */
    List<SmartMerchant> merchants = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_bind_house);
        // The extras are read with unchecked casts; houses and devices are only used when no room
        // is passed, and roomDevices only when one is.
        houses = (List<SmartBindHouse>) getIntent().getSerializableExtra("houses");
        devices = (List<SmartMerchant.CustomDevice>) getIntent().getSerializableExtra("devices");
        room = (RoomInfo) getIntent().getSerializableExtra("room");
        roomDevices = (List<RoomDevice>) getIntent().getSerializableExtra("roomDevices");
        brandId = getIntent().getIntExtra("brandId", 0);
        currTabIndex = getIntent().getIntExtra("currTabIndex", 0);
        initTopBar();
        initView();

    }


    void initTopBar(){
        setTopBarTitle("请选择");
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (!checkValue()) return;
        Bundle bundle = new Bundle();
        bundle.putInt("currTabIndex", currTabIndex);
        // With no room the device applies to the whole house, so only the house, device type and
        // brand go on to the room-binding screen.
        if (room == null){//跳到选择房间界面
            bundle.putSerializable("house", selHouse);
            bundle.putInt("customDeviceId", customDeviceId);
            bundle.putInt("brandId", brandId);
            startActivity(BindRoomsActivity.class, bundle);
        }else {//跳至输入设备名称界面
            SmartDevice smartDevice = new SmartDevice();
            smartDevice.setHouseId(selHouse.key);
            smartDevice.setHouseName(selHouse.value.toString());
            smartDevice.setCustomDeviceId(customDeviceId);
            smartDevice.setRoomId(room.getRoomId());
            smartDevice.setRoomName(room.getRoomName());
            // Copies the UUID and title from the room device with the chosen customDeviceId; if
            // several match, the last one in the list wins, and if none match both stay unset.
            for (RoomDevice device : roomDevices) {
                if (device.getCustomDeviceId() == customDeviceId){
                    smartDevice.setDeviceUuid(device.getDeviceUuid());
                    smartDevice.setDeviceTitle(device.getDeviceTitle());
                }
            }
            smartDevice.setBrandId(brandId);
            bundle.putSerializable("smartDevice", smartDevice);
            startActivity(SDCustomChangeActivity.class, bundle);
        }


    }

    private void initView(){
        item_house = findViewById(R.id.item_house);
        item_merchant_type = findViewById(R.id.item_merchant_type);
        item_device_type = findViewById(R.id.item_device_type);
        // Room mode shows the merchant picker and hides the house picker, because the house is
        // already known from the room.
        item_merchant_type.setVisibility(room != null ? View.VISIBLE : View.GONE);
        item_house.setVisibility(room != null ? View.GONE : View.VISIBLE);

        if (room == null){//绑定整个房产的设备
            initHouses();
            initDevices();
        }else{//绑定房产下单个房间的设备
            // Builds the house choice from the room so that checkValue's house check passes
            // without user input.
            selHouse = new KeyValueInfo(room.getHouseId(), room.getHouseName());
            loadDevices();
        }

        item_house.setOnItemClickListener(view -> itemClick(R.id.item_house));
        item_merchant_type.setOnItemClickListener(view -> itemClick(R.id.item_merchant_type));
        item_device_type.setOnItemClickListener(view -> itemClick(R.id.item_device_type));
    }

    /**
     * 初始化房产
     */
    private void initHouses() {
        deviceFilter.clear();
        for (SmartBindHouse house : houses) {
            houseFilter.add(new KeyValueInfo(house.getHouseId(), house.getHouseName()));
        }
    }

    private void initMerchants() {
        deviceFilter.clear();
        for (SmartMerchant merchant : merchants) {
            merchantFilter.add(new KeyValueInfo(merchant.getBrandId(), merchant.getBrandName()));
        }
        // With exactly one bound merchant, it is selected and locked, and its device list loads at
        // once. With none, merchantFilter stays empty and the merchant item does nothing when
        // tapped.
        if (merchants.size() == 1){//只有一个绑定商户直接选中
            selMerchant = merchantFilter.get(0);
            item_merchant_type.setRightText(selMerchant.value.toString());
            item_merchant_type.setEnabled(false);
            devices = merchants.get(0).getDeviceList();
            brandId = merchants.get(0).getBrandId();
            initDevices();
        }
    }

    private void initDevices() {
        deviceFilter.clear();
        for (SmartMerchant.CustomDevice device : devices) {
            deviceFilter.add(new KeyValueInfo(device.getCustomDeviceId(), device.getCustomDeviceName()));
        }

    }

    /**
     * 加载智能设备
     */
    private void loadDevices() {
        showLoading();
        SmartDeviceApi.getInstance().getSmartMerchants()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object cloudData) {
                        // The list is cleared before it is refilled, so only bound merchants from
                        // this response remain.
                        merchants.clear();
                        List<SmartMerchant> list = new Gson().fromJson(cloudData.toString(), new TypeToken<List<SmartMerchant>>() {
                        }.getType());
                        for (SmartMerchant merchant : list) {
                            if (merchant.getBind() == 1) merchants.add(merchant);//选择已绑定的商户
                        }
                        initMerchants();
                        hideLoading();
                    }
        });
    }

    private void itemClick(int id){
        switch (id){
            case R.id.item_house://绑定房产
                // An empty house list makes the tap a silent no-op; no dialog opens.
                if (houseFilter.size() ==0) return;
                DialogUtils.showInfoListSelect(mContext, "选择房产", houseFilter, item_house.getRightView(), (value) -> {
                    selHouse = (KeyValueInfo)value;
                });
                break;
            case R.id.item_merchant_type:
                if (merchantFilter.size() == 0) return;
                DialogUtils.showInfoListSelect(mContext, "选择商户", merchantFilter,  item_merchant_type.getRightView(), (value) -> {
                    selMerchant = (KeyValueInfo)value;
                    // Finds the merchant by display name and uses the first match. Because
                    // merchantFilter and merchants share order, index i picks the right device
                    // list and brand.
                    for (int i = 0; i < merchantFilter.size(); i++) {
                        if (merchantFilter.get(i).value.toString().equals(selMerchant.value.toString())) {
                            devices = merchants.get(i).getDeviceList();
                            brandId = merchants.get(i).getBrandId();
                            initDevices();
                            break;
                        }
                    }
                    // The earlier device choice belonged to the previous merchant's list, so it is
                    // reset and checkValue again requires a device.
                    selDevice = null;
                    customDeviceId = 0;
                    item_device_type.setRightText("");
                });
                break;
            case R.id.item_device_type:
                // In room mode the device list stays empty until a merchant is chosen, so the user
                // is told to pick one first.
                if (deviceFilter.size() == 0){
                    ToolUtils.Toast_S("请先选择商户类型");
                    return;
                }
                DialogUtils.showInfoListSelect(mContext, "设备类型", deviceFilter, item_device_type.getRightView(), (value) -> {
                    selDevice = (KeyValueInfo) value;
                    customDeviceId =  selDevice.key;
                });
                break;
        }
    }



    /**
     * Checks run in order: house, then merchant (room mode only), then device. Only the first
     * failure is reported.
     */
    private boolean checkValue() {
        if (selHouse == null) {
            ToolUtils.Toast_S("请选择房产");
            return false;
        }else if (room != null && selMerchant == null){
            ToolUtils.Toast_S("请选择商户");
            return false;
        }else if (customDeviceId == 0){
            ToolUtils.Toast_S("请选择设备");
            return false;
        }
        return true;
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // 11013 is posted by BindRoomsActivity after a successful bind; both keys close this
            // screen so the user does not return to it.
            case 11013://绑定成功
            case 11014:
                finish();
                break;
        }
    }
}
