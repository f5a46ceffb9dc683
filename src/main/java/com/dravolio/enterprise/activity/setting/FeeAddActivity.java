/*
 * Lets the user create, edit or delete a fee entry; when the isDeposit extra is set, the entry is
 * a deposit. If a FeeInfo extra arrives, the screen is in edit mode: fields are prefilled, the
 * delete link is shown, and saving asks for confirmation first. Picks from the dialogs go into the
 * shared fields type and unit. getFeeInfo copies them and the typed name into feeInfo, and feeInfo
 * is then sent to SettingApi. On success the screen posts an RxBus event code and closes.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ItemSingleView;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

public class FeeAddActivity extends BaseActivity {

    private Context mContext;
    private FeeInfo feeInfo;
    private boolean isDeposit;
    private CleanEditText et_fee_name;
    private ItemSingleView isv_fee_type, isv_unit;
    /**
     * type holds the fee type code, or the deposit method index when isDeposit is set; unit
     * indexes Config.feeUnits. Both start at 0, so a new entry shows the first entry of each
     * array.
     */
    private int type, unit = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_fee_add);
        mContext = this;
        feeInfo = (FeeInfo) getIntent().getSerializableExtra("feeInfo");
        isDeposit = getIntent().getBooleanExtra("isDeposit", false);
        setTopBarTitle("费用管理");
        setRightText(R.string.text_save);

        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // A null feeInfo means create mode, which skips the rename warning.
        if (feeInfo == null) {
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
        // The name check runs before getFeeInfo, so in create mode an empty name leaves feeInfo
        // null and the next save still skips the warning.
        if (TextUtils.isEmpty(et_fee_name.getText())) {
            ToolUtils.Toast_S("请输入费用名称");
            return;
        }
        getFeeInfo();
        showLoading();
        SettingApi.getInstance().addOrUpdFeeTemp(feeInfo)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S(feeInfo.getFeeId() == 0 ? "添加成功" : "修改成功");
                        // The event code depends on the saved entry's id: 117 when getFeeId() is
                        // 0, otherwise 118. No payload is attached.
                        RxBus.getDefault().post(new RxBusEvent<>(feeInfo.getFeeId() == 0 ? 117 : 118, null));
                        finish();
                    }
                });
    }

    private void getFeeInfo() {
        // In edit mode the incoming object is reused, so its id and its unedited fields are sent
        // back with the changes.
        if (feeInfo == null) feeInfo = new FeeInfo();
        feeInfo.setFeeName(et_fee_name.getText().toString());
        if (isDeposit) {
            // Deposit entries always get fee type 2, and the chosen method goes into depositByNum
            // instead.
            feeInfo.setFeeType(2);
            feeInfo.setDepositByNum(type);
        } else {
            feeInfo.setFeeType(type);
        }
        feeInfo.setFeeUnit(unit);
    }

    private void initView() {
        et_fee_name = findViewById(R.id.et_fee_name);
        isv_fee_type = findViewById(R.id.isv_fee_type);
        isv_unit = findViewById(R.id.isv_unit);

        if (feeInfo != null) {
            et_fee_name.setText(feeInfo.getFeeName());
            // For deposits, type is loaded from depositByNum, so one field drives whichever picker
            // is showing.
            type = isDeposit ? feeInfo.getDepositByNum() : feeInfo.getFeeType();
            unit = feeInfo.getFeeUnit();
        }

        if (isDeposit) {
            isv_fee_type.setLeftString("收费方式");
            // Deposit methods index Config.feeGetType directly, with no remapping.
            isv_fee_type.setRightString(Config.feeGetType[type]);
        } else {
            isv_fee_type.setLeftString("费用类型");
            // fee type 3 is shown as the third list entry
            isv_fee_type.setRightString(Config.feeType[type == 3 ? 2 : type]);
        }
        isv_unit.setRightString(Config.feeUnits[unit]);

        // The unit row is always hidden for deposits. Otherwise it shows only when editing an
        // entry whose stored fee type is 1. In create mode it stays hidden until type 1 is picked.
        isv_unit.setVisibility(isDeposit ? View.GONE : (feeInfo != null && feeInfo.getFeeType() == 1 ? View.VISIBLE : View.GONE));

        // The delete link exists only in edit mode, which is why delFeeTemp and the delete prompt
        // can read feeInfo without a null check.
        findViewById(R.id.tv_delete).setVisibility(feeInfo == null ? View.GONE : View.VISIBLE);
    }

    private void delFeeTemp() {
        showLoading();
        SettingApi.getInstance().delFeeTemp(feeInfo.getFeeId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object object) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        RxBus.getDefault().post(new RxBusEvent<>(119, null));
                        finish();
                    }
                });
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.isv_unit:
                // The dialog's list index becomes unit as it is, matching the Config.feeUnits
                // index used when loading.
                DialogUtils.ShowTypeDialog(mContext, R.array.fee_unit, 0, isv_unit.getRightView(), isCheck -> {
                    unit = (int) isCheck;
                });
                break;
            case R.id.isv_fee_type:
                DialogUtils.ShowTypeDialog(mContext, isDeposit ? R.array.fee_get_type : R.array.fee_type, 0, isv_fee_type.getRightView(), isCheck -> {
                    type = (int) isCheck;
                    // Deposit picks keep the raw index, because it is stored as depositByNum and
                    // there is no unit row to toggle.
                    if (isDeposit) return;
                    // the third list entry stands for fee type 3
                    if (type == 2) type = 3;
                    // Worked case: picking index 1 sets type 1 and shows the unit row; picking
                    // index 2 stores 3 and hides it.
                    isv_unit.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
                });
                break;
            case R.id.tv_delete:
                DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定要删除费用'" + feeInfo.getFeeName() + "'吗？", choice -> {
                    if ((int) choice == 0) {
                        delFeeTemp();
                    }
                });
                break;
        }
    }
}
