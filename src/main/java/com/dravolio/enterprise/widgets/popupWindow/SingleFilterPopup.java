/*
 * Shows a vertical list of key-value options where exactly one is checked. A tap selects that
 * option, hands it to the listener and closes the popup. setFilterData marks the first option
 * checked and appends the options to keyValues, which the adapter was built on.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterKVAdapter;
import com.dravolio.enterprise.model.KeyValueInfo;

import java.util.ArrayList;
import java.util.List;

public class SingleFilterPopup extends BasePopViewCustom {
    private RecyclerView mRv_filter;
    public ItemClickListener itemClickListener;
    private FilterKVAdapter filterAdapter;
    private List<KeyValueInfo> keyValues;
    private Context mContext;
    private KeyValueInfo info;

    public SingleFilterPopup(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.view_filter_bill_uncollect);
        initView();
    }

    public void initView() {
        keyValues = new ArrayList<>();
        mRv_filter = findViewById(R.id.rv_filter);
        mRv_filter.setLayoutManager(new LinearLayoutManager(mContext));
        filterAdapter = new FilterKVAdapter<>(mContext, keyValues);
        mRv_filter.setAdapter(filterAdapter);
        // Clearing all items before checking the tapped one keeps a single selection. The popup
        // closes only when a listener is set.
        filterAdapter.setOnItemClickListener((view, holder, pos) -> {
            filterAdapter.checkAll(false);
            filterAdapter.checkSingle(pos);
            info = keyValues.get(pos);
            if (itemClickListener != null) {
                itemClickListener.itemClick(info);
                dismiss();
            }
        });
    }

    /**
     * The list must not be empty. The first item is marked checked on the caller's own object,
     * which is the same one added here. A second call appends after the existing options instead
     * of replacing them.
     */
    public void setFilterData(List<KeyValueInfo> list) {
        list.get(0).setChecked(true);
        keyValues.addAll(list);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void itemClick(KeyValueInfo info);
    }

}
