/*
 * Dialog content that lists deposit fees in a RecyclerView so the user can pick from them. setFees
 * arranges the given fees into optional titled groups inside a list the adapter shares, then
 * refreshes the adapter. Row taps go to the adapter's checkSingle, and getSelect returns whatever
 * the adapter reports as selected.
 */
package com.dravolio.enterprise.widgets.lease;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.LeaseDepositsAdapter;
import com.dravolio.enterprise.model.FeeInfo;

import java.util.ArrayList;
import java.util.List;

public class LeaseDepositsAddDialog extends LinearLayout {
    private Context mContext;
    private RecyclerView rv_fees;
    private LeaseDepositsAdapter mAdapter;
    private List<FeeInfo> deposits;
    public LeaseDepositsAddDialog(Context context) {
        super(context);
        mContext = context;
        initView();
    }
    public LeaseDepositsAddDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.dialog_lease_deposits_add, this, true);
        rv_fees = findViewById(R.id.rv_fees);
        deposits = new ArrayList<>();
        // The adapter gets this same list instance, so filling the list and calling
        // notifyDataSetChanged is how new rows appear.
        mAdapter = new LeaseDepositsAdapter(mContext, deposits);
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        rv_fees.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, viewHolder, postion) -> {
            mAdapter.checkSingle(postion);
        });
    }

    public void setFees(List<FeeInfo> list) {
        groupDeposits(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter shadows the field, so the groups are written into this.deposits. Fees already
     * to account are kept only when getDepositByNum is 1 and dropped otherwise; fees not to
     * account form the new group. Every input fee gets node id 1, including the dropped ones.
     * Example: A to account with num 1, B to account with num 2 and C not to account give header
     * 添加已有押金, A, header 添加新押金, C.
     */
    private void groupDeposits(List<FeeInfo> deposits) {
        List<FeeInfo> updateFees = new ArrayList<>();
        List<FeeInfo> addFees = new ArrayList<>();
        for (FeeInfo roomFee : deposits) {
            if(roomFee.isToAccount) {
                if(roomFee.getDepositByNum() == 1) {
                    updateFees.add(roomFee);
                }
            } else {
                addFees.add(roomFee);
            }
            roomFee.setNodeId(1);
        }

        // Headers appear only when there is an existing-deposit group. With none, the new fees are
        // appended flat without a title.
        if(updateFees.size() > 0) {
            addGroup("添加已有押金", updateFees);
            if(addFees.size() > 0) {
                addGroup("添加新押金", addFees);
            }
        } else {
            this.deposits.addAll(addFees);
        }
    }

    private void addGroup(String name, List<FeeInfo> updateFees) {
        // A header row is a FeeInfo that carries only its name.
        FeeInfo feeInfoName = new FeeInfo();
        feeInfoName.setFeeName(name);
        deposits.add(feeInfoName);
        deposits.addAll(updateFees);
    }

    public List<FeeInfo> getSelect() {
        return mAdapter.getSelectsEnable();
    }


    // 定义接口，声明监听器
    public interface ItemClickListener {
        void itemClick(FeeInfo feeInfo);
    }
    // 持有监听器变量
    private ItemClickListener itemClickListener;

    // 给View提供设置监听器的方法
    public void addItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
