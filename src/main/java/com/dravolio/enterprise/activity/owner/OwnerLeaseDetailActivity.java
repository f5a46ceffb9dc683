/*
 * Loads one owner lease by id, fills its rows and buttons from it, then loads its rent changes, so
 * actions that need the lease wait for the first response. Adding or deleting a rent change,
 * terminating the lease and deleting it call OwnerApi and then post a bus event. Keys 1002 to 1009
 * and 10011 return through acceptRxBus and reload the lease, which reloads the changes too.
 * Editing, renewal and fee changes open other screens with the lease in a Bundle. cleanBillId
 * comes from the intent or from the termination response and opens the settlement bill.
 */
package com.dravolio.enterprise.activity.owner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.FileListActivity;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.owner.bill.OwnerBillDetailActivity;
import com.dravolio.enterprise.adapter.RentChangeAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.OwnerUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.RentChanges;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.example.supertextview.SuperTextView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 业主租约详情：按 ownerLeaseId 读取租约；可修改、续租、调整账期、调租、退租（之后查看结算账单
 * cleanBillId）和删除已退租的租约
 */
public class OwnerLeaseDetailActivity extends BaseActivity {
    private Context context;
    private int ownerLeaseId;
    /**
     * Settlement bill id: a 0 from the intent hides the settlement button once the lease is
     * terminated; throwaLease replaces it with the id from its response.
     */
    private int cleanBillId;
    /**
     * Null until loadLease succeeds; onRightClick and onItemClick return early until then.
     */
    private OwnerLease lease;
    /**
     * 按期数从大到小排，OwnerUtils.getPreviousRent 依赖这个顺序
     */
    private List<RentChange> changes = new ArrayList<>();
    private RentChangeAdapter adapter;

