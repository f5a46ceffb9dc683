/*
 * Shows one owner bill, either from an "ownerBill" extra or, when a nonzero "billId" extra is
 * given, from OwnerApi.getBillInfo. initData fills the totals, title and button visibility from
 * permissions and the bill's pay and lease status. It then rebuilds the top rows, the payment
 * record view and the three fee lists. loadContractRooms runs after every bill load, since it
 * needs the bill's lease id, and fills the contract-house row and the rooms list used by its
 * dialog. The bill field is replaced by each re-fetch (after a revoke or an RxBus 1008 event) or
 * by the payload of a 1004 or 1005 event. A successful revoke posts event 10011 so the other
 * screens reload.
 */
package com.dravolio.enterprise.activity.owner.bill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.OwnerApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.owner.OwnerBill;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.ToAccountView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;
import java.util.Map;

public class OwnerBillDetailActivity extends BaseActivity {
    private Context context;

    private LinearLayoutCompat ll_content_top;
    private TextView tv_pay_rent, tv_pay_revoke;
    private TextView tv_bill_subtotal, tv_bill_realtotal, tv_bill_name;
    private TextView tv_bill_realtotal_lable, tv_contract_house;
    private LinearLayoutCompat ll_content_fees, ll_fee_expend_content, ll_fee_income_content;
    /**
     * Current bill. Every render method reads it, and onRightClick is ignored while it is null.
     */
    private OwnerBill bill;
    /**
     * Nonzero from the intent means the bill is fetched by id. Otherwise it is taken from the
     * passed bill.
     */
    private int billId;
    private ToAccountView view_toAccount;
    /**
     * Optional lease end date from the intent. It overrides the value in each bill fetched by id.
     */
    private String leaseEndDate;
    private ImageView iv_to_account;
    private RemarkView view_remark;
    private TextView tv_income_label, tv_expend_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_owner_bill_detail);
        bill = (OwnerBill) getIntent().getSerializableExtra("ownerBill");
        billId = getIntent().getIntExtra("billId", 0);
        leaseEndDate = getIntent().getStringExtra("leaseEndDate");
        context = this;
        initTopBar();
        initView();
        // A nonzero billId means the bill is fetched first. Otherwise the passed bill is drawn at
        // once and its id is kept for later reloads and revokes.
        if (billId != 0) {
            loadData();
        } else {
            billId = bill.getId();
            initData();
            loadContractRooms();
        }
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_bill_detail);
        setRightText(R.string.text_update);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Unpaid bills (pay status 0) open the editor and paid ones open the paid-modify screen;
        // bill must already be loaded, so a tap before the fetch returns is ignored.
        if (bill == null) {
            return;
        }
        Intent intent = new Intent(context, bill.getPayStatus() == 0 ? OwnerBillUpdateActivity.class: OwnerBillPaidModifyActivity.class);
        intent.putExtra("bill", bill);
        intent.putExtra("ownerName", bill.getOwnerName());
        startActivity(intent);
    }


    private void initView() {
        tv_bill_subtotal = this.findViewById(R.id.tv_bill_subtotal);
        tv_bill_realtotal_lable = this.findViewById(R.id.tv_bill_realtotal_lable);
        tv_bill_realtotal = this.findViewById(R.id.tv_bill_realtotal);
        tv_bill_name = this.findViewById(R.id.tv_bill_name);
        tv_contract_house = this.findViewById(R.id.tv_contract_house);
        iv_to_account = this.findViewById(R.id.iv_to_account);
        view_remark = this.findViewById(R.id.view_remark);

        tv_expend_label = this.findViewById(R.id.tv_expend_label);
        tv_income_label = this.findViewById(R.id.tv_income_label);

        ll_content_top = this.findViewById(R.id.ll_content_top);
        ll_content_fees = this.findViewById(R.id.ll_content_fees);
        ll_fee_expend_content = this.findViewById(R.id.ll_fee_expend_content);
        ll_fee_income_content = this.findViewById(R.id.ll_fee_income_content);
        tv_pay_rent = this.findViewById(R.id.tv_pay_rent);
        tv_pay_revoke = this.findViewById(R.id.tv_pay_revoke);

        //数字样式改变
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DINPro-Medium.otf");
        tv_bill_subtotal.setTypeface(type);
        tv_bill_realtotal.setTypeface(type);
    }

    private void loadData() {
        // The response is parsed into a new OwnerBill that replaces the field. initData then
        // redraws and loadContractRooms runs after it, because it needs this bill's lease id.
        OwnerApi.getInstance().getBillInfo(billId)
                .compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object jsonData) {
                        bill = OwnerBill.objectFromData(jsonData.toString());
                        // A lease end date from the intent wins over the one in the response. It
                        // is only overridden when one was passed.
                        if (leaseEndDate != null) {
                            bill.setLeaseEndDate(leaseEndDate);
                        }
                        initData();
                        loadContractRooms();
                    }
                });
    }

    private void initData() {
        tv_bill_subtotal.setText(StringUtils.double2Str(bill.getTotalMoney()));
        tv_bill_realtotal.setText(StringUtils.double2Str(bill.getReceiveAmount()));

        // A clean bill shows only "业主:" followed by the owner name. A periodic bill puts its
        // period count first, so billPeriods 3 gives "3期 业主:" followed by the name.
        String contentName = "";
        if (bill.isCleanBill()) {
            String cleanStr = "业主:" + bill.getOwnerName();
            contentName = cleanStr;
        } else {
            String name = bill.getBillPeriods() + "期 " + "业主:" + bill.getOwnerName();
            contentName = name;
        }
        tv_bill_name.setText(contentName);

        // In effect, the received amount and its label show only when pay status is not 0 and the
        // bill is not a clean bill.
        int payVisible = (bill.getPayStatus() == 0 || ((bill.isCleanBill() && bill.getReceiveAmount() == 0 )) || bill.isCleanBill())
                ? View.GONE : View.VISIBLE;
        tv_bill_realtotal_lable.setVisibility(payVisible);
        tv_bill_realtotal.setVisibility(payVisible);

        // Bill type 2 gets the to-clean label instead of the to-pay label. Whether the button
        // shows at all is decided by bill.billCanEdit with code 229.
        tv_pay_rent.setText(bill.getBillType() == 2 ? R.string.text_to_clean : R.string.text_topay);
        tv_pay_rent.setVisibility(bill.billCanEdit(229) ? View.VISIBLE : View.GONE);

        // Revoke shows only when all four hold: permission 230, pay status 1, lease status 0 and a
        // bill type other than 2.
        tv_pay_revoke.setVisibility(
                AuthorityUtils.checkPermissions(230)
                        && bill.getPayStatus() == 1
                        && bill.getLeaseStatus() == 0
                        && bill.getBillType() != 2
                        ? View.VISIBLE : View.GONE);

        // The top-bar update text needs permission 227. It is also hidden for an unpaid bill (pay
        // status 0) whose lease status is 1.
        boolean isVisibleEdit = AuthorityUtils.checkPermissions(227);
        if (bill.getPayStatus() == 0 && bill.getLeaseStatus() == 1) {
            isVisibleEdit = false;
        }
        setRightTextVisible(isVisibleEdit);
        // Rebuilds every dynamic section from the current bill. This makes initData safe to call
        // again after a reload or an RxBus update.
        initContent();
        showToAccountImg();
        view_remark.setRemark(bill.getRemark());
    }

    private void initContent() {
        createTop();
        initToAccountView();
        createBaseFee();
        createDeratedFee();
        createReceivableFee();
    }

    private void createTop() {
        // Each container is cleared before it is filled, here and in the fee builders. Without
        // this, a second initData call would append a duplicate set of rows.
        ll_content_top.removeAllViews();
        Map<String, String> topdata = bill.getBillTop();
        // One row per top entry, in the map's iteration order, with small 13/32 sizing compared
        // with the fee rows' 15/48.
        for (Map.Entry<String, String> entry : topdata.entrySet()) {
            View item = BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(),
                    R.color.text_color2,
                    R.color.text_color2,
                    13, 32);
            ll_content_top.addView(item);
        }
    }

    private void initToAccountView() {
        // Looked up once and reused on later redraws.
        if (view_toAccount == null) {
            view_toAccount = this.findViewById(R.id.view_toAccount);
        }
        // The payment record view shows only when the bill has a pay date. setAccountInfo gets the
        // date, receipt path name, pay remark and voucher pictures.
        if (!TextUtils.isEmpty(bill.getPayDate())) {
            view_toAccount.setAccountInfo(bill.getPayDate(), bill.getReceiptPathName(),
                    bill.getPayRemark(), bill.getVoucherPics());
            view_toAccount.setVisibility(View.VISIBLE);
        } else {
            view_toAccount.setVisibility(View.GONE);
        }
    }

    private void createBaseFee() {
        ll_content_fees.removeAllViews();
        createItem(bill.getBaseFees(), ll_content_fees);
    }

    private void createReceivableFee() {
        // Income rows are fees of type 4. The label text differs for clean bills, and the label is
        // hidden when the list is empty.
        tv_income_label.setText(bill.isCleanBill() ? R.string.text_return_other : R.string.text_fee_owner_derated);
        ll_fee_income_content.removeAllViews();

        List<FeeInfo> mData = bill.getFeesByType(4);
        tv_income_label.setVisibility(mData.size() > 0 ? View.VISIBLE : View.GONE);

        createItem(mData, ll_fee_income_content);
    }

    private void createDeratedFee() {
        // Expense rows are fees of type 5, with the same clean-bill label switch and the same
        // hide-when-empty rule as the income section.
        tv_expend_label.setText(bill.isCleanBill() ? R.string.text_owner_pay_other : R.string.text_pay_temp);
        ll_fee_expend_content.removeAllViews();
        List<FeeInfo> mData = bill.getFeesByType(5);
        tv_expend_label.setVisibility(mData.size() > 0 ? View.VISIBLE : View.GONE);
        createItem(mData, ll_fee_expend_content);
    }

    private void createItem(List<FeeInfo> mData, LinearLayoutCompat ll_content_item) {
        for (FeeInfo temp : mData) {
            String title = temp.getFeeName();
            String value = StringUtils.double2Str(temp.getTotalMoney());
            // The fee with id -99 gets "(免租)" appended to its amount when the bill's free flag is
            // 1. Other fees and other flag values show the plain amount.
            if (temp.getFeeId() == -99 && bill.getFree() == 1) {
                value = value + "(免租)";
            }

            View item = BillUtils.createSingleItem(context, title, value,
                    R.color.text_color1,
                    R.color.text_color1,
                    15, 48);
            ll_content_item.addView(item);
        }
    }

    private void showToAccountImg() {
        // The flag image's visibility comes from bill.showBillFlag, and its drawable from
        // bill.billFlagDrawId.
        boolean isVisibleIndateRemind = bill.showBillFlag();
        iv_to_account.setVisibility(isVisibleIndateRemind ? View.VISIBLE : View.GONE);
        iv_to_account.setImageResource(bill.billFlagDrawId());
    }

    /**
     * Filled by loadContractRooms and null until its response arrives. rooms backs the room dialog
     * opened from the contract-house row.
     */
    RoomInfo firstRoom;
    List<RoomInfo> rooms;

    private void loadContractRooms() {
        OwnerApi.getInstance().getLeaseRooms(bill.getLeaseId())
                .compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object jsonData) {
                        Gson gson = new Gson();
                        // The response is parsed as a JSON array of RoomInfo, and
                        // RoomUtils.getContractHouse turns it into the row text.
                        rooms = gson.fromJson(jsonData.toString(), new TypeToken<List<RoomInfo>>() {
                        }.getType());
                        tv_contract_house.setText(RoomUtils.getContractHouse(rooms));
                        // Only the first room is checked. A roomId of 0 disables the
                        // contract-house row and hides its icon, so the room dialog cannot open.
                        firstRoom = rooms.get(0);
                        findViewById(R.id.ll_contract_house).setEnabled(firstRoom.getRoomId() != 0);
                        findViewById(R.id.iv_contract).setVisibility(firstRoom.getRoomId() == 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }


    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Quick repeat taps are dropped before any branch runs.
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_pay_rent:
                // The pay screen gets the current bill as a serializable "bill" extra.
                Intent intent = new Intent(context, OwnerBillPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bill", bill);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_pay_revoke:
                showBillRevoke();
                break;
            case R.id.ll_contract_house:
                // Lists every room of the lease from the rooms field filled by loadContractRooms.
                DialogUtils.ShowTipDialog(context, "关联房间", RoomUtils.getAllContractRoom(rooms));
                break;
            case R.id.ib_bill_phone:
                // The chosen entry of the phone_select array arrives as an Integer index.
                // LeaseUtils.opPhone then acts on the bill's phone number with it.
                DialogUtils.ShowTypeDialog(this, R.array.phone_select, 0, null, p ->{
                    int typeId = (Integer) p;
                    LeaseUtils.opPhone(context, typeId, bill.getPhone());
                });
                break;
            default:
                break;
        }
    }


    private void showBillRevoke() {
        // The revoke request is sent only after the user confirms this dialog.
        DialogUtils.ShowSelectDialog(context, R.string.text_owner_bill_revoke_tip, R.string.text_owner_bill_revoke_content, p -> doBillRevoke());
    }

    private void doBillRevoke() {
        showLoading();
        OwnerApi.getInstance().billRevoke(bill.getId())
                .compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    protected void onHandleSuccess(Object jsonData) {
                        // On success the bill is fetched again to show its new state. Event 10011
                        // makes OwnerBillListActivity reload its lease and bills.
                        hideLoading();
                        ToolUtils.Toast_S("撤销交租成功");
                        loadData();
                        RxBus.getDefault().post(new RxBusEvent<>(10011, ""));
                    }
                });
    }


    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        int code = event.getRxBusKey();
        // 1008 triggers a fresh fetch. 1004 and 1005 carry the updated OwnerBill as payload, which
        // is redrawn without a request and without reloading the rooms.
        if (code == 1008) {
            loadData();
        } else if (code == 1004 || code == 1005) {
            bill = (OwnerBill) event.getRxBusData();
            initData();
        }
    }


}
