/*
 * Edits or creates one room layout received as a serialized RoomLayoutInfo extra and saves it
 * through SettingApi. A layoutId of 0 is treated as a new layout: saving skips the confirmation
 * dialog and the delete button is hidden. The radio group switches the layout type, which toggles
 * two view groups, and three count rows open number pickers that write back into the same
 * RoomLayoutInfo. After a successful add, update or delete, a bus event (123, 124 or 125) is
 * posted and the screen closes.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.Group;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ItemSingleView;
import com.dravolio.enterprise.widgets.textView.CleanEditText;

public class LayoutAddActivity extends BaseActivity {
    private Context mContext;
    /**
     * Shared mutable state: the radio listener, the number pickers and the name field all write
     * into this object, which is then sent as-is when saving.
     */
    private RoomLayoutInfo layoutInfo;
    private RadioGroup rg_layout_type;
    private RadioButton rb_1, rb_2;
    private CleanEditText et_room_layout;
    private ItemSingleView isv_bed_room, isv_livingroom, isv_toilets;
    private Group group1, group2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_layout_add);
        mContext = this;
        layoutInfo = (RoomLayoutInfo) getIntent().getSerializableExtra("layoutInfo");
        setTopBarTitle("户型管理");
        setRightText(R.string.text_save);
        initView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Only existing layouts ask for confirmation before saving, since the dialog text warns
        // that rooms using this layout change too.
        if (layoutInfo.getLayoutId() == 0) {
            saveOrUpd();
        } else {
            showTips();
        }

    }

    private void showTips() {
        DialogUtils.showSureOrCancelDialog(mContext, "提示", "修改户型会同步修改此应用户型的房间", o -> {
            // A dialog result of 0 is the branch that goes ahead; any other value does nothing.
            if ((int) o == 0) {
                saveOrUpd();
            }
        });
    }

    private void saveOrUpd() {
        // The name is required only when the type is 1; for type 0 an empty name is still sent.
        if (layoutInfo.getType() == 1 && TextUtils.isEmpty(et_room_layout.getText())) {
            ToolUtils.Toast_S("请输入户型");
            return;
        }
        layoutInfo.setLayoutName(et_room_layout.getText().toString());
        showLoading();
        SettingApi.getInstance().addOrUpdRoomLayout(layoutInfo).compose(RxSchedulers.io_main()).
                subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S(layoutInfo.getLayoutId() == 0 ? "添加成功" : "修改成功");
                        // 123 after an add and 124 after an update; the layout list screen reloads
                        // on either.
                        RxBus.getDefault().post(new RxBusEvent(layoutInfo.getLayoutId() == 0 ? 123 : 124, null));
                        finish();
                    }
                });
    }

    private void initView() {
        et_room_layout = findViewById(R.id.et_room_layout);
        rg_layout_type = findViewById(R.id.rg_layout_type);
        rb_1 = findViewById(R.id.rb_layout_type_1);
        rb_2 = findViewById(R.id.rb_layout_type_2);
        isv_bed_room = findViewById(R.id.isv_bed_room);
        isv_livingroom = findViewById(R.id.isv_livingroom);
        isv_toilets = findViewById(R.id.isv_toilets);
        group1 = findViewById(R.id.group1);
        group2 = findViewById(R.id.group2);
        et_room_layout.setText(layoutInfo.getLayoutName());
        // Checked state is set before the listener is attached, so it does not fire here, and
        // setUI is called explicitly below to match the groups to the initial type.
        rb_1.setChecked(layoutInfo.getType() == 0);
        rb_2.setChecked(layoutInfo.getType() == 1);
        rg_layout_type.setOnCheckedChangeListener((group, id) -> {
            layoutInfo.setType(id == R.id.rb_layout_type_1 ? 0 : 1);
            setUI();
        });
        setUI();
        isv_bed_room.setRightString("" + layoutInfo.getBedroom());
        isv_livingroom.setRightString("" + layoutInfo.getLivingroom());
        isv_toilets.setRightString("" + layoutInfo.getToilets());
        // Deletion is offered only for layouts that already exist on the server side, i.e. a
        // nonzero id.
        findViewById(R.id.tv_delete).setVisibility(layoutInfo.getLayoutId() == 0 ? View.GONE : View.VISIBLE);
    }

    private void setUI() {
        group1.setVisibility(layoutInfo.getType() == 1 ? View.VISIBLE : View.GONE);
        group2.setVisibility(layoutInfo.getType() == 0 ? View.VISIBLE : View.GONE);
    }

    private void delRoomLayout() {
        showLoading();
        SettingApi.getInstance().delRoomLayout(layoutInfo.getLayoutId())
                .compose(RxSchedulers.io_main()).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object data) {
                hideLoading();
                ToolUtils.Toast_S("删除成功");
                RxBus.getDefault().post(new RxBusEvent(125, null));
                finish();
            }
        });
    }

    private String[] nums = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * type 0 is bedrooms (the defaults above), 1 living rooms and 2 toilets.
     */
    private void showNumDialog(int type) {
        int nowNum = layoutInfo.getBedroom();
        int title = R.string.dialog_layout_room_count;
        switch (type) {
            case 1:
                title = R.string.dialog_layout_living_count;
                nowNum = layoutInfo.getLivingroom();
                break;
            case 2:
                title = R.string.dialog_layout_toilets_count;
                nowNum = layoutInfo.getToilets();
                break;
        }
        // The current count is passed shifted up by one and the picked value is shifted down by
        // one before storing; for example, 2 bedrooms is passed as 3, and a returned 4 stores 3.
        DialogUtils.ShowNumDialog2(mContext, title, nowNum + 1, nums, o -> {
            int num = (int) o - 1;
            switch (type) {
                case 0:
                    layoutInfo.setBedroom(num);
                    isv_bed_room.setRightString("" + num);
                    break;
                case 1:
                    layoutInfo.setLivingroom(num);
                    isv_livingroom.setRightString("" + num);
                    break;
                case 2:
                    layoutInfo.setToilets(num);
                    isv_toilets.setRightString("" + num);
                    break;
            }
        });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Rapid repeated taps return early so a second dialog is not stacked over the first.
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.isv_bed_room:
                showNumDialog(0);
                break;
            case R.id.isv_livingroom:
                showNumDialog(1);
                break;
            case R.id.isv_toilets:
                showNumDialog(2);
                break;
            case R.id.tv_delete:
                // A result of 0 confirms; the delete request then posts key 125.
                DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定要删除该户型吗？", o -> {
                    if ((int) o == 0) {
                        delRoomLayout();
                    }
                });
                break;
        }
    }
}
