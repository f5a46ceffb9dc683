/*
 * Lets the user edit the payment details of an owner bill that is already paid, then sends the
 * change to the server. onCreate reads the OwnerBill from the intent extra "bill" and shows its
 * total without sign. It copies the bill's pay date, receipt path, remark and voucher pictures
 * into a ToAccountInfo and hands that to an embedded ToAccountEditFragment. When the top-bar
 * confirm button is pressed, submit reads the edited info back from the fragment, writes it onto
 * the bill and calls updBillPaid. On success it posts an RxBus event with code 1008 and an empty
 * payload, then closes the screen.
 */
package com.dravolio.enterprise.activity.owner.bill;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.ToAccountEditFragment;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class OwnerBillPaidModifyActivity extends BaseActivity {

    private Context mContext;
    private SuperTextView stv_reality_money;
    /**
     * Created in initToAccountFragment during onCreate; submit reads the edited values from it, so
     * submit relies on initView having run first.
     */
    private ToAccountEditFragment fragment;

    ToAccountInfo info;
    OwnerBill bill;
    private double totalMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_paid_modify,false);

        bill = (OwnerBill) getIntent().getSerializableExtra("bill");
        // Requires the launching intent to carry a serializable "bill" extra; getSerializableExtra
        // returns null when it is absent, and this line would then throw.
        totalMoney = bill.getTotalMoney();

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

        if(ToolUtils.isFastClick()) return;

        submit();
    }

    private void initView() {
        stv_reality_money = (SuperTextView) findViewById(R.id.stv_reality_money);
        // Math.abs drops the sign, so a stored total of -350.0 is shown the same as 350.0.
        stv_reality_money.setRightString(StringUtils.double2Str(Math.abs(totalMoney)));

        info = new ToAccountInfo();
        info.setPayData(bill.getPayDate());
        info.setPayPathId(bill.getReceiptPathId());
        info.setPayPathName(bill.getReceiptPathName());
        info.setPayRemark(bill.getPayRemark());
        info.setPayVoucher(bill.getVoucherPics());

        initToAccountFragment();
    }
    private void initToAccountFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fragment = ToAccountEditFragment.newInstance(info);
        ft.replace(R.id.fl_content, fragment);
        // The transaction is committed asynchronously, but the fragment field is assigned at once,
        // so submit can reach it before the fragment's view exists.
        ft.commit();
    }

    public void submit() {
        showLoading();

        // Replaces the info built in initView with the fragment's current state, so every later
        // read reflects the user's edits.
        info = fragment.getInfo();

        bill.setPayDate(info.getPayData());
        bill.setReceiptPathId(info.getPayPathId());
        bill.setPayRemark(info.getPayRemark());

        // The vouchers go to the API as a separate argument and are not set on the bill.
        // bindUntilEvent(DESTROY) disposes the request if the activity is destroyed first, so the
        // success callback never runs on a finished screen.
        OwnerApi.getInstance().updBillPaid(bill,info.getPayVoucher())
                .compose(RxSchedulers.<String>io_main())
                .compose(OwnerBillPaidModifyActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();

                        ToolUtils.Toast_S("修改成功");
                        RxBus.getDefault().post(new RxBusEvent<String>(1008, ""));
                        finish();
                    }
                });
    }
}
