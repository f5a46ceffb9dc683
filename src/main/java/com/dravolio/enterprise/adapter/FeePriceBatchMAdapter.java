/*
 * Lists FeeInfo rows for a batch price change. Each room row shows the current value of one chosen
 * field next to its new value from getNowValue. itemType is fixed at construction and picks that
 * field for every row. Checked rows are highlighted by background colour.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.List;

public class FeePriceBatchMAdapter<T> extends BaseSelectAdapter {

    /**
     * Selects which FeeInfo field convert shows as the old value. Any value outside 0 to 3 leaves
     * the old value shown as 0.
     */
    private int itemType;

    public FeePriceBatchMAdapter(Context context, List mDatas, int itemType) {
        super(context, mDatas, R.layout.item_fee_price_batch_m);
        this.itemType = itemType;
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        FeeInfo info = (FeeInfo) item;
        holder.setText(R.id.tv_room_name, info.getRoomName());
        LinearLayout llItem = (LinearLayout) holder.getView(R.id.ll_item);
        double price = 0;
        switch (itemType) {
            case 0:
                price = info.getPrice();  //房租
                break;
            case 1:
                price = info.getFloorAmount();  //封顶
                break;
            case 2:
                price = info.getTimes();  //次数
                break;
            case 3:
                price = info.getLoss();  //损耗
                break;
        }
        //抄表费用的单价用4位小数
        holder.setText(R.id.tv_old_value, (itemType == 0 && info.getFeeType() == 1 ? StringUtils.double2Str4(price) : StringUtils.double2Str(price)));
        // Uses the same precision rule as the old value, so both columns match. For example,
        // itemType 1 with feeType 1 still uses double2Str.
        holder.setText(R.id.tv_new_value, (itemType == 0 && info.getFeeType() == 1 ? StringUtils.double2Str4(info.getNowValue()) : StringUtils.double2Str(info.getNowValue())));
        // Checked rows get line_color and others white_color. This is set on every bind so
        // recycled rows don't keep a highlight.
        llItem.setBackgroundColor(CommonUtils.getColor(info.isChecked() ? R.color.line_color : R.color.white_color));
    }


}
