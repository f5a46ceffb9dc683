/*
 * Adds a staff member when the "userId" extra is missing or 0, and otherwise edits that user's
 * name, phone, password, permission groups and assigned houses. onCreate builds the views and then
 * loads the permission-group list. Only after that list arrives does loadStaff fetch the member
 * and tick the groups they already hold, because ticking needs the rows to exist. The house
 * selection comes back from StaffAddHouseActivity and is kept in the houses and isWholeHouse
 * fields, which both the label and the save request read. A successful status change or save posts
 * RxBus event 131, and a save or an offboarding closes the screen.
 */
package com.dravolio.enterprise.activity.staff;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.StaffApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.GroupMember;
import com.dravolio.enterprise.model.GroupMemberBean;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.StaffInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.RegUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加或修改员工：userId 为 0 时添加，否则修改该员工（另可启用、禁用、办理离职）
 */
public class StaffAddActivity extends BaseActivity {
    private Context mContext;
    private EditText et_name, et_phone, et_pwd;
    private SuperTextView stv_houses, stv_status;
    private BaseSelectAdapter<GroupMember> adapter;

    /**
     * 0 means add mode; any other value is the member being edited and is sent with every status
     * and save request.
     */
    private int userId;
    /**
     * Shared with the group adapter, so filling this list and notifying the adapter is all a
     * reload needs; each row's checked flag is the selection.
     */
    private List<GroupMember> groups = new ArrayList<>();
    /**
     * Houses the member is responsible for; replaced as a whole by loadStaff and by the picker's
     * result, and left out of the save when isWholeHouse is true.
     */
    private List<HouseInfo> houses = new ArrayList<>();
    /**
     * When true, the member covers every house, the label shows 全部房产 and the save sends no room
     * list.
     */
    private boolean isWholeHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_staff_add);
        mContext = this;
        userId = getIntent().getIntExtra("userId", 0);
        setTopBarTitle(userId == 0 ? "添加员工" : "修改员工");
        setRightText(R.string.text_save);
        // 修改需要权限 163
        setRightTextVisible(userId == 0 || AuthorityUtils.checkPermissions(163));
        initView();
        loadGroups();
    }

    private void initView() {
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);
        // In edit mode an empty password keeps the current one, which onRightClick honours by
        // sending null.
        et_pwd.setHint(userId == 0 ? "请设置登录密码" : "不修改请留空");
        stv_houses = findViewById(R.id.stv_houses);
        stv_status = findViewById(R.id.stv_status);
        // The status row only appears when editing and the user holds permission 163, the same
        // check that shows the save button for edits.
        findViewById(R.id.ll_status).setVisibility(userId != 0 && AuthorityUtils.checkPermissions(163) ? View.VISIBLE : View.GONE);

        RecyclerView rv_groups = findViewById(R.id.rv_groups);
        rv_groups.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new BaseSelectAdapter<GroupMember>(mContext, groups, R.layout.item_single_select) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                GroupMember group = (GroupMember) o;
                holder.setText(R.id.cb_check, group.getGroupName());
                holder.setChecked(R.id.cb_check, group.isChecked());
            }
        };
        rv_groups.setAdapter(adapter);
        // A tap toggles only that row, so several groups can be selected at once.
        adapter.setOnItemClickListener((view, holder, position) -> adapter.checkSingle(position));
    }

    private void loadGroups() {
        showLoading();
        StaffApi.getInstance().getGroupList()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();
                        // Rows are appended to the shared list rather than replacing it.
                        groups.addAll(GroupMemberBean.objectFromData(response.toString()).getData());
                        adapter.notifyDataSetChanged();
                        // 员工的权限组要在权限组列表到了之后才能勾选
                        if (userId != 0) {
                            loadStaff();
                        }
                    }
                });
    }

    private void loadStaff() {
        showLoading();
        StaffApi.getInstance().getStaffInfo(userId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();
                        // The raw response string is parsed by Gson straight into StaffInfo.
                        setStaffInfo(new Gson().fromJson(response.toString(), StaffInfo.class));
                    }
                });
    }

    private void setStaffInfo(StaffInfo info) {
        et_name.setText(info.getRealName());
        et_phone.setText(info.getMobileNumber());
        // Only the value 1 means whole-house coverage; any other value means the room list
        // applies.
        isWholeHouse = info.getIsWholeHouse() == 1;
        if (info.getRoomInfo() != null) {
            // A null room list keeps the current list, so setHouses still has a list to iterate.
            houses = info.getRoomInfo();
        }
        setHouses();
        if (info.getGroupInfo() != null) {
            for (GroupMember group : groups) {
                for (GroupMember own : info.getGroupInfo()) {
                    // Groups are matched by id, so each owned group ticks the list row with the
                    // same id; owned ids not in the list are ignored.
                    if (own.getGroupId() == group.getGroupId()) {
                        group.setChecked(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        // 监听在设置初始状态之后加，免得一打开就提交
        stv_status.setSwitchIsChecked(info.getStatus() == StaffInfo.STATUS_ONLINE);
        // Switching on sends STATUS_ONLINE and switching off sends STATUS_ENABLE, each as its own
        // request.
        stv_status.setSwitchCheckedChangeListener((buttonView, isChecked) ->
                updStatus(isChecked ? StaffInfo.STATUS_ONLINE : StaffInfo.STATUS_ENABLE));
    }

    /**
     * Example: houses named A and B give "A、B", and an empty list gives an empty label;
     * whole-house coverage overrides both.
     */
    private void setHouses() {
        if (isWholeHouse) {
            stv_houses.setRightString("全部房产");
            return;
        }
        List<String> names = new ArrayList<>();
        for (HouseInfo house : houses) {
            names.add(house.getHouseName());
        }
        stv_houses.setRightString(TextUtils.join("、", names));
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Taps inside the fast-click window are dropped, so the picker or dialog opens only once.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.stv_houses:
                Bundle bundle = new Bundle();
                // The current selection is handed to the picker so it starts from it; the cast
                // requires the list to be Serializable.
                bundle.putSerializable("houses", (Serializable) houses);
                bundle.putBoolean("isWholeHouse", isWholeHouse);
                startActivityForResult(StaffAddHouseActivity.class, bundle, 1, data -> {
                    // The picker's answer replaces both fields; a missing isWholeHouse extra reads
                    // as false.
                    isWholeHouse = data.getBooleanExtra("isWholeHouse", false);
                    houses = (List<HouseInfo>) data.getSerializableExtra("houses");
                    setHouses();
                });
                break;
            case R.id.tv_leave:
                DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定为该员工办理离职吗？", it -> {
                    // Offboarding runs only when the dialog callback passes 0.
                    if ((Integer) it == 0) {
                        updStatus(StaffInfo.STATUS_OFF_LINE);
                    }
                });
                break;
        }
    }

    private void updStatus(int status) {
        showLoading();
        StaffApi.getInstance().updStaffStatus(userId, status)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();
                        ToolUtils.Toast_S("操作成功");
                        // Event 131 is posted with an empty payload after every successful status
                        // change.
                        RxBus.getDefault().post(new RxBusEvent<>(131, ""));
                        // 离职的员工不能再修改
                        if (status == StaffInfo.STATUS_OFF_LINE) {
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick()) return;
        // Name and phone are trimmed, but the password is taken as typed, so spaces count toward
        // its length.
        String name = StringUtils.getViewStr(et_name).trim();
        String phone = StringUtils.getViewStr(et_phone).trim();
        String pwd = StringUtils.getViewStr(et_pwd);
        List<GroupMember> selGroups = adapter.getSelects();
        // Checks run in the order name, phone, password, groups, houses and stop at the first
        // failure with a toast, so each tap shows one message.
        if (TextUtils.isEmpty(name)) {
            ToolUtils.Toast_S("请输入员工姓名");
            return;
        }
        if (!RegUtils.isMobileNO(phone)) {
            ToolUtils.Toast_S("请输入正确的手机号");
            return;
        }
        if (userId == 0 && TextUtils.isEmpty(pwd)) {
            ToolUtils.Toast_S("请设置登录密码");
            return;
        }
        // Example: "12345" fails with 5 characters; an empty password in edit mode skips this
        // check and is sent as null.
        if (!TextUtils.isEmpty(pwd) && pwd.length() < 6) {
            ToolUtils.Toast_S("密码不能少于6位");
            return;
        }
        if (selGroups.isEmpty()) {
            ToolUtils.Toast_S("请选择权限组");
            return;
        }
        if (!isWholeHouse && houses.isEmpty()) {
            ToolUtils.Toast_S("请选择负责房产");
            return;
        }
        StaffInfo info = new StaffInfo();
        // addOrUpdStaff serves both cases; only userId differs between an add and an edit.
        info.setUserId(userId);
        info.setRealName(name);
        info.setMobileNumber(phone);
        // 密码和登录一样以 MD5 发送；修改时留空表示不改
        info.setPassword(TextUtils.isEmpty(pwd) ? null : StringUtils.MD5(pwd));
        info.setIsWholeHouse(isWholeHouse ? 1 : 0);
        info.setGroupInfo(selGroups);
        // With whole-house coverage the room list is sent as null instead of the last picked
        // houses.
        info.setRoomInfo(isWholeHouse ? null : houses);
        showLoading();
        StaffApi.getInstance().addOrUpdStaff(info)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();
                        ToolUtils.Toast_S(userId == 0 ? "添加成功" : "修改成功");
                        RxBus.getDefault().post(new RxBusEvent<>(131, ""));
                        finish();
                    }
                });
    }
}
