/*
 * Builds and submits one bookkeeping entry: the user picks what it relates to (property, tenant or
 * neither), a fee type from `fees`, an amount on `view_kb`, and account details in a child
 * `ToAccountEditFragment`. The three tab views in `abouts` drive `setAbout`, which decides whether
 * `info` must come back from `FinanceAddSelHActivity` through `onActivityResult`. A keyboard press
 * calls `financeAdd`, which validates the selections, posts the bill through `FinanceApi` and
 * broadcasts the result on `RxBus`. The host must call `setIncomes` or `setExpenses` before the
 * fee dialog has anything to offer.
 */
package com.dravolio.enterprise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseFragment;
import com.dravolio.enterprise.activity.finance.FinanceAddSelHActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.FeeUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.FinanceAddKeyboardView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName FinanceAddFragment
 * @Description 记账主页面，房源，租客selector  FeeSelector
 */
public class FinanceAddFragment extends BaseFragment {

    @BindView(R.id.tv_room)
    public TextView tv_room;
    @BindView(R.id.tv_customer)
    public TextView tv_customer;
    @BindView(R.id.tv_other)
    public TextView tv_other;
    @BindView(R.id.stv_about)
    public SuperTextView stv_about;
    @BindView(R.id.stv_fee_name)
    public SuperTextView stv_fee_name;
    @BindView(R.id.view_kb)
    public FinanceAddKeyboardView view_kb;

    /**
     * Tab views in index order room, customer, other; `setAbout(int)` uses its argument as an
     * index here, so the order must stay in step with the values 0, 1 and 2 used there.
     */
    public List<TextView> abouts;

    /**
     * Sent to the keyboard and the selection screen, and mapped to the bill direction in
     * `financeAdd` (income 0, expense 1).
     */
    private boolean isIncome = true;
    private List<FeeInfo> fees = new ArrayList<>();
    /**
     * Fee chosen in the dialog; `null` until one is picked and again after `saveAgain`, which
     * makes `financeAdd` refuse to submit.
     */
    private FeeInfo fee;
    /**
     * Related property or tenant returned by the selection screen; `setAbout` sets it to `null`
     * for tabs 0 and 1, forcing a new pick, and to an empty `RoomInfo` for tab 2.
     */
    private RoomInfo info;

