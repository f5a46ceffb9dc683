/*
 * Shows one bill's detail and runs the actions on it. onCreate reads billId, billType and wxBind
 * from the Intent and builds the views. checkBillHideMeterFees then fetches the hidden meter
 * settings or reuses cached ones, and ends in loadData. loadData parses a BillInfo, or for
 * billType 4 builds one from reservation detail, and initData fills every section, the more-popup
 * and the bottom bar from it. Actions from the bottom bar, the popup and dialogs call the API
 * layer, then either reload with loadData(true), which also posts RxBus key 401, or post another
 * key and finish. acceptRxBus reacts to keys from other screens by finishing, reloading or
 * updating notice and bind state.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import cn.jpush.android.api.JPushInterface;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.BluetoothPrintActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseDetailActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.lease.LeaseDetailActivity;
import com.dravolio.enterprise.activity.notice.NoticeTemplateEditActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.BillUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.WXShareManager;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.NoticeInfo;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.bill.SendBillOnline;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.FileUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.BillBottomView;
import com.dravolio.enterprise.widgets.BillPressRentView;
import com.dravolio.enterprise.widgets.ExchangeRoomBillDetailView;
import com.dravolio.enterprise.widgets.InvoiceView;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.ToAccountView;
import com.dravolio.enterprise.widgets.popupWindow.BasePopViewCustom;
import com.dravolio.enterprise.widgets.popupWindow.BillMorePopup;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * bill is null until the first successful load. onRightClick guards against that, while the
 * bottom-bar and popup listeners are only attached inside initData, after bill has been set.
 */
public class BillDetailActivity extends BaseActivity {

    /**
     * Read from the Intent extra billId, default 0. It is passed to the bill, merge, to-account
     * and clean requests, and for billType 4 it is used as the reservation id.
     */
    private int billId;//账单ID
    /**
     * Picks the load API and how sections render: 4 loads reservation detail, 2 uses permission 99
     * and the other-bill edit screen, 3 uses the deposit edit screen. The Intent default is the
     * field's own initial value, 0.
     */
    private int billType;//账单类型
    /**
     * Not part of the loaded data, so it is copied onto each newly loaded bill, replaced by RxBus
     * key 541, and passed to the send dialog through the bill.
     */
    private int wxBind;//微信绑定

    private Context mContext;
    private ScrollView sv_content;
    private ImageButton ib_bill_phone;
    private TextView tv_bill_subtotal, tv_bill_realtotal_lable, tv_bill_realtotal, tv_bill_payfee, tv_bill_name, tv_bill_cz;
    private LinearLayoutCompat ll_content_top, ll_content_body, ll_content_fees, ll_leaseEquipment_content;
    private RemarkView view_remark;
    private InvoiceView view_invoice;
    private ImageView iv_to_account;
    private ToAccountView view_toAccount;
    private LinearLayout ll_leaseEquipment_not_broke;

    /**
     * Replaced with a new object on each successful load. Other screens receive it serialized in
     * Intents and Bundles.
     */
    private BillInfo bill;
    /**
     * Notice template for the payment reminder, set by getTempByName or by RxBus key 602, and
     * handed to the template editor from the reminder sheet.
     */
    private NoticeInfo info;
    private RelativeLayout rl_bill_type;
    private ShapeTextView tv_item_category;//类别
    private BottomSheetDialog dialog;
    private BillPressRentView pressRentView;
    /**
     * Reminder text for pressRentView. It starts as a string resource, is replaced by the template
     * content when that is non-empty, and is replaced again by key 602.
     */
    private String pressTitle;
    private SuperTextView stv_postUserName, stv_operation;
    private TextView tv_leaseEquipment, tv_fee_title;
    private LinearLayout ll_leaseEquipment;
    private ExchangeRoomBillDetailView exChangeRoom;
    private BillBottomView bv_operation;

    /**
     * Attached only to tv_leaseEquipment in showLeaseEquipment. It opens the equipment check
     * screen with the lease bill id and equipment list. Rapid repeat taps are dropped by
     * ToolUtils.isFastClick.
     */
    private View.OnClickListener onClickListener = view -> {
        if (ToolUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.tv_leaseEquipment) {
            Intent intent = new Intent(CommonUtils.getContext(), BillCheckLeaseEquipmentActivity.class);
            intent.putExtra("leaseBillId", bill.getLeaseBillId());
            intent.putExtra("list", (ArrayList<BillInfo.LeaseEquipment>) bill.getLeaseEquipment());
            startActivity(intent);
        }
    };
    /**
     * Filled by getQr and passed unchanged to the bill image screen. Both stay empty strings until
     * a QR request succeeds.
     */
    private String qrCodeUrl = "", qrCodeTime = "";
    /**
     * Value read from the receipt QR setting in getQr. A value of 2 means the receipt QR URL is
     * used and the bill QR request is skipped; the value is also forwarded to the image screen.
     */
    private int billViewQR = 0;

