/*
 * Edits an owner bill's fee amounts, deposit and remark, and saves them. initData builds the
 * screen from the bill: header rows from getBillTop, an optional deposit row and rent row, and fee
 * rows. Fee type 0 goes into ll_fee_content, type 4 into the income container and type 5 into the
 * expend container. The add buttons fetch expense or income types, and the chosen fees are
 * appended as new rows. On save, updBill rebuilds resultFees from the fixed fees and the rows on
 * screen, derives OwnerBillFee details, and calls modifyOwnerBill with a deposit-change flag. On
 * success it posts an RxBus event with code 1008 carrying the bill. Clean bills switch the labels,
 * make fixed fees editable and keep the deposit editable.
 */
package com.dravolio.enterprise.activity.owner.bill;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.model.owner.OwnerBillFee;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OwnerBillUpdateActivity extends BaseActivity {
    private Context context;

    private SuperTextView stv_bill_name;

    private ScrollView sv_content;

    private LinearLayoutCompat ll_content_top,ll_rent_pledge;

    private LinearLayout ll_bill_rent;
    private TextView tv_bill_rent;
    private LinearLayout ll_bill_pledge;
    private TextView tv_bill_pledge_label;
    private DecimalLimit2EditText et_bill_pledge;
    private TextView tv_expend_label;
    private TextView tv_income_label;

    private RemarkView view_remark;
    private LinearLayoutCompat ll_fee_content;
    private LinearLayoutCompat ll_fee_expend_content;
    private LinearLayoutCompat ll_fee_income_content;

    /**
     * String resource ids chosen in initData; they label the two sections and are reused as titles
     * of the selection dialogs.
     */
    private int income_label = 0;
    private int expend_label = 0;

    private OwnerBill bill;
    // 固定费用
    private List<FeeInfo> fixedFees = new ArrayList<>();
    // 修改后费用
    private List<FeeInfo> resultFees;
    private boolean isCleanBill;
    /**
     * Deposit as loaded, captured before any edit so isPushDeposit can tell whether the user
     * changed it.
     */
    private double oldDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_bill_update);

        bill = (OwnerBill) getIntent().getSerializableExtra("bill");
        context = this;

        setTopBarTitle(R.string.text_bill_update);
        initTopBar();
        initView();
        initData();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_bill_update);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        updBill();
    }

    private void initView() {
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        // Any touch on the scroll area resets the side-delete state of the rows; returning false
        // lets scrolling go on normally.
        sv_content.setOnTouchListener((view, motionEvent) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
        stv_bill_name = (SuperTextView) findViewById(R.id.stv_bill_name);
        ll_content_top = (LinearLayoutCompat) findViewById(R.id.ll_content_top);

        ll_rent_pledge = (LinearLayoutCompat) findViewById(R.id.ll_rent_pledge);
        ll_bill_rent = (LinearLayout) findViewById(R.id.ll_bill_rent);
        tv_bill_rent = (TextView) findViewById(R.id.tv_bill_rent);
        ll_bill_pledge = (LinearLayout) findViewById(R.id.ll_bill_pledge);
        et_bill_pledge = (DecimalLimit2EditText) findViewById(R.id.et_bill_pledge);
        tv_bill_pledge_label = (TextView) findViewById(R.id.tv_bill_pledge_label);

        tv_expend_label = (TextView) findViewById(R.id.tv_expend_label);
        tv_income_label = (TextView) findViewById(R.id.tv_income_label);

        view_remark = (RemarkView) findViewById(R.id.view_remark);
        ll_fee_content = (LinearLayoutCompat) findViewById(R.id.ll_fee_content);
        ll_fee_expend_content = (LinearLayoutCompat) findViewById(R.id.ll_fee_expend_content);
        ll_fee_income_content = (LinearLayoutCompat) findViewById(R.id.ll_fee_income_content);
    }

    private void initData() {
        oldDeposit = bill.getPledge();
        isCleanBill = bill.isCleanBill();
        String ownereName = "业主:"+bill.getOwnerName();
        // Clean bills show only the owner label. Other bills put the period count, "期" and two
        // spaces in front; e.g. periods 3 gives "3期  " followed by the owner label.
        String billName = isCleanBill?ownereName:bill.getBillPeriods() + "期" + "  "+ownereName;
        stv_bill_name.setLeftString(billName);

        income_label = isCleanBill?R.string.text_pay_other:R.string.text_fee_owner_derated;
        expend_label = isCleanBill?R.string.text_owner_pay_other:R.string.text_pay_temp;

        tv_income_label.setText(income_label);
        tv_expend_label.setText(expend_label);

        //账单top
        ll_content_top.removeAllViews();
        for (Map.Entry<String, String> entry : bill.getBillTop().entrySet()) {
            View view = BillUtils.createSingleItem(context,entry.getKey(),entry.getValue(),R.color.text_color2,R.color.text_color2,13,32);
            ll_content_top.addView(view);
        }

        //租金账款 押金
        if(bill.getPledge()!= 0 || bill.getBillType()==2){
            ll_bill_pledge.setVisibility(View.VISIBLE);
            et_bill_pledge.setText(StringUtils.double2Str(bill.getPledge()));
            if(isCleanBill){
                tv_bill_pledge_label.setText(R.string.text_back_pledge);
                tv_bill_pledge_label.setTextColor(CommonUtils.getColor(R.color.text_color1));
            } else {
                tv_bill_pledge_label.setText(R.string.text_pledge_house);
                tv_bill_pledge_label.setTextColor(CommonUtils.getColor(R.color.text_color2));

                et_bill_pledge.setTextColor(CommonUtils.getColor(R.color.text_color2));
                et_bill_pledge.setEtEnabled(false);
            }
        }

        // Display only: the rent is never read back in updBill.
        if(bill.getRent() != 0 && !bill.isCleanBill()){
            ll_bill_rent.setVisibility(View.VISIBLE);
            tv_bill_rent.setText(StringUtils.double2Str(bill.getRent()));
        }

        List<FeeInfo> feeInfos = bill.getFeeInfos();
        // 固定费用
        createFixedFee(feeInfos);
        // 减免费用
        createDeratedFee(RoomUtils.getFeeItemsByType(feeInfos,4));
        // 代收项
        createReceivableFee(RoomUtils.getFeeItemsByType(feeInfos,5));

        view_remark.setRemark(bill.getRemark());
    }

    private void createFixedFee(List<FeeInfo> feeInfos) {
        fixedFees = RoomUtils.getFeeItemsByType(feeInfos,0);
        ll_fee_content.setVisibility(fixedFees.size()>0?View.VISIBLE:View.GONE);

        // Clean bills get editable rows through addItem, without a delete action since their type
        // is 0. Other bills get static views from BillUtils.createBillFeeView that getItems never
        // reads.
        if(isCleanBill){
            for (FeeInfo feeInfo : fixedFees) {
                addItem(feeInfo,ll_fee_content);
            }
        } else {
            for (FeeInfo feeInfo : fixedFees) {
                View view = BillUtils.createBillFeeView(feeInfo,this,null,null);
                ll_fee_content.addView(view);
            }
        }
    }

    private void createDeratedFee(List<FeeInfo> feeInfos) {
        for (FeeInfo feeInfo : feeInfos) {
            addItem(feeInfo,ll_fee_income_content);
        }
    }

    private void createReceivableFee(List<FeeInfo> feeInfos) {
        if(feeInfos.size()>0){
            for (FeeInfo feeInfo : feeInfos) {
                addItem(feeInfo,ll_fee_expend_content);
            }
        }
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.stv_add_expend_fee:
                // Both lists are fetched first, and the selection dialog opens only from the
                // matching callback once the types arrive.
                CommonApiUtils.getExpensesType(context,expensesTypeCallBack);
                break;
            case R.id.stv_add_income_fee:
                CommonApiUtils.getIncomeTypeList(context,incomeTypesCallBack);
                break;
        }
    }

    /**
     * The row's tag holds the FeeInfo object itself, and getItems later writes the edited amount
     * onto that same object. The shown amount is the absolute total, so a stored -120 appears as
     * 120. Only types 4 and 5 get a delete action; removing a row drops its fee from the next
     * save. All other types hide the delete icon.
     */
    private void addItem(FeeInfo feeInfoTag, final LinearLayoutCompat ll_content) {
        if (ll_content == null) return;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.item_room_deposits_edit, null);
        view.setTag(feeInfoTag);

        LinearLayout itemView = (LinearLayout) view.findViewById(R.id.item_view);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_del);
        TextView tv_fee_name = (TextView) view.findViewById(R.id.tv_fee_name);
        DecimalLimit2EditText et_price = (DecimalLimit2EditText) view.findViewById(R.id.et_price);
        et_price.setText(StringUtils.double2Str(Math.abs(feeInfoTag.getTotalMoney())));
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);

        tv_fee_name.setText(feeInfoTag.getFeeName());

        iv_icon.setOnClickListener(view1 -> ItemDeleteUtils.startMove(itemView, tv_del));

        if(feeInfoTag.getFeeType() == 4 || feeInfoTag.getFeeType() == 5){
            tv_del.setOnClickListener(view12 -> {
                ItemDeleteUtils.ll_curr_item = null;
                ll_content.removeView(view);
            });
        } else {
            iv_icon.setVisibility(View.GONE);
        }
        ll_content.addView(view);
    }

    /**
     * Expects every child to be a row added by addItem, that is a LinearLayout tagged with its
     * FeeInfo.
     */
    private List<FeeInfo> getItems(LinearLayoutCompat ll_content) {
        int childCount = ll_content.getChildCount();
        List<FeeInfo> obs = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            LinearLayout view = (LinearLayout) ll_content.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) view.getTag();

            DecimalLimit2EditText dle = (DecimalLimit2EditText) view.findViewById(R.id.et_price);
            // Type 4 amounts are stored positive and every other type negative; e.g. entering 50
            // on a type 4 row gives 50, while 120 on a type 5 row or 80 on a type 0 row gives -120
            // or -80.
            feeInfo.setFeeMoney(feeInfo.getFeeType()== 4?dle.getDouble():-dle.getDouble());

            // Negating a zero entry yields -0.0; this resets it to a plain 0.
            if(dle.getDouble() == 0){
                feeInfo.setFeeMoney(0);

            }

            obs.add(feeInfo);
        }
        return obs;
    }

    /**
     * Reused across dialog openings. It is refilled by FeeUtils.getFeesByExpense from the fetched
     * types and the rows currently in the expend container before it is shown.
     */
    private List<FeeInfo> expendFees = new ArrayList<>();
    /**
     * Each fee picked in the dialog becomes a new editable row in the expend container.
     */
    DialogUtils.CallBack<List<FeeInfo>> ExpensesTypeSelect_CB = feeInfos -> {
        for (FeeInfo feeInfo : feeInfos) {
            addItem(feeInfo,ll_fee_expend_content);
        }
    };
    CommonApiUtils.CallBack<List<ExpensesTypeBean.ExpensesType>> expensesTypeCallBack = expenses -> {
        hideLoading();

        // A null list from the type request skips the dialog, leaving only the loading indicator
        // hidden.
        if (expenses != null){
            // 获取选择的
            FeeUtils.getFeesByExpense(expenses,expendFees,getItems(ll_fee_expend_content),true);

            DialogUtils.showIncomeOrExpensesMultiple(context, expend_label, expendFees, ExpensesTypeSelect_CB);
        }
    };

    CommonApiUtils.CallBack<List<IncomeTypeBean.IncomeType>> incomeTypesCallBack= new CommonApiUtils.CallBack<List<IncomeTypeBean.IncomeType>>() {
        @Override
        public void callBack(List<IncomeTypeBean.IncomeType> incomeTypes) {
            hideLoading();

            if (incomeTypes != null){
                // 获取选择的
                FeeUtils.getFeesByIncome(incomeTypes,incomeFees,getItems(ll_fee_income_content),true);

                DialogUtils.showIncomeOrExpensesMultiple(context, income_label, incomeFees, IncomeTypeSelect_CB);
            }
        }
    };
    /**
     * The income callback above reads this field only when it runs, so it can be declared after
     * it.
     */
    private List<FeeInfo> incomeFees = new ArrayList<>();
    DialogUtils.CallBack<List<FeeInfo>> IncomeTypeSelect_CB= new DialogUtils.CallBack<List<FeeInfo>>() {
        @Override
        public void callBack(List<FeeInfo> result) {
            for (FeeInfo feeInfo : result) {
                addItem(feeInfo,ll_fee_income_content);
            }
        }
    };

    private void updBill() {
        showLoading();

        // Must run before getDetails below, which reads resultFees.
        getResultFees();

        // The pledge is set before the call below evaluates isPushDeposit, which compares this new
        // value with oldDeposit.
        bill.setPledge(et_bill_pledge.getDouble());
        bill.setRemark(view_remark.getRemark());
        bill.setDetails(getDetails());

        OwnerApi.getInstance().modifyOwnerBill(bill,resultFees,isPushDeposit())
                .compose(RxSchedulers.<String>io_main())
                .compose(OwnerBillUpdateActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object result) {

                        RxBus.getDefault().post(new RxBusEvent<OwnerBill>(1008, bill));

                        ToolUtils.Toast_S("修改成功");

                        hideLoading();
                        finish();

                    }
                });

    }

    /**
     * Non-clean bills send each fixed fee with feeMoney set to its totalMoney, unchanged and
     * unsigned. Clean bills read the fixed rows through getItems, so those amounts come out
     * negative. Type 4 rows and then type 5 rows are appended in container order.
     */
    private void getResultFees() {
        resultFees = new ArrayList<>();
        if(!bill.isCleanBill()){
            // 固定费用
            for (FeeInfo feeInfo : fixedFees) {
                feeInfo.setFeeMoney(feeInfo.getTotalMoney());
                resultFees.add(feeInfo);
            }
        } else { //退房账单 住房费用
            List<FeeInfo> items = getItems(ll_fee_content);
            resultFees.addAll(items);
        }

        // 减免项
        resultFees.addAll(getItems(ll_fee_income_content));
        // 代收项
        resultFees.addAll(getItems(ll_fee_expend_content));
    }

    /**
     * One OwnerBillFee per entry in resultFees, in the same order, using feeId as id and the
     * signed feeMoney as value.
     */
    private List<OwnerBillFee> getDetails() {
        List<OwnerBillFee> detail = new ArrayList<>();
        for (FeeInfo feeInfo : resultFees) {
            OwnerBillFee fee = new OwnerBillFee();
            fee.setId(feeInfo.getFeeId());
            fee.setDetailName(feeInfo.getFeeName());
            fee.setDetailValue((feeInfo.getFeeMoney()));
            fee.setFeeType(feeInfo.getFeeType());
            detail.add(fee);
        }
        return detail;
    }

    /**
     * True only for a clean bill whose deposit was edited; e.g. loaded 1000 and saved 800 gives
     * true. Any bill that is not a clean bill gives false.
     */
    private boolean isPushDeposit() {
        return isCleanBill && oldDeposit!=bill.getPledge();
    }
}
