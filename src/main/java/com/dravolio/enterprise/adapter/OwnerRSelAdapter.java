/*
 * Binds a room picker for one lease: floor headers (type 0) and room rows (type 1) share a single
 * RoomInfo list. A room that contractOther reports for leaseId shows a signed label and no check
 * mark. Other rooms show their check state with either a disabled or a selectable background.
 * isSelectAllNodeOne, getSelectedRooms and enableAll walk the same list to read or change
 * selection across every row.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.BaseBean;
import com.dravolio.enterprise.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class OwnerRSelAdapter<T> extends ExpendAdapter {

    private List<RoomInfo> datas;
    /**
     * Passed to contractOther on every bind and every selection read.
     */
    private int leaseId;

    public OwnerRSelAdapter(Context mContext, List<T> mData,int leaseId) {
        super(mContext, mData);
        this.datas = (List<RoomInfo>) mData;
        this.mContext = mContext;
        this.leaseId = leaseId;
        addItemType(0, R.layout.item_reservation_rsel_group);
        addItemType(1, R.layout.item_owner_room_single);
    }

    @Override
    public void convert(BaseViewHolder holder, Object object) {
        super.convert(holder, object);
        // Both view types are cast to RoomInfo, so header rows must be RoomInfo beans too.
        RoomInfo data = (RoomInfo) object;
        switch (holder.getItemViewType()) {
            case 0: //文件夹
                holder.setText(R.id.tv_group, data.getFloorName());
                break;
            case 1: //文件夹内容
                holder.setText(R.id.tv_room_name, data.getRoomName());
                // The check icon is set on every bind, before the branch, so a recycled row shows
                // this room's state.
                holder.setBackgroundRes(R.id.iv_check, data.isChecked() ? R.drawable.ic_white_selected : R.drawable.ic_white_unchecked);
                if (data.contractOther(leaseId)) {
                    holder.setText(R.id.tv_room_status, "已签约");
                    holder.setVisible(R.id.iv_check, false);
                    holder.setBackgroundRes(R.id.ll_status, R.color.state_color6);
                } else {
                    holder.setText(R.id.tv_room_status, "");
                    holder.setVisible(R.id.iv_check, true);
                    if (!data.isEnable()) {
                        holder.setBackgroundRes(R.id.ll_status, R.color.state_color6);
                    } else {
                        holder.setBackgroundRes(R.id.ll_status, R.drawable.bg_room_single_selector);
                    }
                }
                break;
        }
    }

    /**
     * True when no room row (node id 1) is unchecked, which includes a list with no rooms; header
     * rows are ignored.
     */
    public boolean isSelectAllNodeOne() {
        for (RoomInfo data : datas) {
            if (!data.isChecked() && data.getNodeId() == 1) {
                return false;
            }
        }
        return true;
    }

    public List<RoomInfo> getSelectedRooms() {
        List<RoomInfo> roomInfos = new ArrayList<>();
        for (RoomInfo data : datas) {
            // A room counts only if it is checked, enabled, not reported by contractOther for this
            // lease, and a child row. A check left on a disabled room is therefore not returned.
            if (data.isChecked() && data.isEnable() && !data.contractOther(leaseId) && data.getNodeId() == 1) {
                roomInfos.add(data);
            }
        }
        return roomInfos;
    }

    public void enableAll(boolean enable) {
        // Sets the enable flag on headers and rooms alike. Nothing redraws here, so the change
        // shows after the next refresh.
        for (BaseBean datum : datas) {
            datum.setEnable(enable);
        }
    }
}
