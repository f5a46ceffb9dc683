/*
 * Shows the outcome of a batch submission as counts and grouped lists. onCreate reads the per-bill
 * results and the mode from the intent and binds an empty list to the adapter. groupList sorts the
 * results into up to three group headers and changeCount writes the summary text. The complete
 * button only closes the screen.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.BillBatchToAccountResultAdapter;
import com.dravolio.enterprise.model.BatchToAccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量到账/支付结果
 */
public class BillBatchToAccountResultActivity extends BaseActivity {
    private TextView tv_count,tv_description;
    private RecyclerView rv_datas;

    private List<BatchToAccountInfo>  bills;
    private BillBatchToAccountResultAdapter mAdapter;
    private List<BatchToAccountInfo> datas;
    private Context context;
    private boolean isTenant;
    /**
     * Counters filled by groupList and read by changeCount.
     */
    private int toAccountCount,untoAccountCount,expireCount,unWholeNextBill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_batch_to_account_result);
        bills = (List<BatchToAccountInfo>) getIntent().getSerializableExtra("bills");
        isTenant = getIntent().getBooleanExtra("isTenant",false);
        context = this;
        initTopBar();
        initView();
        groupList();
    }

    private void initTopBar() {
        setTopBarTitle("批量"+(isTenant?"到账":"支付")+"结果");
        setRightText(R.string.text_complete);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        finish();
    }

    private void initView(){
        tv_count = findViewById(R.id.tv_count);
        tv_description= findViewById(R.id.tv_description);
        rv_datas = findViewById(R.id.rv_datas);

        datas =new ArrayList<>();
        mAdapter=new BillBatchToAccountResultAdapter(context,datas,isTenant);
        rv_datas.setLayoutManager(new LinearLayoutManager(context));
        rv_datas.setAdapter(mAdapter);
    }

    private void groupList(){
        expireCount = 0 ;  //无账单
        unWholeNextBill = 0;  //非整期
        untoAccountCount = 0 ; //到账失败
        toAccountCount = 0;  //到账成功
        // Cleared first so that running the grouping again does not add the group headers twice.
        datas.clear();

        BatchToAccountInfo untoBills = new BatchToAccountInfo();  //到账失败账单
        BatchToAccountInfo expireBills = new BatchToAccountInfo();  //无账单
        BatchToAccountInfo unWholeNextBills = new BatchToAccountInfo();  //非整期账单
        untoBills.setHouseName("到账失败");
        expireBills.setHouseName(isTenant?"租客无账单":"业主无账单");
        unWholeNextBills.setHouseName("非整期账单");


        // Each bill is checked against all three rules, so one bill can join several groups, e.g.
        // a failed bill with getLastBill() of 1 goes under both the failure and no-bill headers;
        // node id 1, 3 or 2 is set as it is added.
        for (BatchToAccountInfo item : bills) {
            if (item.getStatus()==0){
                ++untoAccountCount;
                item.setNodeId(1);
                untoBills.getChildren().add(item);
            }else{
                ++toAccountCount;
            }
            if (item.getLastBill()==1){
                ++expireCount;
                item.setNodeId(3);
                expireBills.getChildren().add(item);
            }
            // This rule applies in tenant mode only, so owner results never fill the
            // non-whole-period group.
            if (item.getWholeNextBill()==0 && isTenant){
                ++unWholeNextBill;
                item.setNodeId(2);
                unWholeNextBills.getChildren().add(item);
            }
        }

        // Empty groups are left out, and the headers that remain keep the order failed, no bill,
        // non-whole period.
        if (!untoBills.getChildren().isEmpty())
            datas.add(untoBills);

        if (!expireBills.getChildren().isEmpty())
            datas.add(expireBills);

        if (!unWholeNextBills.getChildren().isEmpty())
            datas.add(unWholeNextBills);

        mAdapter.onExpandAll();
        changeCount();
    }

    private void changeCount(){
        String type=isTenant?"到账":"支付";
        String countStr = toAccountCount+"个账单"+type+"成功";
        // E.g. in tenant mode 5 successes, 2 failures and 1 non-whole bill give
        // "5个账单到账成功,2个账单到账失败" plus a line "1个非整期账单"; zero counts other than successes add nothing.
        if (untoAccountCount!=0)
            countStr=countStr+","+untoAccountCount+"个账单"+type+"失败";
        if (unWholeNextBill!=0)
            countStr = countStr+"\n"+unWholeNextBill+"个非整期账单";
        if (expireCount!=0)
            countStr = countStr +"\n"+expireCount+"个无账单";
        tv_count.setText(countStr);
    }
}
