/*
 * Lists the bills passed in the "bills" extra in a vertical RecyclerView, using a BillAdapter with
 * result display switched on.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.BillAdapter;
import com.dravolio.enterprise.model.BillInfo;

import java.util.List;

public class BillSendResultActivity extends BaseActivity {

    private Context mContext;
    private BillAdapter mAdapter;
    private RecyclerView rv_lists;
    private List<BillInfo> bills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_sends);
        // Unchecked cast of the serialized extra. The list is handed to the adapter as it is.
        bills = (List<BillInfo>) getIntent().getSerializableExtra("bills");
        mContext = this;
        setTopBarTitle(R.string.text_send_result);
        initView();
    }

    private void initView() {
        rv_lists = (RecyclerView) findViewById(R.id.rv_bills);
        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BillAdapter(mContext, bills);
        rv_lists.setAdapter(mAdapter);
        // The result flag is set after the adapter is attached. BillAdapter decides how the flag
        // changes each row.
        mAdapter.setShowRes(true);
    }


}
