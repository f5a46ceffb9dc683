/*
 * Binds selectable meter-reading rows with the room, a rent or idle label, the last reading and
 * the current reading. Checked rows get the line_color background. Outside edit mode, binding
 * raises a current reading that is below the last reading. The isInteger switch rounds the shown
 * current value up and rebinds.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class MeterReadingPAdapter<T> extends BaseSelectAdapter {
    private boolean isEdit;
    private boolean isInteger;

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        MeterReadingInfo model = (MeterReadingInfo) t;
        holder.setText(R.id.tv_room_name, model.getRoomName());
        if (model.getRentalStatus() == 0) {
            holder.setText(R.id.tv_date, CommonUtils.getString(R.string.text_idle));
        } else {
            // A rented room with no rent day shows 租约无此费用 instead of a 收租: date.
            holder.setText(R.id.tv_date, StringUtils.isEmpty(model.getRentDay()) ? "租约无此费用" : "收租:" + model.getRentDay());
        }
        LinearLayout mLlMain = (LinearLayout) holder.getView(R.id.ll_main);
        holder.setText(R.id.tv_last_reading, StringUtils.double2Str(model.getLastValue()));
        // This writes into the model, not just the view. For example, last 350 and now 0 sets now
        // to 350 on bind, unless setIsEdit was called first.
        if (model.getNowValue() < model.getLastValue() && !isEdit) {
            model.setNowValue(model.getLastValue());
        }
        // Rounding applies only to the displayed text; the stored value is left unrounded.
        holder.setText(R.id.tv_now_reading, StringUtils.double2Str(isInteger ? Math.ceil(model.getNowValue()) : model.getNowValue()));
        mLlMain.setBackgroundColor(CommonUtils.getColor(model.isChecked() ? R.color.line_color : R.color.white_color));
    }

    public MeterReadingPAdapter(Context context, List<T> mDatas) {
        super(context, mDatas, R.layout.item_meter_reading_progress);
    }

    /**
     * One-way switch: nothing here turns edit mode back off.
     */
    public void setIsEdit() {
        isEdit = true;
    }

    public void isInteger(boolean isInteger) {
        this.isInteger = isInteger;
        notifyDataSetChanged();
    }
}
