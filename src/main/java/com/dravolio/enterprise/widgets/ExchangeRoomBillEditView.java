/*
 * Editable form for a room-exchange bill. setData loads an AttachBillInfo into deposit and rent
 * fields and four fee containers, each filled from the bill's detail list filtered by fee type.
 * getAttachBill later reads the fields and containers back into the same object. The two add
 * buttons start a chain: fetch the expense or income types, let the user pick several in a dialog,
 * then append the picks as editable rows. Snapshots of the type 4 and type 5 fees taken in setData
 * are kept so that getAttachBill can pass them along with the edited rows.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.setting.AttachBillInfo;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExchangeRoomBillEditView extends ConstraintLayout {

    TextView tv_change_room;
    LinearLayoutCompat ll_attach_top, ll_attach_deposit_fees, ll_attach_fees, ll_attach_expend_fees, ll_attach_income_fees;
    SuperTextView stv_add_attach_expend_fee, stv_add_attach_income_fee;
    DecimalLimit2EditText et_attach_bill_pledge, et_attach_bill_rent;

    private AttachBillInfo billInfo;
    private Context context;

    /**
     * Candidate list for the expense picker. It is filled by FeeUtils.getFeesByExpense from the
     * API result and the fees already in the expense container, before the dialog shows it.
     */
    private List<FeeInfo> expendFees = new ArrayList<>();

    /**
     * Runs when the expense dialog returns a selection. Each picked fee is appended as an editable
     * row after the existing ones, so earlier rows stay.
     */
    DialogUtils.CallBack<List<FeeInfo>> ExpensesTypeSelect_CB = selected -> {
        for (FeeInfo feeInfo : selected) {
            FeeUtils.addFeeItem(context, feeInfo, ll_attach_expend_fees);
        }
    };

    /**
     * Invoked by CommonApiUtils.getExpensesType after the expense button is tapped. A null result
     * ends the chain and no dialog opens. Otherwise the candidate list is built and the
     * multi-select dialog opens with ExpensesTypeSelect_CB as its handler.
     */
    CommonApiUtils.CallBack<List<ExpensesTypeBean.ExpensesType>> expensesTypeCallBack = result -> {
        if (result != null) {
            FeeUtils.getFeesByExpense(result, expendFees, FeeUtils.getFeesByLayout(ll_attach_expend_fees), false);
            DialogUtils.showIncomeOrExpensesMultiple(context, R.string.text_pay_temp, expendFees, ExpensesTypeSelect_CB);
        }
    };
    private List<FeeInfo> incomeFees = new ArrayList<>();

    DialogUtils.CallBack<List<FeeInfo>> IncomeTypeSelect_CB = selected -> {
        for (FeeInfo feeInfo : selected) {
            FeeUtils.addFeeItem(context, feeInfo, ll_attach_income_fees);
        }
    };

    /**
     * Income counterpart of expensesTypeCallBack: the same steps, using the income type list,
     * incomeFees, the income container and IncomeTypeSelect_CB.
     */
    CommonApiUtils.CallBack<List<IncomeTypeBean.IncomeType>> incomeTypesCallBack = result -> {
        if (result != null) {
            FeeUtils.getFeesByIncome(result, incomeFees, FeeUtils.getFeesByLayout(ll_attach_income_fees), false);
            DialogUtils.showIncomeOrExpensesMultiple(context, R.string.text_get_temp, incomeFees, IncomeTypeSelect_CB);
        }
    };
    /**
     * Working lists and snapshots for type 4 and type 5 fees. createExpendFees and
     * createIncomeFees replace all four with fresh lists on every setData.
     */
    private List<FeeInfo> deratedFees = new ArrayList<>();
    private List<FeeInfo> copyDeratedFees = new ArrayList<>();
    private List<FeeInfo> receivableFees = new ArrayList<>();
    private List<FeeInfo> copyReceivableFees = new ArrayList<>();

    public ExchangeRoomBillEditView(Context context) {
        this(context, null);
    }

    public ExchangeRoomBillEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExchangeRoomBillEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_exchange_room_bill_edit, this);
        tv_change_room = (TextView) findViewById(R.id.tv_change_room);
        ll_attach_top = (LinearLayoutCompat) findViewById(R.id.ll_attach_top);
        et_attach_bill_pledge = (DecimalLimit2EditText) findViewById(R.id.et_attach_bill_pledge);
        et_attach_bill_rent = (DecimalLimit2EditText) findViewById(R.id.et_attach_bill_rent);
        ll_attach_deposit_fees = (LinearLayoutCompat) findViewById(R.id.ll_attach_deposit_fees);
        ll_attach_expend_fees = (LinearLayoutCompat) findViewById(R.id.ll_attach_expend_fees);
        ll_attach_fees = (LinearLayoutCompat) findViewById(R.id.ll_attach_fees);
        ll_attach_income_fees = (LinearLayoutCompat) findViewById(R.id.ll_attach_income_fees);
        stv_add_attach_expend_fee = (SuperTextView) findViewById(R.id.stv_add_attach_expend_fee);
        stv_add_attach_income_fee = (SuperTextView) findViewById(R.id.stv_add_attach_income_fee);
        // The callback lambdas read context and the containers only when they run, and only these
        // listeners start them, after initView has assigned those fields.
        stv_add_attach_expend_fee.setOnSuperTextViewClickListener(view -> CommonApiUtils.getExpensesType(context, expensesTypeCallBack));
        stv_add_attach_income_fee.setOnSuperTextViewClickListener(view -> CommonApiUtils.getIncomeTypeList(context, incomeTypesCallBack));
    }

    /**
     * Must run before getAttachBill, which returns null until billInfo is set. Each create step
     * fills only its own container from billInfo's detail list.
     */
    public void setData(AttachBillInfo attachBillInfo) {
        this.billInfo = attachBillInfo;
        tv_change_room.setText("换房结算 金额:" + StringUtils.double2Str(attachBillInfo.getTotalMoney()));
        ll_attach_top.removeAllViews();
        for (Map.Entry<String, String> entry : attachBillInfo.getBillTop().entrySet()) {
            ll_attach_top.addView(BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(),
                    R.color.text_color2, R.color.text_color2, 13, 32));
        }
        // Deposit and rent are shown as absolute values. getAttachBill writes the deposit back
        // negated and the rent as typed. For example, a stored deposit of -1500 shows as 1500 and
        // is returned as -1500, while a stored rent of -800 shows as 800 and is returned as 800.
        et_attach_bill_pledge.setText(StringUtils.double2Str(Math.abs(attachBillInfo.getDeposit())));
        et_attach_bill_rent.setText(StringUtils.double2Str(Math.abs(attachBillInfo.getRent())));
        createDepositFees();
        createExpendFees();
        createAttachFees();
        createIncomeFees();
    }

    private void createDepositFees() {
        // Type 2 rows are picked by FeeUtils.getFeeItemsByType, while the other groups use
        // RoomUtils. The container is hidden when no row matches.
        List<FeeInfo> depositFees = FeeUtils.getFeeItemsByType(billInfo.getDetail(), 2);
        ll_attach_deposit_fees.setVisibility(depositFees.size() > 0 ? VISIBLE : GONE);
        ll_attach_deposit_fees.removeAllViews();
        for (FeeInfo depositFee : depositFees) {
            FeeUtils.addFeeItem(context, depositFee, ll_attach_deposit_fees);
        }
    }

    private void createExpendFees() {
        deratedFees = new ArrayList<>();
        copyDeratedFees = new ArrayList<>();
        deratedFees.addAll(RoomUtils.getFeeItemsByType(billInfo.getDetail(), 4));
        // a deep copy is kept to compare against the edited list later
        BeanUtils.saveObject(context, (ArrayList<?>) deratedFees, "com.dravolio.enterprise.model.Fee_DERATEN_FEE");
        // getAttachBill passes this snapshot, not deratedFees, to BillUtils.getStatusList together
        // with the expense rows as edited.
        copyDeratedFees = (List<FeeInfo>) BeanUtils.readObject(context, "com.dravolio.enterprise.model.Fee_DERATEN_FEE");
        ll_attach_expend_fees.removeAllViews();
        for (FeeInfo deratedFee : deratedFees) {
            FeeUtils.addFeeItem(context, deratedFee, ll_attach_expend_fees);
        }
    }

    /**
     * Types 1, 0 and 3 are shown in that order. Type 1 rows are built read-only by
     * createBillFeeView, and the others are editable. This list is cleared first, so setData can be
     * repeated.
     */
    private void createAttachFees() {
        List<FeeInfo> thisFees = new ArrayList<>();
        thisFees.addAll(RoomUtils.getFeeItemsByType(billInfo.getDetail(), 1));
        thisFees.addAll(RoomUtils.getFeeItemsByType(billInfo.getDetail(), 0));
        thisFees.addAll(RoomUtils.getFeeItemsByType(billInfo.getDetail(), 3));
        ll_attach_fees.setVisibility(thisFees.size() > 0 ? VISIBLE : GONE);
        ll_attach_fees.removeAllViews();
        for (FeeInfo thisFee : thisFees) {
            if (thisFee.getFeeType() == 1) {
                ll_attach_fees.addView(BillUtils.createBillFeeView(thisFee, context, null, null));
            } else {
                FeeUtils.addFeeItem(context, thisFee, ll_attach_fees);
            }
        }
    }

    private void createIncomeFees() {
        receivableFees = new ArrayList<>();
        copyReceivableFees = new ArrayList<>();
        receivableFees.addAll(RoomUtils.getFeeItemsByType(billInfo.getDetail(), 5));
        // Same save-and-read-back step as createExpendFees, but under its own key, so the two
        // snapshots do not overwrite each other.
        BeanUtils.saveObject(context, (ArrayList<?>) receivableFees, "com.dravolio.enterprise.model.Fee_RECEIVABLE_FEE");
        copyReceivableFees = (List<FeeInfo>) BeanUtils.readObject(context, "com.dravolio.enterprise.model.Fee_RECEIVABLE_FEE");
        ll_attach_income_fees.removeAllViews();
        if (receivableFees.size() > 0) {
            for (FeeInfo receivableFee : receivableFees) {
                FeeUtils.addFeeItem(context, receivableFee, ll_attach_income_fees);
            }
        }
    }

    /**
     * Returns null before setData. Otherwise it changes and returns the same billInfo object given
     * to setData, replacing its detail list with rows collected in this order: deposit, expense,
     * attach, income.
     */
    public AttachBillInfo getAttachBill() {
        if (billInfo == null) {
            return null;
        }
        billInfo.setDeposit(-et_attach_bill_pledge.getDouble());
        billInfo.setRent(et_attach_bill_rent.getDouble());
        List<FeeInfo> feeInfos = new ArrayList<>();
        feeInfos.addAll(FeeUtils.getFeesByLayout(ll_attach_deposit_fees));
        // Expense and income rows are passed with their load-time snapshot through
        // BillUtils.getStatusList, and its result is what gets stored. Deposit and attach rows are
        // stored straight from their containers.
        feeInfos.addAll(BillUtils.getStatusList(copyDeratedFees, FeeUtils.getFeesByLayout(ll_attach_expend_fees)));
        feeInfos.addAll(FeeUtils.getFeesByLayout(ll_attach_fees));
        feeInfos.addAll(BillUtils.getStatusList(copyReceivableFees, FeeUtils.getFeesByLayout(ll_attach_income_fees)));
        billInfo.setDetail(feeInfos);
        return billInfo;
    }


}
