/*
 * Shows reading results per customer: the name (or "- -"), the current value and the usage. Rows
 * with status 3 show "-" as usage. Rows with status 1 or below are coloured text_color3.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class MeterReadingRAdapter extends CommonAdapter {
    public MeterReadingRAdapter(Context context, List mDatas, int itemLayout) {
        super(context, mDatas, itemLayout);
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        MeterReadingInfo model = (MeterReadingInfo) t;
        holder.setText(R.id.tv_room_name, StringUtils.isEmpty(model.getCustomerName()) ? "- -" : model.getCustomerName());
        holder.setText(R.id.tv_cur_meter, StringUtils.double2Str(model.getNowValue()));
        holder.setTextColor(R.id.tv_cur_meter, R.color.text_color1);
        holder.setTextColor(R.id.tv_date, R.color.text_color1);
        if (model.getReadingStatus() != 3) {
            // When getNoFloorAmount is true and usage is below the floor, the floor amount is
            // shown and a real-used line is revealed. For example, floor 5 and usage 3 shows 5,
            // with text_real_used followed by 3 below it.
            boolean isF = model.getNoFloorAmount() && model.getUseValue() < model.getFloorAmount();
            holder.setText(R.id.tv_date, StringUtils.double2Str(isF ? model.getFloorAmount() : model.getUseValue()));
            holder.setVisible(R.id.tv_used, isF);
            holder.setText(R.id.tv_used, CommonUtils.getString(R.string.text_real_used) + StringUtils.double2Str(model.getUseValue()));
        } else {
            holder.setText(R.id.tv_date, "-");
        }
        // These calls come last, so they decide the final colour of the three fields for every
        // status.
        holder.setTextColor(R.id.tv_room_name, model.getReadingStatus() <= 1 ? R.color.text_color3 : R.color.text_color1);
        holder.setTextColor(R.id.tv_cur_meter, model.getReadingStatus() <= 1 ? R.color.text_color3 : R.color.text_color1);
        holder.setTextColor(R.id.tv_date, model.getReadingStatus() <= 1 ? R.color.text_color3 : R.color.text_color1);
    }
}
