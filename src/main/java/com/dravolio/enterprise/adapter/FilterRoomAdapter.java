/*
 * Shows FilterBean labels as text cells in item_room_filter. Each bean's checked flag is copied
 * into the text view's selected state on every bind, so recycled cells follow their current item.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FilterBean;

import java.util.List;

/**
 * 筛选单列 选项
 *
 */
public class FilterRoomAdapter<T> extends BaseSelectAdapter {
    public FilterRoomAdapter(Context context, List<FilterBean> mDatas) {
        super(context, mDatas, R.layout.item_room_filter);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_room_name);
        FilterBean bean = (FilterBean) item;
        tvTitle.setText(bean.getLabel());
        tvTitle.setSelected(bean.isChecked());
    }
}
