/*
 * Lists the companies handed over in the intent and reports the one the user taps. The list
 * arrives as the serializable extra "companies" and is bound to a CommonAdapter that shows each
 * company name. A row tap posts RxBus event 113 with that company's id. The screen does not close
 * itself on selection, so any follow-up is up to subscribers of key 113. Back and the
 * service-phone link are handled in onItemClick.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;

import java.util.List;

/**
 * 公司选择页面
 */
public class CompanySelectActivity extends BaseActivity {
    private Context mContext;
    private ImageButton iv_back;
    private List<UserInfo.UserList> companies;
    private RecyclerView rv_companies;
    private TextView tv_phone_num;
    private CommonAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_compan_select, false);
        // The cast is unchecked, so the extra must be a List of UserInfo.UserList. Wrong element
        // types only fail later, when rows are read.
        companies = (List<UserInfo.UserList>) getIntent().getSerializableExtra("companies");
        hideToolBar();
        mContext = this;
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        rv_companies = findViewById(R.id.rv_companies);
        tv_phone_num = findViewById(R.id.tv_phone_num);
        rv_companies.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives the same companies reference, so positions in its callbacks line up
        // with indexes into this list.
        mAdapter= new CommonAdapter<UserInfo.UserList>(mContext, companies, R.layout.item_company) {
            @Override
            public void convert(BaseViewHolder holder, UserInfo.UserList item) {
                holder.setText(R.id.tv_company, item.getCompanyNameX());
            }
        };
        rv_companies.setAdapter(mAdapter);
        // position indexes the companies field directly. For example, a tap on the third row posts
        // the id of companies.get(2).
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            UserInfo.UserList userList=companies.get(position);
            // 通知已选择公司
            RxBus.getDefault().post(new RxBusEvent<>(113, userList.getCompanyId()));
        });
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_phone_num:
                //拨打客服电话
                DialogUtils.CallServerPhone(mContext);
                break;
            default:
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            default:
                break;
        }
    }
}
