/*
 * Collects the details of a new house in one of two modes chosen by a tab. Mode 0 describes a
 * building by floor range, rooms per floor and elevator; mode 1 uses a list of individually named
 * rooms added as rows that slide open to reveal a delete button. Pickers and an address screen
 * fill fields on the activity, and the top-bar right action validates them into a HouseAddInfo. In
 * mode 1 the rows are also packed into a room config tree stored in Config. The house name is then
 * checked with the server before the info moves on to the next screen, where the room quota
 * fetched at startup either limits mode 1 or is passed along in mode 0.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.HouseAddInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class AddHouseActivity extends BaseActivity {

    /**
     * Field initializer captures the activity itself; the dialogs and BaseObserver callbacks use
     * it as their context.
     */
    private Context mContext = this;

    private LinearLayoutCompat ll_house_center, ll_house_scattered, ll_rooms;

    private CleanEditText et_house_name;
    private CleanEditText et_principal;
    private CleanEditText et_phone;
    private CleanEditText et_room_prefix;
    private CleanEditText et_room_suffix;

    private TextView tv_add_room;
    private TabLayout table_layout;
    public ScrollView sl_content;

    private CustomSingleItem item_house_address;
    private CustomSingleItem item_house_type;
    private CustomSingleItem item_elevator;
    private CustomSingleItem item_min_floor;
    private CustomSingleItem item_max_floor;
    private CustomSingleItem item_floor_rooms;

    private String address;
    /**
     * Null until the address picker returns one. While null, the province, city, county and
     * coordinates are left unset on the submitted info.
     */
    private HouseAddInfo addressInfo;
    /**
     * Replaced on every submit in mode 1, even when validation stops early, so it then holds only
     * the rows read before the failing one.
     */
    List<RoomConfigInfo> scatterRooms = new ArrayList<>();

    /**
     * Taken directly from the selected tab position, so the tab order defines these values.
     */
    private int manageType = 0;  //0-集中式 1-分散式
    /**
     * Stored one above the chosen index of the house type picker, so the default 1 matches its
     * first entry.
     */
    private int houseType = 1;
    private int elevatorType = 0;   // 0-有电梯 1-无电梯
    /**
     * Floor fields hold picker indexes rather than real floors: the default 6 becomes floor 1 and
     * 11 becomes floor 6 through getRealFloor.
     */
    private int minFloor = 6;
    private int maxFloor = 11;
    private int roomCount = 5;
    /**
     * Remaining room quota from loadLeftCount. It stays 0 until that request succeeds.
     */
    private int leftCount;

    /**
     * Cleared by getScatterRooms when a row has an empty or repeated name, and read in
     * onRightClick to block submission.
     */
    private boolean addRoomSuccess = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_add_house);
        initTopBar();
        initView();
        loadLeftCount();
    }

    private void initTopBar(){
        setTopBarTitle(R.string.text_add_house_title);
        setRightText(R.string.text_next);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // Ignores taps that arrive too quickly after the previous one, so the name check cannot be
        // launched twice.
        if(ToolUtils.isFastClick()){
            return;
        }

        //标题
        if (TextUtils.isEmpty(et_house_name.getText())){
            et_house_name.setFocusable(true);
            ToolUtils.Toast_S(et_house_name.getHint().toString());
            return;
        }

        HouseAddInfo info = new HouseAddInfo();
        info.setManageType(manageType);
        info.setHouseName(et_house_name.getText().toString());
        if (addressInfo != null){
            info.setProvince(addressInfo.getProvince());
            info.setCity(addressInfo.getCity());
            info.setCounty(addressInfo.getCounty());

            info.setLatitude(addressInfo.getLatitude());
            info.setLongitude(addressInfo.getLongitude());
        }

        info.setAddress(address);
        info.setHouseType(houseType);
        info.setContact(et_principal.getText().toString() + "");
        info.setPhone(et_phone.getText().toString() + "");

        info.setPrefixed(et_room_prefix.getText().toString() + "");
        info.setSuffix(et_room_suffix.getText().toString() + "");
        info.setOnlinePayBankId(-1);

        // Only mode 0 sends elevator, floor range and room count. In mode 1 those fields keep
        // their defaults, and the room data goes through Config instead.
        if (manageType == 0){   //集中式添加楼栋
            info.setElevator(elevatorType);
            info.minFloor = getRealFloor(minFloor);
            info.maxFloor = getRealFloor(maxFloor);
            // The comparison uses converted floors, but getRealFloor only increases as the index
            // increases, so it rejects the same cases as comparing indexes. Equal floors pass,
            // giving a one-floor building.
            if(info.minFloor - info.maxFloor > 0){
                ToolUtils.Toast_S("最小楼层不能大于最高楼层");
                return;
            }
            // The highest real floor doubles as the total floor count, for example 6 with the
            // default indexes.
            info.setTotalFloor(info.maxFloor);
            info.roomCount = roomCount;
        }else { //分散式添加房间
            setScatterRooms();
        }

        // Mode 0 always reaches the name check once the floors are valid. Mode 1 goes ahead only
        // when every row was valid and at least one row exists, because setScatterRooms has
        // already shown the reason for any refusal.
        if (manageType != 1 || (addRoomSuccess && scatterRooms.size() != 0)){
            checkHouseName(info);
        }
    }

    /**
     * Reads the rows and wraps them in a two-level tree: a single root with floor 0 whose children
     * are copies of each room with node id 1. The list is stored under the key roomCfgs only when
     * there is at least one row and every row is valid.
     */
    private void setScatterRooms(){
        scatterRooms = getScatterRooms();
        if (!addRoomSuccess) return;
        if (scatterRooms.size() == 0){
            ToolUtils.Toast_S("请添加房间");
            return;
        }
        List<RoomConfigInfo> roomCfgs = new ArrayList<>();
        RoomConfigInfo building = new RoomConfigInfo();
        building.setFloor(0);
        roomCfgs.add(building);
        for (RoomConfigInfo bean : scatterRooms){
            RoomConfigInfo room = new RoomConfigInfo();
            room.setFloor(bean.getFloor());
            room.setFloorName(bean.getFloorName());
            room.setRoomName(bean.getRoomName());
            room.setElevator(bean.getElevator());
            room.setNodeId(1);
            building.getChildren().add(room);
        }
        Config.setBeanInfo("roomCfgs" , roomCfgs);
    }

    /**
     * Successful validation continues here. The next screen opens only after the server accepts
     * the name. The subscription is disposed when the activity is destroyed.
     */
    private void checkHouseName(HouseAddInfo info){
        showLoading();
        HouseApi.getInstance().checkHouseName(info.getHouseName())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                       @Override
                       protected void onHandleSuccess(Object _success) {
                           hideLoading();
                           Bundle bundle = new Bundle();
                           bundle.putSerializable("houseInfo", info);
                           // manageType is read when the response arrives, so a tab switch during
                           // the request changes which branch runs.
                           if (manageType == 0){
                               bundle.putInt("leftCount", leftCount);
                               startActivity(AddRoomsActivity.class,bundle);
                           }else {
                               // A mode 1 list longer than the quota only shows a tip dialog and
                               // stays on this screen. For example, 4 rows with leftCount 3 are
                               // refused.
                               if (scatterRooms.size() > leftCount){
                                   DialogUtils.ShowTipDialog(mContext, getString(R.string.text_dlg_title), getString(R.string.text_room_left_count_dialog,leftCount));
                                   return;
                               }
                               startActivity(AddRoomsConfigActivity.class,bundle);
                           }
                       }

                   }
                );
    }

    private void initView() {
        sl_content = this.findViewById(R.id.sl_content);
        table_layout = this.findViewById(R.id.table_layout);
        et_house_name = this.findViewById(R.id.et_house_name);
        et_principal =  this.findViewById(R.id.et_principal);
        et_phone = this.findViewById(R.id.et_phone);
        et_room_prefix = this.findViewById(R.id.et_room_prefix);
        et_room_suffix = this.findViewById(R.id.et_room_suffix);

        item_house_address = this.findViewById(R.id.item_house_address);
        item_house_type =  this.findViewById(R.id.item_house_type);
        item_elevator =  this.findViewById(R.id.item_elevator);
        item_min_floor = this.findViewById(R.id.item_min_floor);
        item_max_floor = this.findViewById(R.id.item_max_floor);

        item_floor_rooms =  this.findViewById(R.id.item_floor_rooms);

        ll_house_center = this.findViewById(R.id.ll_house_center);
        ll_house_scattered = this.findViewById(R.id.ll_house_scattered);
        ll_rooms = this.findViewById(R.id.ll_rooms);
        tv_add_room= this.findViewById(R.id.tv_add_room);

        item_house_address.setOnItemClickListener(onItemClickListener);
        item_house_type.setOnItemClickListener(onItemClickListener);
        item_elevator.setOnItemClickListener(onItemClickListener);
        item_min_floor.setOnItemClickListener(onItemClickListener);
        item_max_floor.setOnItemClickListener(onItemClickListener);
        item_floor_rooms.setOnItemClickListener(onItemClickListener);


        // Switching tabs swaps the two mode layouts and hides the shared elevator item in mode 1,
        // where each row has its own elevator choice. Any open row delete button is also closed.
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                manageType = tab.getPosition();
                ll_house_center.setVisibility(manageType == 0 ? View.VISIBLE : View.GONE);
                ll_house_scattered.setVisibility(manageType == 1 ? View.VISIBLE : View.GONE);
                item_elevator.setVisibility(manageType == 0 ? View.VISIBLE : View.GONE);
                ItemDeleteUtils.resetSideDel();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tv_add_room.setOnClickListener(view -> {
            addRoom();
        });

        // Returning false leaves the touch unconsumed so the scroll view still scrolls, while any
        // open row delete button closes.
        sl_content.setOnTouchListener((view, motionEvent) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
    }


    /**
     * Passes the current address, if any, so the picker can start from it. The result replaces
     * both the structured address and the displayed text.
     */
    private void actionAddress() {
        Bundle bundle = null;
        if(addressInfo != null){
            bundle = new Bundle();
            bundle.putSerializable("addressInfo",addressInfo);
        }
        startActivityForResult(AddressMapActivity.class, bundle,1,(data) -> {
            new Thread(() -> {
                // This callback runs on a new thread, so setRightText below is posted to the main
                // thread.
                addressInfo = (HouseAddInfo) data.getSerializableExtra("addressInfo");
                // The plain address extra is used only when no structured address came back;
                // otherwise the address text comes from that object.
                address = data.getStringExtra("address");
                if (addressInfo != null){
                    address = addressInfo.getAddress();
                }
                runOnUiThread(() -> item_house_address.setRightText(address));
            }).start();
        });
    }

    private void showHouseTypeDialog(){
        DialogUtils.ShowTypeDialog(mContext, R.array.house_types, R.string.text_house_type_tips, item_house_type.getRightView(), index -> {
            houseType = (int) index + 1;
        });
    }

    private void showElevatorTypeDialog(){
        DialogUtils.ShowTypeDialog(mContext, R.array.house_elevator, R.string.text_sel_dialog_title, item_elevator.getRightView(), index -> {
            elevatorType = (int) index;
        });
    }

    private void showFloorDialog(boolean isMin){
        // The dialog opens on the stored index, and its result is stored back as an index. Only
        // the label uses the real floor.
        int floor = isMin ? minFloor : maxFloor;
        DialogUtils.ShowNumDialog(mContext, isMin ? R.string.text_min_floor_tips : R.string.text_max_floor_tips ,null, -5 , 99  , floor, index -> {
            int index1 = (int) index;
            int realFloor = -5 + index1;
            // Same mapping as getRealFloor, so the label matches what is sent. Index 6 gives real
            // floor 1, shown as floor 1, and index 5 gives 0, shown as -1, so the label never
            // shows 0.
            String floorStr = (realFloor <= 0 ? realFloor - 1 : realFloor) + "楼";
            if (isMin){
                minFloor = index1;
                item_min_floor.setRightText(floorStr);
            }else {
                maxFloor = index1;
                item_max_floor.setRightText(floorStr);
            }
        });
    }

    private void showRoomCountDialog(){
        // Count range is 1 to 99 rooms per floor. The value is stored as is and sent as roomCount
        // in mode 0.
        DialogUtils.ShowNumDialog(mContext, R.string.text_room_count_tips,null, 1 , 99, roomCount , index -> {
            roomCount = (int) index;
            item_floor_rooms.setRightText(roomCount  + "间");
        });
    }

    /**
     * One listener shared by all six picker items, routing by view id to the matching dialog or
     * screen.
     */
    CustomSingleItem.OnItemClickListener onItemClickListener = view -> {
        switch (view.getId()){
            case R.id.item_house_address:
                actionAddress();
                break;
            case R.id.item_house_type:
                showHouseTypeDialog();
                break;
            case  R.id.item_elevator:
                showElevatorTypeDialog();
                break;
            case R.id.item_min_floor:
                showFloorDialog(true);
                break;
            case R.id.item_max_floor:
                showFloorDialog(false);
                break;
            case R.id.item_floor_rooms:
                showRoomCountDialog();
                break;
        }
    };

    /**
     * Each room is just an inflated row inside ll_rooms. No separate list is kept, and
     * getScatterRooms reads the names and elevator choices back from the rows at submit time.
     */
    private void addRoom(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_scatter,null);
        ConstraintLayout cl_content =  view.findViewById(R.id.cl_content);
        //左滑删除
        ImageView iv_del = view.findViewById(R.id.iv_del);
        EditText et_room_name = view.findViewById(R.id.et_room_name);
        TextView tv_delete = view.findViewById(R.id.tv_delete);

        RadioGroup rg_elevator = view.findViewById(R.id.rg_elevator);

        // The delete icon slides the row content to expose the delete button instead of removing
        // the row immediately.
        iv_del.setOnClickListener(view1 ->  {
            ItemDeleteUtils.startMove(cl_content, tv_delete);
        });

        tv_delete.setOnClickListener(view1 ->  {
            // Clears the helper's current-item reference before the row goes, so it no longer
            // points at a removed view.
            ItemDeleteUtils.ll_curr_item = null;
            ll_rooms.removeView(view);
        });

        ll_rooms.addView(view);
    }

    /**
     * Walks the rows in display order and stops at the first empty or repeated name. Matching is
     * exact, so case differs count as distinct names. It returns the rows accepted before that
     * point, with addRoomSuccess showing whether the walk finished.
     */
    private List<RoomConfigInfo> getScatterRooms(){
        addRoomSuccess = true;
        List<RoomConfigInfo>  beans = new ArrayList<>();

        int count = ll_rooms.getChildCount();

        List<String> names = new ArrayList<>();

        for (int index = 0; index < count; index ++){
            View view = ll_rooms.getChildAt(index);
            RoomConfigInfo bean = new RoomConfigInfo();
            EditText et_room_name = view.findViewById(R.id.et_room_name);
            RadioGroup rg_elevator = view.findViewById(R.id.rg_elevator);
            String name = et_room_name.getText().toString();
            if (TextUtils.isEmpty(name)){
                ToolUtils.Toast_S("房间名称不能为空");
                // Moves focus to the empty name so the user lands on the row that failed.
                et_room_name.requestFocus();
                addRoomSuccess = false;
                break;
            }else if(names.contains(name)){
                ToolUtils.Toast_S("房间" + name + "重复");
                addRoomSuccess = false;
                break;
            }else{
                names.add(name);
                bean.setRoomName(et_room_name.getText().toString());
                // 0 means the row's has-elevator button is checked. Any other state, including
                // none checked, becomes 1.
                bean.setElevator(rg_elevator.getCheckedRadioButtonId() == R.id.rb_elevator_have ? 0 : 1);
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Runs once at startup. The quota it loads is passed to the next screen in mode 0 and checked
     * against the row count in mode 1.
     */
    private void loadLeftCount(){
        showLoading();
        HouseApi.getInstance().getRoomLeftCount()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                               @Override
                               protected void onHandleSuccess(Object _success) {
                                   hideLoading();
                                   leftCount = AppApi.getIdByJson(_success, "leftCount");
                               }
                           }
                );
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Any bus event with key 114 closes this screen. Other keys are left to the base class.
        if (event.getRxBusKey() == 114)
            finish();
    }

    /**
     * Converts a picker index to the floor number sent to the server: the index is offset by 5 and
     * results of zero or below step down one more. For example, index 11 gives 6, index 6 gives 1,
     * index 5 gives -1, index 4 gives -2 and index 0 gives -6.
     */
    private int getRealFloor(int index){
        // Subtracting 5 makes index 5 map to 0, and the step below moves it and every lower result
        // down one, so no floor is numbered 0.
        int floor = index - 5;
        if (floor <= 0){
            floor -= 1;
        }
        return floor;
    }
}
