/*
 * Binds one fee row per room for a batch-add screen, reusing the meter-reading item layout, and
 * highlights the row whose checked flag is set as the one being edited.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

/**
 * 批量添加费用：每个房间一行，显示单价（抄表类费用，另有初始读数和保底量）或金额；正在编辑的行（选中）高亮
 */
public class BatchFeeAddAdapter extends BaseSelectAdapter<FeeInfo> {

    public BatchFeeAddAdapter(Context context, List<FeeInfo> datas) {
        super(context, datas, R.layout.item_meter_reading_check);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FeeInfo fee = (FeeInfo) item;
        // Fee type 1 is the metered case: the price goes through double2Str4 and the begin reading
        // and floor amount are shown; other types show only the price through double2Str.
        boolean reading = fee.getFeeType() == 1;
        // A non-empty tenant name goes on a second line under the room name.
        holder.setText(R.id.tv_room_name, fee.getRoomName() + (StringUtils.isEmpty(fee.getTenantName()) ? "" : "\n" + fee.getTenantName()));
        holder.setText(R.id.tv_price, reading ? StringUtils.double2Str4(fee.getPrice()) : StringUtils.double2Str(fee.getPrice()));
        holder.setVisible(R.id.tv_reading, reading);
        holder.setVisible(R.id.tv_use_level, reading);
        // The shared layout's actual-usage column is hidden for every row here.
        holder.setVisible(R.id.tv_real_level, false);
        if (reading) {
            holder.setText(R.id.tv_reading, StringUtils.double2Str(fee.getBeginAmount()));
            holder.setText(R.id.tv_use_level, StringUtils.double2Str(fee.getFloorAmount()));
        }
        holder.itemView.setBackgroundColor(CommonUtils.getColor(fee.isChecked() ? R.color.line_color : R.color.white_color));
    }
}
