/*
 * Shows the permission groups fetched from StaffApi.getGroupMembers and opens
 * GroupMemberAddActivity to add or edit one. The list is fetched again on creation and whenever an
 * RxBus event with key 130 arrives, which GroupMemberAddActivity posts after a save or delete.
 * Rows whose group has updAllow 0 cannot be opened, and the add button appears only for users with
 * permission 178.
 */
package com.dravolio.enterprise.activity.staff;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.StaffApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.GroupMember;
import com.dravolio.enterprise.model.GroupMemberBean;
import com.dravolio.enterprise.widgets.CommonShapeButton;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListActivity extends BaseActivity {

    private RecyclerView rv_list;
    /**
     * Backing list for the adapter; each load clears and refills it in place so the adapter keeps
     * the same reference.
     */
    private List<GroupMember> members = new ArrayList<>();
    CommonAdapter adapter;
    private CommonShapeButton csb_add;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_common_list_add);
        mContext = this;
        setTopBarTitle("权限组管理");
        initView();
        loadGroupMembers();
    }

    private void initView() {
        rv_list = findViewById(R.id.rv_list);
        csb_add = findViewById(R.id.csb_add);
        csb_add.setText("添加权限组");
        initAdapter();
        csb_add.setVisibility(AuthorityUtils.checkPermissions(178) ? View.VISIBLE : View.GONE);
    }

    private void initAdapter() {
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CommonAdapter(mContext, members, R.layout.item_group_member) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                GroupMember groupMember = (GroupMember) o;
                // Shows the name followed by the member count from getUserinfoList, so a group "A"
                // with 3 users shows "A (3人) ".
                holder.setText(R.id.tv_group_name, String.format("%s (%d人) ", groupMember.getGroupName(), groupMember.getUserinfoList().size()));
                holder.setText(R.id.tv_user_name, groupMember.getUserNames());
                // Only updAllow 1 gets the editable label in the main colour; any other value gets
                // the grey non-editable label.
                holder.setText(R.id.tv_group_status, groupMember.getUpdAllow() == 1 ? "修改" : "不可修改");
                holder.setTextColor(R.id.tv_group_status, groupMember.getUpdAllow() == 1 ? R.color.main_color : R.color.text_color3);
            }
        };
        rv_list.setAdapter(adapter);
        adapter.setOnItemClickListener((view, holder, position) -> {
            // Only 0 blocks opening, so a value other than 0 or 1 still opens the editor even
            // though its row shows the non-editable label.
            if (members.get(position).getUpdAllow() == 0)
                return;
            actionMemberInfo(members.get(position));
        });
    }

    private void actionMemberInfo(GroupMember groupMember) {
        Bundle bundle = new Bundle();
        // The add button passes a null group here, and the editor treats null as add mode.
        bundle.putSerializable("groupMember", groupMember);
        startActivity(GroupMemberAddActivity.class, bundle);
    }

    private void loadGroupMembers() {
        showLoading();
        StaffApi.getInstance().getGroupMembers()
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        hideLoading();
                        members.clear();
                        // The raw result is parsed from its string form through GroupMemberBean,
                        // and its data list replaces the current rows.
                        members.addAll(GroupMemberBean.objectFromData(result.toString()).getData());
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (view.getId() == R.id.csb_add) {
            // Passing null opens the editor in add mode.
            actionMemberInfo(null);
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // Key 130 comes from the group editor after a save or delete, and the whole list is
        // fetched again.
        if (rxBusEvent.getRxBusKey() == 130) {
            loadGroupMembers();
        }
    }
}
