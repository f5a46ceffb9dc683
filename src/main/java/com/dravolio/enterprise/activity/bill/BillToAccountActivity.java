/*
 * Marks a bill as received. The user enters the actual amount, chooses how any difference is
 * handled, and fills in payment details in a ToAccountEditFragment. The dataType extra (default 0)
 * shapes the setup in initView and picks the request in submit: 2 uses otherBillToAccount, 3 uses
 * chargeBillToAccount, and any other value uses toAccount with the surplus choice and the new due
 * date. EditChangedListener recomputes the difference on each edit and sets surplusType plus the
 * visibility of the difference views, and money_handle_callBack changes the same state from the
 * dialog. On success, event 404 is posted with the bill and the screen closes, sometimes after an
 * information dialog.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.ToAccountEditFragment;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.bill.ToAccountInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

import io.reactivex.Observable;

public class BillToAccountActivity extends BaseActivity {

    private Context mContext;
    private TextView mTv_curr_label;
    private CustomSingleItem csi_debt_handle, csi_pay_date_new;
    private DecimalLimit2EditText mEt_reality_money;
    BillInfo bill;
    int dataType;
    private ToAccountEditFragment fragment;

    /**
     * Amount due, taken from bill.getTotalMoney. The difference is measured against it, and
     * toAccount receives it as well.
     */
    private double totalMoney = 0;
    /**
     * Initial text of csi_pay_date_new, which is also passed to its date dialog. Only dataType 0
     * and 1 set it, so other types keep it empty.
     */
    private String minRentDay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_to_account, false);
        dataType = getIntent().getIntExtra("dataType", 0);
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        // dataType is also stored on the bill, because the success handler checks
        // bill.getDataType() to decide whether to finish at once.
        bill.setDataType(dataType);
        totalMoney = bill.getTotalMoney();
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_toaccount);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;
        submit();
    }

    private void initView() {
        mEt_reality_money = findViewById(R.id.et_reality_money);
        mTv_curr_label = findViewById(R.id.tv_curr_label);
        csi_debt_handle = findViewById(R.id.csi_debt_handle);
        csi_pay_date_new = findViewById(R.id.csi_pay_date_new);
        csi_debt_handle.setRightText(getResources().getStringArray(R.array.money_handle)[0]);
        // Amount editing starts enabled only when something is due and dataType is not 2. The
        // branches below may disable it further.
        mEt_reality_money.setEtEnabled(totalMoney > 0 && dataType != 2);
        // dataType 3 locks the amount and gets no watcher, so the difference views never update
        // for it.
        if (dataType != 3) {
            switch (dataType) {
                case 0:
                    // For type 0, the new due date starts from the arrear pay date when
                    // getArrearStatus is 1, and from the rent day otherwise.
                    if (bill.getArrearStatus() == 1) {
                        minRentDay = bill.getArrearPayDate();
                    } else {
                        minRentDay = bill.getRentDay();
                    }
                    // A bill with an attached bill has its amount locked to the total.
                    if (bill.getAttachBill() != null) {
                        mEt_reality_money.setEtEnabled(false);
                        mEt_reality_money.setTextColorValue(CommonUtils.getColor(R.color.text_color1));
                    }
                    break;
                case 1:
                    minRentDay = bill.getPayDate();
                    break;
            }
            csi_pay_date_new.setRightText(minRentDay);
            // The watcher is attached before the setText below, so afterTextChanged also runs once
            // for the initial total.
            mEt_reality_money.addTextChangedListener(new EditChangedListener());
        } else {
            mEt_reality_money.setEtEnabled(false);
            mEt_reality_money.setTextColorValue(CommonUtils.getColor(R.color.text_color1));
        }
        mEt_reality_money.setText(StringUtils.double2Str(totalMoney));
        csi_debt_handle.setOnClickListener(onClickListener);
        csi_pay_date_new.setOnClickListener(onClickListener);
        initToAccountFragment();
    }

    private void initToAccountFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Starts from an empty ToAccountInfo, so every payment detail is entered fresh.
        fragment = ToAccountEditFragment.newInstance(new ToAccountInfo());
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    /**
     * Copies status 1, the entered amount and the fragment's details onto bill, then picks the
     * request by dataType. toAccount also receives the original total, the entered amount,
     * surplusType and the text of the new due date.
     */
    public void submit() {
        showLoading();
        ToAccountInfo info = fragment.getInfo();
        // Kept in a field because the success handler saves it through
        // Config.setLastReceiptPathName with the "_income" suffix.
        receiptPathName = info.getPayPathName();
        bill.setToAccountStatus(1);
        bill.setReceiptPathName(receiptPathName);
        bill.setReceiveAmount(mEt_reality_money.getDouble());
        bill.setToAccountDate(info.getPayData());
        bill.setReceiptPathId(info.getPayPathId());
        bill.setPayRemark(info.getPayRemark());
        List<ImageInfo> list = info.getPayVoucher();
        Observable<String> observable;
        if (dataType == 2) {//其他账单
            observable = BillApi.getInstance().otherBillToAccount(bill, list);
        } else if (dataType == 3) {//计费账单
            observable = BillApi.getInstance().chargeBillToAccount(bill, list);
        } else {
            observable = BillApi.getInstance().toAccount(totalMoney, mEt_reality_money.getDouble(), surplusType, csi_pay_date_new.getRightString(), bill, list);
        }
        observable.compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            protected void onHandleSuccess(Object subjects) {
                hideLoading();
                // Both flags are read from the response. Because && binds tighter than ||, the
                // screen finishes at once when wholeNextBill is 1 and lastBill is 0, or for any
                // dataType other than 0. For example, dataType 1 with lastBill 1 still finishes
                // with no dialog.
                int wholeNextBill = AppApi.getIdByJson(subjects, "wholeNextBill");
                int lastBill = AppApi.getIdByJson(subjects, "lastBill");
                Config.setLastReceiptPathName(receiptPathName, "_income");
                RxBus.getDefault().post(new RxBusEvent(404, bill));
                if (wholeNextBill == 1 && lastBill == 0 || bill.getDataType() != 0) {
                    finish();
                } else {
                    // The dialog shows the whole-bill text by default, or the last-bill text when
                    // lastBill is 1, picking the variant by getBillCategory being 1. The activity
                    // finishes only from the positive button, and touching outside does not
                    // dismiss the dialog.
                    String title = getString(R.string.text_dlg_title2);
                    String content = getString(R.string.text_dlg_whole_bill_content);
                    if (lastBill == 1) {
                        title = getString(bill.getBillCategory() == 1 ? R.string.text_dlg_last_customer_bill_title2 : R.string.text_dlg_last_customer_bill_title);
                        content = getString(bill.getBillCategory() == 1 ? R.string.text_dlg_last_bill_content2 : R.string.text_dlg_last_bill_content);
                    }
                    new MaterialDialog.Builder(mContext).title(title).content(content).positiveText(R.string.text_know).onPositive((dialog, which) -> {
                        finish();
                    }).canceledOnTouchOutside(false).show();
                }
            }
        });
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ToolUtils.isFastClick()) return;
            switch (v.getId()) {
                case R.id.csi_debt_handle:
                    // The chosen index goes to money_handle_callBack, which stores it as
                    // surplusType.
                    DialogUtils.ShowTypeDialog(mContext, R.array.money_handle, R.string.text_pay_path, csi_debt_handle.getRightView(), money_handle_callBack);
                    break;
                case R.id.csi_pay_date_new:
                    DialogUtils.ShowDateDialog(mContext, csi_pay_date_new.getRightView(), R.string.text_pay_date_new, 0, minRentDay, null);
                    break;
            }
        }

    };
    /**
     * Total minus the entered amount, rounded to 2 decimals. A positive value means an arrear and
     * a negative one a surplus; the value is updated on each edit.
     */
    public double diffMoney = 0;

    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit first resets the handler row to option 0, enabled, with surplusType 0, and
            // then adjusts it. Example with a total of 100: entering 80 gives 20, the arrear label
            // and, when getNotToAccountBill is nonzero, a locked option 1 with the date row shown.
            // Entering 120 gives -20 and, when getNotToAccountBill is 0, the surplus label with
            // option 0 locked.
            double realMoney = mEt_reality_money.getDouble();
            diffMoney = AccountUtils.sub(totalMoney, realMoney, 2);
            csi_debt_handle.setEnabled(true);
            csi_debt_handle.setRightText(getResources().getStringArray(R.array.money_handle)[0]);
            surplusType = 0;

            if (diffMoney == 0) {
                csi_debt_handle.setVisibility(View.GONE);
                mTv_curr_label.setVisibility(View.GONE);
            } else {
                csi_debt_handle.setVisibility(View.VISIBLE);
                mTv_curr_label.setVisibility(View.VISIBLE);
                mTv_curr_label.setText((diffMoney < 0 ? "本期结余" : "本期欠款") + " " + StringUtils.double2Str(Math.abs(diffMoney)));
                csi_debt_handle.setLeftText(diffMoney < 0 ? "结余处理" : "欠款处理");
                if (bill.getNotToAccountBill() == 0) {
                    if (diffMoney < 0) {
                        csi_debt_handle.setRightText(getResources().getStringArray(R.array.money_handle)[0]);
                        csi_pay_date_new.setVisibility(View.GONE);
                        surplusType = 0;
                        csi_debt_handle.setEnabled(false);
                    }
                } else {
                    if (diffMoney < 0) {
                        String money = StringUtils.double2Str(totalMoney);
                        // When getNotToAccountBill is nonzero, an amount above the total is
                        // replaced by the total. That setText runs this watcher again with a
                        // difference of 0, which hides the difference views before this call
                        // continues.
                        mEt_reality_money.setText(money);
                        mEt_reality_money.setSelection(money.length());
                    } else {
                        csi_debt_handle.setRightText(getResources().getStringArray(R.array.money_handle)[1]);
                        csi_pay_date_new.setVisibility(View.VISIBLE);
                        surplusType = 1;
                        csi_debt_handle.setEnabled(false);
                    }
                }
                // The arrow is shown only while the user may still change the choice.
                csi_debt_handle.showRightImageView(csi_debt_handle.isEnabled());
                // The new-due-date row is visible only when the handler row is visible and
                // surplusType is 1.
                csi_pay_date_new.setVisibility(csi_debt_handle.getVisibility() == View.VISIBLE && surplusType == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Index chosen in the money_handle list. It is reset to 0 on each amount edit and sent by
     * submit to toAccount.
     */
    int surplusType;

    DialogUtils.CallBack<Integer> money_handle_callBack = new DialogUtils.CallBack<Integer>() {
        @Override
        public void callBack(Integer which) {
            // Any index is stored, but only 0 and 1 change the visibility of the new-due-date row.
            surplusType = which;
            if (surplusType == 0) {
                csi_pay_date_new.setVisibility(View.GONE);
            } else if (surplusType == 1) {
                csi_pay_date_new.setVisibility(View.VISIBLE);
            }
        }
    };

    String receiptPathName;

}
