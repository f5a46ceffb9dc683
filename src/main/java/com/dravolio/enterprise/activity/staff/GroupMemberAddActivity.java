/*
 * Creates or edits a permission group, which is a name plus a set of checked child permissions.
 * onCreate must run initView, analyzePermission and setInfos in that order: the views must exist
 * first, then the group's current permission ids are read into authorityList and oldModuleIdList,
 * and then the full permission tree from AuthorityUtils.getAllPermission is drawn with those ids
 * checked. Each tap toggles the check flag on the shared PermissionInfo objects in infos, and
 * saving walks those same objects to build a "|"-terminated id string. Save and delete post RxBus
 * key 130 and close the screen, and that event makes the group list reload.
 */
package com.dravolio.enterprise.activity.staff;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.StaffApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.GroupMember;
import com.dravolio.enterprise.model.PermissionInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupMemberAddActivity extends BaseActivity {

    private LinearLayoutCompat ll_group;
    private CleanEditText et_name;
    private TextView tv_delete;
    private AppCompatCheckBox cb_all;
    /**
     * Null means a new group is being added; this selects the title, hides delete, skips the
     * permission check on save and sends id 0.
     */
    private GroupMember groupMember;

    private Context mContext;
    /**
     * Both hold ids each followed by "|", so ids 3 and 7 give "3|7|"; oldModuleIdList is the
     * group's state at load time and stays null when adding.
     */
    private String oldModuleIdList, moduleIdList;
    /**
     * Tracks whether every child permission is checked; it starts true, isChecked clears it,
     * synAllChecked recomputes it, and the select-all box flips this flag rather than reading its
     * own checked state.
     */
    private boolean isCheckedAll = true;
    private List<PermissionInfo> infos;
    public List<Integer> authorityList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_group_member_add);
        groupMember = (GroupMember) getIntent().getSerializableExtra("groupMember");
        mContext = this;
        initTopBar();
        initView();
        analyzePermission();
        setInfos();
    }

    private void initTopBar() {
        setTopBarTitle(groupMember == null ? "添加权限组" : "修改权限组");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (ToolUtils.isFastClick())
            return;
        // Editing an existing group requires permission 179; adding skips this check.
        if (groupMember != null)
            if (!AuthorityUtils.checkPermissions(179)) {
                ToolUtils.Toast_S("没有修改权限");
                return;
            }
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToolUtils.Toast_S("请输入权限组名称");
            return;
        }
        // Names that contain # or & are rejected before anything is sent.
        if (hasContainChars(name)) {
            ToolUtils.Toast_S("组名不能含有#或者&");
            return;
        }
        getModuleIdList();
        if (TextUtils.isEmpty(moduleIdList)) {
            ToolUtils.Toast_S("请选择权限");
            return;
        }
        // An unchanged name and an identical id string mean there is nothing to save; the id
        // strings are compared as text, so they match only when the ids appear in the same order.
        if (groupMember != null)
            if (groupMember.getGroupName().equals(name) && oldModuleIdList.equals(moduleIdList)) {
                ToolUtils.Toast_S("权限未修改");
                return;
            }
        // Unchanged fields are sent as empty strings, so renaming an existing group without
        // touching its permissions sends its id, the new name and "" for the modules. A new group
        // sends id 0 with both the name and the list, because oldModuleIdList is null then.
        StaffApi.getInstance().addOrUpdPermissionGroup(groupMember == null ? 0 : groupMember.getGroupId(),
                        groupMember != null && groupMember.getGroupName().equals(name) ? "" : name,
                        moduleIdList.equals(oldModuleIdList) ? "" : moduleIdList)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        ToolUtils.Toast_S(groupMember == null ? "添加成功" : "修改成功");
                        RxBus.getDefault().post(new RxBusEvent<>(130, null));
                        finish();
                    }
                });
    }


    private boolean hasContainChars(String groupName) {
        Pattern p = Pattern.compile("[#&]");
        Matcher m = p.matcher(groupName);
        return m.find();
    }

    /**
     * Puts its result in the moduleIdList field, and an empty string means no child is checked;
     * only children are included, never the parent entries.
     */
    private void getModuleIdList() {
        moduleIdList = "";
        for (PermissionInfo info : infos) {
            List<PermissionInfo> childs = info.getChildren();
            for (PermissionInfo child : childs) {
                if (child.isCheck())
                    moduleIdList += child.getId() + "|";
            }
        }
    }

    private void initView() {
        infos = new ArrayList<>();
        ll_group = findViewById(R.id.ll_group);
        et_name = findViewById(R.id.et_name);
        tv_delete = findViewById(R.id.tv_delete);
        cb_all = findViewById(R.id.cb_all);
        // Toggles the flag, forces the checkbox to match it and redraws every group with all of
        // its children set to that value.
        cb_all.setOnClickListener(v -> {
            isCheckedAll = !isCheckedAll;
            cb_all.setChecked(isCheckedAll);
            setAllChecked(isCheckedAll);
        });
        if (groupMember != null) {
            et_name.setText(groupMember.getGroupName());
            et_name.setSelection(groupMember.getGroupName().length());
        }
        // The delete button needs an existing group and permission 180.
        tv_delete.setVisibility(groupMember != null && AuthorityUtils.checkPermissions(180) ? View.VISIBLE : View.GONE);
    }

    private void setAllChecked(boolean isChecked) {
        // Rebuilds all group views from scratch, because each item view reads its child's check
        // state only when it is created.
        ll_group.removeAllViews();
        for (PermissionInfo info : infos) {
            List<PermissionInfo> childs = info.getChildren();
            for (PermissionInfo child : childs) {
                child.setCheck(isChecked);
            }
            ll_group.addView(createGroup(info));
        }
    }

    /**
     * Wraps the group's permissions in a one-element temporary GroupMember list so
     * AuthorityUtils.getAuthorityList can extract its ids, then joins them into oldModuleIdList in
     * the same "id|" form that getModuleIdList produces.
     */
    private void analyzePermission() {
        if (groupMember == null)
            return;
        oldModuleIdList = "";
        List<GroupMember> tempList = new ArrayList<>();
        GroupMember temp = new GroupMember();
        temp.setPermissions(groupMember.getPermissions());
        tempList.add(temp);
        authorityList = AuthorityUtils.getAuthorityList(tempList);
        for (Integer authority : authorityList) {
            oldModuleIdList += authority + "|";
        }
    }

    private void setInfos() {
        // Replaces the empty list from initView; the checks set here live on these objects, and
        // getModuleIdList later reads them.
        infos = AuthorityUtils.getAllPermission();
        ll_group.removeAllViews();
        for (PermissionInfo info : infos) {
            List<PermissionInfo> childs = info.getChildren();
            for (PermissionInfo child : childs) {
                child.setCheck(isChecked(child.getId()));
            }
            ll_group.addView(createGroup(info));
        }
        cb_all.setChecked(isCheckedAll);
    }

    private boolean isChecked(int id) {
        // When adding, nothing starts checked and authorityList, which is null then, is never
        // touched. Any unchecked child clears isCheckedAll as a side effect, so after setInfos the
        // flag is true only if the group already holds every child permission.
        boolean isCheck = groupMember == null ? false : authorityList.contains(id);
        if (!isCheck)
            isCheckedAll = false;
        return isCheck;

    }

    private View createGroup(PermissionInfo info) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_detail, null);
        TextView tv_group_name = view.findViewById(R.id.tv_group_name);
        FlexboxLayout fb_infos = view.findViewById(R.id.fb_infos);
        tv_group_name.setText(info.getName());
        List<PermissionInfo> childs = info.getChildren();
        for (PermissionInfo child : childs) {
            fb_infos.addView(createSingleItem(child));
        }
        return view;
    }

    private View createSingleItem(PermissionInfo info) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_permission_check, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        // The label's activated state shows whether the permission is checked.
        tv_name.setActivated(info.isCheck());
        view.setTag(info);
        tv_name.setText(info.getName());
        view.setOnClickListener(v -> {
            // Changes the shared PermissionInfo directly, so getModuleIdList and synAllChecked see
            // the new state with no extra bookkeeping.
            info.setCheck(!info.isCheck());
            tv_name.setActivated(info.isCheck());
            synAllChecked();
        });
        return view;
    }

    private void synAllChecked() {
        // Starts by assuming everything is checked and stops at the first unchecked child it
        // finds.
        isCheckedAll = true;
        outer:
        for (PermissionInfo info : infos) {
            List<PermissionInfo> childs = info.getChildren();
            for (PermissionInfo child : childs) {
                if (!child.isCheck()) {
                    isCheckedAll = false;
                    break outer;
                }
            }
        }
        cb_all.setChecked(isCheckedAll);
    }

    private void delGroupMember() {
        showLoading();
        StaffApi.getInstance().delPermissionGroup(groupMember.getGroupId())
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        RxBus.getDefault().post(new RxBusEvent<>(130, null));
                        finish();
                    }
                });
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick())
            return;
        if (view.getId() == R.id.tv_delete) {
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "删除的权限组将不可恢复，您确定要删除吗？", position -> {
                // Only dialog position 0 confirms the deletion.
                if (((int) position) == 0) {
                    delGroupMember();
                }
            });
        }
    }
}
