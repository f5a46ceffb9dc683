/*
 * Lists the receipt paths and opens ReceiptPathAddActivity to add or edit one. The list is filled
 * only through RxBus: CommonApiUtils.getReceiptPath is called, and the loading indicator stays up
 * until an event with key 103 delivers the data. Events 126, 127 and 128, which the edit screen
 * posts after add, update or delete, trigger the same request again, so the list refreshes without
 * this screen tracking what changed.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class ReceiptPathManagerActivity extends BaseActivity {
    private RecyclerView rv_receipt_path;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<ReceiptPathInfo> receiptPathInfos = new ArrayList<>();
    CommonAdapter adapter;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_receipt_path_manager);
        mContext = this;
        setTopBarTitle("交易方式管理");
        initView();
        CommonApiUtils.getReceiptPath(mContext);
        showLoading();
    }



    private void initView() {
        rv_receipt_path = findViewById(R.id.rv_receipt_path);
        initAdapter();
    }

    private void initAdapter() {
        rv_receipt_path.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CommonAdapter(mContext, receiptPathInfos, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                ReceiptPathInfo pathInfo = (ReceiptPathInfo) o;
                holder.setText(R.id.tv_left, pathInfo.getReceiptPathName());
                // The right column is left blank for every row, so only the name is shown.
                holder.setText(R.id.tv_right, "");
            }
        };
        rv_receipt_path.addItemDecoration(new RecycleViewDivider(mContext));
        rv_receipt_path.setAdapter(adapter);
        adapter.setOnItemClickListener((view, holder, position) -> {
            // The position indexes receiptPathInfos directly, which lines up because the adapter
            // was built on that same list.
            ReceiptPathInfo receiptPathInfo = receiptPathInfos.get(position);
            actionPathInfo(receiptPathInfo);
        });
    }

    private void actionPathInfo(ReceiptPathInfo receiptPathInfo) {
        // Null means add, and a fresh ReceiptPathInfo is sent so the edit screen always has an
        // object to fill in; the edit screen treats an id of 0 as a new entry.
        receiptPathInfo = receiptPathInfo == null ? new ReceiptPathInfo() : receiptPathInfo;
        Bundle bundle = new Bundle();
        bundle.putSerializable("receiptPathInfo", receiptPathInfo);
        startActivity(ReceiptPathAddActivity.class, bundle);
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (view.getId() == R.id.csb_add_layout) {
            actionPathInfo(null);
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            case 103:
                hideLoading();
                receiptPathInfos.clear();
                // The data of a 103 event is cast to a List of ReceiptPathInfo without a check;
                // hideLoading runs first and dismisses the spinner shown in onCreate or on reload.
                receiptPathInfos.addAll((List<ReceiptPathInfo>) rxBusEvent.getRxBusData());
                adapter.notifyDataSetChanged();
                break;
            case 126:
            case 127:
            case 128:
                // Shows the spinner for the reload; the matching hideLoading runs when the 103
                // event arrives.
                showLoading();
                CommonApiUtils.getReceiptPath(mContext);
                break;
        }
    }
}
