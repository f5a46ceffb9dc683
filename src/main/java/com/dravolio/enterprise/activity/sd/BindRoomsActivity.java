/*
 * Binds smart devices to individual rooms of one house, using the house, device type and brand
 * passed in by BindHouseActivity. On start it fetches the smart-device houses for that house, with
 * the server's preselected ones checked, and then loads rooms and devices for every checked house.
 * Each room row can take a device from a dialog, or all rows can be filled at once by matching
 * room names against device titles. "Next" sends only rooms that have a device UUID, then posts
 * RxBus event 11013 with brandId and currTabIndex and closes.
 */
package com.dravolio.enterprise.activity.sd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.supertextview.SuperTextView;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.KeyValueInfo;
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
 * 绑定房间智能设备
 */
public class BindRoomsActivity extends BaseActivity {


    SuperTextView stv_house_name;
    CustomSingleItem item_smart_house;
    RecyclerView rv_rooms;

    KeyValueInfo house;
    private Context mContext = BindRoomsActivity.this;
    /**
     * devices always begins with a "不绑定" entry added in loadRooms, followed by the server's device
     * list; rooms backs the adapter, so each row is edited in place.
     */
    List<SmartHouse> devices = new ArrayList<>();
    List<SmartHouse> rooms = new ArrayList<>();
    BaseQuickAdapter mAdapter;
    int customDeviceId,brandId, currTabIndex;
    /**
     * temps and smartHouses are only appended to; loadSmartHouses runs once, from onCreate.
     */
    private List<SmartHouse> temps = new ArrayList<>();
    private List<KeyValueInfo> smartHouses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sd_bind_rooms);
        house = (KeyValueInfo) getIntent().getSerializableExtra("house");
        customDeviceId = getIntent().getIntExtra("customDeviceId", 0);
        brandId = getIntent().getIntExtra("brandId", 0);
        currTabIndex = getIntent().getIntExtra("currTabIndex", 0);
        initTopBar();

        initView();
        loadSmartHouses();

    }

    void initTopBar(){
        setTopBarTitle("绑定智能设备");
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        bindRooms();
    }

    private void initView(){
        stv_house_name = findViewById(R.id.stv_house_name);
        item_smart_house = findViewById(R.id.item_smart_house);
        rv_rooms = findViewById(R.id.rv_rooms);
        stv_house_name.setLeftString(house.value.toString());

        stv_house_name.setRightTvClickListener(() -> showMatchDialog());//自动匹配
        mAdapter = new BaseQuickAdapter<SmartHouse, BaseViewHolder>(R.layout.item_left_right_enter, rooms) {
            @Override
            protected void convert(BaseViewHolder helper, SmartHouse item) {
                helper.setText(R.id.tv_left, item.getRoomName());
                TextView tv = helper.getView(R.id.tv_right);
                tv.setHint("请选择");
                tv.setText(item.getDeviceTitle());
            }
        };

        rv_rooms.setLayoutManager(new LinearLayoutManager(mContext));
        rv_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        rv_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A size of 1 means only the "不绑定" entry exists, so there is nothing real to bind.
            if (devices.size() == 1){
                ToolUtils.Toast_S("没有可以绑定的设备！");
                return;
            }
            DialogUtils.showSDBindHouseSelect(mContext, "选择设备", devices, null, (value) -> {
                SmartHouse house = (SmartHouse)value;
                SmartHouse h = rooms.get(position);
                h.setDeviceUuid(house.getDeviceUuid());
                // Picking "不绑定" blanks the title so the row shows its "请选择" hint again, while the
                // UUID is still copied from that entry.
                h.setDeviceTitle(house.getDeviceTitle().equals("不绑定") ? "" : house.getDeviceTitle());
                mAdapter.notifyItemChanged(position);
            });
        });

        item_smart_house.setOnItemClickListener(view -> {
            // The callback ignores its argument and rereads the checked flags on smartHouses, then
            // refreshes the summary and reloads rooms for the new set.
            DialogUtils.showKeyValueSelect(mContext, "绑定设备房源", "", smartHouses, true, "请选择绑定设备房源", (value)->{
                showHouseNames();
                loadRooms();
            });
        });

    }

    /**
     * 加载房源
     */
    private void loadSmartHouses() {
        showLoading();
        SmartDeviceApi.getInstance().getSmartHouses(house.key, customDeviceId, brandId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object cloudData) {
                        List<SmartHouse> temps = new Gson().fromJson(cloudData.toString(), new TypeToken<List<SmartHouse>>() {
                        }.getType());
                        // Adds the response to the field, not to the local list of the same name,
                        // then turns every entry into a KeyValueInfo whose checked flag is true
                        // when selected == 1.
                        BindRoomsActivity.this.temps.addAll(temps);
                        for (SmartHouse temp : BindRoomsActivity.this.temps) {
                            KeyValueInfo info = new KeyValueInfo(temp.getHouseUuid(), temp.getHouseTitle());
                            info.setChecked(temp.getSelected() == 1);
                            smartHouses.add(info);
                        }
                        showHouseNames();
                        loadRooms();
                        hideLoading();
                    }
                });
    }

    /**
     * 加载房间和设备
     */
    private void loadRooms(){
        List<KeyValueInfo> list = new ArrayList<>();
        for (KeyValueInfo info : smartHouses) {
            if (info.isChecked()) list.add(info);
        }
        // With no house checked, no request is made and the rooms and devices already shown stay
        // as they are.
        if (list.size() == 0)
        {
            return;
        }
        showLoading();
        SmartDeviceApi.getInstance().getSmartRooms(house.key, customDeviceId, brandId, list)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object cloudData) {
                        // One response carries both lists: "list" holds the bindable devices and
                        // "rooms" holds the rooms to show.
                        String list = AppApi.getStrByJson(cloudData, "list");
                        String rooms = AppApi.getStrByJson(cloudData, "rooms");
                        devices.clear();
                        BindRoomsActivity.this.rooms.clear();
                        List<SmartHouse> dev= new Gson().fromJson(list, new TypeToken<List<SmartHouse>>() {
                        }.getType());
                        devices.add(new SmartHouse("", "不绑定"));
                        devices.addAll(dev);
                        BindRoomsActivity.this.rooms.addAll(new Gson().fromJson(rooms, new TypeToken<List<SmartHouse>>() {
                        }.getType()));
                        // The auto-match link text only appears when there are rooms, so tapping
                        // an empty right label triggers matching on nothing.
                        stv_house_name.setRightString(BindRoomsActivity.this.rooms.size() > 0 ? "自动匹配":"");
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }


    /**
     * 绑定房间设备
     */
    private void bindRooms(){
        List<SmartHouse> bindHouses = new ArrayList<>();
        for (SmartHouse r : rooms) {
            // Rooms without a device UUID are left out, so only rows that have a device are sent
            // to the server.
            if (!TextUtils.isEmpty(r.getDeviceUuid())) bindHouses.add(r);
        }
        if (bindHouses.size() == 0){
            ToolUtils.Toast_S("请绑定智能表");
            return;
        }

       showLoading();
        SmartDeviceApi.getInstance().bindSmartRooms(house.key, customDeviceId, brandId, bindHouses)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object cloudData) {
                        ToolUtils.Toast_S("绑定成功");
                        Intent intent = new Intent();
                        intent.putExtra("brandId", brandId);
                        intent.putExtra("currTabIndex", currTabIndex);
                        // Event 11013 tells listeners, BindHouseActivity among them, that the bind
                        // succeeded; the intent carries brandId and currTabIndex.
                        RxBus.getDefault().post(new RxBusEvent(11013, intent));
                        finish();
                        hideLoading();
                    }
                });
    }

    /**
     * 自动匹配
     */
    private void showMatchDialog(){
        DialogUtils.showSureOrCancelDialog(mContext, "操作确认", "自动匹配为模糊匹配，请在匹配完成后核对绑定情况", (value) -> {
            // A dialog result of 1 returns at once and leaves every room unchanged.
            if (((int)value) == 1) return;
            // Every device whose title contains the room name is applied, and a later match
            // overwrites an earlier one. For example, room "101" with devices "Meter 101" then
            // "Meter 1012" ends up bound to "Meter 1012".
            for (SmartHouse h : rooms) {
                for (SmartHouse d : devices) {
                    if (d.getDeviceTitle().contains(h.getRoomName())) {
                        h.setDeviceUuid(d.getDeviceUuid());
                        h.setDeviceTitle(d.getDeviceTitle());
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        });
    }


    private void showHouseNames(){
        String name = "";
        for (KeyValueInfo info : smartHouses) {
          if (info.isChecked()) name += info.value.toString() +"、";
        }
        // Drops the trailing separator: with houses A and B checked, "A、B、" becomes "A、B"; with
        // none checked the text stays empty.
        name = !TextUtils.isEmpty(name) ? name.substring(0, name.length()-1) : name;
        item_smart_house.setRightText(name);
    }


}
