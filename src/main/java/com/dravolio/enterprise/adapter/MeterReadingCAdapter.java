/*
 * Shows each room's reading check: the current value, or 未抄表 when it equals the last value, plus
 * usage and cost. getDiff computes usage and getMoney prices either that usage or the floor
 * amount. The isInteger switch rounds the current reading up before display and calculation, then
 * rebinds the whole list.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class MeterReadingCAdapter<T> extends CommonAdapter {
    private boolean isInteger;

    public MeterReadingCAdapter(Context context, List<T> mDatas) {
        super(context, mDatas, R.layout.item_meter_reading_check);
    }

    @Override
    public void convert(BaseViewHolder holder, Object t) {
        MeterReadingInfo model = (MeterReadingInfo) t;
        holder.setText(R.id.tv_room_name, model.getRoomName());
        // Raw values are compared here, so isInteger rounding does not affect the unread check.
        if (model.getLastValue() == model.getNowValue()) {
            holder.setText(R.id.tv_reading, "未抄表");
        } else {
            holder.setText(R.id.tv_reading, StringUtils.double2Str(isInteger ? Math.ceil(model.getNowValue()) : model.getNowValue()));
        }
        if (model.isFloorAmount()) {
            holder.setText(R.id.tv_use_level, StringUtils.double2Str(model.getFloorAmount()));
            holder.setText(R.id.tv_real_level, CommonUtils.getString(R.string.text_real_used) + StringUtils.double2Str(getDiff(model)));
        } else {
            holder.setText(R.id.tv_use_level, StringUtils.double2Str(getDiff(model)));
        }
        holder.setVisible(R.id.tv_real_level, model.isFloorAmount());
        holder.setText(R.id.tv_price, StringUtils.double2Str(getMoney(model)) + CommonUtils.getString(R.string.text_unit_rmb));
    }

    private double getDiff(MeterReadingInfo model) {
        // Usage is the reading difference times the multiplier and the loss percentage. For
        // example, now 120.4 with isInteger set rounds up to 121; minus last 100 gives 21; with
        // times 1 and loss 10 that is 21 × 1.1 = 23.1.
        return AccountUtils.mul(AccountUtils.sub(isInteger ? Math.ceil(model.getNowValue()) : model.getNowValue(), model.getLastValue(), 2), model.getTimes() * (1 + model.getLoss() / 100d));
    }

    private double getMoney(MeterReadingInfo model) {
        // In floor mode the charge uses the floor amount rather than the measured usage.
        if (model.isFloorAmount()) {
            return AccountUtils.mul2(model.getFloorAmount(), model.getPrice(), 2);
        } else {
            return AccountUtils.mul2(getDiff(model), model.getPrice(), 2);
        }
    }

    /**
     * Sets the flag and rebinds every row so readings, usage and cost are recomputed.
     */
    public void isInteger(boolean isInteger) {
        this.isInteger = isInteger;
        notifyDataSetChanged();
    }
}
