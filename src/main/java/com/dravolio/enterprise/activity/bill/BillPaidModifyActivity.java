/*
 * Edits the payment details of a bill that has already been received. The bill comes from the
 * "bill" extra. Its receipt date, path id, remark, voucher images and path name are copied into a
 * ToAccountInfo, which seeds a ToAccountEditFragment placed in fl_content. On confirm, submit
 * reads the edited info back from the fragment, writes the date, path id and remark onto the bill,
 * and sends the bill together with the voucher list. On success it shows a toast, posts event 402
 * on the RxBus and closes.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.ToAccountEditFragment;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;

public class BillPaidModifyActivity extends BaseActivity {

    BillInfo bill;
    private Context mContext;
    private SuperTextView stv_reality_money;
    private ToAccountEditFragment fragment;
    ToAccountInfo info;
    /**
     * Received amount of the bill, shown in stv_reality_money. Nothing on this screen changes it.
     */
    private double totalMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_paid_modify, false);
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        // bill must be present, because its received amount is read before any view exists.
        totalMoney = bill.getReceiveAmount();
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_bill_update);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Drops rapid repeated taps, so a double tap does not start two requests.
        if (ToolUtils.isFastClick()) return;
        submit();
    }

    private void initView() {
        stv_reality_money = findViewById(R.id.stv_reality_money);
        stv_reality_money.setRightString(StringUtils.double2Str(totalMoney));
        info = new ToAccountInfo();
        info.setPayData(bill.getToAccountDate());
        info.setPayPathId(bill.getReceiptPathId());
        info.setPayRemark(bill.getPayRemark());
        // Voucher images reach the fragment through info. submit sends them as a separate argument
        // instead of setting them on the bill.
        info.setPayVoucher(bill.getPayVoucherImages());
        info.setPayPathName(bill.getReceiptPathName());
        initToAccountFragment();

    }

    private void initToAccountFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment field keeps this instance, because submit reads the edited values from it.
        fragment = ToAccountEditFragment.newInstance(info);
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    public void submit() {
        showLoading();
        // Replaces info with the fragment's current values, so the edits come from the fragment
        // and not from the seed object.
        info = fragment.getInfo();
        bill.setToAccountDate(info.getPayData());
        bill.setReceiptPathId(info.getPayPathId());
        bill.setPayRemark(info.getPayRemark());
        Observable<String> observable = BillApi.getInstance().updBillPaid(bill, info.getPayVoucher());
        observable.compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            protected void onHandleSuccess(Object subjects) {
                hideLoading();
                ToolUtils.Toast_S("修改成功");
                RxBus.getDefault().post(new RxBusEvent(402, ""));
                finish();
            }
        });
    }

}
