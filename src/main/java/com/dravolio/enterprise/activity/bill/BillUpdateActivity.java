/*
 * Lets the user edit an existing bill, which arrives as a serialized BillInfo in the intent extra
 * "bill". onCreate binds the views, then initData fills them from the bill and sorts its fee
 * details into separate containers by numeric fee type. A bill whose index is 2 is treated as a
 * clearing bill: its rent, deposits and changed fees become editable rows, and its layout
 * constraints are rewired. Choosing a clear date asks the server to recompute rent and fees. The
 * add buttons fetch income or expense types and append the picked fees as rows. Saving reads every
 * editable container back, compares derated and receivable rows with the snapshots taken at load,
 * sends one update request, then posts bus event 402 and closes.
 */
package com.dravolio.enterprise.activity.bill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ExchangeRoomBillEditView;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账单修改
 */


public class BillUpdateActivity extends BaseActivity {
    //账单
    private BillInfo bill;
    //是否清账
    private boolean isCleanBill;
    //上下文
    private Context mContext;
    /**
     * Touching this scroll view first resets any open swipe-delete item (see initView).
     */
    private ScrollView sv_content;
    /**
     * For clearing bills, initConstraint rewires the constraints of the children inside this
     * layout.
     */
    private ConstraintLayout cl_content;
    //账单名
    private SuperTextView stv_bill_name;
    //账单头部
    private LinearLayoutCompat ll_content_top, ll_rent_pledge;
    //清账日
    private SuperTextView stv_bill_clear_date;
    //房租  回租金
    private LinearLayout ll_bill_rent;
    //显示 房租，回房租
    private TextView tv_bill_rent;
    //修改房租，回房租
    private DecimalLimit2EditText et_bill_rent;
    //押金  未收账款
    private LinearLayout ll_bill_pledge;
    //房租，回房租 标签
    private TextView tv_bill_rent_label;
    //修改 押金,未收账款
    private DecimalLimit2EditText et_bill_pledge;
    //押金,未收账款 标签
    private TextView tv_bill_pledge_label;
    //上期结余
    private LinearLayout ll_bill_surplus;
    //上期结余 金额
    private TextView tv_bill_surplus;
    //上期结余 标签
    private TextView tv_bill_surplus_label;
    //其他收入  补充收款
    private TextView tv_income_label;
    //其他支出  减免费用
    private TextView tv_expend_label;
    //收入、支出 标签文字资源
    private int income_label, expend_label;
   //备注
    private RemarkView view_remark;
    //抄表费用
    private LinearLayoutCompat ll_fee_reading_content;
    //费用 父布局
    private LinearLayoutCompat ll_fee_content;
    //其他押金
    private LinearLayoutCompat ll_fee_deposits;
    //改租费用
    private LinearLayoutCompat ll_fee_change_content;
    //减免费用布局
    private LinearLayoutCompat ll_fee_derated_content;
    //应收费用 布局
    private LinearLayoutCompat ll_fee_receivable_content;
    //关联账单
    private ExchangeRoomBillEditView view_attach_bill;

    //减免费用 集合成员
    private List<FeeInfo> deratedFees = new ArrayList<>();
    //减免费用 不变成员
    private List<FeeInfo> copyDeratedFees = new ArrayList<>();
    //应收费用 集合成员
    private List<FeeInfo> receivableFees = new ArrayList<>();
    //应收费用 不变成员
    private List<FeeInfo> copyReceivableFees = new ArrayList<>();
    //收入类型 集合成员
    private List<FeeInfo> incomeFees = new ArrayList<>();
    //支出类型 集合成员
    private List<FeeInfo> expendFees = new ArrayList<>();
    //改租费用 集合成员
    private List<FeeInfo> list = null;

    //接收 费用回调
    DialogUtils.CallBack<List<FeeInfo>> IncomeTypeSelect_CB = feeInfos -> {
        // Each fee picked in the income dialog is appended as an editable row to the receivable
        // container, where updBill later collects it.
        for (FeeInfo feeInfo : feeInfos)
            FeeUtils.addFeeItem(mContext, feeInfo, ll_fee_receivable_content);
    };

