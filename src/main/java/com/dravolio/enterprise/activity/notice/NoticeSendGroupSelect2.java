/*
 * Shows NoticeInfo entries as a tenant checklist, where tapping a row flips the checked flag of
 * that entry.
 */
package com.dravolio.enterprise.activity.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.NoticeTenantsSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知，发送对象选择器，第二步：选择租客
 */
public class NoticeSendGroupSelect2 extends BaseActivity {

    private Context mContext;

    /**
     * Backing list given to mAdapter; the click handler reads entries from it by position.
     */
    private List<NoticeInfo> tenants;

    private NoticeTenantsSelectAdapter mAdapter;
    private RecyclerView rv_tenants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_one);
        mContext = this;
        setTopBarTitle(R.string.text_select_tenants);

        // initView has to run first, because loadData uses the mAdapter it creates.
        initView();
        loadData();
    }

    private void initView() {
        tenants = new ArrayList<>();
        rv_tenants = findViewById(R.id.tv_list);
        rv_tenants.setLayoutManager(new LinearLayoutManager(this));
        rv_tenants.addItemDecoration(new RecycleViewDivider(mContext, false));
        mAdapter = new NoticeTenantsSelectAdapter(mContext, tenants);
        rv_tenants.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder holder, int position) {
                // Each tap inverts the flag, so two taps on the same row leave it as it was.
                NoticeInfo temp = tenants.get(position);
                temp.setChecked(!temp.isChecked());
            }
        });
    }

    private void loadData() {
        // Redraws the list from tenants, which initView created as an empty list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
    }
}
