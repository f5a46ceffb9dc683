/*
 * Builds a floor-by-floor grid of rooms from the HouseAddInfo in the intent and lets the user tick
 * rooms or add more on any floor. On Next, the ticked rooms are regrouped by floor into parent
 * nodes with room children and stored under "roomCfgs" through Config.setBeanInfo. It then opens
 * AddRoomsConfigActivity with the same HouseAddInfo. Items of view type 1 take one of four
 * columns, and other types span the whole row. The step is refused when more rooms are ticked than
 * leftCount or when two floors share a name.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.RoomAddAdapter;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddRoomsActivity extends BaseActivity {
    private TextView tv_house;
    private RecyclerView rv_rooms;
    private List<RoomConfigInfo> initRooms = new ArrayList<>();
    private RoomAddAdapter mAdapter;
    private Context mContext = this;
    private HouseAddInfo houseInfo;
    private int minFloor = 0, maxFloor = 0, roomCount = 0;
    /**
     * The maximum number of rooms that may be selected, read from the intent with a default of 0.
     */
    private int leftCount = 0;
    private boolean hasFloorName = false;
    private String repeatFloorName;
    private List<RoomConfigInfo> rooms = new ArrayList<>();
    private String[] floorNames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_cfg_rooms);
        houseInfo = (HouseAddInfo) getIntent().getSerializableExtra("houseInfo");
        leftCount = getIntent().getIntExtra("leftCount", 0);
        initTopBar();
        initView();
    }


    void initTopBar() {
        setTopBarTitle(R.string.text_add_room_title);
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;
        initRooms.clear();
        // The adapter's current selection replaces the list cleared just above.
        initRooms = mAdapter.getSelectedRooms();
        // Example: leftCount 10 with 12 rooms ticked shows the limit dialog and stops.
        if (initRooms.size() > leftCount) {
            DialogUtils.ShowTipDialog(mContext, getString(R.string.text_dlg_title),
                    getString(R.string.text_room_left_count_dialog, leftCount));
            return;
        }
        setRoomCfgs();
        // setRoomCfgs fills hasFloorName and repeatFloorName, so it must run before this check.
        if (hasFloorName) {
            ToolUtils.Toast_S("楼层名：" + repeatFloorName + "重复，请修改后再添加");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("houseInfo", houseInfo);
            startActivity(AddRoomsConfigActivity.class, bundle);
        }
    }

    /**
     * 设置房间配置
     */
    private void setRoomCfgs() {
        List<RoomConfigInfo> cfgs = new ArrayList<>();
        // Keyed by floor number, and linked so the groups keep the order in which floors first
        // appear among the selected rooms.
        Map<Integer, RoomConfigInfo> temp = new LinkedHashMap<>();
        floorNames = new String[initRooms.size()];
        int index = 0;
        for (RoomConfigInfo i : initRooms) {
            RoomConfigInfo config2 = temp.get(i.getFloor());
            if (config2 == null) {
                config2 = new RoomConfigInfo();
                config2.setFloor(i.getFloor());
                config2.setFloorName(i.getFloorName());
                // nodeId 0 marks a floor group and 1 marks a room, matching the click handling in
                // initView.
                config2.setNodeId(0);
                temp.put(i.getFloor(), config2);
                cfgs.add(config2);
                floorNames[index] = i.getFloorName();
                index ++;
            }

            RoomConfigInfo cfg = new RoomConfigInfo();
            cfg.setFloor(i.getFloor());
            cfg.setFloorName(i.getFloorName());
            cfg.setRoomName(i.getRoomName());
            cfg.setElevator(houseInfo.getElevator());
            cfg.setNodeId(1);
            config2.getChildren().add(cfg);
        }
        Iterator iter = temp.entrySet().iterator();
        Set<String> set = new HashSet<>();
        hasFloorName = false;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            RoomConfigInfo c = (RoomConfigInfo) entry.getValue();
            // A failed add means two different floor numbers carry the same floor name. The first
            // clash is recorded and the scan stops.
            if (!set.add(c.getFloorName())) {
                repeatFloorName = c.getFloorName();
                hasFloorName = true;
                break;
            }
        }
        // Stored only when names are unique, so the next screen never receives clashing groups.
        if (!hasFloorName) {
            Config.setBeanInfo("roomCfgs", cfgs);
        }
    }

    private void initView() {
        tv_house = findViewById(R.id.tv_house);
        rv_rooms = findViewById(R.id.rv_rooms);

        tv_house.setText(houseInfo.getHouseName());
        mAdapter = new RoomAddAdapter<RoomConfigInfo>(mContext, rooms);

        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        //设置样式类型
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = mAdapter.getItemViewType(position);
                //根据类型设定列数
                return (viewType == 1) ? 1 : manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, holder, pos) -> {
            RoomConfigInfo item = rooms.get(pos);
            // Group rows toggle their whole floor, the trailing add item inserts a room, and other
            // rooms toggle themselves.
            if (item.getNodeId() == 0) {
                mAdapter.checkGroup(item);
            } else {
                if (item.isAddBtn()){
                    addNewRoom(item, pos);
                } else {
                    mAdapter.checkContent(pos);
                }
            }
        });

        setRooms();
    }

    private void setRooms() {
        minFloor = houseInfo.minFloor;
        maxFloor = houseInfo.maxFloor;
        roomCount = houseInfo.roomCount;
        // Floor 0 is skipped. Example: minFloor -2 and maxFloor 2 give floors -2, -1, 1 and 2.
        for (int i = minFloor; i <= maxFloor; i++) {
            if (i == 0){
                continue;
            }
            RoomConfigInfo parent = new RoomConfigInfo();
            parent.setFloor(i);
            parent.setFloorName(i+ "楼");
            parent.setChecked(true);
            rooms.add(parent);
            for (int j = 1; j <= roomCount; j++) {
                String roomName = getRoomName(i, j);
                parent.getChildren().add(getRoomInfo(i, roomName));
                // After the last generated room, an add button named "添加" is appended as that
                // floor's final child.
                if (j == roomCount){
                    parent.getChildren().add(getRoomInfo(i, "添加"));
                }
            }
        }
        mAdapter.onExpandAll();
    }

    private RoomConfigInfo getRoomInfo(int floor, String roomName){
        RoomConfigInfo child = new RoomConfigInfo();
        child.setFloor(floor);
        child.setFloorName(floor + "楼");
        child.setRoomName(roomName);
        child.setNodeId(1);
        child.setChecked(true);
        return child;
    }

    /**
     * 添加房间
     */
    private void addNewRoom(RoomConfigInfo item, int position) {
        int floor = item.getFloor();
        int parentPos = mAdapter.findParentPos(position);
        RoomConfigInfo parent = rooms.get(parentPos);
        List<RoomConfigInfo> child = parent.getChildren();
        // The size includes the add button, so it equals the next room number. Example:
        // [101,102,103,add] gives size 4, so "104" is inserted at index 3, just before the add
        // button.
        int lastIndex = child.size();

        String roomName = getRoomName(floor, lastIndex);
        RoomConfigInfo roomInfo = getRoomInfo(floor, roomName);
        child.add(lastIndex - 1, roomInfo);
        // The new room copies the floor's checked state.
        roomInfo.setChecked(parent.isChecked());
        mAdapter.onAddChild(position, roomInfo);
    }

    private String getRoomName(int floor, int index) {
        String floorName = floor < 0 ? "负" : "";
        // Example: floor -1 and index 5 give "负105", and floor 12 and index 10 give "1210".
        return floorName + Math.abs(floor) + (index < 10 ? "0" : "") + index;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        initRooms = new ArrayList<>();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // Event 114 closes this screen.
            case 114:
                finish();
                break;
        }
    }
}
