/*
 * Shows a vertical list of strings in a RecyclerView and reports taps to one ItemClickListener
 * with the tapped string and its position. The adapter is given the items list, which setItems
 * fills before asking the adapter to redraw.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ItemListView extends LinearLayout {
    private Context mContext;
    private RecyclerView rv_fees;
    private BaseSelectAdapter mAdapter;
    private ItemClickListener itemClickListener;
    private List<String> items;

    public ItemListView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_item_list, this, true);
        rv_fees = findViewById(R.id.rv_fees);
        items = new ArrayList<>();
        // Each row binds its string into tv_item of the item_single_click_text layout.
        mAdapter = new BaseSelectAdapter(mContext, items, R.layout.item_single_click_text) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                holder.setText(R.id.tv_item, (String) item);
            }
        };
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        rv_fees.setAdapter(mAdapter);

        // The position is looked up in items, so it must match the list the adapter shows; taps
        // with no listener set are ignored.
        mAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            if (itemClickListener != null)
                itemClickListener.itemClick(items.get(position), position);
        });
    }

    /**
     * Appends to the current items rather than replacing them, so calling it with ["A"] and then
     * ["B"] shows two rows.
     */
    public void setItems(String[] its) {
        for (String item : its) {
            items.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(String item,int position);
    }

}
