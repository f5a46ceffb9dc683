/*
 * Shows how a batch fee add went: a success/failure count line, and the rooms from the "results"
 * extra listed through BatchFeeResultAdapter. The "roomNum" extra is the total number of rooms
 * attempted. The top bar's right text only closes the screen.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.BatchFeeResultAdapter;
import com.dravolio.enterprise.model.RoomInfo;

import java.util.List;

public class BatchFeeAddResultActivity extends BaseActivity {

    private Context mContext = this;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.rv_datas)
    RecyclerView rv_datas;
    private int roomNum;
    private List<RoomInfo> results;

    BatchFeeResultAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_batch_fee_add_result);
        roomNum = getIntent().getIntExtra("roomNum", 0);
        // initView reads size() on this list, so the caller must pass a non-null "results" extra.
        results = (List<RoomInfo>) getIntent().getSerializableExtra("results");
        initTopBar();
        initView();
    }

    // 只显示右边布局的TopBar
    private void initTopBar() {
        setTopBarTitle(R.string.fee_batch_add_result);
        setRightText(R.string.text_complete);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        finish();
    }

    private void initView() {
        // Each listed room counts as a failure and the rest as successes, e.g. roomNum 10 with 3
        // results shows "7成功，3失败"; a missing roomNum (0) would give a negative success count.
        tv_num.setText(String.format("%d成功，%d失败", (roomNum - results.size()), results.size()));
        initAdapter();
    }

    private void initAdapter() {
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new BatchFeeResultAdapter(results);
        rv_datas.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
