/*
 * Shows a summary of several tenant or owner bills, lets the user pick a pay date and a receipt
 * path, and submits them as one batch. onCreate reads the bills from the intent and treats a
 * missing "ownerBills" extra as tenant mode. It then fills the summary, requests receipt paths and
 * shows loading. acceptRxBus handles key 103 with the path list, picks a default path and hides
 * loading. The chosen path lands in receiptPathId and receiptPathName, which onRightClick sends
 * with the date; on success the per-bill results go to BillBatchToAccountResultActivity and this
 * screen closes.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BatchToAccountInfo;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.List;

/**
 * 批量到账、支付
 */
public class BillBatchToAccountActivity extends BaseActivity {
    private TextView tv_bill_count,tv_bill_money;
    private SuperTextView stv_date,stv_receiptPath;

    private List<BillInfo>  bills;
    private List<OwnerBill>  ownerBills;
    private boolean isTenant;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_batch_to_account);
        // Only one of the two lists is expected; isTenant is set from whether ownerBills is null,
        // and each later branch reads only the list that matches the mode.
        bills = (List<BillInfo>) getIntent().getSerializableExtra("bills");
        ownerBills = (List<OwnerBill>) getIntent().getSerializableExtra("ownerBills");
        isTenant = ownerBills ==null;
        mContext = this;
        initTopBar();
        initView();
        CommonApiUtils.getReceiptPath(mContext);
        showLoading();
    }

    private void initTopBar() {
        setTopBarTitle(isTenant ? R.string.text_batch_to_account : R.string.text_batch_to_pay);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Tenant mode calls batchToAccount with the path id only, while owner mode calls
        // batchToPay with both id and name; both use the date currently shown in stv_date.
        showLoading();
        (isTenant ? HouseApi.getInstance().batchToAccount(bills,stv_date.getRightString(),receiptPathId)
                : OwnerApi.getInstance().batchToPay(ownerBills,stv_date.getRightString(),receiptPathId,receiptPathName))
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object payload) {
                        hideLoading();
                        // The saved name is keyed by the same "_income" or "_expend" suffix that
                        // acceptRxBus reads, so each direction remembers its own last path for the
                        // next batch.
                        Config.setLastReceiptPathName(receiptPathName,isTenant?"_income":"_expend");
                        RxBus.getDefault().post(new RxBusEvent<>(isTenant?411:10013, ""));
                        // Tenant responses are parsed whole as the result list, while owner
                        // responses carry the list under "rooms".
                        String result = payload.toString();
                        if (!isTenant)
                            result = AppApi.getStrByJson(payload,"rooms");

                        List<BatchToAccountInfo> datas = new Gson().fromJson(result,new TypeToken<List<BatchToAccountInfo>>() {}.getType());

                        // Owner results use their own field names; copying them into customer
                        // name, rent day, rent dates and bill type gives the result screen the
                        // same fields in both modes.
                        if (!isTenant){
                            for (BatchToAccountInfo info : datas ){
                                info.setCustomerName(info.getOwnerName());
                                info.setRentDay(info.getBillDate());
                                info.setRentBeginDate(info.getRentStart());
                                info.setRentEndDate(info.getRentEnd());
                                info.setBillType(info.getBillIndex());
                            }
                        }

                        Intent intent = new Intent(mContext,BillBatchToAccountResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bills", (Serializable) datas);
                        bundle.putBoolean("isTenant",isTenant);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
        });
    }

    private void initView(){
        tv_bill_count = findViewById(R.id.tv_bill_count);
        tv_bill_money = findViewById(R.id.tv_bill_money);
        stv_date = findViewById(R.id.stv_date);
        stv_receiptPath = findViewById(R.id.stv_receiptPath);

        // income sums the non-negative amounts and expand the negative ones, so expand is zero or
        // below and the total is their sum; e.g. 300, 200 and -50 give income 500, expand -50 and
        // total 450.
        double income = 0 ,expand = 0;
        if (isTenant){
            for (BillInfo item : bills){
                if (item.getTotalMoney()>=0)
                    income = AccountUtils.add(item.getTotalMoney(),income);
                else
                    expand = AccountUtils.add(item.getTotalMoney(),expand);
            }
        }else {
            for (OwnerBill item : ownerBills){
                if (item.getTotalMoney()>=0)
                    income = AccountUtils.add(item.getTotalMoney(),income);
                else
                    expand = AccountUtils.add(item.getTotalMoney(),expand);
            }
        }

        double total_money = AccountUtils.add(income,expand);

        int billCount=isTenant?bills.size():ownerBills.size();

        tv_bill_count.setText(billCount+"张账单");
        // With no negative bill the total equals income and a single total line is shown;
        // otherwise income, expense and the combined sum are listed, e.g. 500, -50 and 450.
        if (total_money==income){
            tv_bill_money.setText("总金额："+ StringUtils.double2Str(total_money)+"元");
        }else{
            String priceStr = "收入"+StringUtils.double2Str(income)+"元，"+ "支出"+StringUtils.double2Str(expand)+"元，"+"合计"+total_money+"元";
            tv_bill_money.setText(priceStr);
        }

        // The date defaults to today and is read back from this view on submit; the date dialog
        // edits the same view.
        String nowDate = CalendarUtils.getDateStrByFormat();
        stv_date.setRightString(nowDate);

        stv_date.setOnClickListener(onClickListener);
        stv_receiptPath.setOnClickListener(onClickListener);

    }

    /**
     * Current receipt path choice, set by the defaults in acceptRxBus or by the type dialog and
     * sent on submit; items holds the dialog's names and stays empty until the list arrives.
     */
    String receiptPathName;
    int receiptPathId;
    String[] items=new String[0];
    List<ReceiptPathInfo> receiptPathList;
    DialogUtils.CallBack<Integer> receipt_type_callBack= new DialogUtils.CallBack<Integer>() {
        @Override
        public void callBack(Integer integer) {
            // integer is the index picked in the dialog, and items was filled in the same order as
            // receiptPathList, so the index maps to the same entry.
            receiptPathId=receiptPathList.get(integer).getReceiptPathId();
            receiptPathName=receiptPathList.get(integer).getReceiptPathName();
        }
    };

    View.OnClickListener onClickListener =view -> {
        switch (view.getId()){
            case R.id.stv_date:
                DialogUtils.ShowDateDialog(mContext,stv_date.getRightView(),R.string.text_pay_date,0,null,null);
                break;
            case R.id.stv_receiptPath:
                // Until the path list has arrived there is nothing to choose, so the click is
                // ignored.
                if (items.length==0)
                    return;

                DialogUtils.ShowTypeDialog(mContext,R.string.text_pay_path,items,stv_receiptPath.getRightView(),receipt_type_callBack);
                break;
        }
    };

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()){
            case 103:
                receiptPathList = (List<ReceiptPathInfo>) event.getRxBusData();
                items = new String[receiptPathList.size()];

                // A path already chosen on this screen is kept; otherwise the last one saved for
                // this direction is tried.
                if (TextUtils.isEmpty(receiptPathName)){
                    receiptPathName = Config.getLastReceiptPathName(isTenant?"_income":"_expend");
                }

                // The id is looked up by name, since only the name is stored between batches.
                for (ReceiptPathInfo info:receiptPathList){
                    if (info.getReceiptPathName().equals(receiptPathName)){
                        receiptPathId= info.getReceiptPathId();
                        break;
                    }
                }

                // If no entry matched the name, receiptPathId is still 0 and the first path in the
                // list becomes the default.
                if (receiptPathId==0){
                    receiptPathId=receiptPathList.get(0).getReceiptPathId();
                    receiptPathName=receiptPathList.get(0).getReceiptPathName();
                }
                stv_receiptPath.setRightString(receiptPathName);
                for (int i=0;i<receiptPathList.size();i++){
                    items[i]=receiptPathList.get(i).getReceiptPathName();
                }

                hideLoading();
                break;

        }

    }
}
