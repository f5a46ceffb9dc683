/*
 * Lets the user create, rename or delete an income category or, when isIncome is false, an expense
 * category. Categories have two levels: a parentId of 0 marks a top-level category, and any other
 * value places the item under a parent chosen from the feeParent list. A feeId of 0 means create
 * mode, where group1 is visible and the delete link is hidden. A non-zero feeId means edit mode,
 * where saving first shows a rename warning. Each save builds a new bean from feeId, parentId and
 * feeName and sends it to the income or expense API. Save and delete post RxBus events whose
 * payload is 0 for income and 1 for expenses.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.KeyValueInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ItemSingleView;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

import java.util.List;

public class FeeOtherAddActivity extends BaseActivity {

    private Context mContext;
    /**
     * isParent starts out as whether the parentId extra is 0; after that the radio group drives
     * it.
     */
    private boolean isIncome, isParent;
    private IncomeTypeBean.IncomeType incomeType;
    private ExpensesTypeBean.ExpensesType expensesType;
    /**
     * A feeId of 0 marks a new category. A parentId of 0 means no parent has been chosen.
     */
    private int feeId, parentId;
    private RadioGroup rg_fee_type;
    private CleanEditText et_fee_name;
    private ItemSingleView isv_type;
    private TextView tv_delete;
    private Group group1;

    private String feeName;
    private List<KeyValueInfo> feeParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fee_other_add);
        mContext = this;
        feeId = getIntent().getIntExtra("feeId", 0);
        parentId = getIntent().getIntExtra("parentId", 0);
        feeName = getIntent().getStringExtra("feeName");
        isIncome = getIntent().getBooleanExtra("isIncome", false);
        // These are the parent choices; each key is compared with parentId to find the label and
        // is copied into parentId when the user picks one.
        feeParent = (List<KeyValueInfo>) getIntent().getSerializableExtra("feeParent");
        isParent = parentId == 0;
        setTopBarTitle("费用管理");
        setRightText(R.string.text_save);

        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (feeId == 0) {
            saveOrUpd();
        } else {
            showTips();
        }
    }

    private void showTips() {
        DialogUtils.showSureOrCancelDialog(mContext, "提示", "修改名称会同步修改房间及租约中的名称", choice -> {
            if ((int) choice == 0) {
                saveOrUpd();
            }
        });
    }

    private void saveOrUpd() {
        // feeName is read from the field here, so getFeeInfo sends the text as typed rather than
        // the value from the extra.
        feeName = et_fee_name.getText().toString();
        if (TextUtils.isEmpty(feeName)) {
            ToolUtils.Toast_S("请输入费用名称");
            return;
        }
        // A child category needs a parent. For example, choosing the child option in create mode
        // with parentId still 0 stops here until a parent is picked in isv_type.
        if (!isParent && parentId == 0) {
            ToolUtils.Toast_S("请选择一级类别");
            return;
        }
        // Only the bean that matches isIncome is filled, and that is the one the API call below
        // sends.
        getFeeInfo();
        showLoading();
        (isIncome ? SettingApi.getInstance().addOrUpdIncome(incomeType) : SettingApi.getInstance().addOrUpdExpenses(expensesType))
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S(feeId == 0 ? "添加成功" : "修改成功");
                        // Code 120 follows a create and 121 an update. The payload tells listeners
                        // whether the income list (0) or the expense list (1) changed.
                        RxBus.getDefault().post(new RxBusEvent<>(feeId == 0 ? 120 : 121, isIncome ? 0 : 1));
                        finish();
                    }
                });
    }

    private void getFeeInfo() {
        if (isIncome) {
            incomeType = new IncomeTypeBean.IncomeType();
            incomeType.setIncomeId(feeId);
            // When the category is top-level, the parent is forced to 0, even if a parent was
            // picked before switching back.
            incomeType.setParentId(isParent ? 0 : parentId);
            incomeType.setIncomeName(feeName);
        } else {
            expensesType = new ExpensesTypeBean.ExpensesType();
            expensesType.setExpensesId(feeId);
            expensesType.setParentId(isParent ? 0 : parentId);
            expensesType.setExpensesName(feeName);
        }
    }

    private void initView() {
        rg_fee_type = findViewById(R.id.rg_fee_type);
        et_fee_name = findViewById(R.id.et_fee_name);
        isv_type = findViewById(R.id.isv_type);
        group1 = findViewById(R.id.group1);
        tv_delete = findViewById(R.id.tv_delete);

        et_fee_name.setText(feeName);
        rg_fee_type.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching level keeps the last parentId, so switching back to child does not require
            // picking the parent again.
            isParent = checkedId == R.id.rb_parent;
            isv_type.setVisibility(isParent ? View.GONE : View.VISIBLE);
        });
        // Visibility is set from parentId here. At start this matches isParent, because isParent
        // was derived from the same value.
        isv_type.setVisibility(parentId == 0 ? View.GONE : View.VISIBLE);
        // group1 is visible only in create mode.
        group1.setVisibility(feeId == 0 ? View.VISIBLE : View.GONE);
        tv_delete.setVisibility(feeId == 0 ? View.GONE : View.VISIBLE);

        if (parentId != 0) {
            for (KeyValueInfo kv : feeParent) {
                // If no key matches, the right label keeps its layout default.
                if (kv.key == parentId) isv_type.setRightString(kv.value);
            }
        }
    }

    /**
     * This is reached only through tv_delete, which is visible only when feeId is non-zero, so an
     * existing id is always sent.
     */
    private void delFeeTemp() {
        showLoading();
        (isIncome ? SettingApi.getInstance().delIncomeType(feeId) : SettingApi.getInstance().delExpensesType(feeId))
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object object) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        // Code 122 marks a deletion and uses the same 0/1 payload as saving.
                        RxBus.getDefault().post(new RxBusEvent<>(122, isIncome ? 0 : 1));
                        finish();
                    }
                });
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_delete:
                DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定要删除此类别吗？", choice -> {
                    if ((int) choice == 0) {
                        delFeeTemp();
                    }
                });
                break;
            case R.id.isv_type:
                DialogUtils.showInfoListSelect(mContext, "一级类别", feeParent, isv_type.getRightView(), node -> {
                    // The picked entry's key becomes parentId, which saveOrUpd checks and
                    // getFeeInfo sends.
                    parentId = ((KeyValueInfo) node).key;
                });
                break;
        }
    }
}
