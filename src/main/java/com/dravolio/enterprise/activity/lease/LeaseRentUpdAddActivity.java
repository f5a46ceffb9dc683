/*
 * Builds one rent adjustment for a lease. The user picks the bill period where it takes effect,
 * chooses increase or decrease and amount or percentage, and sees the resulting rent before
 * saving. Candidate bills come from the server by lease id when the lease already has to-account
 * bills; otherwise they are requested from the lease's dates and settlement terms. The chosen bill
 * sets the base rent from earlier adjustments, and changeRentNow turns the entered value into the
 * new rent. saveRentChange then either posts the change to the server or appends it to the
 * passed-in list and returns that list as the activity result.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.LeaseRentChange;
import com.dravolio.enterprise.model.room.RoomRentAdjustBill;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 租金调整 添加调整
 */
public class LeaseRentUpdAddActivity extends BaseActivity {

    private LeaseInfo leaseInfo;
    private SuperTextView stv_bill;
    private TextView tv_save, tv_rent;
    private Button tv_rise, tv_fall, tv_money, tv_percent;
    private Context context;
    /**
     * currRent is the base the adjustment applies to and starts at the lease rent. money is the
     * resulting rent, both shown in tv_rent and saved.
     */
    private double currRent, money; //当前租金
    /**
     * adjust is signed, negative for a decrease. In percentage mode it holds the percent rather
     * than an amount.
     */
    private double adjust; //调整金额
    private DecimalLimit2EditText et_adjust;

    private boolean isRise = true; //租金   升降
    /**
     * isScale is true in percentage mode and false in amount mode.
     */
    private boolean isScale = false; //金额  百分比
    private List<LeaseRentChange> rentChanges; // 租金调整
    /**
     * These are bill periods already used by other adjustments. Matching bills stay listed but
     * cannot be picked.
     */
    private List<Integer> selectBillPeriods;

    List<RoomRentAdjustBill> bills = null;
    private RoomRentAdjustBill billInfo;
    /**
     * arrayIndex is the position in bills of the chosen bill, or -1 until one is picked. It keeps
     * its value when the dialog is closed and reopened.
     */
    private int arrayIndex = -1, billPeriods = 0;//调整期数
    /**
     * rentChangeNum is the amount a percentage works out to and is refreshed only in percentage
     * mode. It replaces changeMoney when the change is kept locally.
     */
    private double rentChangeNum; //调整比例计算金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_rent_upd_add);

        context = this;
        leaseInfo = (LeaseInfo) getIntent().getSerializableExtra("leaseInfo");
        // Both lists are cast without checks, and later code calls methods on them, so the caller
        // must supply both.
        rentChanges = (List<LeaseRentChange>) getIntent().getSerializableExtra("rentChanges");
        selectBillPeriods = (List<Integer>) getIntent().getSerializableExtra("selectBillPeriods");
        currRent = leaseInfo.getRent(); //原始租金

        setTopBarTitle("租金调整");

