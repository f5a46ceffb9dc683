/*
 * Shows the KeyValueInfo options of a finance filter as text cells in item_room_filter. A checked
 * option is marked through the text view's selected state, which is reassigned on every bind.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.List;

public class FilterFinanceAdapter extends BaseSelectAdapter {
    public FilterFinanceAdapter(Context context, List<KeyValueInfo> mDatas) {
        super(context, mDatas, R.layout.item_room_filter);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        KeyValueInfo info = (KeyValueInfo) item;
        TextView tvTitle = (TextView) holder.getView(R.id.tv_room_name);
        tvTitle.setText(info.value);
        tvTitle.setSelected(info.isChecked());
    }
}
