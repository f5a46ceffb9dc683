/*
 * Shows saved search keywords, one per row in a clickable single-text layout; row taps reach the
 * listener set through CommonAdapter.
 */
package com.dravolio.enterprise.adapter;

import android.content.Context;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;

import java.util.List;

/**
 * 搜索历史：每行一个关键词
 */
public class SearchHistoryAdapter extends CommonAdapter<String> {

    public SearchHistoryAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_single_click_text);
    }

    @Override
    public void convert(BaseViewHolder holder, String keyword) {
        holder.setText(R.id.tv_item, keyword);
    }
}
