/*
 * Edits an existing bill. The BillInfo from the "otherBill" intent extra is passed to a single
 * OtherBillAddFragment through its arguments bundle, and the fragment is placed in fl_content. The
 * save button calls that fragment's otherBillModify, and a bus event with key 905 shows a toast
 * and closes the screen.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.fragment.OtherBillAddFragment;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.utils.ToolUtils;

public class OtherBillModifyActivity extends BaseActivity {

    private Context mContext;
    private BillInfo otherBill;
    OtherBillAddFragment otherBillAddFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_other_bill_modify);
        // This is null when the extra is absent, and the fragment then receives null under
        // "otherBill".
        otherBill = (BillInfo)getIntent().getSerializableExtra("otherBill");
        initTopBar();
        initView();
    }

    protected void initTopBar(){
        setTopBarTitle("修改账单");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // This relies on initView having created otherBillAddFragment during onCreate.
        otherBillAddFragment.otherBillModify();
    }

    protected void initView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        otherBillAddFragment = new OtherBillAddFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("otherBill",otherBill);
        otherBillAddFragment.setArguments(bundle);
        transaction.replace(R.id.fl_content, otherBillAddFragment);
        transaction.commit();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        if (event.getRxBusKey() == 905){
            ToolUtils.Toast_S("修改成功");
            finish();
        }
    }
}
