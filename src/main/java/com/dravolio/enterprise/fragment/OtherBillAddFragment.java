/*
 * Provides a form that either creates a new "other" bill or edits an existing BillInfo passed in
 * the arguments. initView wires the switches and calls initData, which copies the bill's values
 * (or the defaults held in the fields) into the views and, when editing, loads income or expense
 * types so the current category can be pre-checked. Click handlers open dialogs and activities
 * whose callbacks and results write back into the shared fields and labels. otherBillAdd and
 * otherBillModify validate the form, send it through FinanceApi and post an RxBus event on
 * success. Bills with toAccountStatus 1 are edited through an embedded ToAccountEditFragment
 * instead of the schedule fields.
 */
package com.dravolio.enterprise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.activity.bill.OtherBillRepeatOverDateActivity;
import com.dravolio.enterprise.activity.finance.FinanceAddSelHActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.ReceiptPathInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.utils.dialog.BillDialogUtil;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class OtherBillAddFragment extends BaseFragment {
    /**
     * Read from the "otherBill" argument in onCreateView; null means a new bill is being added,
     * non-null switches the form into edit mode.
     */
    BillInfo otherBill;
    private boolean isIncome = true;
    private RoomInfo info;
    private FeeInfo fee;
    private double money;
    /**
     * The fields from here to remindM hold the form defaults for a new bill: monthly (unit 2)
     * repetition every 1 period, no end date, and a reminder 1 day ahead at 20:10. initData
     * overwrites them from otherBill when editing.
     */
    private String beginDate = CalendarUtils.getDateStrByFormat();
    private boolean isRepeat = true;
    private int settlementCycle = 1;
    private int settlementUnit = 2;
    private String endDate = "永不结束";
    private boolean isRemind = true;
    private int remindD = 1;
    private int remindH = 20;
    private int remindM = 10;
    private String remark;
    /**
     * Either 0 or, for an edited bill already marked 1, the bill's value; getModifyBill branches
     * on it.
     */
    private int toAccountStatus  =0;


    /**
     * Debounce for the submit methods with its own timestamp, separate from ToolUtils.isFastClick
     * used by onClick. A blocked call does not update lastClickTime, so calls at 0 ms and 1500 ms
     * give false then true, and a call at 2500 ms is measured from 0 and passes. The first call
     * passes because lastClickTime starts at 0. A gap of exactly 0 ms is not blocked.
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    private static long lastClickTime;

    @BindView(R.id.stv_bill_name)
    SuperTextView stv_bill_name;

    //收款方式相关
    List<ReceiptPathInfo> receiptPathList;
    /**
     * Empty until RxBus event 103 arrives; then holds one receipt path name per entry of
     * receiptPathList, in the same order.
     */
    String[] items = new String[]{};


    @BindView(R.id.et_money)
    public DecimalLimit2EditText et_money;
    @BindView(R.id.tv_money_unit)
    public TextView tv_money_unit;
    @BindView(R.id.stv_date)
    public SuperTextView stv_date;
    @BindView(R.id.stv_repeat)
    public SuperTextView stv_repeat;
    @BindView(R.id.stv_periods)
    public SuperTextView stv_periods;
    @BindView(R.id.stv_fee_name)
    public SuperTextView stv_fee_name;
    @BindView(R.id.stv_clean_date)
    public SuperTextView stv_clean_date;
    @BindView(R.id.stv_remind)
    public SuperTextView stv_remind;
    @BindView(R.id.stv_remind_time)
    public SuperTextView stv_remind_time;
    @BindView(R.id.view_remark)
    public RemarkView view_remark;
    @BindView(R.id.stv_about)
    public SuperTextView stv_about;
    @BindView(R.id.tv_room)
    public TextView tv_room;
    @BindView(R.id.tv_customer)
    public TextView tv_customer;
    @BindView(R.id.tv_other)
    public TextView tv_other;
    @BindView(R.id.ll_about)
    public LinearLayout ll_about;//如果是修改账单 gone
    @BindView(R.id.ll_un_to_account)
    public LinearLayoutCompat ll_un_to_account;

    /**
     * The order room, customer, other matches the index passed to setAbout, so index 0, 1 and 2
     * pick the matching tab.
     */
    public List<TextView> abouts;


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_other_bill_add;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Reads the arguments before super.onCreateView, so otherBill is already set when initView
        // and initData run.
        if (bundle != null) otherBill = (BillInfo) getArguments().getSerializable("otherBill");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        abouts = new ArrayList<>();
        abouts.add(tv_room);
        abouts.add(tv_customer);
        abouts.add(tv_other);
        // Marks the room tab selected without calling setAbout, so isAboutHouse keeps its default
        // true and info stays null until a room is picked.
        tv_room.setSelected(true);

        // Toggling repeat shows or hides the period, end date and per-period unit label together.
        // The stored isRepeat field is not changed; the submit methods read the switch directly.
        stv_repeat.setSwitchCheckedChangeListener((buttonView, isChecked) -> {
            stv_periods.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            stv_clean_date.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            tv_money_unit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });
        stv_remind.setSwitchCheckedChangeListener((buttonView, isChecked) ->
                stv_remind_time.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        initData();
    }


    //修改界面的时候需要
    private void initData() {
        if (otherBill != null) {
            // An unsettled bill (status 0) shows its price, a settled one its total money. Both
            // are made positive, so an expense stored as a negative amount still shows as a
            // positive number.
            money = Math.abs(otherBill.getToAccountStatus() == 0 ? otherBill.getPrice() : otherBill.getTotalMoney());
            isRepeat = otherBill.getIsRepeat() == 1;
            beginDate = otherBill.getBeginDate();
            // An empty end date from the server becomes the "永不结束" label, the same sentinel
            // getModifyBill turns back into "" on save.
            endDate = otherBill.getEndDate().equals("") ? "永不结束" : otherBill.getEndDate();
            settlementCycle = otherBill.getSettlementCycle();
            settlementUnit = otherBill.getSettlementUnit();
            isRemind = otherBill.getRemindStatus() == 1;
            remindD = otherBill.getRemindDays();
            remindH = otherBill.getRemindHour();
            remindM = otherBill.getRemindMinute();
            remark = otherBill.getRemark();
            // Categories 0 and 2 count as income and everything else as expense. Adding sends 2
            // for income and 3 for expense.
            setIncome(otherBill.getBillCategory() == 2||otherBill.getBillCategory() == 0);

            // Builds a label such as house-room-customer, adding each part only when it is not
            // empty.
            String bean = otherBill.getHouseName();
            if (!TextUtils.isEmpty(otherBill.getRoomName())) bean = bean + "-" + otherBill.getRoomName();
            if (!TextUtils.isEmpty(otherBill.getCustomerName())) bean = bean + "-" + otherBill.getCustomerName();
            stv_bill_name.setLeftString(bean);
            stv_fee_name.setRightString(otherBill.getCategoryName());

            stv_bill_name.setVisibility(View.VISIBLE);
            // In edit mode the link to a house or tenant is fixed, so the tab row and selector are
            // hidden. With stv_about gone, otherBillAdd's link check would not apply.
            ll_about.setVisibility(View.GONE);
            stv_about.setVisibility(View.GONE);
            // The type list loads asynchronously; setIncomes or setExpenses then fills fees and
            // checks the bill's current category, so fees may still be empty if the fee dialog
            // opens before the reply.
            if (isIncome)
                CommonApiUtils.getIncomeTypeList(mContext, res -> {
                    setIncomes((List) res);
                });
            else CommonApiUtils.getExpensesType(mContext, res -> {
                setExpenses((List) res);
            });
            // For an already-settled bill the unsettled-only section and remark view are hidden,
            // and the settlement details are edited in the child fragment.
            if(otherBill.getToAccountStatus()==1){
                ll_un_to_account.setVisibility(View.GONE);
                view_remark.setVisibility(View.GONE);
                toAccountStatus = otherBill.getToAccountStatus();
                initToAccountFragment();
            }
        }

        et_money.setText(StringUtils.double2Str(money));
        tv_money_unit.setText("元/" + (settlementUnit == 2 ? "月" : "年"));
        // The unit label is shown only when editing an unsettled repeating bill; for a new bill it
        // starts hidden and appears when the repeat switch changes.
        tv_money_unit.setVisibility(isRepeat&&otherBill!=null&&otherBill.getToAccountStatus()==0 ? View.VISIBLE : View.GONE);
        stv_date.setRightString(beginDate);
        stv_repeat.setSwitchIsChecked(isRepeat);
        stv_periods.setRightString(settlementCycle + "" + (settlementUnit == 2 ? "月" : "年"));
        stv_clean_date.setRightString(endDate);
        stv_remind.setSwitchIsChecked(isRemind);
        // Formats the reminder as days ahead plus an HH:mm time, e.g. 20 and 10 give 20:10.
        stv_remind_time.setRightString(getString(R.string.text_remind_time_tip,
                remindD, CalendarUtils.getDateStrByFormat(remindH + ":" + remindM, "HH:mm")));
        view_remark.setRemark(remark);
    }

    /**
     * Checks the first fee whose id equals the edited bill's category id, so the single-choice
     * dialog opens with it selected. It does nothing when adding.
     */
    private void setCurrFeeInfo() {
        if (otherBill == null) return;
        for (FeeInfo feeInfo : fees) {
            if (feeInfo.getFeeId() == otherBill.getCategoryId()) {
                feeInfo.setChecked(true);
                break;
            }
        }
    }

    private List<FeeInfo> fees = new ArrayList<>();

    public void setIncomes(List<IncomeTypeBean.IncomeType> incomes) {
        // Both setters fill the shared fees list through FeeUtils and then mark the current
        // category.
        FeeUtils.getFeesByIncome(incomes, fees, null, false);
        setCurrFeeInfo();
    }

    public void setExpenses(List<ExpensesTypeBean.ExpensesType> expenses) {
        FeeUtils.getFeesByExpense(expenses, fees, null, false);
        setCurrFeeInfo();
    }

    public void setIncome(boolean isIncome) {
        this.isIncome = isIncome;
        stv_date.setLeftString(isIncome ? "应收日期" : "应付日期");
    }

    private ToAccountInfo toAccountInfo;
    private ToAccountEditFragment fragment;

    /**
     * Copies the bill's settlement date, receipt path, pay remark and voucher images into a
     * ToAccountInfo and shows it in R.id.fl_content. getModifyBill later reads the edited values
     * back through fragment.getInfo().
     */
    private void initToAccountFragment() {
        toAccountInfo = new ToAccountInfo();
        toAccountInfo.setPayData(otherBill.getToAccountDate());
        toAccountInfo.setPayPathId(otherBill.getReceiptPathId());
        toAccountInfo.setPayPathName(otherBill.getReceiptPathName());
        toAccountInfo.setPayRemark(otherBill.getPayRemark());
        toAccountInfo.setPayVoucher(otherBill.getPayVoucherImages());
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = ToAccountEditFragment.newInstance(toAccountInfo);
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    @OnClick({R.id.tv_room, R.id.tv_customer, R.id.tv_other, R.id.stv_about, R.id.stv_fee_name,
            R.id.stv_date, R.id.stv_periods, R.id.stv_clean_date, R.id.stv_remind_time,
            R.id.stv_to_account_date, R.id.stv_to_account_path})
    public void onClick(View v) {
        // One guard covers all clicks in this method, so two quick taps on different views still
        // drop the second.
        if (ToolUtils.isFastClick()) return;
        int i = v.getId();
        if (i == R.id.stv_about) {
            Intent intent = new Intent(mContext, FinanceAddSelHActivity.class);
            // Request code 0; the result is handled in onActivityResult, which builds the label
            // from the returned RoomInfo.
            intent.putExtra("isAboutHouse", isAboutHouse);
            intent.putExtra("isIncome", isIncome);
            startActivityForResult(intent, 0);
        } else if (i == R.id.stv_date) {
            DialogUtils.ShowDateDialog(mContext, stv_date.getRightView(),
                    isIncome ? R.string.text_receipt_date1 : R.string.text_pay_date2, 0, "", null);
        } else if (i == R.id.stv_clean_date) {
            actionOverDate();
        } else if (i == R.id.stv_remind_time) {
            showRemindTime();
        } else if (i == R.id.stv_fee_name) {
            DialogUtils.showIncomeOrExpensesSingle(mContext, R.string.text_cost, fees, cb_fee);
        } else if (i == R.id.stv_periods) {
            BillDialogUtil.showOtherBillPeriods(mContext, R.string.text_periods, settlementCycle, settlementUnit, periodsCallBack);
        } else if (i == R.id.tv_room) {
            setAbout(0);
        } else if (i == R.id.tv_customer) {
            setAbout(1);
        } else if (i == R.id.tv_other) {
            setAbout(2);
        }
    }

    //0.房源  1.租客   2.其他
    private boolean isAboutHouse = true;

    /**
     * Index 0 links a house and 1 a tenant; both keep the selector visible and reset info to null
     * so a new choice is required. Index 2 hides the selector and uses an empty RoomInfo, which
     * lets otherBillAdd's link check pass.
     */
    private void setAbout(int index) {
        isAboutHouse = index == 0;
        for (int i = 0; i < abouts.size(); i++) {
            abouts.get(i).setSelected(false);
        }
        abouts.get(index).setSelected(true);

        stv_about.setVisibility(index == 2 ? View.GONE : View.VISIBLE);
        stv_about.setLeftString(index == 0 ? "房源" : "租客");
        stv_about.setRightString(index == 0 ? "请选择关联房源" : "请选择关联租客");
        if (index == 2) info = new RoomInfo();
        else info = null;
    }

    /**
     * Keeps the chosen FeeInfo; otherBillAdd refuses to submit while it is null, and getModifyBill
     * falls back to the original category id.
     */
    DialogUtils.CallBack cb_fee = selected -> {
        fee = (FeeInfo) selected;
        stv_fee_name.setRightString(fee.getFeeName());
    };

    /**
     * Passes the current begin and end date labels so the end-date screen can start from them.
     * Request code 1 returns "overDate" to onActivityResult.
     */
    private void actionOverDate() {
        Intent intent = new Intent(mContext, OtherBillRepeatOverDateActivity.class);
        intent.putExtra("startDate", stv_date.getRightString());
        intent.putExtra("overDate", stv_clean_date.getRightString());
        startActivityForResult(intent, 1);
    }

    //选择 重复周期 的回调
    DialogUtils.CallBack periodsCallBack = selected -> {
        // The dialog returns {cycle, unit}; unit 2 is shown as months and any other value as
        // years, e.g. {3, 2} shows 3 months and sets the amount unit to per month.
        int[] selectedList = (int[]) selected;
        settlementCycle = selectedList[0];
        settlementUnit = selectedList[1];
        stv_periods.setRightString(settlementCycle + ""
                + (settlementUnit == 2 ? "月" : "年"));
        tv_money_unit.setText("元/" + (settlementUnit == 2 ? "月" : "年"));
    };
    //选择 提醒日期 的回调
    DialogUtils.CallBack remindDateCb = selected -> {
        // The dialog returns {days, hour, minute}, kept for submission. The label itself is passed
        // to the dialog as a view and is not updated here.
        int[] selectedList = (int[]) selected;
        remindD = selectedList[0];
        remindH = selectedList[1];
        remindM = selectedList[2];
    };

    private void showRemindTime() {
        DialogUtils.ShowRemindDialog(mContext, R.string.text_remind_time, stv_remind_time.getRightView(),
                remindD, remindH, remindM, remindDateCb);
    }

    // 添加其他账单
    public void otherBillAdd() {
        if (isFastClick()) return;
        // The check applies only while the selector is visible, that is the house or tenant tab
        // without a chosen RoomInfo.
        if (info == null && stv_about.getVisibility() == View.VISIBLE) {
            ToolUtils.Toast_S(isAboutHouse ? "请选择关联房源" : "请选择关联租客");
            return;
        }
        if (fee == null) {
            ToolUtils.Toast_S("请选择费用");
            return;
        }
        if (et_money.getDouble() == 0) {
            ToolUtils.Toast_S("金额不能为0");
            return;
        }
        // When repeating with a real end date, the begin date must not be later than the end date.
        // Equal dates pass because only a compare result above 0 is rejected.
        if (stv_repeat.getSwitchIsChecked() && !stv_clean_date.getRightString().equals("永不结束")
                && CalendarUtils.compare(stv_date.getRightString(), stv_clean_date.getRightString()) > 0) {
            ToolUtils.Toast_S("结束重复日期不能小于" + (isIncome ? "应收" : "应付") + "日期");
            return;
        }
        showLoading();
        // Income is sent as category 2 and expense as 3. The repeat and remind flags come from the
        // switches, not from the isRepeat and isRemind fields. The request is disposed when the
        // fragment is destroyed.
        FinanceApi.getInstance()
                .addNewOtherBill(info, isIncome ? 2 : 3, fee.getFeeId(),
                        et_money.getDouble(), stv_date.getRightString(),
                        stv_repeat.getSwitchIsChecked(), settlementCycle,
                        settlementUnit, stv_clean_date.getRightString(),
                        stv_remind.getSwitchIsChecked(), remindD, remindH, remindM, view_remark.getRemark())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        ToolUtils.Toast_S("添加成功");
                        // Posts key 902 with data 0 so listeners can react to the new bill.
                        RxBus.getDefault().post(new RxBusEvent<Integer>(902, 0));
                    }
                });
    }

    //修改其他账单
    public void otherBillModify() {
        if (isFastClick()) return;
        // Editing skips the link and fee checks, since the link is fixed and a missing fee falls
        // back to the original category.
        if (et_money.getDouble() == 0) {
            ToolUtils.Toast_S("金额不能为0");
            return;
        }
        if (stv_repeat.getSwitchIsChecked() && !stv_clean_date.getRightString().equals("永不结束")
                && CalendarUtils.compare(stv_date.getRightString(), stv_clean_date.getRightString()) > 0) {
            ToolUtils.Toast_S("结束重复日期不能小于" + (isIncome ? "应收" : "应付") + "日期");
            return;
        }

        showLoading();
        FinanceApi.getInstance().otherBillModify(getModifyBill())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        // Posts key 905 with no data after a successful edit.
                        RxBus.getDefault().post(new RxBusEvent<Integer>(905, null));
                    }
                });
    }

    /**
     * Builds a request holding only the fields the edit mode allows. Unsettled bills send the
     * schedule and reminder values, with "永不结束" mapped back to an empty end date. Settled bills
     * send the payment details from the child fragment, which exists only when initData saw status
     * 1.
     */
    private BillInfo getModifyBill() {
        BillInfo info = new BillInfo();
        info.setOtherBillId(otherBill.getOtherBillId());
        if (fee != null) {
            info.setCategoryId(fee.getFeeId());//费用id
        } else {
            info.setCategoryId(otherBill.getCategoryId());//费用id
        }
        info.setTotalMoney(et_money.getDouble());//金额
        info.setToAccountStatus(toAccountStatus);
        info.setRemark(view_remark.getRemark());
        if (toAccountStatus == 0) {
            info.setBeginDate(stv_date.getRightString());//开始日期
            info.setEndDate(stv_clean_date.getRightString().equals("永不结束") ? "" : stv_clean_date.getRightString());//结束日期
            info.setIsRepeat(stv_repeat.getSwitchIsChecked() ? 1 : 0);//是否重复 0否1是
            info.setSettlementCycle(settlementCycle);//结算周期
            info.setSettlementUnit(settlementUnit);//结算单位 1年  2月
            info.setRemindStatus(stv_remind.getSwitchIsChecked() ? 1 : 0);//是否提醒 0否1是
            info.setRemindDays(remindD);//提前n天
            info.setRemindHour(remindH);//时
            info.setRemindMinute(remindM);//分
        } else {
            toAccountInfo = fragment.getInfo();
            info.setReceiptPathId(toAccountInfo.getPayPathId());//支付方式
            info.setToAccountDate(toAccountInfo.getPayData());//入账日期
            info.setPayRemark(toAccountInfo.getPayRemark());//入账备注
            info.setPayVoucherImages(toAccountInfo.getPayVoucher());//支付凭证
        }
        return info;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave the current selection untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    info = (RoomInfo) data.getSerializableExtra("roomInfo");
                    String tagName = info.getHouseName();
                    if (!StringUtils.isEmpty(info.getRoomName())) tagName = tagName + "-" + info.getRoomName();
                    // The tenant name is appended only on the tenant tab, e.g.
                    // house-room-customer, while the house tab shows house-room.
                    if (!isAboutHouse && !StringUtils.isEmpty(info.getCustomerName())) tagName = tagName + "-" + info.getCustomerName();
                    stv_about.setRightString(tagName);
                    break;
                case 1:
                    stv_clean_date.setRightString(data.getStringExtra("overDate"));
            }
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent stickyEvent) {
        super.acceptRxBus(stickyEvent);
        switch (stickyEvent.getRxBusKey()) {
            case 103:
                // Key 103 carries the receipt path list; the names are copied into items in list
                // order and the loading indicator is hidden.
                receiptPathList = (List<ReceiptPathInfo>) stickyEvent.getRxBusData();
                items = new String[receiptPathList.size()];
                for (int i = 0; i < receiptPathList.size(); i++) {
                    items[i] = receiptPathList.get(i).getReceiptPathName();
                }
                hideLoading();
                break;
        }
    }


}
