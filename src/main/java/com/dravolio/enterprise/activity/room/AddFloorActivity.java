/*
 * Lets the user add one floor to a chosen house and pre-build that floor's room list, then hands
 * the result to the room configuration screen. On start it requests the house list and the
 * remaining room allowance in parallel. Picking a house fetches its existing floors, which fixes
 * the selectable free floors and a default floor. The floor number and room count then rebuild a
 * grid of checkable rooms. Pressing next groups the checked rooms under one floor node, stores
 * them in Config under "roomCfgs", and passes the house as an extra.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.RoomAddAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddFloorActivity extends BaseActivity {

    private Context mContext = this;

    private CustomSingleItem item_house, item_house_floor, item_floor_rooms;
    private EditText et_floor_name;
    private RecyclerView rv_rooms;
    private RoomAddAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it holds the generated rooms plus one trailing "添加"
     * entry, so the adapter must be notified after every change.
     */
    private List<RoomConfigInfo> rooms = new ArrayList<>();

    /**
     * houses and houseNames are filled in the same loop, so a dialog index picks the matching
     * entry in both.
     */
    List<HouseAddInfo> houses;
    String[] houseNames;
    String[] floors;
    /**
     * floorIndex is the 1-based position of the chosen floor inside floors, while floor holds the
     * actual floor number; both must change together.
     */
    private int floorIndex = 1, roomCount = 5;

    /**
     * leftCount stays 0 until the allowance request succeeds, so until then any checked room
     * triggers the limit dialog.
     */
    private int floor = 1, leftCount;
    private HouseAddInfo houseInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_floor);
        initTopBar();
        initView();
        loadHouses();
        loadLeftCount();
    }

    void initTopBar(){
        setTopBarTitle("添加楼层");
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // The floor text is only filled by setFloorAndRooms, which runs only once a house is
        // chosen, so passing this check means houseInfo is set.
        if (ToolUtils.isFastClick()) return;

        if (TextUtils.isEmpty(item_house_floor.getRightString())){
            ToolUtils.Toast_S("请选择楼层");
            return;
        }

        if (TextUtils.isEmpty(et_floor_name.getText())){
            ToolUtils.Toast_S("请输入楼层名称");
            return;
        }

        List<RoomConfigInfo> checkRooms = mAdapter.getSelectedRooms();

        if (checkRooms.size() == 0){
            ToolUtils.Toast_S("请添加房间");
            return;
        }

        // houseInfo is updated before the allowance check, so a rejected attempt still leaves the
        // new floor and name on it.
        houseInfo.setFloor(floor);
        houseInfo.setFloorName(et_floor_name.getText().toString());

        if (checkRooms.size() > leftCount){
            DialogUtils.ShowTipDialog(mContext,getString(R.string.text_dlg_title),
                    getString(R.string.text_room_left_count_dialog,leftCount));
            return;
        }

        setRoomCfgs(checkRooms);

        Bundle bundle = new Bundle();
        bundle.putSerializable("houseInfo",houseInfo);
        bundle.putBoolean("isAddHouse",false);
        startActivity(AddRoomsConfigActivity.class,bundle);
    }

    private void setRoomCfgs(List<RoomConfigInfo> checkRooms){

        String floor_name = et_floor_name.getText().toString();

        List<RoomConfigInfo> roomCfgs = new ArrayList<>();
        Map<Integer,RoomConfigInfo> floorMap = new LinkedHashMap<>();

        for (RoomConfigInfo cfg:checkRooms){
            RoomConfigInfo floorCfg = floorMap.get(cfg.getFloor());
            if (floorCfg == null){
                floorCfg = new RoomConfigInfo();
                floorCfg.setFloor(cfg.getFloor());
                floorCfg.setFloorName(floor_name);
                floorCfg.setNodeId(0);
                floorMap.put(cfg.getFloor(),floorCfg);
                roomCfgs.add(floorCfg);
            }

            RoomConfigInfo room = new RoomConfigInfo();
            room.setFloor(cfg.getFloor());
            room.setFloorName(floor_name);
            room.setRoomName(cfg.getRoomName());
            room.setElevator(houseInfo.getElevator());
            room.setNodeId(1);

            floorCfg.getChildren().add(room);
        }

        Config.setBeanInfo("roomCfgs",roomCfgs);
    }

    private void initView() {
        item_house = findViewById(R.id.item_house);
        item_house_floor = findViewById(R.id.item_house_floor);
        item_floor_rooms = findViewById(R.id.item_floor_rooms);
        et_floor_name = findViewById(R.id.et_floor_name);
        rv_rooms = findViewById(R.id.rv_rooms);

        mAdapter = new RoomAddAdapter(mContext,rooms);
        GridLayoutManager manager = new GridLayoutManager(mContext,4);
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);
        // A tap on the trailing entry appends a room; a tap on any other cell toggles its checked
        // state.
        mAdapter.setOnItemClickListener((view, onCreateViewHolder, position) -> {
            if (rooms.get(position).isAddBtn()){
                addNewRoom();
            } else {
                mAdapter.checkContent(position);
            }
        });

        item_house.setOnItemClickListener(view -> showHouseDialog());
        item_house_floor.setOnItemClickListener(view -> showFloorDialog());
        item_floor_rooms.setOnItemClickListener(view -> showRoomCountDialog());
    }

    private void showHouseDialog(){

        DialogUtils.ShowTypeDialog(mContext,
                R.string.text_select_house_title_tip,
                houseNames,
                item_house.getRightView(),
                o -> {
                    // houseInfo is the same object stored in houses, so the details filled in
                    // later stay on that list entry.
                    houseInfo = houses.get((Integer) o);
                    loadFloorsByHouseId();
                });
    }

    private void showFloorDialog(){

        if (houseInfo == null){
            ToolUtils.Toast_S("请选择房产");
            return;
        }

        DialogUtils.ShowNumDialog2(mContext,R.string.text_cur_floor_tips, floorIndex, floors,
                o -> {
                    floorIndex = (int) o;
                    // The dialog returns a 1-based position, hence the -1 when reading floors.
                    floor = Integer.parseInt(floors[floorIndex - 1]);
                    setFloorAndRooms();
                });
    }

    private void showRoomCountDialog(){
        // The count may range from 1 to 99; the grid is rebuilt right away only if a house is
        // already chosen, otherwise the new count is used once floors load.
        DialogUtils.ShowNumDialog(mContext,R.string.text_room_count_tips,
                null, 1, 99, roomCount,
                o -> {
                    roomCount = (int) o;
                    item_floor_rooms.setRightText(roomCount + "间");
                    if (houseInfo != null){
                        setFloorAndRooms();
                    }
                });
    }

    private void setFloorAndRooms(){

        item_house_floor.setRightText("" + floor);

        et_floor_name.setText(floor + "楼");
        rooms.clear();

        for (int i = 1; i <= roomCount; i++){
            String roomName = getRoomName(floor,i);
            rooms.add(getRoomInfo(floor,roomName));
            if (i == roomCount){
                rooms.add(getRoomInfo(i,"添加"));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addNewRoom(){
        // The size counts the trailing entry, so it equals the next room number. With 5 rooms plus
        // the entry, size is 6, the new room is named 306 and goes in at index 5, just before the
        // entry.
        int pos = rooms.size();
        RoomConfigInfo roomInfo = getRoomInfo(floor, getRoomName(floor,pos));
        rooms.add(pos-1,roomInfo);
        roomInfo.setChecked(true);
        mAdapter.notifyItemInserted(pos-1);
    }

    private String getRoomName(int floor, int roomIndex){
        // Negative floors get a "负" prefix and room numbers under 10 get a leading zero. Example:
        // floor -2, room 3 gives "负203"; floor 12, room 15 gives "1215".
        String str1 = floor < 0 ? "负":"";
        String str2 = roomIndex < 10 ? "0":"";
        return str1 + Math.abs(floor) + str2 + roomIndex;
    }

    private RoomConfigInfo getRoomInfo(int floor, String roomName){
        // Every generated room starts checked and is named by floor with "层".
        RoomConfigInfo roomInfo = new RoomConfigInfo();
        roomInfo.setFloor(floor);
        roomInfo.setFloorName(floor + "层");
        roomInfo.setRoomName(roomName);
        roomInfo.setNodeId(1);
        roomInfo.setChecked(true);
        return roomInfo;
    }

    private void loadHouses(){

        // Reset before the request so a reload does not add duplicate houses; if the list comes
        // back empty, houseNames stays unset and the item shows a hint.
        houses = new ArrayList<>();

        HouseApi.getInstance().getHouseListByPath(HouseApi.HOUSE_CONCENTRATE,1)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext,"GET_HOUSE_LIST") {
                    @Override
                    protected void onHandleSuccess(Object obj) {
                        // This request shows no loading indicator of its own; the one shown by
                        // loadLeftCount is hidden by whichever response comes first.
                        hideLoading();

                        GetHouseList bean = (GetHouseList) obj;

                        List<HouseInfo> houseInfos = bean.getHouses();
                        if (houseInfos == null || houseInfos.isEmpty()){
                            item_house.setRightText("请先添加房产");
                            item_house.setRightTextColor(R.color.text_color2);
                            return;
                        }

                        houseNames = new String[houseInfos.size()];

                        for (int i = 0; i < houseInfos.size(); i++){
                            HouseAddInfo info = new HouseAddInfo();
                            info.setHouseId(houseInfos.get(i).getHouseId());
                            info.setHouseName(houseInfos.get(i).getHouseName());
                            houseNames[i] = houseInfos.get(i).getHouseName();
                            houses.add(info);
                        }
                    }
                });
    }

    private void loadLeftCount() {
        showLoading();

        HouseApi.getInstance().getRoomLeftCount()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object obj) {
                        hideLoading();

                        leftCount = AppApi.getIdByJson(obj, "leftCount");
                    }
                });
    }

    private void loadFloorsByHouseId(){
        // Clears the previous house's rooms at once, so stale rooms are never shown while the new
        // floors load.
        rooms.clear();
        mAdapter.notifyDataSetChanged();

        HouseApi.getInstance().getFloorsByHouseId(houseInfo.getHouseId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object obj) {
                        hideLoading();

                        HouseAddInfo house = HouseAddInfo.objectFromData(obj.toString());
                        houseInfo.setHouseName(house.getHouseName());
                        houseInfo.setPrefixed(house.getPrefixed());
                        houseInfo.setSuffix(house.getSuffix());

                        setCanAddFloors(house.getFloors());
                    }
                });
    }

    //设置能添加的楼层
    private void setCanAddFloors(List<Integer> floorList){

        //总楼层减去已有的楼层，为可添加的楼层数
        floors = new String[99 + 5 - floorList.size()];

        int k = 0;
        // Picks the lowest free positive floor as the default. Example: with floors 1 and 2 taken,
        // entries -5 to -1 fill positions 1 to 5, then 3 lands at position 6, so floor is 3 and
        // floorIndex is 6.
        boolean isSet = false;
        //负五层到九十九层，跳过0层
        for (int i = -5; i <= 99; i ++){
            if (i == 0 || floorList.contains(i)) continue;

            floors[k] = "" + i;
            k++;

            if (!isSet && i >0 ){
                floor = i;
                floorIndex = k;
                isSet = true;
            }
        }

        // If no positive floor is free, the lowest free basement floor becomes the default.
        if (!isSet){
            floor = Integer.parseInt(floors[0]);
            floorIndex = 1;
        }

        // Rebuilds the grid for the default floor and the current room count.
        setFloorAndRooms();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()){
            // Event key 115 closes this screen.
            case 115:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
