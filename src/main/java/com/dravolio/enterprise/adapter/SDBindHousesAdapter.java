/*
 * Lists houses with their bound smart devices on ExpendAdapter. Type 0 is a house header with its
 * device count and expand arrow, and type 1 is a row with the room name and device title. This
 * convert does not call the base convert.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.ExpendAdapter;
import com.dravolio.enterprise.model.sd.SmartBindHouse;

import java.util.List;

public class SDBindHousesAdapter extends ExpendAdapter {
    public SDBindHousesAdapter(Context context, List data) {
        super(context, data);

        addItemType(0, R.layout.item_expend_group);
        addItemType(1, R.layout.item_left_right_enter);
    }

    @Override
    public void convert(BaseViewHolder holder, Object itemObject) {
        SmartBindHouse deposit = (SmartBindHouse) itemObject;
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_group, deposit.getHouseName());
                // The count is the size of the house's children, so a house with none shows 设备：0
                // in the grey colour.
                holder.setText(R.id.tv_count, "设备：" + deposit.getChildren().size());
                holder.setTextColor(R.id.tv_count,deposit.getChildren().size()>0?R.color.main_color:R.color.text_color3);
                // The header's ll_group area is enabled only when the house has no devices; with
                // any children it is disabled.
                holder.setEnable(R.id.ll_group,deposit.getChildren().size()==0?true:false);
                holder.setVisible(R.id.view_divider,false);
                // The arrow drawable is swapped, not animated, to match the expanded state.
                holder.setBackgroundRes(R.id.iv_group, deposit.isExpend() ? R.drawable.ic_item_drop_up : R.drawable.ic_item_drop_down);

                break;
            case 1:
                holder.setBackgroundRes(R.id.main, R.drawable.ripple_item_gray);
                holder.setText(R.id.tv_left, deposit.getRoomName());
                holder.setText(R.id.tv_right, deposit.getDeviceTitle());
                break;
        }
    }

}
