/*
 * Lists the custom smart devices attached to one room, which is passed in as the room extra, and
 * opens detail, delete, operation and bind flows for them. SmartDeviceApi returns device JSON,
 * which getRoomDevices parses into roomDevices. Every tap first runs getInfoByPos, which copies
 * the tapped device into selection fields inherited from OpBaseActivity. The detail launch and
 * delDeviceSuccess then read those fields. Bus events 11009 and 11014 reload the list.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.sd.BindHouseActivity;
import com.dravolio.enterprise.activity.sd.CustomLockDetailActivity;
import com.dravolio.enterprise.activity.sd.CustomMeterDetailActivity;
import com.dravolio.enterprise.activity.sd.OpBaseActivity;
import com.dravolio.enterprise.adapter.RoomDeviceAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.RoomDevice;
import com.dravolio.enterprise.model.sd.SmartDevice;
import com.dravolio.enterprise.model.sd.SmartMerchant;
import com.dravolio.enterprise.widgets.CommonShapeButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义兼容硬件
 * 点击卡片跳到设备详情页
 * 点击操作弹出操作弹框
 * 点击删除按钮，提示是否删除设备
 */
public class RoomCustomSDActivity extends OpBaseActivity {
    private Context context = this;

    RecyclerView rv_devices;
    CommonShapeButton csb_add;

    private List<RoomDevice> roomDevices;
    private RoomDeviceAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_sd);
        // The room extra is required: its id drives the device request, and the room itself is
        // reused for the detail and bind screens.
        room = (RoomInfo) getIntent().getSerializableExtra("room");
        roomId = room.getRoomId();
        initTopBar();
        initView();
        loadSmarts();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_room_smart);
    }

    private void initView() {
        rv_devices = findViewById(R.id.rv_devices);
        csb_add = findViewById(R.id.csb_add);
        roomDevices = new ArrayList<>();
        rv_devices.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new RoomDeviceAdapter(mContext, roomDevices);
        rv_devices.setAdapter(mAdapter);
        // 子条目点击事件
        mAdapter.addChildClickViewIds(R.id.cl_content, R.id.iv_delete);
        mAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            // position is set and getInfoByPos runs before the switch, so both the detail launch
            // and the delete dialog act on the tapped device.
            this.position = position;
            getInfoByPos();
            switch (view.getId()) {
                case R.id.cl_content:
                    actionSmartRoom();
                    break;
                case R.id.iv_delete:
                    showDelDialog();
                    break;
            }
        });
        //操作点击事件
        mAdapter.addItemClickListener((position, action) -> {
            // Records the selection first, as the child click does, so showOpDialog gets the
            // tapped device's fields.
            this.position = position;
            getInfoByPos();
            showOpDialog(action);
        });
        csb_add.setOnClickListener(v -> actionBindHouse());
    }

    private void getInfoByPos() {
        // position must be a valid index into roomDevices; these four fields stay set until the
        // next tap.
        roomDevice = roomDevices.get(position);
        customDeviceId = roomDevice.getCustomDeviceId();
        customDeviceName = roomDevice.getCustomDeviceName();
        brandId = roomDevice.getBrandId();
    }

    private void loadSmarts() {
        showLoading();
        SmartDeviceApi.getInstance().getRoomDevices(roomId)
                .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        getRoomDevices(data.toString());
                        hideLoading();
                    }
                });
    }

    @Override
    public void getRoomDevices(String data) {
        // The same list instance the adapter was built with is cleared and refilled in place
        // rather than replaced.
        roomDevices.clear();
        roomDevices.addAll((List<RoomDevice>) new Gson().fromJson(data, new TypeToken<List<RoomDevice>>() {
        }.getType()));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void delDeviceSuccess() {
        // Removes the device last recorded by getInfoByPos.
        roomDevices.remove(roomDevice);
        mAdapter.notifyDataSetChanged();
    }

    private void actionBindHouse() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("room", room);
        // The current device list travels along with the room and the brandId of the last selected
        // device.
        bundle.putSerializable("roomDevices", (Serializable) roomDevices);
        bundle.putInt("brandId", brandId);
        startActivity(BindHouseActivity.class, bundle);
    }

    private void actionSmartRoom() {
        Bundle bundle = new Bundle();
        // The detail screens get a SmartDevice built from the room's house and room fields plus
        // the selected device's id, brand, uuid, title and type.
        SmartDevice smartDevice = new SmartDevice();

        smartDevice.setHouseId(room.getHouseId());
        smartDevice.setRoomId(room.getRoomId());
        smartDevice.setRoomName(room.getRoomName());
        smartDevice.setHouseName(room.getHouseName());

        smartDevice.setCustomDeviceId(customDeviceId);
        smartDevice.setBrandId(roomDevice.getBrandId());
        smartDevice.setDeviceUuid(roomDevice.getDeviceUuid());
        smartDevice.setDeviceTitle(roomDevice.getDeviceTitle());
        smartDevice.setDeviceType(roomDevice.getDeviceType());

        bundle.putSerializable("smartDevice", smartDevice);

        // Lock devices open the lock detail screen; any other device type opens the meter detail
        // screen.
        startActivity(!roomDevice.getDeviceType().equals(SmartMerchant.DEVICE_TYPE_LOCK) ? CustomMeterDetailActivity.class : CustomLockDetailActivity.class, bundle);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Either event reloads the whole device list from the server.
            case 11009:
            case 11014:
                loadSmarts();
                break;
        }
    }
}
