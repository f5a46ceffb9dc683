/*
 * Lets the user pick which rooms of one house a room configuration applies to, and returns that
 * choice to the caller. The configuration type, configuration id and house name come from the
 * intent. The room tree stored in Config under "roomCfgs" fills a four-column grid, and each room
 * is marked enabled or checked against that configuration. Clicks and the select-all box change
 * the selection through the adapter. Confirm writes the tree back to Config and returns the
 * adapter's applyRooms string in a RESULT_OK intent.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.RoomConfigAdapter;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置房间选择房间 显示楼栋、楼层、房间
 */
public class ConfigSelRoomsActivity extends BaseActivity {

    private Context mContext = this;
    private String applyRooms = "";
    private int cfgType;
    private int cfgId;
    private String houseName;

    private TextView tv_house;
    private AppCompatCheckBox cb_check;
    private RecyclerView rv_rooms;

    private RoomConfigAdapter mAdapter;
    /**
     * Backing list for the adapter; setRooms clears and refills it in place, so the adapter keeps
     * the same reference.
     */
    private List<RoomConfigInfo> rooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView because the adapter and setRooms compare rooms against
        // cfgType and cfgId; a missing extra gives 0.
        cfgType = getIntent().getIntExtra("cfgType",0);
        cfgId = getIntent().getIntExtra("cfgId",0);
        houseName = getIntent().getStringExtra("houseName");
        setContentLayout(R.layout.activity_add_cfg_rooms);
        initTopBar();
        initView();
    }

    void initTopBar() {
        setTopBarTitle(R.string.text_room_config_apply_title);
        setRightText(R.string.text_sure);
    }

    
    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;

        // The worker thread only posts the block back to the UI thread, so the adapter reads and
        // the result both happen on the main thread.
        new Thread(() -> runOnUiThread(() -> {
            mAdapter.getSelectedRooms();
            applyRooms = mAdapter.getApplyRooms();
            // With nothing selected the screen stays open and no result is set.
            if(TextUtils.isEmpty(applyRooms)){
                ToolUtils.Toast_S("请选择应用房间");
                return;
            }

            // Stores back the same tree loaded in setRooms, carrying the enable and check flags
            // set on this screen.
            Config.setBeanInfo("roomCfgs", roomCfgs);
            Bundle bundle = new Bundle();
            bundle.putString("applyRooms",mAdapter.getApplyRooms());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        })).start();
    }


    private void initView(){
        tv_house = (TextView) findViewById(R.id.tv_house);
        cb_check = (AppCompatCheckBox) findViewById(R.id.cb_check);
        rv_rooms = (RecyclerView) findViewById(R.id.rv_rooms);

        tv_house.setText(houseName);

        cb_check.setVisibility(View.VISIBLE);

        mAdapter = new RoomConfigAdapter(mContext, rooms, cfgId, cfgType);

        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take one of the four columns, so four fit in a row; every
                // other type spans the full width.
                boolean isGroup = mAdapter.getItemViewType(position) == 1;
                return isGroup ? 1 : manager.getSpanCount();
            }
        });
        rv_rooms.setLayoutManager(manager);
        rv_rooms.setAdapter(mAdapter);


        mAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            RoomConfigInfo info = rooms.get(position);
            // A non-zero node id marks a room, and a disabled room ignores clicks; any other entry
            // toggles as a group.
            boolean isRoom = info.getNodeId() != 0;
            if(isRoom){
                if(info.isEnable())
                    mAdapter.checkContent(position);
            }else {
                mAdapter.checkGroup(info);
            }
        });

        cb_check.setOnCheckedChangeListener((buttonView, isChecked) -> mAdapter.checkAll(isChecked));

        setRooms();
    }

    //显示所有房间
    List<RoomConfigInfo> roomCfgs;
    /**
     * Flattens the stored tree into the grid list. An entry with a non-zero floor is added as one
     * item holding its children; otherwise its rooms are added directly. Every child gets its
     * status either way.
     */
    private void setRooms(){
        rooms.clear();
        roomCfgs = (List<RoomConfigInfo>) Config.getBeanInfo("roomCfgs");
        for (RoomConfigInfo build : roomCfgs) {
            boolean hasFloor = build.getFloor() !=0;
            setFloorCfgStatus(build);
            for (RoomConfigInfo room : (List<RoomConfigInfo>) build.getChildren()) {
                setRoomCfgStatus(room);
                if(!hasFloor) {
                    rooms.add(room);
                }
            }
            if(hasFloor){
                rooms.add(build);
            }
        }

        mAdapter.onExpandAll();
    }

    /**
     * For the current type, a room id of 0 gives enabled and unchecked, and an id equal to cfgId
     * gives enabled and checked. Any other id disables the room and leaves its check flag
     * unchanged.
     */
    private void setRoomCfgStatus(RoomConfigInfo room){
        if(room.getCfgId(cfgType)==0){
            room.setEnable(true);
            room.setChecked(false);
        }else if(room.getCfgId(cfgType)==cfgId){
            room.setEnable(true);
            room.setChecked(true);
        }else {
            room.setEnable(false);
        }
    }

    /**
     * The group is checked only when its first room carries the non-zero cfgId and every room
     * shares it; with cfgId 5 and children 5, 5, 0 it stays unchecked.
     */
    private void setFloorCfgStatus(RoomConfigInfo floor){
        boolean isChecked = true;
        List<RoomConfigInfo> rooms = floor.getChildren();
        int roomCfgId = rooms.get(0).getCfgId(cfgType);
        if(roomCfgId == 0 || roomCfgId != cfgId){
            isChecked = false;
        }else {
            for (RoomConfigInfo roomInfo : rooms) {
                if (roomInfo.getCfgId(cfgType) != roomCfgId) {
                    isChecked = false;
                    break;
                }
            }
        }
        floor.setChecked(isChecked);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
