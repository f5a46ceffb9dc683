/*
 * Adds, renames or deletes one furniture item passed in the intent as "equipment". An equipment id
 * of 0 means a new item: the delete entry is hidden and saving happens at once. An existing item
 * first shows a dialog warning that a new name also changes rooms and leases. Save and delete each
 * send one request, post RxBus key 129 so the list screen reloads, and finish.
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
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

/**
 * desc  : 家私管理
 */
public class EquipmentAddActivity extends BaseActivity {


    private Context mContext;
    private CleanEditText et_equip_name;
    /**
     * Required from the intent; every handler reads its id, so a missing extra fails on first use.
     */
    private RoomEquipment equipment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_equipment_add);
        mContext = this;
        equipment = (RoomEquipment) getIntent().getSerializableExtra("equipment");

        setTopBarTitle("户型管理");
        setRightText(R.string.text_save);
        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (equipment.getEquipmentId() == 0) {
            saveOrUpd();
        } else {
            showTips();
        }

    }


    /**
     * 使用提示
     */
    private void showTips() {
        DialogUtils.showSureOrCancelDialog(mContext, "提示", "修改名称会同步修改房间及租约中的名称", o -> {
            // The dialog result 0 is the only value that goes on to save.
            if ((int) o == 0) {
                saveOrUpd();
            }
        });
    }

    /**
     * 保存信息
     */
    private void saveOrUpd() {
        // An empty name stops with a prompt before the item is changed or sent.
        if (TextUtils.isEmpty(et_equip_name.getText())) {
            ToolUtils.Toast_S("请输入家私名称");
            return;
        }
        equipment.setEquipmentName(et_equip_name.getText().toString());
        showLoading();
        SettingApi.getInstance().addOrUpdEquipments(equipment)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // The message is picked from the local equipment id, 0 giving the add text
                        // and any other id the edit text.
                        ToolUtils.Toast_S(equipment.getEquipmentId() == 0 ? "添加成功" : "修改成功");
                        RxBus.getDefault().post(new RxBusEvent<>(129, null));
                        finish();
                    }
                });
    }


    private void initView() {
        et_equip_name = findViewById(R.id.et_equip_name);
        et_equip_name.setText(equipment.getEquipmentName());
        // Deleting is offered only for items that have a nonzero id.
        findViewById(R.id.tv_delete).setVisibility(equipment.getEquipmentId() == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * 删除家私
     */
    private void delEquipment() {
        showLoading();
        SettingApi.getInstance().delEquipment(equipment.getEquipmentId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        RxBus.getDefault().post(new RxBusEvent<>(129, null));
                        finish();
                    }
                });
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Rapid repeated taps are ignored, so the delete dialog is not opened twice.
        if (ToolUtils.isFastClick()) return;
        if (view.getId() == R.id.tv_delete) {
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定要删除该家私吗？", o -> {
                if ((int) o == 0) {
                    delEquipment();
                }
            });
        }

    }
}
