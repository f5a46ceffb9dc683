/*
 * Lists staff accounts, switching between all staff and departed staff, and lets users with
 * permission add, open or delete accounts. The status field picks which list getStaffList returns;
 * the top-bar button flips it, changes its own label, reloads, and shows the add button only in
 * the all-staff view when permission 162 is granted. Tapping an active staff member, or the add
 * button, opens StaffAddActivity with the user id, 0 for a new account. Deleting sets a departed
 * member's status to STATUS_DEL and reloads, and an RxBus event with key 131 also triggers a
 * reload.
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
import com.dravolio.enterprise.model.StaffBean;
import com.dravolio.enterprise.model.StaffInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.CommonShapeButton;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工帐号
 */
public class StaffListActivity extends BaseActivity {
    private RecyclerView rv_list;
    private CommonShapeButton csb_add;
    private Context mContext;

    /**
     * Current filter, either STATUS_ALL or STATUS_OFF_LINE, sent with every list request.
     */
    private int status = StaffInfo.STATUS_ALL;
    /**
     * Backing list for the adapter, cleared and refilled on each successful load.
     */
    private List<StaffInfo> staffInfos = new ArrayList<>();
    CommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activty_common_list_add);

        mContext = this;
        initTopBar();
        initView();
        loadStaffInfos();
    }

    private void initTopBar() {
        setTopBarTitle("员工帐号");
        setRightText(R.string.text_check_staff1);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // The button alternates between the two filters, and any value other than STATUS_ALL
        // switches back to STATUS_ALL.
        if (status == StaffInfo.STATUS_ALL) {
            status = StaffInfo.STATUS_OFF_LINE;
        } else {
            status = StaffInfo.STATUS_ALL;
        }

        setRightText(status == StaffInfo.STATUS_ALL ? R.string.text_check_staff1 : R.string.text_check_staff2);

        loadStaffInfos();

        // The add button follows the same rule as in initView: permission 162 and the all-staff
        // view.
        csb_add.setVisibility(AuthorityUtils.checkPermissions(162) && status == StaffInfo.STATUS_ALL ? View.VISIBLE : View.GONE);

    }

    private void initView() {
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        csb_add = (CommonShapeButton) findViewById(R.id.csb_add);
        csb_add.setText("添加员工");

        initAdapter();

        csb_add.setVisibility(AuthorityUtils.checkPermissions(162) && status == StaffInfo.STATUS_ALL ? View.VISIBLE : View.GONE);
    }

    private void initAdapter() {
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CommonAdapter<StaffInfo>(mContext, staffInfos, R.layout.item_staff) {
            @Override
            public void convert(BaseViewHolder holder, StaffInfo info) {

                holder.setText(R.id.tv_name, info.getRealName());
                holder.setText(R.id.tv_account, info.getMobileNumber());
                holder.setText(R.id.tv_group_name, ToolUtils.getArrToStr(info.getGroupName()));
                // Staff assigned all houses show a fixed label; the others show their room names.
                holder.setText(R.id.tv_house, "负责房产:" + (info.getIsWholeHouse() == 1 ? "全部房产" : info.getRoomNames()));
                ShapeTextView tvStatus = holder.getView(R.id.tv_status);
                // Status mapping: STATUS_ONLINE shows as enabled in state_color2, STATUS_ENABLE as
                // disabled in state_color4, and any other status as departed in state_color1.
                tvStatus.setSolidColor(info.getStatus() == StaffInfo.STATUS_ONLINE ? R.color.state_color2 : info.getStatus() == StaffInfo.STATUS_ENABLE ? R.color.state_color4 : R.color.state_color1);
                tvStatus.setText(info.getStatus() == StaffInfo.STATUS_ONLINE ? "启用" : info.getStatus() == StaffInfo.STATUS_ENABLE ? "禁用" : "离职");

                // Delete appears only for departed staff, and only when permission 164 is granted.
                holder.setVisible(R.id.tv_delete, info.getStatus() == StaffInfo.STATUS_OFF_LINE && AuthorityUtils.checkPermissions(164));

                holder.setOnClickListener(R.id.tv_delete, v -> {
                    DialogUtils.showSureOrCancelDialog(mContext, "提示", "该操作的结果将不可恢复，您确定要执行该操作吗？", it -> {
                        // A dialog result of 0 is treated as confirmation; any other result leaves
                        // the account as it is.
                        if ((Integer) it == 0) {
                            delStaff(info.getUserId());
                        }
                    });
                });

            }
        };

        rv_list.setAdapter(adapter);

        adapter.setOnItemClickListener((view, viewHolder, position) -> {
            StaffInfo info = staffInfos.get(position);
            // Departed staff cannot be opened; the user gets a toast instead.
            if (info.getStatus() == StaffInfo.STATUS_OFF_LINE) {
                ToolUtils.Toast_S("该员工已离职");
                return;
            }
            actionStaffInfo(info.getUserId());
        });

    }

    private void actionStaffInfo(int userId) {
        Bundle b = new Bundle();
        b.putInt("userId", userId);
        // The receiving screen gets the user id; this screen passes 0 when adding a new account.
        startActivity(StaffAddActivity.class, b);
    }


    private void loadStaffInfos() {
        showLoading();
        StaffApi.getInstance().getStaffList(status)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();
                        staffInfos.clear();
                        // The list is cleared first, so each load replaces the rows instead of
                        // appending to them.
                        StaffBean rsp = StaffBean.objectFromData(response.toString());
                        staffInfos.addAll(rsp.getData());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void delStaff(int userId) {
        showLoading();
        // Deletion is a status update to STATUS_DEL, followed by a full reload so the row
        // disappears.
        StaffApi.getInstance().updStaffStatus(userId, StaffInfo.STATUS_DEL)
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object response) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        loadStaffInfos();
                    }
                });
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (view.getId() == R.id.csb_add) {
            // Id 0 opens the edit screen for a new staff member.
            actionStaffInfo(0);
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // staff list changed elsewhere
        if (event.getRxBusKey() == 131) {
            loadStaffInfos();
        }
    }
}
