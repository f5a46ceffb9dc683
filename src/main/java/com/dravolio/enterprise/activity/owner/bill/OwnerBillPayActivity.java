/*
 * Records payment of an owner bill and closes the screen once the server accepts it. onCreate
 * reads the OwnerBill from the intent extra "bill", titles the screen by bill type, shows the
 * bill's total as the received amount and embeds a ToAccountEditFragment that starts empty. When
 * the top-bar confirm button is pressed, submit copies the fragment's date, receipt path, remark
 * and voucher URLs onto the bill, marks it with pay status 1 and calls ownerBillPay. On success it
 * posts an RxBus event carrying the bill and remembers the chosen receipt path name. It may then
 * show a dialog before finishing, depending on a "lastBill" value in the response.
 */
package com.dravolio.enterprise.activity.owner.bill;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.ToAccountEditFragment;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.utils.StringUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class OwnerBillPayActivity extends BaseActivity {

    private Context context;
    private TextView tv_reality_money;
    OwnerBill bill;
    private ToAccountEditFragment fragment;
    /**
     * True from the start of submit until the request stream ends, so a second confirm tap while a
     * payment is in flight returns immediately.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_bill_pay);

        bill = (OwnerBill) getIntent().getSerializableExtra("bill");
        context = this;

        initTopBar();
        initView();
    }

    private void initTopBar() {
        // Bill type 2 selects the text_to_clean title; every other type uses text_topay.
        setTopBarTitle(bill.getBillType()==2?R.string.text_to_clean:R.string.text_topay);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        submit();
    }

    private void initView() {
        // 实收租金
        tv_reality_money = (TextView) findViewById(R.id.tv_reality_money);
        // submit later parses this text back with Double.parseDouble, so the received amount sent
        // is exactly what double2Str rendered from the total here.
        tv_reality_money.setText(StringUtils.double2Str(bill.getTotalMoney()));

        initToAccountFragment();
    }
    private void initToAccountFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment starts from a new ToAccountInfo rather than from the bill's stored payment
        // fields.
        fragment = ToAccountEditFragment.newInstance(new ToAccountInfo(true));
        ft.replace(R.id.fl_content, fragment);
        ft.commit();
    }

    public void submit() {
        if (submitting) {
            return;
        }
        // The flag is set before any work starts. It is cleared only by the doFinally in the chain
        // below, which runs on success, on error, or when the subscription is disposed.
        submitting = true;
        showLoading();

        final ToAccountInfo info = fragment.getInfo();

        bill.setPayStatus(1);
        bill.setPayDate(info.getPayData());
        bill.setReceiptPathId(info.getPayPathId());
        bill.setReceiptPathName(info.getPayPathName());
        // Parses the displayed amount, so the text must stay a plain number; e.g. a total rendered
        // as "1200.5" is sent as 1200.5.
        bill.setReceiveAmount(Double.parseDouble(tv_reality_money.getText().toString()));
        bill.setPayRemark(info.getPayRemark());
        // Each voucher entry is cast to ImageInfo and only its URL is kept, in the same order; two
        // pictures give a list of two URLs. An empty voucher list leaves the bill's payVoucher as
        // it was.
        if(info.getPayVoucher().size()>0){
            List<String> data = new ArrayList<>();
            for(int i=0;i<info.getPayVoucher().size();i++){
                ImageInfo imageInfo = (ImageInfo) info.getPayVoucher().get(i);
                data.add(imageInfo.getUrl());
            }
            bill.setPayVoucher(data);
        }

        OwnerApi.getInstance().ownerBillPay(bill,info.getPayVoucher())
                .compose(RxSchedulers.<String>io_main())
                .doFinally(() -> submitting = false)
                .compose(OwnerBillPayActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        // The event code is 1005 for bill type 2 and 1004 otherwise, and the
                        // updated bill is the payload.
                        RxBus.getDefault().post(new RxBusEvent<OwnerBill>(bill.getBillType()==2?1005:1004,bill));

                        // Runs only after the server accepts the payment, so a failed submit
                        // leaves the remembered receipt path unchanged.
                        Config.setLastReceiptPathName(info.getPayPathName(),"_expend");

                        // A nonzero "lastBill" on a bill that is not a clean bill shows a dialog,
                        // and only its positive button finishes the activity. For example,
                        // lastBill 0, or any clean bill, finishes at once.
                        int hasLastBill = AppApi.getIdByJson(result, "lastBill");
                        if(hasLastBill != 0 && !bill.isCleanBill()){
                            String title = getString(R.string.text_dlg_last_bill_title);
                            String content = getString(R.string.text_dlg_last_bill_content_owner);
                            new MaterialDialog.Builder(context)
                                    .title(title)
                                    .content(content)
                                    .positiveText(R.string.text_know)
                                    .onPositive((MaterialDialog dialog, DialogAction which) -> {
                                        finish();
                                    })
                                    .show();

                        } else {
                            finish();
                        }
                    }
                });
    }
}
