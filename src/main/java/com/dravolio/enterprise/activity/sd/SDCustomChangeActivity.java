/*
 * Lets the user rebind a custom smart device, passed in the intent as "smartDevice", to one device
 * listed under its linked houses. onCreate loads the houses first; their result fills smartHouses,
 * labels the picker and then calls loadRooms, which fetches the devices for the checked houses and
 * pre-checks the one matching the current uuid. The house dialog is handed the same smartHouses
 * list, and its callback rebuilds the label and the device list. Saving sends the checked houses
 * and the first checked device, then posts the updated device on RxBus key 11014 and finishes.
 */
package com.dravolio.enterprise.activity.sd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.model.sd.SmartDevice;
import com.dravolio.enterprise.model.sd.SmartHouse;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:
 * 自定义设备修改
 **/
public class SDCustomChangeActivity extends BaseActivity {
    private Context mContext = this;
    TextView tv_house_name;
    CustomSingleItem item_smart_house;
    RecyclerView rv_rooms;

    int houseId;
    int customDeviceId;
    int currTabIndex;
    SmartDevice smartDevice;

    BaseSelectAdapter mAdapter;
    /**
     * Rows of the single-select list; loadRooms clears and refills it, and bindRoom reads the
     * checked entry from it.
     */
    List<SmartHouse> devices = new ArrayList<>();
    /**
     * Raw house entries from getSmartHouses; filled once, from onCreate, and used only to build
     * smartHouses.
     */
    private List<SmartHouse> temps = new ArrayList<>();
    /**
     * House choices shared by bindRoom, loadRooms, showHouseNames and the dialog; an entry's
     * checked flag selects that house for both the device query and the bind request.
     */
    private List<KeyValueInfo> smartHouses = new ArrayList<>();
    SmartHouse resDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_custom_change);

        // The intent must carry a serializable "smartDevice"; without it the cast yields null and
        // the next line throws.
        smartDevice = (SmartDevice) getIntent().getSerializableExtra("smartDevice");
        houseId = smartDevice.getHouseId();
        customDeviceId = smartDevice.getCustomDeviceId();
        // Defaults to 0 and is only echoed back in the result event.
        currTabIndex = getIntent().getIntExtra("currTabIndex", 0);

        initTopBar();
        initView();
        loadSmartHouses();
    }

    private void initTopBar() {
        setTopBarTitle("绑定设备");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        bindRoom();
    }

    private void bindRoom() {
        List<KeyValueInfo> smartHouse = new ArrayList<>();
        for (KeyValueInfo info : smartHouses) {
            if (info.isChecked()) {
                smartHouse.add(info);
            }
        }

        // With no house checked, saving returns without a message or a request.
        if(smartHouse.size()==0){
            return;
        }

        resDevice = null;
        for (SmartHouse device : devices) {
            if (!device.isChecked()) continue;

            resDevice = device;
            // The chosen entry takes the room id and name of the device being edited, so the bind
            // request carries the current room; the break keeps only the first checked entry.
            device.setRoomId(smartDevice.getRoomId());
            resDevice.setRoomName(smartDevice.getRoomName());
            resDevice.setDeviceUuid(device.getDeviceUuid());
            resDevice.setDeviceTitle(device.getDeviceTitle());
            break;
        }

        // resDevice is cleared before each save, so a save with nothing checked stops here.
        if (resDevice == null) {
            ToolUtils.Toast_S("请选择绑定设备");
            return;
        }

        showLoading();
        SmartDeviceApi.getInstance().bindSingleRoom(houseId, customDeviceId, smartDevice.getBrandId(), smartHouse, resDevice)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("修改成功");

                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        // The local device is updated from the chosen entry before it is posted,
                        // so RxBus listeners receive the new uuid and title together with
                        // currTabIndex.
                        smartDevice.setDeviceUuid(resDevice.getDeviceUuid());
                        smartDevice.setDeviceTitle(resDevice.getDeviceTitle());
                        mBundle.putSerializable("smartDevice", smartDevice);
                        intent.putExtra("currTabIndex", currTabIndex);
                        intent.putExtras(mBundle);
                        RxBus.getDefault().post(new RxBusEvent<>(11014, intent));
                        finish();
                    }
                });
    }

    private void initView() {
        tv_house_name = findViewById(R.id.tv_house_name);
        item_smart_house = findViewById(R.id.item_smart_house);
        rv_rooms = findViewById(R.id.rv_rooms);

        // Shows where the device sits as the house name and room name joined by a hyphen.
        tv_house_name.setText(smartDevice.getHouseName() + "-" + smartDevice.getRoomName());

        mAdapter = new BaseSelectAdapter(mContext, devices, R.layout.item_single_select) {
            @Override
            public void convert(BaseViewHolder helper, Object obj) {
                SmartHouse house = (SmartHouse) obj;
                helper.setText(R.id.cb_check, house.getDeviceTitle());
                helper.setChecked(R.id.cb_check, house.isChecked());
            }
        };

        rv_rooms.setLayoutManager(new LinearLayoutManager(mContext));
        rv_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        rv_rooms.setAdapter(mAdapter);
        // Row taps go to the adapter's cancelAllAndCheckSingle with the tapped position; bindRoom
        // later reads the checked flags on devices.
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            mAdapter.cancelAllAndCheckSingle(position);
        });

        item_smart_house.setOnItemClickListener(view -> {
            // The dialog receives smartHouses itself; its callback rebuilds the label and the
            // device list from the checked flags in that list.
            DialogUtils.showKeyValueSelect(mContext, "设备房源", "", smartHouses, true, "请选择绑定设备房源", obj -> {
                showHouseNames();
                loadRooms();
            });
        });
    }

    private void loadSmartHouses() {
        showLoading();
        SmartDeviceApi.getInstance().getSmartHouses(houseId, customDeviceId, smartDevice.getBrandId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        temps.addAll(new Gson().fromJson(data.toString(), new TypeToken<List<SmartHouse>>() {
                        }.getType()));

                        for (SmartHouse temp : temps) {
                            KeyValueInfo info = new KeyValueInfo<>(temp.getHouseUuid(), temp.getHouseTitle());
                            // A house is pre-checked when the server marks it selected with 1; any
                            // other value leaves it unchecked.
                            info.setChecked(temp.getSelected() == 1);
                            smartHouses.add(info);
                        }

                        showHouseNames();

                        // Runs after smartHouses is filled, because loadRooms queries only the
                        // checked houses.
                        loadRooms();

                        hideLoading();
                    }
                });
    }

    private void showHouseNames() {
        String content = "";
        for (KeyValueInfo info : smartHouses) {
            if (info.isChecked()) {
                // Checked names are joined with "、"; for checked A and B, content becomes "A、B、"
                // and the substring below drops the final separator, giving "A、B".
                content += info.value.toString() + "、";
            }
        }

        // When nothing is checked, the method returns before touching the label, so the substring
        // never runs on an empty string.
        if (TextUtils.isEmpty(content)) return;

        String houseNames = content.substring(0, content.length() - 1);

        item_smart_house.setRightText(houseNames);
    }

    private void loadRooms() {
        List<KeyValueInfo> smartHouse = new ArrayList<>();
        for (KeyValueInfo info : smartHouses) {
            if (info.isChecked()) {
                smartHouse.add(info);
            }
        }

        // With no house checked, no request is sent and devices keeps its previous rows.
        if(smartHouse.size()==0){
            return;
        }

        showLoading();
        SmartDeviceApi.getInstance().getSmartRooms(houseId, customDeviceId, smartDevice.getBrandId(), smartHouse)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        String list = AppApi.getStrByJson(data, "list");
                        // Cleared before refilling, so a reload after the dialog replaces rows
                        // rather than appending to them.
                        devices.clear();
                        List<SmartHouse> houses = new Gson().fromJson(list, new TypeToken<List<SmartHouse>>() {
                        }.getType());
                        for (SmartHouse house : houses) {
                            // Pre-checks the row for the device bound now, so saving without a tap
                            // rebinds to the same device.
                            if (house.getDeviceUuid().equals(smartDevice.getDeviceUuid())) {
                                house.setChecked(true);
                            }
                            devices.add(house);
                        }
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }
}
