/*
 * Shows houses as expandable groups, with floor headers and room tiles, so rooms can be assigned,
 * and collects the rooms left checked. A whole-house mode, set through setWholeHouse, gives every
 * house checkbox a disabled look and hides the per-house count. Checked flags live on the
 * HouseInfo and RoomInfo objects themselves, so getSelRooms reads the selection straight from the
 * model tree.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:分配房间
 */
public class StaffAddHouseAdapter<T> extends ExpendAdapter {
    private List<HouseInfo> datas;
    /**
     * True while the whole-house option is on; every house row bind and its click handler read it.
     */
    private boolean isWholeHouse;
    public StaffAddHouseAdapter(Context context, List datas) {
        super(context, datas);
        this.mContext=context;
        this.datas=datas;
        addItemType(0, R.layout.item_expend_group2);
        addItemType(1, R.layout.item_reservation_rsel_group);
        addItemType(2, R.layout.item_room_cfg);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemData) {
        super.convert(holder, itemData);
        int viewType = holder.getItemViewType();
        switch (viewType){
            case 0:
                HouseInfo houseInfo= (HouseInfo) itemData;
                holder.setText(R.id.tv_group,houseInfo.getHouseName());
                // A checked house shows the whole-building text; otherwise it shows the number of
                // chosen rooms, such as 已选3间.
                holder.setText(R.id.tv_count,houseInfo.isChecked()?"已选-整栋":"已选"+houseInfo.getHouseCount()+"间");
                // Hidden in whole-house mode; otherwise hidden when the house is unchecked and has
                // no rooms counted.
                holder.setVisible(R.id.tv_count,!isWholeHouse&&(houseInfo.isChecked()||houseInfo.getHouseCount()!=0));
                int checkPic=R.drawable.ic_cb_unchecked;
                if(isWholeHouse){
                    checkPic=R.drawable.ic_cb_enabled;
                }else {
                    if(houseInfo.isChecked()){checkPic=R.drawable.ic_cb_checked;}
                }
                ((ImageView)holder.getView(R.id.iv_group)).setBackgroundResource(checkPic);
                // Clicks are ignored in whole-house mode; otherwise the house's checked flag
                // flips, onHideChildren gets this row's position, and the whole list rebinds so
                // the icon and count refresh.
                holder.setOnClickListener(R.id.iv_group, view -> {
                    if(isWholeHouse)return;
                    houseInfo.setChecked(!houseInfo.isChecked());
                    onHideChildren(holder.getLayoutPosition());
                    notifyDataSetChanged();
                });
                break;
            case 1://楼层
                RoomInfo roomInfoStrt= (RoomInfo) itemData;
                holder.setText(R.id.tv_group,roomInfoStrt.getFloorName());
                break;
            case 2://房间
                RoomInfo roomInfo= (RoomInfo) itemData;
                holder.setText(R.id.tv_room_name,roomInfo.getRoomName());
                ConstraintLayout constraintLayout=(ConstraintLayout) holder.getView(R.id.cl_root);
                if(roomInfo.isChecked()){
                    // Checked rooms are drawn fully opaque and unchecked ones at about half
                    // opacity (127 of 255).
                    constraintLayout.getBackground().setAlpha(255);
                }else {
                    constraintLayout.getBackground().setAlpha(127);
                }
                holder.setBackgroundRes(R.id.iv_check,roomInfo.isChecked()? R.drawable.ic_white_selected: R.drawable.ic_white_unchecked);
                break;
        }

    }

    /**
     * 更改状态
     * @param isChecked 是否整栋
     */
    public void setWholeHouse(boolean isChecked) {
        isWholeHouse=isChecked;
        // onHideAll runs before the rebind so the list redraws in its new mode.
        onHideAll();
        notifyDataSetChanged();
    }

    /**
     * 获取已选择的房间
     * @param houseInfo 房源
     * @return 已选择的房间
     */
    public List<RoomInfo> getSelRooms(HouseInfo houseInfo) {
        List<RoomInfo> roomInfos=new ArrayList<>();
        // Concentrated houses nest rooms under floors, so two levels are walked; other houses hold
        // rooms directly. The casts assume the children at those levels are RoomInfo.
        if(houseInfo.getManageType()==HouseApi.HOUSE_CONCENTRATE){//集中
            for ( RoomInfo roomInfoOne: (List<RoomInfo>) houseInfo.getChildren()) {
                for (RoomInfo roomInfoTwo:(List<RoomInfo>) roomInfoOne.getChildren()){
                    if(roomInfoTwo.isChecked()){
                        roomInfos.add(roomInfoTwo);
                    }
                }
            }
        }else {//分散
            for (RoomInfo roomInfoTwo:(List<RoomInfo>) houseInfo.getChildren()){
                if(roomInfoTwo.isChecked()){
                    roomInfos.add(roomInfoTwo);
                }
            }
        }
        return roomInfos;
    }
}