    private TextView tv_throw, tv_change_date, tv_renew, tv_fee_modify, tv_throw_lease, tv_delete;
    private SuperTextView stv_name, stv_phone, stv_icon, stv_pdf, stv_house, stv_lease_date, stv_rent_cycle,
            stv_rent, stv_deposit, stv_bills, stv_remind, stv_account, stv_remark;
    private View ll_add_change;
    private EditText et_change_periods, et_change_money;
    private RadioGroup rg_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_lease_detail);
        context = this;
        // Both ids default to 0 when the extras are absent.
        ownerLeaseId = getIntent().getIntExtra("ownerLeaseId", 0);
        cleanBillId = getIntent().getIntExtra("cleanBillId", 0);
        setTopBarTitle("租约详情");
        setRightText(R.string.text_update);
        // The update button stays hidden until setData has checked the status and permission 211.
        setRightTextVisible(false);
        initView();
        loadLease();
    }

    private void initView() {
        tv_throw = findViewById(R.id.tv_throw);
        stv_name = findViewById(R.id.stv_name);
        stv_phone = findViewById(R.id.stv_phone);
        stv_icon = findViewById(R.id.stv_icon);
        stv_pdf = findViewById(R.id.stv_pdf);
        stv_house = findViewById(R.id.stv_house);
        stv_lease_date = findViewById(R.id.stv_lease_date);
        stv_rent_cycle = findViewById(R.id.stv_rent_cycle);
        stv_rent = findViewById(R.id.stv_rent);
        stv_deposit = findViewById(R.id.stv_deposit);
        stv_bills = findViewById(R.id.stv_bills);
        stv_remind = findViewById(R.id.stv_remind);
        stv_account = findViewById(R.id.stv_account);
        stv_remark = findViewById(R.id.stv_remark);
        ll_add_change = findViewById(R.id.ll_add_change);
        tv_change_date = findViewById(R.id.tv_change_date);
        et_change_periods = findViewById(R.id.et_change_periods);
        et_change_money = findViewById(R.id.et_change_money);
        rg_change = findViewById(R.id.rg_change);
        tv_renew = findViewById(R.id.tv_renew);
        tv_fee_modify = findViewById(R.id.tv_fee_modify);
        tv_throw_lease = findViewById(R.id.tv_throw_lease);
        tv_delete = findViewById(R.id.tv_delete);

        RecyclerView rv_changes = findViewById(R.id.rv_changes);
        rv_changes.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RentChangeAdapter(context, changes, R.layout.item_rent_change);
        rv_changes.setAdapter(adapter);
        // The adapter reports only the period number, so the first change with that billPeriods is
        // the one deleted.
        adapter.addDelClickListener(periods -> {
            for (RentChange change : changes) {
                if (change.getBillPeriods() == periods) {
                    delRentChange(change);
                    break;
                }
            }
        });
    }

    private void loadLease() {
        showLoading();
        OwnerApi.getInstance().getOwnerLease(ownerLeaseId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        lease = OwnerLease.objectFromData(data.toString());
                        // setData runs before the change list is requested, so the buttons reflect
                        // the new status even if loadRentChanges fails.
                        setData();
                        loadRentChanges();
                    }
                });
    }

    private void setData() {
        // Status 1 is the terminated state used throughout this screen: it switches the banner,
        // the settlement button and the delete button.
        boolean isThrow = lease.getStatus() == 1;
        tv_throw.setVisibility(isThrow ? View.VISIBLE : View.GONE);
        // The text is set in either state but is only seen when the lease is terminated.
        tv_throw.setText("已退租  退租日 " + lease.getThrowaLeaseDate());
        stv_name.setRightString(lease.getName());
        stv_phone.setRightString(lease.getPhone());
        // Counts only; the lists themselves open from onItemClick.
        stv_icon.setRightString(lease.getImagesByIcons().size() + "张");
        stv_pdf.setRightString(lease.getPdf().size() + "个文件");
        stv_house.setRightString(RoomUtils.getContractHouse(lease.getRooms()));
        stv_lease_date.setRightString(lease.getLeaseDate());
        stv_rent_cycle.setRightString(RoomUtils.getRentCycle(lease.getDepositNum(), lease.getRentNum(), lease.getSettlementUnit()));
        stv_rent.setLeftString(RoomUtils.getRentCycleUnit(lease.getSettlementUnit()));
        stv_rent.setRightString(StringUtils.double2Str(lease.getRent()) + "元");
        stv_deposit.setRightString(StringUtils.double2Str(lease.getDeposit()) + "元");
        stv_bills.setRightString("已付" + lease.getBillPay() + "期/共" + lease.getBillCount() + "期");
        // 时分拼成 "H:M" 再格式化成 HH:mm
        stv_remind.setRightString(lease.getRemindStatus() == 1 ? getString(R.string.text_remind_time_tip, lease.getRemindDays(),
                CalendarUtils.getDateStrByFormat(lease.getRemindHour() + ":" + lease.getRemindMinute(), "HH:mm")) : "不提醒");
        List<String> account = new ArrayList<>();
        // Empty parts are skipped so no double spaces appear. For example, a name and account code
        // with no bank give "name code", and three empty parts give an empty string.
        for (String s : new String[]{lease.getAccountName(), lease.getAccountBank(), lease.getAccountCode()}) {
            if (!TextUtils.isEmpty(s)) account.add(s);
        }
        stv_account.setRightString(TextUtils.join(" ", account));
        stv_remark.setRightString(lease.getRemark());

        // 211 修改租约，212 删除，213 调租，216 退租；退租后只能查看结算账单或删除
        boolean canUpd = !isThrow && AuthorityUtils.checkPermissions(211);
        // The update button, renew and fee modify share one condition: not terminated and
        // permission 211.
        setRightTextVisible(canUpd);
        tv_renew.setVisibility(canUpd ? View.VISIBLE : View.GONE);
        tv_fee_modify.setVisibility(canUpd ? View.VISIBLE : View.GONE);
        // The rent change form needs permission 213 and an active lease.
        ll_add_change.setVisibility(!isThrow && AuthorityUtils.checkPermissions(213) ? View.VISIBLE : View.GONE);
        tv_throw_lease.setText(isThrow ? "结算账单" : "退租");
        // When terminated, the button opens the settlement bill and shows only if a bill id is
        // known; otherwise it starts termination and needs permission 216.
        tv_throw_lease.setVisibility(isThrow ? (cleanBillId != 0 ? View.VISIBLE : View.GONE)
                : (AuthorityUtils.checkPermissions(216) ? View.VISIBLE : View.GONE));
        // Delete appears only for terminated leases and needs permission 212.
        tv_delete.setVisibility(isThrow && AuthorityUtils.checkPermissions(212) ? View.VISIBLE : View.GONE);
    }

    private void loadRentChanges() {
        OwnerApi.getInstance().getRentChangeList(ownerLeaseId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The list is cleared before adding, so a null data list leaves it empty
                        // rather than keeping old changes.
                        changes.clear();
                        List<RentChange> list = RentChanges.objectFromData(data.toString()).getData();
                        if (list != null) {
                            changes.addAll(list);
                        }
                        // For example, periods 2, 6, 4 end up as 6, 4, 2.
                        Collections.sort(changes, (o1, o2) -> o2.getBillPeriods() - o1.getBillPeriods());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Guards against clicks before the first load; the editing screens need the lease object.
        if (lease == null) return;
        // updType 0 业主信息，1 租约信息，2 其他信息
        new MaterialDialog.Builder(context)
                .items("修改业主信息", "修改租约信息", "修改其他信息")
                .itemsCallback((dialog, itemView, which, text) -> {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lease", lease);
                    // The chosen item's index is passed as updType, so the order of the three
                    // items above must stay in step with it.
                    bundle.putInt("updType", which);
                    startActivity(OwnerLeaseUpdActivity.class, bundle);
                })
                .show();
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // isFastClick drops repeated taps, and a missing lease makes every click do nothing.
        if (ToolUtils.isFastClick() || lease == null) return;
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.stv_icon:
                // The icon list opens read-only even when it has no images, while the PDF case
                // below returns first when empty.
                bundle.putSerializable("images", (Serializable) lease.getImagesByIcons());
                bundle.putBoolean("isDisplay", true);
                startActivity(PhotoListActivity.class, bundle);
                break;
            case R.id.stv_pdf:
                if (lease.getPdf().isEmpty()) return;
                bundle.putSerializable("files", (Serializable) lease.getPdf());
                bundle.putBoolean("isDisplay", true);
                startActivity(FileListActivity.class, bundle);
                break;
            case R.id.tv_change_date:
                // The effective date is bounded by the lease's start and end dates and written
                // straight into tv_change_date, which addRentChange reads.
                DialogUtils.ShowDateDialog(context, tv_change_date, "生效日期", 0, lease.getLeaseBeginDate(), lease.getLeaseEndDate(), null);
                break;
            case R.id.tv_add_change:
                addRentChange();
                break;
            case R.id.tv_renew:
                bundle.putSerializable("leaseInfo", lease);
                startActivity(OwnerLeaseReNewActivity.class, bundle);
                break;
            case R.id.tv_fee_modify:
                bundle.putSerializable("lease", lease);
                startActivity(OwnerFeeModifyActivity.class, bundle);
                break;
            case R.id.tv_throw_lease:
                if (lease.getStatus() == 1) {
                    actionCleanBill();
                } else {
                    // The termination date picker starts from the lease start date and passes the
                    // chosen date to throwaLease.
                    DialogUtils.ShowDateDialog(context, null, "退租日期", 0, lease.getLeaseBeginDate(), "",
                            date -> throwaLease((String) date));
                }
                break;
            case R.id.tv_delete:
                // The lease is deleted only from the confirmation dialog's callback.
                DialogUtils.showDelDialog(context, "", "删除后租约及其账单不可恢复，确定删除吗？", which -> delLease());
                break;
        }
    }

    /**
     * 调租：涨租为正、降租为负，调整后的租金按前一次变更（没有则按签约租金）计算
     */
    private void addRentChange() {
        // Checks run in order date, period, amount; the first failure shows its message and
        // returns without a request.
        String date = StringUtils.getViewStr(tv_change_date);
        int periods = StringUtils.toInt(StringUtils.getViewStr(et_change_periods));
        double money = StringUtils.toDouble(et_change_money);
        if (TextUtils.isEmpty(date)) {
            ToolUtils.Toast_S("请选择生效日期");
            return;
        }
        // Periods below 2 are refused, so this form adds no change for the first bill.
        if (periods < 2) {
            ToolUtils.Toast_S("生效账单从第2期开始");
            return;
        }
        if (money <= 0) {
            ToolUtils.Toast_S("请输入调整金额");
            return;
        }
        // The amount is entered as a positive number and the checked radio button picks its sign:
        // rise gives type 1 and +money, anything else gives type 2 and -money.
        boolean isRise = rg_change.getCheckedRadioButtonId() == R.id.rb_rise;
        double previous = OwnerUtils.getPreviousRent(changes, periods);
        RentChange change = new RentChange();
        change.setBeginDate(date);
        change.setBillPeriods(periods);
        change.setType(isRise ? 1 : 2);
        change.setIsScale(0);
        change.setRentChange(isRise ? money : -money);
        // Example: a previous rent of 0 and a lease rent of 3000 with a fall of 500 give 2500; a
        // fall of 3500 gives -500, which the next check refuses.
        change.setRent(AccountUtils.add(previous == 0 ? lease.getRent() : previous, change.getRentChange()));
        if (change.getRent() < 0) {
            ToolUtils.Toast_S("调整后租金不能小于0");
            return;
        }
        showLoading();
        OwnerApi.getInstance().addRentChange(ownerLeaseId, change)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("调租成功");
                        // The form is cleared only on success, so a failed request keeps the input
                        // for another try.
                        tv_change_date.setText("");
                        et_change_periods.setText("");
                        et_change_money.setText("");
                        // 1009 让本页、账单列表和业主列表重新加载
                        RxBus.getDefault().post(new RxBusEvent<>(1009, ""));
                    }
                });
    }

    private void delRentChange(RentChange change) {
        // Same rule as the form's visibility: permission 213 and a lease that is not terminated.
        if (!AuthorityUtils.checkPermissions(213) || lease.getStatus() == 1) {
            ToolUtils.Toast_S("没有调租权限");
            return;
        }
        if (change.getType() == 0) {
            ToolUtils.Toast_S("签约租金不能删除");
            return;
        }
        // No loading indicator is shown for this request; on success, key 1009 reloads this page
        // through acceptRxBus.
        DialogUtils.showDelDialog(context, "", "确定删除第" + change.getBillPeriods() + "期的租金变更吗？", which ->
                OwnerApi.getInstance().delRentChange(ownerLeaseId, change.getId())
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(context) {
                            @Override
                            protected void onHandleSuccess(Object data) {
                                ToolUtils.Toast_S("删除成功");
                                RxBus.getDefault().post(new RxBusEvent<>(1009, ""));
                            }
                        }));
    }

    private void throwaLease(String date) {
        showLoading();
        OwnerApi.getInstance().throwaLease(ownerLeaseId, date)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("退租成功");
                        // The bill id is stored before actionCleanBill reads it, so the settlement
                        // screen opens for the bill just created.
                        cleanBillId = AppApi.getIdByJson(data, "billId");
                        // The date is set on the local lease before the lease is posted, so
                        // listeners receive the new termination date.
                        lease.setThrowaLeaseDate(date);
                        // 1007 带着租约通知列表更新；本页随之重新加载
                        RxBus.getDefault().post(new RxBusEvent<>(1007, lease));
                        // Opened right after termination; the reload triggered by 1007 switches
                        // this page to the terminated layout.
                        actionCleanBill();
                    }
                });
    }

    private void actionCleanBill() {
        Bundle bundle = new Bundle();
        bundle.putInt("billId", cleanBillId);
        // The settlement screen gets the bill id and the lease end date.
        bundle.putString("leaseEndDate", lease.getLeaseEndDate());
        startActivity(OwnerBillDetailActivity.class, bundle);
    }

    private void delLease() {
        showLoading();
        // The delete call takes an array of lease ids; this passes just the current one.
        OwnerApi.getInstance().delOwner(new int[]{ownerLeaseId})
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        // 10010 关闭账单列表、刷新历史业主列表
                        RxBus.getDefault().post(new RxBusEvent<>(10010, ""));
                        finish();
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        int code = event.getRxBusKey();
        // 修改(1002)、续租(1006)、退租(1007)、调租(1009)及账单收付款、撤销后重新加载
        if (code == 10011 || (code >= 1002 && code <= 1009)) {
            loadLease();
        }
    }
}