    //核实细节使用
    List<FeeInfo> readingFeeList = null;
    //收费设置抄表信息
    List<Integer> hidePrices;
    /**
     * hideNum and hidePrices are the meter display lists from Config. They go to every lease fee
     * view and to the exchange-room view.
     */
    List<Integer> hideNum;
    private WXShareManager wxm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the JPush registration ID lookup; the returned ID is not kept.
        JPushInterface.getRegistrationID(this);
        setContentLayout(R.layout.activity_bill_detail);
        // billId falls back to 0 when the extra is missing.
        billId = getIntent().getIntExtra("billId", 0);
        billType = getIntent().getIntExtra("billType", billType);
        wxBind = getIntent().getIntExtra("wxBind", 0);
        mContext = this;
        // Share manager used by the reminder sheet's text-share action.
        wxm = WXShareManager.getInstance(BillDetailActivity.this);
        initTopBar();
        initView();//初始化view
        // Loading starts here rather than in initView. checkBillHideMeterFees ends in loadData on
        // every branch, so on the success and cached paths the meter lists are set before the fee
        // views are built.
        checkBillHideMeterFees();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_bill_detail);
        setRightText(R.string.text_update);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        if (bill == null) {
            return;
        }
        Bundle mBundle = new Bundle();
        // The bill is serialized with its data type set to billType.
        bill.setDataType(billType);
        if (billType != 2) {
            mBundle.putSerializable("bill", bill);
            if (bill.getToAccountStatus() == 1) {
                startActivity(BillPaidModifyActivity.class, mBundle);
            } else {
                startActivity(billType == 3 ? BillDepositUpdateActivity.class : BillUpdateActivity.class, mBundle);
            }
        } else {
            mBundle.putSerializable("otherBill", bill);
            startActivity(OtherBillModifyActivity.class, mBundle);
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        sv_content = findViewById(R.id.sv_content);
        tv_bill_subtotal = (TextView) findViewById(R.id.tv_bill_subtotal);
        tv_bill_realtotal_lable = findViewById(R.id.tv_bill_realtotal_lable);
        tv_bill_realtotal = (TextView) findViewById(R.id.tv_bill_realtotal);
        tv_bill_payfee = (TextView) findViewById(R.id.tv_bill_payfee);
        tv_bill_name = (TextView) findViewById(R.id.tv_bill_name);
        tv_bill_cz = (TextView) findViewById(R.id.tv_bill_cz);
        ib_bill_phone = (ImageButton) findViewById(R.id.ib_bill_phone);
        iv_to_account = (ImageView) findViewById(R.id.iv_to_account);
        view_remark = findViewById(R.id.view_remark);
        view_invoice = findViewById(R.id.view_invoice);
        rl_bill_type = findViewById(R.id.rl_bill_type);
        tv_item_category = findViewById(R.id.tv_item_category);

        ll_content_top = findViewById(R.id.ll_content_top);
        ll_content_body = findViewById(R.id.ll_content_body);
        tv_fee_title = findViewById(R.id.tv_fee_title);
        ll_content_fees = findViewById(R.id.ll_content_fees);

        tv_leaseEquipment = findViewById(R.id.tv_leaseEquipment);
        ll_leaseEquipment = findViewById(R.id.ll_leaseEquipment);
        ll_leaseEquipment_content = findViewById(R.id.ll_leaseEquipment_content);
        ll_leaseEquipment_not_broke = findViewById(R.id.ll_leaseEquipment_not_broke);

        stv_postUserName = findViewById(R.id.stv_postUserName);
        stv_operation = findViewById(R.id.stv_operation);
        exChangeRoom = findViewById(R.id.view_exchange_room);
        bv_operation = findViewById(R.id.bv_operation);

        // The font is read from assets on each call and applied only to the two amount fields.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DINPro-Medium.otf");
        tv_bill_subtotal.setTypeface(typeface);
        tv_bill_realtotal.setTypeface(typeface);
        // Dims the bill name line to 60 percent opacity.
        tv_bill_name.setAlpha(0.6f);
    }

    /**
     * Shows the loading state, then fetches either the bill (any billType but 4) or the
     * reservation detail for billId. Results arrive on the main thread, and the subscription ends
     * at DESTROY. With isUpdate true, a successful load also posts RxBus key 401 with the new
     * bill: action handlers that changed the bill pass true, while the first load and key 543 pass
     * false.
     */
    private void loadData(boolean isUpdate) {
        showLoading();
        Observable<String> observable = billType != 4 ? BillApi.getInstance().getBillInfo(billId, billType) : HouseApi.getInstance().getReserveDetail(billId, 0);
        observable.compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        if (billType != 4) {
                            bill = BillInfo.objectFromData(data.toString());
                            // wxBind is not in the response, so the value from the Intent or key
                            // 541 is copied onto each new bill.
                            bill.setWxBind(wxBind);
                        } else {
                            // Reservation detail is mapped field by field onto a fresh BillInfo.
                            // toAccountStatus is forced to 1, so initData renders it with the
                            // received-state rows, stamp and to-account view.
                            bill = new BillInfo();
                            ReserveInfo reserveInfo = ReserveInfo.objectFromData(data.toString());
                            bill.setCustomerPhone(reserveInfo.getPhone());
                            bill.setTotalMoney(reserveInfo.getDeposit());
                            bill.setHouseName(reserveInfo.getHouseName());
                            bill.setRoomName(reserveInfo.getRoomName());
                            bill.setCustomerName(reserveInfo.getCustomerName());
                            bill.setCheckInDate(reserveInfo.getCheckInDate());

                            bill.setReceiptPathName(reserveInfo.getReceiptPathName());
                            bill.setToAccountDate(reserveInfo.getReceiptDate());
                            bill.setBillNo(reserveInfo.getBillNo());
                            bill.setToAccountUserName(reserveInfo.getPostUserName());
                            bill.setToAccountOpTime(reserveInfo.getCreateTime());
                            bill.setRemark(reserveInfo.getRemark());
                            bill.setPayRemark(reserveInfo.getPayRemark());
                            bill.setPayVoucher(reserveInfo.getPayVoucher());

                            bill.setToAccountStatus(1);
                        }
                        bill.setDataType(billType);
                        initData();
                        if (isUpdate) {
                            RxBus.getDefault().post(new RxBusEvent<>(401, bill));
                        }
                    }

                    @Override
                    protected void onHandleError(int errCode, String errMsg) {
                        super.onHandleError(errCode, errMsg);
                        // On failure the edit action in the top bar is hidden.
                        setRightTextVisible(false);
                    }
                });
    }

    /**
     * Reuses cached hide-meter settings fetched within the last minute; otherwise it fetches them.
     * Example: a last fetch at 100000 ms and now at 150000 ms gives 50000, not over 60000, so the
     * Config values are reused. A stored 0 means never fetched and always triggers the request.
     */
    private void checkBillHideMeterFees() {
        long curTime = new Date().getTime();
        long lastLoadMeterTime = Config.getLastLoadHideMeterTime();
        if (lastLoadMeterTime == 0 || curTime - lastLoadMeterTime > 60 * 1000) {
            SettingApi.getInstance().getHideMeter()
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            // Both lists are stored from the HidePrice and HideNumber fields of
                            // the response, and the fetch time is stamped. Any screen that runs
                            // this check within the next minute skips the request.
                            Config.setHidePrices(AppApi.getStrByJson(o.toString(), "HidePrice"));
                            Config.setHideNum(AppApi.getStrByJson(o.toString(), "HideNumber"));
                            Config.setLastLoadHideMeterTime(new Date().getTime());
                            hidePrices = Config.getHidePrices();
                            hideNum = Config.getHideNum();
                            loadData(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // On an error the bill still loads. hidePrices and hideNum stay null
                            // in that case.
                            loadData(false);
                        }
                    });
        } else {
            hidePrices = Config.getHidePrices();
            hideNum = Config.getHideNum();
            loadData(false);
        }
    }

    /**
     * 初始化收款界面数据
     */
    private void initData() {
        // A bill not yet received whose lease status is 1 counts as open; for the default bill
        // types this hides the edit action.
        boolean isOpenBill = bill.getToAccountStatus() == 0 && bill.getLeaseStatus() == 1;
        // Edit visibility depends on type. Type 2 needs permission 99. Type 4 needs the
        // reservation not received, not thrown, and lease status 0. All other types need
        // permission 83 and a bill that is not open.
        switch (billType) {
            case 2:
                setRightTextVisible(AuthorityUtils.checkPermissions(99));
                break;
            case 4:
                setRightTextVisible(bill.getToAccountStatus() != 1 && !bill.isThrowALease() && bill.getLeaseStatus() == 0);
                break;
            default:
                setRightTextVisible(AuthorityUtils.checkPermissions(83) && !isOpenBill);
                break;
        }
        tv_bill_subtotal.setText(StringUtils.double2Str(bill.getTotalMoney()));//总额
        tv_bill_realtotal.setText(StringUtils.double2Str(bill.getReceiveAmount()));//已到账金额
        // Difference is total minus received, rounded to 2 places by AccountUtils.sub. Example:
        // total 1500.00 and received 1200.00 give 300.00, shown as arrears. Received 1600.00 gives
        // -100.00, shown as surplus 100.00.
        double realyYJ = AccountUtils.sub(bill.getTotalMoney(), bill.getReceiveAmount(), 2);
        //预计手续费
        tv_bill_payfee.setVisibility(
                bill.getToAccountStatus() == 1 && (bill.getOnlinePayStatus() == 1 || realyYJ != 0) && (billType == 0 || billType == 1) && bill.getBillIndex() != 2 ? View.VISIBLE : View.GONE);
        // The fee line shows only for received bills of type 0 or 1 whose billIndex is not 2, and
        // only when the bill was paid online or the difference is nonzero. Its text is the online
        // fee when paid online. Otherwise it is arrears for a positive difference, or surplus for
        // zero or negative.
        if (bill.getOnlinePayStatus() == 1) {
            tv_bill_payfee.setText("手续费:" + StringUtils.double2Str(bill.getOnlinePayFee()));
        } else if (realyYJ > 0) {
            tv_bill_payfee.setText(getString(R.string.text_arrears_curr) + " " + StringUtils.double2Str(Math.abs(realyYJ)));
        } else {
            tv_bill_payfee.setText(getString(R.string.text_surplus_curr) + " " + StringUtils.double2Str(Math.abs(realyYJ)));
        }

        // Picks between the reminder button and the phone button before the rows are built.
        setCallIcon(bill);

        // Joins house, room and customer with dashes, skipping an empty room or customer. A bill
        // with periods above 0 and billIndex not 2 gets the period count prefixed, plus an arrears
        // marker when dataType is 1. Example: 3 periods, house A, room 101 give "3期 A-101".
        String lineStr = bill.getHouseName();
        if (!TextUtils.isEmpty(bill.getRoomName())) lineStr += "-" + bill.getRoomName();
        if (!TextUtils.isEmpty(bill.getCustomerName())) lineStr += "-" + bill.getCustomerName();
        if (bill.getBillIndex() != 2 && bill.getBillPeriods() > 0) {
            lineStr = bill.getBillPeriods() + "期" + (bill.getDataType() == 1 ? "欠款" : "") + " " + lineStr;
        }
        tv_bill_name.setText(lineStr);


        // initContent rebuilds all item rows before the received-state rows below are toggled.
        initContent();
        // Received bills show the operator name and time. The real-total pair is shown only for
        // billIndex other than 2 and billType other than 2 and 4.
        if (bill.getToAccountStatus() == 1) {
            if (bill.getBillIndex() != 2 && billType != 2 && billType != 4) {
                tv_bill_realtotal_lable.setVisibility(View.VISIBLE);
                tv_bill_realtotal.setVisibility(View.VISIBLE);
            }
            stv_postUserName.setVisibility(View.VISIBLE);
            stv_operation.setVisibility(View.VISIBLE);
            stv_postUserName.setRightString(bill.getToAccountUserName());
            stv_operation.setRightString(bill.getToAccountOpTime());
        } else {
            tv_bill_realtotal_lable.setVisibility(View.GONE);
            tv_bill_realtotal.setVisibility(View.GONE);
            stv_postUserName.setVisibility(View.GONE);
            stv_operation.setVisibility(View.GONE);
        }

        showToAccountImg();

        // Fees of type 1 from the lease bill detail, recomputed on each load. They feed the
        // more-popup, the no-floor dialog and the reading check screen, and must be set before
        // initMoreOp below reads them.
        readingFeeList = BillUtils.getFeeByType(bill.getLeaseBillDetail(), 1);

        initRemark();

        //发票
        view_invoice.setVisibility(bill.getInvoice() == 1 ? View.VISIBLE : View.GONE);
        // Invoice text is set only when invoice is 1; otherwise the view stays hidden.
        if (bill.getInvoice() == 1) {
            view_invoice.setInvoice(bill.getInvoiceStr());
        }
        // An attached bill is shown in the exchange-room view with the same meter display lists
        // used for lease fees.
        if (bill.getAttachBill() != null) {
            exChangeRoom.setVisibility(View.VISIBLE);
            exChangeRoom.setData(bill.getAttachBill(), hidePrices, hideNum, false);
        } else {
            exChangeRoom.setVisibility(View.GONE);
        }
        // Runs before showOperation below, which reads morePopup.isEnabled() from the popup built
        // here.
        initMoreOp();

        bv_operation.showOperation(billType, bill, morePopup.isEnabled());
        bv_operation.addBottomClickListener(bottomClickListener);

        // Loading shown by loadData ends only here, after every section has been filled.
        hideLoading();
    }

    /**
     * Rebuilds the detail rows. Header key-values go in the top list. The body gets rents,
     * arrears, other items, bill details and reservation rows in that order. Lease fees get their
     * own list. Each container is cleared first so a reload does not duplicate rows.
     */
    private void initContent() {
        // The category badge shows only for billType 0 with a category other than 2. Category 0
        // gets solid color 18, any other category color 19.
        rl_bill_type.setVisibility(billType == 0 && bill.getBillCategory() != 2 ? View.VISIBLE : View.GONE);
        tv_item_category.setText(bill.getBillCategoryStr());
        tv_item_category.setSolidColor(bill.getBillCategory() == 0 ? R.color.text_color18 : R.color.text_color19);
        ll_content_top.removeAllViews();
        LinkedHashMap<String, String> topKv = bill.getBillTop(billType);
        for (Map.Entry<String, String> entry : topKv.entrySet()) {
            ll_content_top.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(), R.color.text_color2, R.color.text_color2, 13, 32));
        }
        initToAccountView();
        ll_content_body.removeAllViews();
        List<FeeInfo> rentList = bill.getRents(billType);
        if (rentList != null) {
            for (FeeInfo fee : rentList) {
                String feeName = fee.getFeeName();
                String feeMoney = StringUtils.double2Str(fee.getTotalMoney());
                // Deposits counted by number (fee type 2 with depositByNum 1) get the count
                // appended. Example: a fee named Deposit with depositNum 2 becomes "Deposit x2".
                if (fee.getFeeType() == 2 && fee.getDepositByNum() == 1) {
                    feeName = feeName + " x" + fee.getDepositNum();
                }
                ll_content_body.addView(BillUtils.createSingleItem(mContext, feeName, feeMoney,
                        R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        // Arrears, other and reservation maps may be null for a given type; a null map adds no
        // rows.
        LinkedHashMap<String, String> overKv = bill.getArrearsDetail(billType);
        if (overKv != null) {
            for (Map.Entry<String, String> entry : overKv.entrySet()) {
                ll_content_body.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(),
                        R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }

        LinkedHashMap<String, String> otherKv = bill.getOtherDetail(billType);
        if (otherKv != null) {
            for (Map.Entry<String, String> entry : otherKv.entrySet()) {
                ll_content_body.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(),
                        R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }
        List<FeeInfo> billDetails = bill.getBillDetails();
        if (billDetails != null) {
            for (FeeInfo fee : billDetails) {
                String feeName = fee.getFeeName();
                String feeMoney = StringUtils.double2Str(fee.getTotalMoney());
                if (fee.getFeeType() == 2 && fee.getDepositByNum() == 1) {
                    feeName = feeName + " x" + fee.getDepositNum();
                }
                ll_content_body.addView(BillUtils.createSingleItem(mContext, feeName, feeMoney,
                        R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }

        LinkedHashMap<String, String> reserveKv = bill.getReserveDetail(billType);//收预定金
        if (reserveKv != null) {
            for (Map.Entry<String, String> entry : reserveKv.entrySet()) {
                ll_content_body.addView(BillUtils.createSingleItem(mContext, entry.getKey(), entry.getValue(),
                        R.color.text_color1, R.color.text_color1, 15, 48));
            }
        }

        List<FeeInfo> leaseFees = bill.getLeaseFees(billType);//租约费用
        // The lease fee title and list show only for a non-empty list. Rows are cleared and
        // rebuilt only then; an empty or null list just hides both.
        boolean isLeaseFees = leaseFees != null && leaseFees.size() > 0;
        tv_fee_title.setVisibility(isLeaseFees ? View.VISIBLE : View.GONE);
        ll_content_fees.setVisibility(isLeaseFees ? View.VISIBLE : View.GONE);
        if (isLeaseFees) {
            ll_content_fees.removeAllViews();
            for (FeeInfo fee : leaseFees) {
                ll_content_fees.addView(BillUtils.createBillFeeView(fee, mContext, hidePrices, hideNum));
            }
        }

        // The body is hidden when none of the five sources above added a row.
        ll_content_body.setVisibility(ll_content_body.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        showLeaseEquipment();
    }

    private void initToAccountView() {
        // The view is looked up again on every load.
        view_toAccount = findViewById(R.id.view_toAccount);
        // Received bills show the received date, receipt path, pay remark and voucher images;
        // other bills hide the view.
        if (bill.getToAccountStatus() == 1) {
            view_toAccount.setAccountInfo(bill.getToAccountDate(), bill.getReceiptPathName(), bill.getPayRemark(), bill.getPayVoucherImages());
            view_toAccount.setVisibility(View.VISIBLE);
        } else {
            view_toAccount.setVisibility(View.GONE);
        }
    }

    /**
     * The equipment section shows only for bills not yet received that have a non-empty equipment
     * list. Only prices whose broken flag is not 0 get a row, counted in i. When none is broken,
     * the not-broken notice shows instead. Example: one item with prices flagged 0 and 1 adds one
     * row and hides the notice.
     */
    public void showLeaseEquipment() {
        List<BillInfo.LeaseEquipment> list = bill.getLeaseEquipment();
        boolean isHideLayout = list == null || bill.getLeaseEquipment().size() == 0 || bill.getToAccountStatus() == 1;
        int i = 0;
        if (isHideLayout) {
            ll_leaseEquipment.setVisibility(View.GONE);
        } else {
            ll_leaseEquipment.setVisibility(View.VISIBLE);
            tv_leaseEquipment.setVisibility(bill.getToAccountStatus() == 1 && bill.isThrowALease() ? View.GONE : View.VISIBLE);
            tv_leaseEquipment.setOnClickListener(onClickListener);
            ll_leaseEquipment_content.removeAllViews();
            for (BillInfo.LeaseEquipment ps : bill.getLeaseEquipment()) {
                if (ps.getPrice() != null) {
                    for (BillInfo.Price price : ps.getPrice()) {
                        if (price.getBroken() == 0) continue;
                        i++;
                        ll_leaseEquipment_content.addView(BillUtils.createEquipment(ps, price));
                    }
                }
            }
            ll_leaseEquipment_not_broke.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes both the bill's own remark and the stored default bill remark from Config to the
     * remark view.
     */
    private void initRemark() {
        view_remark.setRemark(bill.getRemark());
        view_remark.setBillRemark(Config.getBillRemark());
    }

    /**
     * Built anew on each load in initMoreOp, and null before the first one. Its isEnabled state
     * decides how the bottom bar is shown.
     */
    BillMorePopup morePopup;

    /**
     * Options are built from the type, the bill and the reading fees, and taps are routed to
     * clickListener.
     */
    private void initMoreOp() {
        morePopup = new BillMorePopup(mContext);
        morePopup.showOperation(billType, bill, readingFeeList);
        morePopup.addViewClickListener(clickListener);
    }

    /**
     * 设置打电话控件的类型
     *
     * @param bill
     */
    private void setCallIcon(BillInfo bill) {
        boolean isTohouseBill = AuthorityUtils.checkPermissions(88);
        if (!isTohouseBill) {
            tv_bill_cz.setVisibility(View.GONE);
            ib_bill_phone.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(bill.getCustomerPhone())) {
                tv_bill_cz.setVisibility(View.GONE);
                ib_bill_phone.setVisibility(View.GONE);
            } else {
                if (bill.getToAccountStatus() == 1 || bill.getBillIndex() == 2 || bill.getLeaseStatus() == 1) {
                    tv_bill_cz.setVisibility(View.GONE);
                    ib_bill_phone.setVisibility(View.VISIBLE);
                } else {
                    tv_bill_cz.setVisibility(View.VISIBLE);
                    ib_bill_phone.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 发短信
     *
     * @param msg
     */
    private void sendSms(String msg) {
        // Opens the messaging app addressed to the customer's phone with msg prefilled as the
        // body; sending is left to the user.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + bill.getCustomerPhone()));
        intent.putExtra("sms_body", msg);
        startActivity(intent);
    }

    /**
     * 在线发送
     */
    private void sendOnline() {
        // Sends a one-item list after setting the bill's dataType and categoryId from billType and
        // the bill's id for that type. A non-empty sendFail list shows the first entry's error
        // message. Otherwise a success toast shows and RxBus key 401 is posted.
        List<BillInfo> billList = new ArrayList<>();
        bill.setDataType(billType);
        bill.setCategoryId(bill.getBillId(billType));
        billList.add(bill);

        BillApi.getInstance().sendBillOnline(billList)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        SendBillOnline sendBillOnline = SendBillOnline.objectFromData(o.toString());
                        if (sendBillOnline.getSendFail() != null && sendBillOnline.getSendFail().size() != 0) {
                            ToolUtils.Toast_S(((BillInfo) sendBillOnline.getSendFail().get(0)).getError().getErrMsg());
                        } else {
                            ToolUtils.Toast_S("发送成功");
                            RxBus.getDefault().post(new RxBusEvent<>(401, bill));
                        }
                    }
                });
    }


    /**
     * 检查存储权限
     */
    private void checkCameraPermission() {
        // With storage permission, a bill not yet received on lease status 0 fetches a QR code
        // first, and any other bill goes straight to the image screen. Without permission, a
        // confirm dialog asks first. Choice 0 requests the permission, and only a full grant
        // continues the same way; a denial stops here.
        if (XXPermissions.isGranted(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (bill.getToAccountStatus() != 1 && bill.getLeaseStatus() == 0) {
                //获取二维码
                getQr(billType);
            } else {
                actionBillImage(0);
            }

        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "权限提醒", "房利聚需要使用相册权限以便发送图片账单给租客", o -> {
                if ((int) o == 0) {
                    XXPermissions.with(mContext)
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(new PermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean allGranted) {
                                    if (allGranted) {
                                        if (bill.getToAccountStatus() != 1 && bill.getLeaseStatus() == 0) {
                                            getQr(billType);
                                        } else {
                                            actionBillImage(0);
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * 获取二维码
     *
     * @param dataType
     */
    private void getQr(int dataType) {
        // Reads the receipt-QR setting for this bill, then in flatMap either requests a bill QR
        // code (billViewQR not 2) or takes receiptQRUrl from the setting. Success reads qrCodeUrl
        // and qrCodeTime from the result. Both success and error open the image screen with
        // sendType 0.
        showLoading();
        int billTypeId = bill.getBillId(dataType);

        SettingApi.getInstance().getReceiptQRByBill(dataType, billTypeId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .flatMap(s -> {
                    billViewQR = AppApi.getIdByJson(s, "billViewQR");
                    if (billViewQR != 2) {
                        return BillApi.getInstance().getqrCode(dataType, billTypeId);
                    } else {
                        qrCodeUrl = AppApi.getStrByJson(s, "receiptQRUrl");
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        qrCodeUrl = AppApi.getStrByJson(o, "qrCodeUrl");
                        qrCodeTime = AppApi.getStrByJson(o, "qrCodeTime");
                        actionBillImage(0);
                    }

                    @Override
                    protected void onHandleError(int errCode, String errMsg) {
                        hideLoading();
                        actionBillImage(0);
                    }
                });
    }

    private void actionBillImage(int sendType) {
        // Bundles the bill, type, QR values, billViewQR and sendType. sendType is 0 from the
        // image-bill and QR paths and 1 from send option 2. The screen is started with request
        // code 1.
        Bundle bundle = new Bundle();
        bundle.putSerializable("bill", bill);
        bundle.putInt("billType", billType);
        bundle.putString("qrCodeUrl", qrCodeUrl);
        bundle.putString("qrCodeTime", qrCodeTime);
        bundle.putInt("sendType", sendType);
        bundle.putInt("billViewQR", billViewQR);
        // When the image screen returns, a background thread deletes the "dravolio" folder in
        // external storage so that saved images do not pile up.
        startActivityForResult(BillDetailImageActivity.class, bundle, 1, intent -> new Thread(() -> {
            File file = new File(Environment.getExternalStorageDirectory(), "dravolio");
            FileUtils.deleteFile(file);
        }).start());
    }

    private void openCleanBill(int billId) {
        // Posts RxBus key 808, then opens a new detail screen for the given id as billType 0 and
        // finishes this one. Key 808 is in acceptRxBus's finish list, so any detail screen
        // receiving it closes as well.
        RxBus.getDefault().post(new RxBusEvent<>(808, 0));
        Intent intent = new Intent(mContext, BillDetailActivity.class);
        intent.putExtra("billType", 0);
        intent.putExtra("billId", billId);
        startActivity(intent);
        finish();
    }

    /**
     * 核实未入账情况
     */
    private void checkUnToAccountBill() {
        // Counts unpaid bills on the lease. Above zero, a dialog names the count before
        // continuing; for example, 2 shows the count 2 in the question. A count of 0 goes straight
        // to actionBillToClean.
        showLoading();
        LeaseApi.getInstance().getUnpayBillCount(bill.getLeaseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        int count = AppApi.getIdByJson(o, "count");
                        if (count > 0) {
                            DialogUtils.ShowSelectDialog(
                                    mContext,
                                    "提醒",
                                    "租客有" + count + "个未到账账单，确认要退租？",
                                    o1 -> actionBillToClean());
                        } else {
                            actionBillToClean();
                        }
                    }
                });
    }


    /**
     * 清算账单
     */
    private void actionBillToClean() {
        // isClear is true when tv_to_clean currently shows the to-clean string resource, so that
        // button's text decides the mode passed to BillToCleanActivity.
        String str = StringUtils.getViewStr((TextView) findViewById(R.id.tv_to_clean));
        Intent intent = new Intent(mContext, BillToCleanActivity.class);
        intent.putExtra("billId", billId);
        intent.putExtra("bill", bill);
        intent.putExtra("isClear", str.equals(getString(R.string.text_to_clean)));
        startActivity(intent);
    }

    /**
     * 打印账单
     */
    private void billPrint() {
        // Title is house, room and customer joined by two spaces and followed by two newlines. The
        // body comes from BillUtils.getPrintStr, and both go to the print screen as extras.
        String title = bill.getHouseName() + "  " + bill.getRoomName() + "  " + bill.getCustomerName() + "\n\n";
        String conTent = BillUtils.getPrintStr(billType, bill, false, true);
        Intent intent = new Intent(mContext, BluetoothPrintActivity.class);
        intent.putExtra("messageTitle", title);
        intent.putExtra("messageStr", conTent);
        startActivity(intent);
    }

    /**
     * 账单入账
     *
     * @param receiptDate
     */
    public void chargeBillToAccount(String receiptDate) {
        // Marks bill billId received on receiptDate, then reloads with isUpdate true so listeners
        // get key 401. Called from be_back_callBack once the re-rent date dialog returns a date.
        showLoading();
        BillApi.getInstance().chargeBillToAccount(billId, receiptDate)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        loadData(true);
                    }
                });
    }

    /**
     * 合并账单
     */
    public void mergeBill() {
        showLoading();
        // Merges through the API, then reloads and posts key 401 via loadData(true) before the
        // success toast.
        BillApi.getInstance().mergeBill(billId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        loadData(true);
                        ToolUtils.Toast_S("合并成功");
                    }
                });
    }


    /**
     * 显示不保底费用选择
     */
    private void showBillFeeGuarantee() {
        // readingFeeList is saved under a fixed BeanUtils key and read back, and the dialog gets
        // the list as read back. The dialog's choice goes to showBillFeeGuarantee_CB.
        BeanUtils.saveObject(mContext, (ArrayList) readingFeeList, "BillDeatilActivity_Readings");
        List<FeeInfo> list = (List<FeeInfo>) BeanUtils.readObject(mContext, "BillDeatilActivity_Readings");
        DialogUtils.showBillFeeGuarantee(mContext,
                R.string.text_guarantee_not,
                list, showBillFeeGuarantee_CB
        );
    }

    /**
     * Sends the chosen fees as the no-floor amount for bill.getLeaseBillId(), then reloads with
     * isUpdate true on success.
     */
    DialogUtils.CallBack<List<FeeInfo>> showBillFeeGuarantee_CB = o -> {
        List<FeeInfo> list = o;
        showLoading();
        BillApi.getInstance().setNoFloorAmount(bill.getLeaseBillId(), list)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        loadData(true);
                    }
                });
    };

    /**
     * 显示账单撤销
     */
    private void showBillRevoke() {

        // Asks for confirmation; only the confirm callback runs doBillRevoke.
        DialogUtils.ShowSelectDialog(
                mContext,
                R.string.text_bill_revoke_tip,
                R.string.text_bill_revoke_content,
                o -> doBillRevoke());

    }

    /**
     * 撤销到账
     */
    private void doBillRevoke() {
        showLoading();
        // Revokes receipt for the bill's id under billType. On success it reloads with key 401 and
        // also posts key 408.
        BillApi.getInstance().billRevoke(billType, bill.getBillId(billType))
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S("撤销到账成功");
                        loadData(true);
                        RxBus.getDefault().post(new RxBusEvent<>(408, ""));
                    }
                });
    }

    /**
     * 删除账单
     */
    private void showBillDel() {
        // billIndex 2 marks a clean bill. The dialog text and the delete call both switch on it: a
        // clean bill is deleted by lease bill id, any other by charge bill id.
        boolean isClean = bill.getBillIndex() == 2;
        DialogUtils.ShowSelectDialog(
                mContext,
                R.string.text_del,
                isClean ? R.string.text_bill_Clean_del_content : R.string.text_bill_deposit_del_content,
                o -> {
                    if (isClean) {
                        doCleanBillDel();
                    } else {
                        doDepositBillDel();
                    }
                });
    }

    /**
     * 撤销退租
     */
    private void showRevokeCheckOut() {

        // Asks for confirmation; only the confirm callback runs doRevokeCheckOut.
        DialogUtils.ShowSelectDialog(
                mContext,
                R.string.text_revoke_checkout_tip,
                R.string.text_revoke_checkout_content,
                o -> doRevokeCheckOut());

    }

    /**
     * 删除清算
     */
    private void doCleanBillDel() {
        showLoading();
        BillApi.getInstance().delCleanBill(bill.getLeaseBillId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        // Key 410 is also in acceptRxBus's finish list.
                        RxBus.getDefault().post(new RxBusEvent<>(410, ""));
                        finish();
                    }
                });
    }

    /**
     * 删除定金账单
     */
    private void doDepositBillDel() {
        showLoading();
        BillApi.getInstance().delChargeBill(bill.getChargeBillId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S("删除成功");
                        // Key 409 is also in acceptRxBus's finish list.
                        RxBus.getDefault().post(new RxBusEvent<>(409, ""));
                        finish();
                    }
                });
    }

    /**
     * 撤销退租
     */
    private void doRevokeCheckOut() {
        showLoading();
        BillApi.getInstance().billRevokeCheckOut(bill.getLeaseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S("撤销退租成功");
                        // On success posts key 412 and closes. On error the server message shows
                        // under the failure title, with a callback that does nothing.
                        RxBus.getDefault().post(new RxBusEvent<>(412, ""));
                        finish();
                    }

                    @Override
                    protected void onHandleError(int errCode, String errMsg) {
                        hideLoading();
                        DialogUtils.ShowSelectDialog(
                                mContext,
                                getString(R.string.text_revoke_checkout_failure_tip),
                                errMsg,
                                o -> {

                                });
                    }
                });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Fast repeat taps are dropped after the base class has handled the click.
        if (ToolUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.ib_bill_phone:
                // The chooser's selected index and the customer phone go to LeaseUtils.opPhone.
                DialogUtils.ShowTypeDialog(mContext, R.array.phone_select, 0, null, o -> {
                    int pos = (int) o;
                    LeaseUtils.opPhone(mContext, pos, bill.getCustomerPhone());
                });
                break;
            case R.id.tv_bill_cz:
                getTempByName();
                break;
        }
    }

    private void getTempByName() {
        // Builds the bottom sheet and wires its actions before the template request. The sheet is
        // shown only after that request succeeds. Actions are -1 edit template with info, 0 send
        // online, 1 share the message text, 2 SMS, 3 call, and 4 copy the phone. Every action
        // dismisses the sheet.
        dialog = new BottomSheetDialog(mContext);
        pressRentView = new BillPressRentView(mContext);
        dialog.setContentView(pressRentView);
        pressRentView.addPressRentClickListener(which -> {
            switch (which) {
                case -1:
                    Intent intent = new Intent(mContext, NoticeTemplateEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    intent.putExtras(bundle);
                    intent.putExtra("isPressRent", true);
                    startActivity(intent);
                    break;
                case 0:
                    sendOnline();
                    break;
                case 1:
                    wxm.shareByWeixin(wxm.new ShareContentText(pressRentView.getMsg()), 0);
                    break;
                case 2:
                    sendSms(pressRentView.getMsg());
                    break;
                case 3:
                    DialogUtils.callPhoneByNumber(BillDetailActivity.this, bill.getCustomerPhone());
                    break;
                case 4:
                    ToolUtils.copyStr(bill.getCustomerPhone());
                    break;
            }
            dialog.dismiss();
        });
        pressTitle = getString(R.string.text_notice_press_rent);
        // The template is looked up by a fixed name. Empty content falls back to the string
        // resource text, and that text and the name are written into info, so the editor opens
        // with them.
        NoticeApi.getInstance().getTempByName("催租通知")
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        info = NoticeInfo.objectFromData(o.toString());
                        if (StringUtils.isEmpty(info.getContent())) {
                            info.setTitle("催租通知");
                            info.setContent(pressTitle);
                        } else {
                            pressTitle = info.getContent();
                        }
                        // Fills the sheet with the reminder text, a house-room-customer line, the
                        // total and the rent day.
                        pressRentView.pressRent(pressTitle,
                                getString(R.string.text_line2, bill.getHouseName(), bill.getRoomName(), bill.getCustomerName()),
                                StringUtils.double2Str(bill.getTotalMoney()), bill.getRentDay());
                        dialog.show();

                    }
                });
    }

    private void showToAccountImg() {
        // Stamp priority: received (the clean image for billIndex 2, else the received image),
        // then lease status 1, then arrears status 1, else hidden. A received bill with arrears
        // shows the received stamp.
        if (bill.getToAccountStatus() == 1) {
            iv_to_account.setImageResource(bill.getBillIndex() == 2 ? R.drawable.ic_bill_clean : R.drawable.ic_bill_toaccount);
            iv_to_account.setVisibility(View.VISIBLE);
        } else if (bill.getLeaseStatus() == 1) {
            iv_to_account.setVisibility(View.VISIBLE);
            iv_to_account.setImageResource(R.drawable.ic_bill_unuse);
        } else if (bill.getArrearStatus() == 1) {
            iv_to_account.setVisibility(View.VISIBLE);
            iv_to_account.setImageResource(R.drawable.ic_bill_arrear);
        } else {
            iv_to_account.setVisibility(View.GONE);
        }
    }

    void toAccountAnima(BillInfo bill) {
        // Refreshes the call buttons, bottom bar and stamp from the given bill, then plays the
        // scale animation on the stamp. It reads morePopup, which initData creates.
        setCallIcon(bill);
        bv_operation.showOperation(billType, bill, morePopup.isEnabled());
        showToAccountImg();
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.toaccount_scale);
        iv_to_account.startAnimation(animation);
    }

    /**
     * Dispatches more-popup taps. The popup is dismissed after every tap, including taps that
     * start a request.
     */
    BasePopViewCustom.ViewClickListener clickListener = viewID -> {
        switch (viewID) {
            case R.id.tv_revoke_checkout://退租撤销
                showRevokeCheckOut();
                break;
            case R.id.tv_look_lease://查看租约
                Intent intent = new Intent(mContext, LeaseDetailActivity.class);
                intent.putExtra("leaseId", bill.getLeaseId());
                startActivity(intent);
                break;
            case R.id.tv_bill_merge://合并账单
                mergeBill();
                break;
            case R.id.tv_throw_lease: {//弃租
                showLoading();
                // Asks for an existing settlement bill id on the lease.
                LeaseApi.getInstance().getSettBillId(bill.getLeaseId(), 0)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver<String>(mContext) {
                            @Override
                            protected void onHandleSuccess(Object o) {
                                hideLoading();
                                // This local billId shadows the field and holds the settlement id
                                // from the response. A value of 0 means none exists, so a date
                                // dialog starting at the lease begin date collects the throw date.
                                // Otherwise the existing clean bill opens.
                                int billId = AppApi.getIdByJson(o, "billId");
                                if (billId == 0) {
                                    DialogUtils.ShowDateDialog(mContext, null,
                                            R.string.text_throw_lease,
                                            R.string.text_real_throw_date,
                                            bill.getLeaseBeginDate(), throwALeaseCb
                                    );
                                } else {
                                    //弃租账单Id
                                    openCleanBill(AppApi.getIdByJson(o, "billId"));
                                }
                            }
                        });
            }
            break;
            case R.id.tv_guarantee_not:
                showBillFeeGuarantee();
                break;
            case R.id.tv_print://打印
                billPrint();
                break;
            case R.id.tv_bill_del://删除
                showBillDel();
                break;
            case R.id.tv_bill_revoke://撤销到账
                showBillRevoke();
                break;
        }
        morePopup.dismiss();
    };

    /**
     * 提交弃租日期
     */
    DialogUtils.CallBack throwALeaseCb = o -> {
        // Receives the chosen date string, submits it for the lease, then opens the returned clean
        // bill id in a new detail screen through openCleanBill.
        String date = (String) o;
        showLoading();
        LeaseApi.getInstance().throwaLease(bill.getLeaseId(), date)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S(R.string.text_throw_lease_success);
                        openCleanBill(AppApi.getIdByJson(o, "billId"));
                    }
                });
    };

    DialogUtils.CallBack<String> be_back_callBack = o -> {
        // The date chosen in the re-rent dialog, which starts at the rent day, marks the bill
        // received on that date.
        chargeBillToAccount(o);
    };

    DialogUtils.CallBack billSendCb = index -> {
        // Index from the send dialog: 0 sends online, 1 opens the image bill after the permission
        // check, and 2 opens the image screen with sendType 1 without that check. 3 opens SMS with
        // the text getPrintStr builds for flags true and false.
        switch ((int) index) {
            case 0://在线发送
                sendOnline();
                break;
            case 1://图片账单
                checkCameraPermission();
                break;
            case 2:
                actionBillImage(1);
                break;
            case 3://发送短信
                sendSms(BillUtils.getPrintStr(billType, bill, true, false));
                break;
        }
    };

    BillBottomView.BottomClickListener bottomClickListener = viewID -> {
        switch (viewID) {
            case R.id.tv_to_account://到账
                // Opens the receive screen with the type, billId and the current bill.
                Intent intent = new Intent(mContext, BillToAccountActivity.class);
                intent.putExtra("dataType", billType);
                intent.putExtra("billId", billId);
                intent.putExtra("bill", bill);
                startActivity(intent);
                break;
            case R.id.tv_to_clean://清算
                // Checks unpaid bills on the lease before opening the clean screen.
                checkUnToAccountBill();
                break;
            case R.id.tv_print://打印
                billPrint();
                break;
            case R.id.tv_be_back://复租
                // The re-rent date dialog starts at the rent day and hands the chosen date to
                // be_back_callBack.
                DialogUtils.ShowDateDialog(mContext, null, R.string.text_beback, R.string.text_beback_tip, bill.getRentDay(), be_back_callBack);
                break;
            case R.id.tv_more:
                // Anchored to the bar's more view, opening above it with a half-transparent
                // background.
                morePopup.setBackground(R.color.transparent_half1).setPopupGravity(Gravity.TOP).showPopupWindow(bv_operation.getMoreView());
                break;
            case R.id.tv_meter_reading://核实明细
                // Without type-1 reading fees, a hint toast shows instead of the reading check
                // screen.
                if (readingFeeList == null || readingFeeList.size() == 0) {
                    ToolUtils.Toast_S(R.string.text_not_reading_hint);
                } else {
                    intent = new Intent(mContext, BillMReadingActivity.class);
                    intent.putExtra("list", (ArrayList<FeeInfo>) readingFeeList);
                    intent.putExtra("bill", bill);
                    startActivity(intent);
                }
                break;
            case R.id.tv_check_apply:
                Intent intent2 = new Intent(mContext, ThrowLeaseDetailActivity.class);
                // billId is passed as the throw-lease id.
                intent2.putExtra("throwaLeaseId", billId);
                intent2.putExtra("isThrow", true);
                startActivity(intent2);
                break;
            case R.id.tv_send:
                // The send dialog receives the bind, received and lease statuses and returns the
                // chosen index to billSendCb.
                DialogUtils.billSend(mContext, bill.getWxBind(), bill.getToAccountStatus(), bill.getLeaseStatus(), billSendCb);
                break;
        }
    };

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys 407, 409, 410, 549, 808 and 813 close the screen. Keys 402, 403, 406, 539, 540 and
        // 905 reload and repost 401. Keys 404 and 405 vibrate for 1000 ms before the same reload.
        // Key 543 reloads without posting.
        switch (event.getRxBusKey()) {
            case 407:
            case 409:
            case 410:
            case 549:
            case 808:
            case 813:
                finish();
                break;
            case 402:
            case 403:
            case 406:
            case 539:
            case 540:
            case 905:
                loadData(true);
                break;
            case 404:
            case 405:
                ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                loadData(true);
                break;
            case 543:
                loadData(false);
                break;
            case 805:
                // Key 805 reloads a normal bill. For a clean bill (billIndex 2) it shows a toast
                // and closes instead.
                if (bill.getBillIndex() != 2) {
                    loadData(true);
                } else {
                    ToolUtils.Toast_S("费用修改成功,清算账单已删除");
                    finish();
                }
                break;
            case 602://通知修改
                // Key 602 carries the edited notice; it becomes info, and its content becomes the
                // reminder text.
                info = (NoticeInfo) event.getRxBusData();
                pressTitle = info.getContent();
                // pressRentView is only set once the reminder sheet has been opened. Until then
                // only info and pressTitle are updated.
                if (pressRentView != null) {
                    pressRentView.setContent(pressTitle);
                }
                break;
            case 541:
                // Key 541 carries the new bind value. It is stored in the field for later loads
                // and on the current bill for the send dialog.
                wxBind = (int) event.getRxBusData();
                bill.setWxBind(wxBind);
                break;
        }
    }
}