        bindViews();
        initData();
    }

    private void bindViews() {
        tv_rise = findViewById(R.id.tv_rise);
        tv_fall = findViewById(R.id.tv_fall);
        tv_money = findViewById(R.id.tv_money);
        tv_percent = findViewById(R.id.tv_percent);
        et_adjust = findViewById(R.id.et_adjust);
        tv_rent = findViewById(R.id.tv_rent);

        stv_bill = findViewById(R.id.stv_bill);
        tv_save = findViewById(R.id.tv_save);

        et_adjust.addTextChangedListener(new EditChangedUtils(et_adjust.getId()));
    }

    private void initData() {
        getBillList();
    }

    /**
     * 获取可作为生效账单的账单列表
     * 租期的第一期账单不能作为生效账单
     * 已选过的期数不可再选
     */
    private void getBillList() {
        // bills is replaced at once, so the bill selector sees an empty list until the response
        // arrives.
        bills = new ArrayList<>();
        (leaseInfo.getToAccountBillCount() != 0
                ? LeaseApi.getInstance().getRaiseRentBill(leaseInfo.getLeaseId())
                : LeaseApi.getInstance().getRaiseRentBill(leaseInfo.getLeaseBeginDate(), leaseInfo.getLeaseEndDate(), leaseInfo.getRentNum(), leaseInfo.getSettlementUnit(), leaseInfo.getBillBeginDay()))
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        LeaseRentUpdAddActivity.this.hideLoading();
                        bills.clear();
                        // The response text is parsed as a JSON array of RoomRentAdjustBill.
                        List<RoomRentAdjustBill> billLists = new Gson().fromJson(o.toString(), new TypeToken<List<RoomRentAdjustBill>>() {}.getType());
                        for (RoomRentAdjustBill item : billLists) {
                            item.setEnable(true);
                            // Periods chosen by earlier adjustments are disabled rather than
                            // removed, so they still appear in the dialog with the second text
                            // colour. Period 1 is dropped just below.
                            if (selectBillPeriods.contains(item.getBillPeriods())) {
                                item.setEnable(false);
                            }
                            if (item.getBillPeriods() > 1) {
                                bills.add(item);
                            }
                        }
                    }
                });
    }

    /**
     * 选择生效账单  展示列表
     */
    private void showBillsDialog() {
        // Each row shows the period and its pay dates. The checkbox state and title colour follow
        // the bill's enabled flag.
        BaseSelectAdapter adapter = new BaseSelectAdapter(context, bills, R.layout.item_rent_upd_bill) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                RoomRentAdjustBill bean = (RoomRentAdjustBill) o;

                holder.setText(R.id.tv_title, bean.getBillPeriods() + "期账单");
                holder.setText(R.id.tv_date, LeaseRentUpdAddActivity.this.getString(R.string.text_pay_periods) + ":" +
                        LeaseRentUpdAddActivity.this.getString(R.string.text_to2, bean.getRentBeginDate(), bean.getRentEndDate()));
                holder.setEnable(R.id.cb_check, bean.isEnable());
                holder.setChecked(R.id.cb_check, bean.isChecked());
                holder.setTextColor(R.id.tv_title,
                        bean.isEnable() ? R.color.text_color1 : R.color.text_color2);
            }
        };

        new MaterialDialog.Builder(context)
                .title(R.string.text_bill_sel_hint)
                .adapter(adapter, new LinearLayoutManager(context))
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.text_sure)
                .onPositive((dialog, which) -> {
                    // OK only applies a selection when a row has been tapped at some point;
                    // otherwise it shows the selection hint.
                    if (arrayIndex != -1) {
                        postionSelectTxt(dialog);
                    } else {
                        ToolUtils.Toast_S(R.string.text_bill_sel_hint);
                    }
                }).build().show();

        // The listener is attached after the dialog is shown. Taps on disabled rows are ignored,
        // and a valid tap clears every check before marking that one row.
        adapter.setOnItemClickListener((view, holder, position) -> {
            if (!bills.get(position).isEnable()) return;

            arrayIndex = position;
            adapter.checkAll(false);
            adapter.checkSingle(position);
        });
    }

    private void postionSelectTxt(MaterialDialog dialog) {
        // Fills billInfo and billPeriods from the bill at arrayIndex and recomputes the base rent.
        // It then closes the dialog and shows the preview only if an amount is entered.
        billInfo = bills.get(arrayIndex);
        billPeriods = billInfo.getBillPeriods();
        setCurrBillRent();

        dialog.dismiss();
        tv_rent.setVisibility(et_adjust.getDouble() == 0 || arrayIndex == -1 ? View.GONE :
                View.VISIBLE);
    }

    /**
     * 设置当前账单租金,如果有调整，则设置调整账单租金
     */
    private void setCurrBillRent() {
        stv_bill.setRightString(billInfo.getBillPeriods() + "期账单")
                .setRightTextColor(CommonUtils.getColor(R.color.text_color1));

        //调整计算已调整过的租金
        if (rentChanges.size() > 0) {
            // When earlier adjustments exist, the base becomes what BillUtils.getPreviousRent
            // returns for this period, falling back to the lease rent when that is 0. With no
            // earlier adjustments, currRent keeps the lease rent set in onCreate.
            double previousRent = BillUtils.getPreviousRent(rentChanges, billInfo.getBillPeriods());
            currRent = previousRent == 0 ? leaseInfo.getRent() : previousRent;
            // Recomputes the preview against the new base.
            changeRentNow();
        }
    }

    /**
     * 保存租金调整
     */
    private void saveRentChange() {
        // The checks run in order: a zero adjustment, then no bill picked, then a negative
        // resulting rent. Each one stops the save with a toast.
        if (adjust == 0) {
            ToolUtils.Toast_S("租金未调整");
            return;
        }
        if (arrayIndex == -1) {
            ToolUtils.Toast_S("请选取生效账单");
            return;
        }
        if (money < 0) {
            ToolUtils.Toast_S("调整后租金不能小于0");
            return;
        }
        LeaseRentChange rentChange = new LeaseRentChange();
        rentChange.setBillDate(billInfo.getRentBeginDate());
        rentChange.setRentBeginDate(billInfo.getRentBeginDate());
        rentChange.setRentEndDate(billInfo.getRentEndDate());
        rentChange.setBillPeriods(billInfo.getBillPeriods());
        rentChange.setRent(money);
        rentChange.setChangeMoney(adjust);
        // Percentage mode stores the rate as a fraction, so 5 entered becomes 0.05. Amount mode
        // stores the amount itself.
        rentChange.setChangeRate(isScale ? adjust / 100 : adjust);
        rentChange.setIsScale(isScale ? 1 : 0);
        // type is 1 for a decrease and 0 otherwise.
        rentChange.setType(adjust < 0.0 ? 1 : 0);
        rentChange.setDelStatus(1);
        // A non-null result from the check against the existing changes blocks the save, and the
        // toast names that change's period.
        LeaseRentChange change = getNegRentChange(rentChange);
        if (change != null) {
            ToolUtils.Toast_S(" 调整失败,调整后第" + change.getBillPeriods() + "期账单租金小于0");
            return;
        }
        //已有账单 存储
        if (leaseInfo.getToAccountBillCount() > 0) {
            showLoading();
            LeaseApi.getInstance().addRaiseRent(leaseInfo.getLeaseId(), rentChange)
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(context) {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            ToolUtils.Toast_S("租金调整成功");
                            RxBus.getDefault().post(new RxBusEvent<>(812, ""));
                            LeaseRentUpdAddActivity.this.hideLoading();
                            LeaseRentUpdAddActivity.this.finish();
                        }
                    });
        } else {
            // 无账单 添加调整集合中
            if (rentChange.getIsScale() == 1) {
                // Locally, changeMoney holds the computed amount. For example, 5 percent of a 2000
                // base is stored as 100, with a rate of 0.05.
                rentChange.setChangeMoney(rentChangeNum); //按比例+金额
            }
            addRentChangeSuccess(rentChange);
        }
    }

    /**
     * 确认数据是否符合要求
     */
    private LeaseRentChange getNegRentChange(LeaseRentChange rentChange) {
        // These locals shadow the fields of the same names. Only the change's own period and rent
        // are passed to BillUtils.getUnDelChange.
        int billPeriods = rentChange.getBillPeriods();
        double money = rentChange.getRent();
        return BillUtils.getUnDelChange(rentChanges, money, billPeriods);
    }

    /**
     * 添加调整成功,跳转返回，刷新租金调整方案
     */
    private void addRentChangeSuccess(LeaseRentChange rentChange) {
        // Adds the change to the list received from the intent, then hands the whole list back
        // under "rentChanges" with RESULT_OK.
        rentChanges.add(rentChange);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("rentChanges", (Serializable) rentChanges);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;

        switch (view.getId()) {
            case R.id.tv_save:
                saveRentChange();
                break;
            case R.id.stv_bill:
                // An empty list means either the response had no period above 1 or the response
                // has not arrived yet.
                if (bills.size() > 0) {
                    showBillsDialog();
                } else {
                    ToolUtils.Toast_S("无生效账单,请调整您的租期");
                }
                break;
            case R.id.tv_rise:
                // Each toggle acts only when it changes the state. It then restyles the button
                // pair, which also recomputes the preview.
                if (!isRise) {
                    isRise = !isRise;
                    setSwitchBtn(tv_rise, tv_fall, isRise);
                }
                break;
            case R.id.tv_fall:
                if (isRise) {
                    isRise = !isRise;
                    setSwitchBtn(tv_rise, tv_fall, isRise);
                }
                break;
            case R.id.tv_money:
                if (isScale) {
                    isScale = !isScale;
                    // The money button is passed as the selected one whenever percentage mode is
                    // off.
                    setSwitchBtn(tv_money, tv_percent, !isScale);
                }
                break;
            case R.id.tv_percent:
                if (!isScale) {
                    isScale = !isScale;
                    setSwitchBtn(tv_money, tv_percent, !isScale);
                }
                break;
        }
    }

    /**
     * isSelect picks which button of the pair looks selected: true highlights tv_select and false
     * highlights tv_select_other. Ending with changeRentNow makes any mode or direction change
     * update the preview.
     */
    private void setSwitchBtn(TextView tv_select, TextView tv_select_other, boolean isSelect) {
        tv_select.setBackgroundResource(isSelect ? R.drawable.btn_switch_left_select_shape :
                R.drawable.btn_switch_left_normal_shape);
        tv_select_other.setBackgroundResource(!isSelect ?
                R.drawable.btn_switch_right_select_shape :
                R.drawable.btn_switch_right_normal_shape);
        tv_select.setTextColor(CommonUtils.getColor(isSelect ? R.color.white_color :
                R.color.main_color));
        tv_select_other.setTextColor(CommonUtils.getColor(isSelect ? R.color.main_color :
                R.color.white_color));
        changeRentNow();
    }

    private void changeRentNow() {
        // The sign is applied before either mode, so a decrease becomes a negative percent or a
        // negative amount.
        adjust = et_adjust.getDouble();
        if (!isRise) {
            adjust = 0 - adjust;
        }
        if (isScale) {
            // Percentage mode scales the base by adjust and divides by 100 through AccountUtils,
            // with 2 as the scale argument. For example, a base of 2000 with a 5 percent decrease
            // gives rentChangeNum -100 and money 1900.
            double mulNum = AccountUtils.mul2(currRent, adjust, 2);
            rentChangeNum = AccountUtils.div(mulNum, 100.0, 2);
            money = AccountUtils.add(currRent, rentChangeNum);
        } else {
            // Amount mode adds the signed amount, so a base of 2000 plus 300 gives 2300.
            money = AccountUtils.add(currRent, adjust);
        }

        // The preview is hidden when nothing is entered or no bill is picked, but money is still
        // recomputed.
        tv_rent.setVisibility(et_adjust.getDouble() == 0 || arrayIndex == -1 ? View.GONE :
                View.VISIBLE);
        tv_rent.setText("调整为" + StringUtils.double2Str(money) + "元");
    }


    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // This key matches the id given to et_adjust's watcher in bindViews, so each edit
            // recomputes the preview.
            case R.id.et_adjust:
                changeRentNow();
                break;
        }
    }
}