    //接收 收支类别的回调
    CommonApiUtils.CallBack<List<IncomeTypeBean.IncomeType>> incomeTypesCallBack = list -> {
        // A null type list ends the flow here, so no dialog opens.
        hideLoading();
        if (list == null) return;
        // Rebuilds incomeFees from the fetched types, passing the fees currently shown in the
        // receivable container. The dialog then uses income_label as its title.
        FeeUtils.getFeesByIncome(list, incomeFees, FeeUtils.getFeesByLayout(ll_fee_receivable_content), false);
        DialogUtils.showIncomeOrExpensesMultiple(mContext, income_label, incomeFees, IncomeTypeSelect_CB);
    };

    //接收 费用回调
    DialogUtils.CallBack<List<FeeInfo>> ExpensesTypeSelect_CB = feeInfos -> {
        // Each fee picked in the expense dialog is appended as an editable row to the derated
        // container.
        for (FeeInfo feeInfo : feeInfos)
            FeeUtils.addFeeItem(mContext, feeInfo, ll_fee_derated_content);
    };

    //接收 收支类别的回调
    CommonApiUtils.CallBack<List<ExpensesTypeBean.ExpensesType>> expensesTypeCallBack = (list) -> {
        // This mirrors incomeTypesCallBack but works on expense types and the derated container.
        hideLoading();
        if (list == null) return;
        FeeUtils.getFeesByExpense(list, expendFees, FeeUtils.getFeesByLayout(ll_fee_derated_content), false);
        DialogUtils.showIncomeOrExpensesMultiple(mContext, expend_label, expendFees, ExpensesTypeSelect_CB);
    };