    //fl_content
    private ToAccountEditFragment toAccountEditFragment;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_finance_add;
    }

    @Override
    protected void initView() {
        // All five views share one listener that dispatches on view id.
        tv_room.setOnClickListener(onClickListener);
        tv_customer.setOnClickListener(onClickListener);
        tv_other.setOnClickListener(onClickListener);
        stv_about.setOnClickListener(onClickListener);
        stv_fee_name.setOnClickListener(onClickListener);
        abouts = new ArrayList<>();
        abouts.add(tv_room);
        abouts.add(tv_customer);
        abouts.add(tv_other);
        // Starts on the room tab, matching the default `isAboutHouse = true`.
        tv_room.setSelected(true);
        initToAccountFragment();
        view_kb.addItemClickListener(new FinanceAddKeyboardView.ItemClickListener() {
            @Override
            public void itemClick(int type) {
                financeAdd(type);
            }
        });

    }

    /**
     * Puts a fresh account editor, seeded with an empty `ToAccountInfo`, into `fl_content`;
     * `financeAdd` reads its `getInfo()` and `saveAgain` calls its `clean()`, so it must exist
     * before the keyboard can submit.
     */
    private void initToAccountFragment() {
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        toAccountEditFragment = ToAccountEditFragment.newInstance(new ToAccountInfo());
        mFragmentTransaction.replace(R.id.fl_content, toAccountEditFragment);
        mFragmentTransaction.commit();
    }

    /**
     * Fills the shared `fees` list from the income types so the fee dialog can list them.
     */
    public void setIncomes(List<IncomeTypeBean.IncomeType> list) {
        FeeUtils.getFeesByIncome(list, fees, null, false);
    }

    public void setExpenses(List<ExpensesTypeBean.ExpensesType> list) {
        FeeUtils.getFeesByExpense(list, fees, null, false);
    }

    /**
     * The keyboard is told as well, so both stay in step on income versus expense.
     */
    public void setIncome(boolean income) {
        isIncome = income;
        view_kb.setIncome(isIncome);
    }

    /**
     * Receives the fee picked in the single-choice dialog and shows its name on the fee row.
     */
    DialogUtils.CallBack cb_fee = o -> {
        fee = (FeeInfo) o;
        stv_fee_name.setRightString(fee.getFeeName());
    };
    private boolean isAboutHouse = true;

    View.OnClickListener onClickListener = view -> {
        // Drops repeated taps that come too fast, so the selection screen or dialog is not opened
        // twice.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_room:
                setAbout(0);
                break;
            case R.id.tv_customer:
                setAbout(1);
                break;
            case R.id.tv_other:
                setAbout(2);
                break;
            case R.id.stv_about:
                Intent intent = new Intent(mContext, FinanceAddSelHActivity.class);
                intent.putExtra("isAboutHouse", isAboutHouse);
                intent.putExtra("isIncome", isIncome);
                // Request code 0 is what `onActivityResult` checks to accept the returned room.
                startActivityForResult(intent, 0);
                break;
            case R.id.stv_fee_name:
                DialogUtils.showIncomeOrExpensesSingle(mContext, R.string.text_cost, fees, cb_fee);
                break;
        }
    };

    /**
     * Switches the relation tab: 0 is property, 1 is tenant, 2 is neither. For example,
     * `setAbout(2)` hides the relation row and sets `info` to an empty `RoomInfo`, so the check in
     * `financeAdd` passes without a selection. `setAbout(1)` shows the tenant prompt and clears
     * `info`.
     */
    private void setAbout(int about) {
        isAboutHouse = about == 0;
        for (int i = 0; i < abouts.size(); i++) {
            abouts.get(i).setSelected(false);
        }
        abouts.get(about).setSelected(true);
        stv_about.setVisibility(about == 2 ? View.GONE : View.VISIBLE);
        stv_about.setLeftString(about == 0 ? "房源" : "租客");
        stv_about.setRightString(about == 0 ? "请选择关联房源" : "请选择关联租客");
        if (about == 2) {
            info = new RoomInfo();
        } else info = null;
    }

    private void financeAdd(int type) {
        // Uses `OtherBillAddFragment`'s fast-click guard, so a double press does not submit the
        // same bill twice.
        if (OtherBillAddFragment.isFastClick()) return;
        double money = Double.parseDouble(view_kb.getMoney());
            // The checks run in order: relation (only while the row is visible), then fee, then a
            // non-zero amount. The first one that fails shows its prompt and stops.
            if (info == null && stv_about.getVisibility() == View.VISIBLE) {
                ToolUtils.Toast_S(isAboutHouse ? "请选择关联房源" : "请选择关联租客");
                return;
            }
            if (fee == null) {
                ToolUtils.Toast_S("请选择费用");
                return;
            }

            if (money == 0) {
                ToolUtils.Toast_S("金额不能为0");
                return;
            }


            // An expense is sent as 1 and an income as 0, together with the fee id, the amount and
            // the account details from the child editor. The subscription is disposed when the
            // fragment is destroyed.
            FinanceApi.getInstance()
                    .addOtherBill(info, !isIncome ? 1 : 0, fee.getFeeId(), money,
                            toAccountEditFragment.getInfo()
                    ).compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribe(new BaseObserver(mContext) {
                        @Override
                        protected void onHandleSuccess(Object t) {
                            ToolUtils.Toast_S("添加成功");
                            // Type 1 clears the form so another entry can be made at once. Every
                            // success then posts event 902 carrying the keyboard type.
                            if (type == 1)
                                saveAgain();
                            RxBus.getDefault().post(new RxBusEvent(902, type));
                        }
                    });

    }

    /**
     * Puts the form back to its starting state: room tab, fee placeholder text, empty account
     * editor and keyboard, no fee and no relation.
     */
    private void saveAgain() {
        setAbout(0);
        stv_fee_name.setRightString("请选择费用");
        toAccountEditFragment.clean();
        view_kb.clean();
        fee = null;
        this.info = null;
        // Clears the checked flag on every fee, so the next dialog opens with nothing marked.
        for (FeeInfo info : fees) {
            info.setChecked(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds the relation label from the house name, adding "-room" when a room name exists
        // and "-customer" only on the tenant tab. For example, house H, room R and customer C on
        // the tenant tab give "H-R-C"; on the property tab they give "H-R".
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            info = (RoomInfo) data.getSerializableExtra("roomInfo");
            String s = info.getHouseName();
            if (!StringUtils.isEmpty(info.getRoomName()))
                s += "-" + info.getRoomName();
            if (!isAboutHouse && !StringUtils.isEmpty(info.getCustomerName()))
                s += "-" + info.getCustomerName();
            stv_about.setRightString(s);
        }
    }
}
