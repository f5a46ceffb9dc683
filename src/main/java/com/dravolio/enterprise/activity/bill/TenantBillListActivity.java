/*
 * Shows the bills of one lease, looked up by room id and lease id, together with the tenant's name
 * and phone. loadData fetches the lease and its bills, fills the header and, when permission
 * allows, the bill rows. For leases with a nonzero exchange type it appends a footer row with
 * nodeId 1, which shows or hides a block of older-room bills that loadHis fetches. Bus events
 * either close the screen, reload it, or reload it and then refresh the lease's overdue figures
 * through updateLeaseList. bills, footView and hisBills are shared state that the click handler
 * and showOrHideHis edit in place.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.lease.LeaseDetailActivity;
import com.dravolio.enterprise.adapter.TenantBillAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.BillsByRorLBean;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class TenantBillListActivity extends BaseActivity {

    private Context mContext;
    private TextView tv_tenant_name, tv_phone_num; // 租客姓名、电话
    private EmptyRecyclerView rv_lists;
    private EmptyStatusView mEmptyView;
    private ImageView iv_throw_lease;
    private TenantBillAdapter adapter;
    private BillsByRorLBean billsByRorLBean;
    private LeaseInfo leaseInfo;
    /**
     * Given to the adapter in initView; after that it is only cleared and refilled, never
     * replaced.
     */
    List<BillInfo> bills = null;
    /**
     * Bills of the older room from loadHis. The list is kept across reloads and added to or
     * removed from bills as one block.
     */
    List<BillInfo> hisBills = new ArrayList<>();
    private int roomId, leaseId, houseId;
    /**
     * isCheckIn opens the first bill once, after the first successful load. isUpdate makes the
     * next loadData refresh the overdue figures afterwards.
     */
    private boolean isCheckIn,isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tenant_bill_list);
        mContext = this;

        // Missing ids default to 0, and loadData later takes a zero leaseId from the loaded lease.
        roomId = getIntent().getIntExtra("roomId", 0);
        leaseId = getIntent().getIntExtra("leaseId", 0);
        houseId = getIntent().getIntExtra("houseId", 0);
        isCheckIn = getIntent().getBooleanExtra("isCheckIn", isCheckIn);
        setTopBarTitle(R.string.text_bill_list);
        initView();
        loadData();
    }


    private void initView() {
        bills = new ArrayList<>();
        tv_tenant_name = findViewById(R.id.tv_tenant_name);
        tv_phone_num = findViewById(R.id.tv_phone_num);
        iv_throw_lease = findViewById(R.id.iv_throw_lease);
        mEmptyView = findViewById(R.id.mEmpty);

        rv_lists = findViewById(R.id.rv_lists);
        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lists.setEmptyView(mEmptyView);
        adapter = new TenantBillAdapter(this, bills);
        rv_lists.setAdapter(adapter);
        adapter.setOnItemClickListener((view, p_viewHolder, position) -> {
            // The footer built in addFootView has nodeId 1. Its dataType is 0 while the history
            // block is hidden and 1 while it is shown, which picks the branch below.
            BillInfo billInfo = bills.get(position);
            // 正常账单
            if (billInfo.getNodeId() == 0) {
                Intent intent = new Intent(mContext, BillDetailActivity.class);
                // The id is read according to the bill's dataType, and the same dataType is sent
                // as billType. This needs leaseInfo from a finished load.
                intent.putExtra("billId", billInfo.getBillId(billInfo.getDataType()));
                intent.putExtra("billType", billInfo.getDataType());
                intent.putExtra("wxBind", leaseInfo.getWxBind());
                startActivity(intent);
            } else if (billInfo.getDataType() == 0) {
                loadHis();
            } else {
                showOrHideHis(false);
            }
        });
    }


    public void loadData() {

        showLoading();
        BillApi.getInstance().getBillsByRorL(roomId, leaseId)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // Clearing before the refill makes every reload replace the rows instead
                        // of adding to them.
                        bills.clear();
                        billsByRorLBean = BillsByRorLBean.objectFromData(data.toString());
                        leaseInfo = billsByRorLBean.getLease();
                        // Fills in the id when the screen was opened with leaseId 0, so loadHis
                        // and the edit screen get a real lease id.
                        if (leaseId == 0) leaseId = leaseInfo.getLeaseId();

                        tv_tenant_name.setText(leaseInfo.getCustomerName());
                        tv_phone_num.setText(LeaseUtils.formatPhone(leaseInfo.getPhone()));
                        tv_phone_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                        tv_phone_num.getPaint().setAntiAlias(true);
                        Drawable res = CommonUtils.getDrawable(R.drawable.ic_smart_wechat_bind);
                        // setCompoundDrawables draws the drawable within its bounds, so they are
                        // set to its minimum size first. The icon appears only when wxBind is 1.
                        res.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
                        tv_tenant_name.setCompoundDrawables(null, null,
                                leaseInfo.getWxBind() != 1 ? null : res, null);

                        // Permission 49 controls the header. Without permission 81, no bills are
                        // added, and the list holds at most the footer.
                        findViewById(R.id.ll_top).setVisibility(AuthorityUtils.checkPermissions(49) ? View.VISIBLE : View.GONE);
                        iv_throw_lease.setVisibility(leaseInfo.getLeaseStatus() == 1 ? View.VISIBLE : View.GONE);

                        if (AuthorityUtils.checkPermissions(81)) {
                            bills.addAll(billsByRorLBean.getBillList());
                            adapter.notifyDataSetChanged();
                            adapter.setLeaseStatus(billsByRorLBean.getLease().getLeaseStatus() == 1);
                            if (isCheckIn) {
                                // The flag is cleared before opening so later reloads don't open
                                // the detail again. openBillDetail reads bills.get(0), so at least
                                // one bill must be present.
                                isCheckIn = false;
                                openBillDetail();
                            }
                        }
                        // The footer goes at the end of the list, so history rows appended later
                        // by showOrHideHis appear below it.
                        addFootView();
                        if (isUpdate){
                            // Reset before the request, so only this one reload triggers the
                            // overdue refresh.
                            isUpdate = false;
                            updateLeaseList(leaseInfo);
                        }
                    }
                });
    }

    private void openBillDetail() {
        BillInfo billInfo = bills.get(0);
        Intent intent = new Intent(mContext, BillDetailActivity.class);
        intent.putExtra("billId", billInfo.getLeaseBillId());
        intent.putExtra("billType", 0);
        intent.putExtra("wxBind", leaseInfo.getWxBind());
        startActivity(intent);
    }

    BillInfo footView;

    private void addFootView() {
        // With exchange type 0 no footer is added, and footView keeps whatever value it already
        // had.
        if (leaseInfo.getExchangeType() == 0) return;
        footView = new BillInfo();
        footView.setNodeId(1);
        bills.add(footView);
    }

    private void updateLeaseList(LeaseInfo leaseInfo) {
        LeaseApi.getInstance().getLeaseOverdueInfo(leaseInfo.getLeaseId())
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The only caller passes the leaseInfo field, so these setters also update
                        // the lease this screen holds. The updated lease is then posted with key
                        // 811.
                        leaseInfo.setOverdueBillCount(AppApi.getIdByJson(data, "overdueBillCount"));
                        leaseInfo.setDueDays(AppApi.getIdByJson(data, "dueDays"));
                        RxBus.getDefault().post(new RxBusEvent(811, leaseInfo));
                    }
                });
    }

    private void loadHis() {
        showLoading();
        BillApi.getInstance().getOldRoomBills(leaseId)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // The history list is replaced rather than merged, then appended at once
                        // by showOrHideHis(true).
                        hisBills = BillsByRorLBean.objectFromData(data.toString()).getBillList();
                        showOrHideHis(true);
                    }
                });
    }

    private void showOrHideHis(boolean isShow) {
        if (isShow) {
            bills.addAll(hisBills);
        } else {
            // removeAll drops every entry that equals one in hisBills. The footer's dataType then
            // flips, so the next footer click takes the other branch.
            bills.removeAll(hisBills);
        }
        footView.setDataType(isShow ? 1 : 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Repeated fast clicks are ignored.
        if (ToolUtils.isFastClick()) return;
        int viewId = view.getId();
        if (viewId == R.id.iv_edit) {// 修改租客信息
            Intent intent = new Intent(mContext, LeaseDetailActivity.class);
            // This may be the leaseId that loadData filled in from the server.
            intent.putExtra("leaseId", leaseId);
            intent.putExtra("houseId", houseId);
            startActivity(intent);
        } else if (viewId == R.id.tv_phone_num) {// 拨打电话
            // The position chosen in phone_select is passed to opPhone along with the lease's
            // phone.
            DialogUtils.ShowTypeDialog(mContext, R.array.phone_select, 0, null, (clickPos) -> {
                LeaseUtils.opPhone(mContext, (Integer) clickPos, leaseInfo.getPhone());
            });
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Each key only picks an action: close, reload, or reload with isUpdate set so the overdue
        // figures refresh after the list.
        switch (event.getRxBusKey()) {
            case 312:
            case 412:
            case 813:
                finish();
                break;
            case 543:
            case 409:
            case 410:
                loadData();
                break;
            case 401:
            case 804:
                isUpdate = true;
                loadData();
                break;
            case 805:
                loadData();
                break;
            case 808:
            case 809:
            case 812:
                isUpdate = true;
                loadData();
                break;
            case 541:
                // Updates wxBind in place without a reload. This requires a finished load, because
                // leaseInfo is set only there.
                leaseInfo.setWxBind((Integer) event.getRxBusData());
                break;
        }
    }
}