    /**
     * The order of the calls matters: the content layout must be set before initView looks up
     * views, and bill must be read before initData, which uses it without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_update);
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        mContext = this;
        setTopBarTitle(R.string.text_bill_update);
        initTopBar();
        initView();
        initData();
    }

    //初始化 TopBar
    private void initTopBar() {
        setTopBarTitle(R.string.text_bill_update);
        setRightText(R.string.text_save);
    }

    /**
     * The right top-bar text is set to "save" in initTopBar, so a tap on it submits the edit
     * through updBill.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        updBill();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        sv_content = findViewById(R.id.sv_content);
        // The listener returns false, so the scroll view still handles the gesture after the
        // side-delete reset.
        sv_content.setOnTouchListener((v, event) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });
        cl_content = findViewById(R.id.cl_content);
        stv_bill_name = findViewById(R.id.stv_bill_name);
        ll_content_top = findViewById(R.id.ll_content_top);
        ll_rent_pledge = findViewById(R.id.ll_rent_pledge);
        stv_bill_clear_date = findViewById(R.id.stv_bill_clear_date);
        ll_bill_rent = findViewById(R.id.ll_bill_rent);
        tv_bill_rent = findViewById(R.id.tv_bill_rent);
        ll_bill_pledge = findViewById(R.id.ll_bill_pledge);
        et_bill_pledge = findViewById(R.id.et_bill_pledge);
        et_bill_rent = findViewById(R.id.et_bill_rent);
        tv_bill_rent_label = findViewById(R.id.tv_bill_rent_label);
        tv_bill_pledge_label = findViewById(R.id.tv_bill_pledge_label);
        ll_bill_surplus = findViewById(R.id.ll_bill_surplus);
        tv_bill_surplus = findViewById(R.id.tv_bill_surplus);
        tv_bill_surplus_label = findViewById(R.id.tv_bill_surplus_label);
        tv_income_label = findViewById(R.id.tv_income_label);
        tv_expend_label = findViewById(R.id.tv_expend_label);
        view_remark = findViewById(R.id.view_remark);
        ll_fee_reading_content = findViewById(R.id.ll_fee_reading_content);
        ll_fee_content = findViewById(R.id.ll_fee_content);
        ll_fee_deposits = findViewById(R.id.ll_fee_deposits);
        ll_fee_change_content = findViewById(R.id.ll_fee_change_content);
        ll_fee_derated_content = findViewById(R.id.ll_fee_derated_content);
        ll_fee_receivable_content = findViewById(R.id.ll_fee_receivable_content);
        view_attach_bill = findViewById(R.id.view_attach_bill);
    }

    //初始化
    private void initData() {
        // A bill index of 2 marks a clearing bill. initData tests the same value again for the
        // period prefix, and updBill tests it again for its last argument.
        isCleanBill = bill.getBillIndex() == 2;
        StringBuilder sb = new StringBuilder(getString(R.string.text_line2, bill.getHouseName(),
                bill.getRoomName(), bill.getCustomerName()));

        //非清账账单且有期数时，显示期数前缀
        if (bill.getBillIndex() != 2 && bill.getBillPeriods() > 0) sb.insert(0, bill.getBillPeriods() + "期  ");
        //账单名称
        stv_bill_name.setLeftString(sb.toString());
        // The resource ids are kept in fields because the type callbacks reuse them as dialog
        // titles. Clearing bills get the "other income/expense" labels; other bills get the
        // "temporary income" and "derated fee" labels.
        income_label = isCleanBill ? R.string.text_get_other : R.string.text_get_temp;
        tv_income_label.setText(income_label);
        expend_label = isCleanBill ? R.string.text_pay_other : R.string.text_fee_derated;
        tv_expend_label.setText(expend_label);

        //账单Top
        setBillTop();
        // The clear-date row appears only for clearing bills. Its value starts as advanceDay, and
        // calcRent later writes the newly chosen date back into bill.
        stv_bill_clear_date.setVisibility(isCleanBill ? View.VISIBLE : View.GONE);
        stv_bill_clear_date.setRightString(bill.getAdvanceDay());

        //上期结余
        if (bill.getSurplus() != 0) {
            // The sign of the surplus picks both the label and the value shown. A surplus of 50
            // shows the last-period-surplus label with -50; a surplus of -30 shows the arrears
            // label with 30.
            ll_bill_surplus.setVisibility(View.VISIBLE);
            if (bill.getSurplus() > 0) {
                tv_bill_surplus_label.setText(getString(R.string.text_surplus_last));
                tv_bill_surplus.setText(StringUtils.double2Str(-bill.getSurplus()));

            } else {
                tv_bill_surplus_label.setText(getString(R.string.text_arrears_last));
                tv_bill_surplus.setText(StringUtils.double2Str(Math.abs(bill.getSurplus())));
            }
        }
        //是否是中间账期   如果是则显示未收账款
        if (bill.getDataType() == 1) {
            // For dataType 1 the pledge row is reused to show unpaid arrears as read-only text.
            // The clearing or deposit branch below can overwrite this same row's label and text.
            ll_bill_pledge.setVisibility(View.VISIBLE);
            tv_bill_pledge_label.setText(R.string.text_arrears_money);
            et_bill_pledge.setText(StringUtils.double2Str(bill.getArrearMoney()));
            et_bill_pledge.setEtEnabled(false);
            et_bill_pledge.setTextColor(CommonUtils.getColor(R.color.text_color1));
        }

        if (isCleanBill) {//清账账单
            // For a clearing bill the deposit is shown as a magnitude under the refund-deposit
            // label. This branch itself does not disable the field.
            ll_bill_pledge.setVisibility(View.VISIBLE);
            //押金
            et_bill_pledge.setText(StringUtils.double2Str(Math.abs(bill.getDeposit())));
            //显示退押金
            tv_bill_pledge_label.setText(R.string.text_back_pledge);
            tv_bill_pledge_label.setTextColor(CommonUtils.getColor(R.color.text_color1));
            //房租 提示 退房租
            tv_bill_rent_label.setText(bill.getRent() > 0 ? R.string.text_pay_rent1 : R.string.text_back_rent);
            //退房租
            et_bill_rent.setVisibility(View.VISIBLE);
            // Only the magnitude goes into the field; the sign is carried by the label. A rent of
            // 200 shows the pay-rent label, and -200 shows the refund-rent label with 200.
            et_bill_rent.setText(StringUtils.double2Str(Math.abs(bill.getRent())));

        } else if (bill.getDeposit() != 0) {
            //普通账单   押金 未交押金 显示押金
            ll_bill_pledge.setVisibility(View.VISIBLE);
            // For a normal bill with a deposit, the row shows the absolute deposit as read-only
            // text.
            et_bill_pledge.setText(StringUtils.double2Str(Math.abs(bill.getDeposit())));
            tv_bill_pledge_label.setText(R.string.text_pledge_house);
            et_bill_pledge.setEtEnabled(false);
            et_bill_pledge.setTextColor(CommonUtils.getColor(R.color.text_color1));
        }

        //房租  清账账单可在这里修改房租
        ll_bill_rent.setVisibility(bill.getRent() != 0 ? View.VISIBLE : View.GONE);
        // A clearing bill edits rent in et_bill_rent and hides the plain text view; other bills do
        // the reverse. The whole rent row is hidden when rent is 0.
        tv_bill_rent.setVisibility(isCleanBill ? View.GONE : View.VISIBLE);
        tv_bill_rent.setText(StringUtils.double2Str(Math.abs(bill.getRent())));
        et_bill_rent.setVisibility(isCleanBill ? View.VISIBLE : View.GONE);

        //账单费用
        List<FeeInfo> fees = bill.getLeaseBillDetail();
        // If there are no fee details, none of the create methods run. The snapshots and list then
        // stay in their starting state: list stays null, and calcRent then leaves the fee rows
        // alone after a clear-date change.
        if (fees.size() > 0) {
            // Each create method filters the same detail list by a numeric fee type and fills its
            // own container. createOtherFee also sets list, which calcRent depends on.
            createOtherDeposit(fees);
            createReadingFee(fees);
            createOtherFee(fees);
            createDeratedFee(fees);
            createReceivableFee(fees);
        }

        //备注
        view_remark.setRemark(bill.getRemark());

        //赋予关联账单
        if (bill.getAttachBill() != null) {
            // The linked bill is shown only when present; updBill reads it back from this view.
            view_attach_bill.setVisibility(View.VISIBLE);
            view_attach_bill.setData(bill.getAttachBill());
        }

        //如果是清账账单，则更新其位置
        if (isCleanBill) initConstraint();
    }

    //账单Top
    private void setBillTop() {
        // The container is cleared first so calcRent can call this again without duplicating rows.
        // Each key/value pair from getBillTop(dataType) becomes one row.
        ll_content_top.removeAllViews();
        for (Map.Entry<String, String> entry : bill.getBillTop(bill.getDataType()).entrySet())
            ll_content_top.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(), R.color.text_color2, R.color.text_color2, 13, 32));
    }

    //其他押金
    private void createOtherDeposit(List<FeeInfo> fees) {
        // Type 2 fees go here. In a clearing bill they become editable rows, which updBill
        // collects. Otherwise they are static fee views, and updBill skips this container.
        List<FeeInfo> deposits = RoomUtils.getFeeItemsByType(fees, 2);
        ll_fee_deposits.setVisibility(deposits.size() > 0 ? View.VISIBLE : View.GONE);
        View child_fee;
        if (isCleanBill)
            for (FeeInfo fee : deposits)
                FeeUtils.addFeeItem(mContext, fee, ll_fee_deposits);
        else
            for (FeeInfo fee : deposits) {
                child_fee = BillUtils.createBillFeeView(fee, mContext, null, null);
                ll_fee_deposits.addView(child_fee);
            }
    }

    //抄表费用
    private void createReadingFee(List<FeeInfo> fees) {
        // Type 1 fees are always built as static views, and updBill never reads this container
        // back.
        List<FeeInfo> readFees = RoomUtils.getFeeItemsByType(fees, 1);
        ll_fee_reading_content.setVisibility(readFees.size() > 0 ? View.VISIBLE : View.GONE);
        View child_fee;
        for (FeeInfo fee : readFees) {
            child_fee = BillUtils.createBillFeeView(fee, mContext, null, null);
            ll_fee_reading_content.addView(child_fee);
        }
    }

    //其他费用   包含延期
    private void createOtherFee(List<FeeInfo> fees) {
        // list collects type 0 fees, then type 3 fees for clearing bills only, then type 6 fees.
        // Each type 6 fee's total is then set to its absolute value, so -120 becomes 120.
        list = new ArrayList<>();
        List<FeeInfo> postpone_fees = new ArrayList<>();
        List<FeeInfo> change_fees = new ArrayList<>();
        postpone_fees.addAll(RoomUtils.getFeeItemsByType(fees, 6));
        change_fees.addAll(RoomUtils.getFeeItemsByType(fees, 3));
        list.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        if (isCleanBill) list.addAll(change_fees);
        list.addAll(postpone_fees);
        for (FeeInfo fee : postpone_fees)
            fee.setTotalMoney(Math.abs(fee.getTotalMoney()));

        View child_fee;
        // In a clearing bill every fee in list becomes an editable row in the change container, so
        // that container matches list exactly. calcRent relies on this, and it can only run
        // through the clear-date row shown for clearing bills. Otherwise list is shown read-only,
        // and only the type 3 fees are editable.
        if (isCleanBill) {
            ll_fee_content.setVisibility(View.GONE);
            ll_fee_change_content.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            for (FeeInfo fee : list)
                FeeUtils.addFeeItem(mContext, fee, ll_fee_change_content);
        } else {
            ll_fee_content.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            ll_fee_change_content.setVisibility(change_fees.size() > 0 ? View.VISIBLE : View.GONE);
            for (FeeInfo fee : list) {
                child_fee = BillUtils.createBillFeeView(fee, mContext, null, null);
                ll_fee_content.addView(child_fee);
            }
            for (FeeInfo fee : change_fees)
                FeeUtils.addFeeItem(mContext, fee, ll_fee_change_content);
        }
    }

    //减免费用
    private void createDeratedFee(List<FeeInfo> fees) {
        // Type 4 fees are written with BeanUtils.saveObject under a fixed key and read back into
        // copyDeratedFees. That copy is the as-loaded reference that updBill passes to
        // getStatusList with the current rows.
        deratedFees = new ArrayList<>();
        copyDeratedFees = new ArrayList<>();
        deratedFees.addAll(RoomUtils.getFeeItemsByType(fees, 4));
        BeanUtils.saveObject(mContext, (ArrayList<FeeInfo>) deratedFees, "com.dravolio.enterprise.model.Fee_DERATEN_FEE");
        copyDeratedFees = (List<FeeInfo>) BeanUtils.readObject(mContext, "com.dravolio.enterprise.model.Fee_DERATEN_FEE");
        for (FeeInfo info : deratedFees)
            FeeUtils.addFeeItem(mContext, info, ll_fee_derated_content);
    }

    //应收费用
    private void createReceivableFee(List<FeeInfo> fees) {
        // Same snapshot pattern as createDeratedFee, but for type 5 fees and copyReceivableFees.
        receivableFees = new ArrayList<>();
        copyReceivableFees = new ArrayList<>();
        receivableFees.addAll(RoomUtils.getFeeItemsByType(fees, 5));
        BeanUtils.saveObject(mContext, (ArrayList<FeeInfo>) receivableFees, "com.dravolio.enterprise.model.Fee_RECEIVABLE_FEE");
        copyReceivableFees = (List<FeeInfo>) BeanUtils.readObject(mContext, "com.dravolio.enterprise.model.Fee_RECEIVABLE_FEE");
        if (receivableFees.size() > 0)
            for (FeeInfo info : receivableFees)
                FeeUtils.addFeeItem(mContext, info, ll_fee_receivable_content);
    }

    //初始化 ConstraintSet  如果是清账账单，则更新其位置
    private void initConstraint() {
        // This clones the current constraints, moves three top anchors, and applies them. The
        // expense label then follows the deposits, the reading fees follow the add-derated button,
        // and the remark follows the add-receivable button. It runs last in initData, once all the
        // views are filled.
        ConstraintSet set = new ConstraintSet();
        set.clone(cl_content);
        set.connect(R.id.tv_expend_label, ConstraintSet.TOP, R.id.ll_fee_deposits, ConstraintSet.BOTTOM);
        set.connect(R.id.ll_fee_reading_content, ConstraintSet.TOP, R.id.stv_add_derated_fee, ConstraintSet.BOTTOM);
        set.connect(R.id.view_remark, ConstraintSet.TOP, R.id.stv_add_receivable_fee, ConstraintSet.BOTTOM);
        //应用约束
        set.applyTo(cl_content);
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Taps that come too fast are dropped before the switch, so dialogs and type requests are
        // not doubled.
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            // The date dialog writes the chosen date into the row's right view. The callback
            // ignores its date argument, because calcRent reads the string back from the row.
            case R.id.stv_bill_clear_date:
                //清账日
                DialogUtils.ShowDateDialog(mContext, stv_bill_clear_date.getRightView(),
                        R.string.title_clear_bill_date, 0, bill.getLeaseBeginDate(),
                        date -> calcRent());
                break;
            case R.id.stv_add_derated_fee:
                //减免费用
                CommonApiUtils.getExpensesType(mContext, expensesTypeCallBack);
                break;
            case R.id.stv_add_receivable_fee:
                //应收费用
                CommonApiUtils.getIncomeTypeList(mContext, incomeTypesCallBack);
                break;
            default:
                break;
        }
    }

    //计算退房租
    private void calcRent() {
        // The new Thread only builds and subscribes the request. io_main sets the threads used for
        // the work and the result, and bindUntilEvent drops the subscription when the activity is
        // destroyed.
        showLoading();
        new Thread(() -> BillApi.getInstance()
                .updClearBillDate(bill.getLeaseBillId(), stv_bill_clear_date.getRightString())
                .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object object) {
                        hideLoading();
                        // Only the rent-related fields of the response are copied into bill.
                        // advanceDay takes the row's date so that updBill sends the new clear
                        // date.
                        BillInfo info = BillInfo.objectFromData(object.toString());
                        bill.setAdvanceDay(stv_bill_clear_date.getRightString());
                        bill.setRentDay(info.getRentDay());
                        bill.setRent(info.getRent());
                        bill.setRentBeginDate(info.getRentBeginDate());
                        bill.setRentEndDate(info.getRentEndDate());
                        setBillTop();
                        // The rent row is refreshed the same way as in initData, for a clearing
                        // bill.
                        ll_bill_rent.setVisibility(bill.getRent() != 0 ? View.VISIBLE : View.GONE);
                        tv_bill_rent_label.setText(bill.getRent() > 0 ? R.string.text_pay_rent1 : R.string.text_back_rent);
                        et_bill_rent.setText(StringUtils.double2Str(Math.abs(bill.getRent())));
                        // A fee in list is updated only when both its fee id and fee type match a
                        // returned detail. A negative new price gets the "退" prefix, so price -30
                        // for name X gives "退X". The prefix is applied to the response's name, so
                        // repeated date changes never stack it.
                        if (list != null && info.getDetails().size() > 0) {
                            for (FeeInfo fee : list)
                                for (FeeInfo feeInfo : info.getDetails())
                                    if (fee.getFeeId() == feeInfo.getFeeId() && fee.getFeeType() == feeInfo.getFeeType()) {
                                        fee.setPrice(feeInfo.getPrice());
                                        fee.setTotalMoney(feeInfo.getTotalMoney());
                                        fee.setFeeName(fee.getPrice() < 0 ? "退" + feeInfo.getFeeName() : feeInfo.getFeeName());
                                    }
                            // The change container is cleared and rebuilt from list, so its rows
                            // show the recomputed fees.
                            ll_fee_change_content.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                            ll_fee_change_content.removeAllViews();
                            for (FeeInfo fee : list)
                                FeeUtils.addFeeItem(mContext, fee, ll_fee_change_content);
                        }
                    }
                })).start();
    }

    private void updBill() {
        showLoading();
        List<FeeInfo> fees = new ArrayList<>();
        // Each of the derated and receivable groups passes its load-time snapshot and the fees now
        // in its container to BillUtils.getStatusList. The results are merged into one list.
        fees.addAll(BillUtils.getStatusList(copyDeratedFees, FeeUtils.getFeesByLayout(ll_fee_derated_content)));
        fees.addAll(BillUtils.getStatusList(copyReceivableFees, FeeUtils.getFeesByLayout(ll_fee_receivable_content)));
        // Deposit rows are editable and collected only for clearing bills. Other bills start from
        // an empty list, so only the change rows are sent.
        List<FeeInfo> otherFees = isCleanBill ? FeeUtils.getFeesByLayout(ll_fee_deposits) : new ArrayList<>();
        otherFees.addAll(FeeUtils.getFeesByLayout(ll_fee_change_content));
        // Rent and pledge are read from the edit fields. The last argument recomputes the clearing
        // flag from bill index 2.
        BillApi.getInstance()
                .updBill(bill, et_bill_rent.getDouble(), et_bill_pledge.getDouble(),
                        view_remark.getRemark(), otherFees, fees, bill.getDataType(),
                        view_attach_bill.getAttachBill(), bill.getBillIndex() == 2)
                .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object object) {
                        // Before closing, event 402 with an empty payload is posted on the shared
                        // bus for any subscribers.
                        RxBus.getDefault().post(new RxBusEvent<>(402, ""));
                        ToolUtils.Toast_S("修改成功");
                        hideLoading();
                        finish();
                    }
                });
    }
}
