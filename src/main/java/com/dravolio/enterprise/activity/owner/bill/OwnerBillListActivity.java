/*
 * Lists the bills of one owner lease. The lease comes from a "lease" extra or, when absent, is
 * fetched by the "ownerLeaseId" extra. The bill list comes from OwnerApi.getOwnerBillList and is
 * shown only with permission 225. The two requests can finish in either order, so loadLease and
 * setBills each hand the lease to the adapter and each applies the single-unpaid-bill rule.
 * Tapping a bill copies the lease's owner and status fields into it and opens
 * OwnerBillDetailActivity. RxBus event 10010 closes the screen, while 10011 or any code from 1002
 * to 1009 reloads both lease and bills.
 */
package com.dravolio.enterprise.activity.owner.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.owner.OwnerLeaseDetailActivity;
import com.dravolio.enterprise.adapter.OwnerBillAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.model.owner.OwnerBills;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class OwnerBillListActivity extends BaseActivity {
    private Context context;

    private TextView tv_name, tv_phone_num;

    private ImageView iv_throw_lease;
    private EmptyRecyclerView rv_lists;
    private OwnerBillAdapter adapter;
    private EmptyStatusView mEmptyView;

    /**
     * Null until loaded when only an id was passed. Item taps are ignored and setBills skips the
     * isPayed mark while it is null.
     */
    private OwnerLease lease;
    private int ownerLeaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tenant_bill_list);

        context = this;
        // ownerLeaseId comes from the passed lease when there is one, otherwise from the extra,
        // defaulting to 0.
        lease = (OwnerLease) getIntent().getSerializableExtra("lease");
        if (lease == null) {
            ownerLeaseId = getIntent().getIntExtra("ownerLeaseId", 0);
        } else {
            ownerLeaseId = lease.getId();
        }
        setTopBarTitle(R.string.text_owner_bill_title);
        initView();
        loadData();
    }


    private void initView() {
        // The adapter and setBills share this one list instance. setBills refills it in place so
        // the adapter sees the change, and initView must run before loadData for the same reason.
        bills = new ArrayList<>();
        tv_name = this.findViewById(R.id.tv_tenant_name);
        tv_phone_num = this.findViewById(R.id.tv_phone_num);
        iv_throw_lease = this.findViewById(R.id.iv_throw_lease);
        mEmptyView = this.findViewById(R.id.mEmpty);

        rv_lists = this.findViewById(R.id.rv_lists);
        rv_lists.setLayoutManager(new LinearLayoutManager(context));
        rv_lists.setEmptyView(mEmptyView);

        adapter = new OwnerBillAdapter(this, bills);
        rv_lists.setAdapter(adapter);

        adapter.setOnItemClickListener((v, holder, position) -> {
            // The detail screen shows owner name, phone and lease state that a bill lacks, so they
            // are copied from lease. lease is null until loadLease returns, and a tap earlier
            // is ignored.
            if (lease == null) {
                return;
            }
            OwnerBill bill = bills.get(position);
            bill.setOwnerName(lease.getName());
            bill.setPhone(lease.getPhone());
            bill.setLeaseStatus(lease.getStatus());
            bill.setLeaseEndDate(lease.getLeaseEndDate());
            Intent intent = new Intent(context, OwnerBillDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerBill", bill);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // The lease is fetched only when none was passed. A passed lease fills the header at once.
        if (lease == null) {
            loadLease();
        } else {
            setTopInfo();
        }
    }

    private void loadLease() {
        OwnerApi.getInstance().getOwnerLease(ownerLeaseId).compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object jsonData) {
                        lease = OwnerLease.objectFromData(jsonData.toString());
                        setTopInfo();
                        // Repeats setBills' rule for when the bills arrived before the lease:
                        // exactly one bill, and it is unpaid, sets isPayed 0.
                        if (bills.size() == 1 && bills.get(0).getPayStatus() == 0) {
                            lease.setIsPayed(0);
                        }
                        adapter.setOwnerLease(lease);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void setTopInfo() {
        // The throw-lease mark shows only for lease status 1.
        iv_throw_lease.setVisibility(lease.getStatus() == 1 ? View.VISIBLE : View.GONE);
        tv_name.setText(lease.getName());
        tv_phone_num.setText(lease.getPhone());
        // The lease phone is read when the user taps, so a later lease reload is picked up.
        tv_phone_num.setOnClickListener(view -> {
            DialogUtils.ShowTypeDialog(OwnerBillListActivity.this, R.array.phone_select, 0, null, p ->{
                int typeId = (Integer) p;
                LeaseUtils.opPhone(context, typeId, lease.getPhone());
            });
        });
    }

    List<OwnerBill> bills = null;


    public void loadData() {
        showLoading();
        OwnerApi.getInstance().getOwnerBillList(ownerLeaseId)
                .compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object jsonData) {
                        hideLoading();
                        OwnerBills ownerBills = OwnerBills.objectFromData(jsonData.toString());
                        // Without permission 225 the response is discarded and the list keeps its
                        // current contents, which is empty on first load.
                        if (AuthorityUtils.checkPermissions(225)) {
                            setBills(ownerBills.getBills());
                        }
                    }
                });
    }


    private void setBills(List<OwnerBill> data) {
        bills.clear();
        List<OwnerBill> headData = new ArrayList<>();
        // Each bill gets nodeId 1. Clean bills are inserted at the front and others are appended,
        // so [A, C, B] with C clean becomes [C, A, B]. Several clean bills end up in reverse
        // order.
        for (int i = 0 ; i< data.size(); i++) {
            OwnerBill item = data.get(i);
            item.setNodeId(1);
            if (item.isCleanBill()) {
                headData.add(0, item);
            } else {
                headData.add(item);
            }
        }
        bills.addAll(headData);
        // Exactly one bill that is unpaid marks the lease isPayed 0. This is skipped here if the
        // lease has not loaded yet, and loadLease applies it instead.
        if (data.size()  == 1 && data.get(0).getPayStatus() == 0) {
            if (lease != null) {
                lease.setIsPayed(0);
            }
        }

        adapter.setOwnerLease(lease);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_edit) {
            Intent intent = new Intent(context, OwnerLeaseDetailActivity.class);
            // The lease detail screen gets the clean bill id, or 0, plus the lease id.
            intent.putExtra("cleanBillId", getCleanBillId());
            intent.putExtra("ownerLeaseId", ownerLeaseId);
            startActivity(intent);
        }
    }

    /**
     * Only the first bill is checked, where setBills puts clean bills. Its id is returned if its
     * bill type is 2, and 0 for an empty list or any other type.
     */
    private int getCleanBillId() {
        if (bills.size() == 0) {
            return 0;
        }
        OwnerBill bill = bills.get(0);
        if (bill != null && bill.getBillType() == 2) {
            return bill.getId();
        }
        return 0;
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        int code = event.getRxBusKey();
        // 10010 closes this screen. Revoke (10011) and codes 1002 to 1009 reload both lease and
        // bills.
        if (code == 10010) {
            finish();
        } else if (code == 10011 || (code >= 1002 && code <= 1009)) {
            loadLease();
            loadData();
        }
    }


}
