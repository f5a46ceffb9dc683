/*
 * Lists the rooms that a batch fee add failed for, one text line each.
 */
package com.dravolio.enterprise.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * 批量添加费用失败的房间
 */
public class BatchFeeResultAdapter extends BaseQuickAdapter<RoomInfo, BaseViewHolder> {

    public BatchFeeResultAdapter(List<RoomInfo> data) {
        super(R.layout.item_tv, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, RoomInfo room) {
        // Example: room A-101 with no customer gives "A-101：添加失败"; a customer name is inserted
        // after a space.
        String customer = StringUtils.isEmpty(room.getCustomerName()) ? "" : " " + room.getCustomerName();
        holder.setText(R.id.tv_title, room.getRoomName() + customer + "：添加失败");
    }
}
