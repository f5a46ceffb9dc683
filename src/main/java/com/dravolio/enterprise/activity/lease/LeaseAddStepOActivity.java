/*
 * Collects tenant, housemate, photo, contract and lease terms for one tenancy, either creating a
 * new one (no customerInfo extra) or editing an existing one. onCreate reads the intent extras,
 * then setData builds the tenant fragment, the lease fields and the invoice fragment, in that
 * order. Dialog callbacks and RxBus events write into shared fields such as rentNum, depositNum,
 * settlementUnit, billBeginDay and rentChanges. Changes to lease dates, payment period, bill start
 * day or rent first pass through checkRentChangesAndTurn, which may drop pending rent adjustments.
 * On save, getCustomerInfo and getLeaseInfo fold the fields back into CustomerInfo and LeaseInfo,
 * which are passed to the next step or sent to the server.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.example.supertextview.SuperTextView;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.FileListActivity;
import com.dravolio.enterprise.activity.PhotoListActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.room.ReservationSelHActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.PictureUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.InvoiceFragment;
import com.dravolio.enterprise.fragment.PeopleAddFragment;
import com.dravolio.enterprise.manager.NewbieGuideManager;
import com.dravolio.enterprise.model.CalcSet;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.model.CustomerInfo;
import com.dravolio.enterprise.model.FileInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.LeaseRentChange;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RemarkView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.dravolio.enterprise.widgets.textView.ShapeTextView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LeaseAddStepOActivity extends BaseActivity {

    @BindView(R.id.stv_lease_start_date) // 租期开始日期
    public SuperTextView stv_lease_start_date;
    @BindView(R.id.stv_lease_end_date_n) // 租期结束日期
    public SuperTextView stv_lease_end_date_n;
    @BindView(R.id.tv_lease_end_date) // 租期结束日期
    public TextView tv_lease_end_date;
    /**
     * Order matters: quickSelEndDate maps an index in this list to 3, 6, 12 or 24 months, and
     * setSelectYearStatus highlights by the same index.
     */
    @BindViews({R.id.tv_month3, R.id.tv_month6, R.id.tv_year1, R.id.tv_year2})// 租期快捷选择
    public List<TextView> selectYears;
    @BindView(R.id.stv_about_house)// 关联房源
    public SuperTextView stv_about_house;
    @BindView(R.id.et_deposit) // 押金
    public DecimalLimit2EditText et_deposit;
    @BindView(R.id.et_rent) // 租金
    public DecimalLimit2EditText et_rent;
    @BindView(R.id.stv_bill_start_date) // 账单起始日
    public SuperTextView stv_bill_start_date;
    @BindView(R.id.stv_rent_collection_day) // 租金收取日
    public SuperTextView stv_rent_collection_day;
    @BindView(R.id.stv_payment_periods) // 付款周期
    public SuperTextView stv_payment_periods;
    @BindView(R.id.stv_bill_deposit_alone) // 押金收取单独开账单
    public SuperTextView stv_bill_deposit_alone;
    @BindView(R.id.stv_upload_contract) // 上传合同
    public SuperTextView stv_upload_contract;
    @BindView(R.id.stv_remind) // 租期到期时提醒
    public SuperTextView stv_remind;
    @BindView(R.id.stv_remind_time) // 租期到期时提醒
    public SuperTextView stv_remind_time;
    @BindView(R.id.item_rent_adjust) // 未来账单调整
    public CustomSingleItem item_rent_adjust;
    @BindView(R.id.group_top) // 房产信息
    public Group group_top;
    @BindView(R.id.group_lease) // 租期结束日期、付款周期
    public Group group_lease;
    @BindView(R.id.ll_housemate)
    public LinearLayoutCompat ll_housemate;
    @BindView(R.id.tv_rent_hint) // 租金提示
    public TextView tv_rent_hint;
    @BindView(R.id.sv_content)                // 内容滚动
    public ScrollView sv_content;
    @BindView(R.id.iv_image_add)
    public ImageView iv_image_add;
    @BindView(R.id.tv_photo_count)
    public ShapeTextView tv_photo_count;
    @BindView(R.id.view_remark) // 备注
    public RemarkView view_remark;
    @BindView(R.id.tv_unit_label)
    public TextView tv_unit_label;
    @BindArray(R.array.all_days)
    String[] allDays;
    // checkRentChangesAndTurn 的操作类型
    private static final int CHANGE_LEASE_DATE = 0, CHANGE_RENT_PERIOD = 1, CHANGE_BILL_BEGIN_DAY = 2, CHANGE_RENT_MONEY = 3;
    private int advanceType, settlementUnit, billPeriods; // 收款日选择方式、付款周期、账单周期
    /**
     * Rent-collection settings read from LeaseInfo or CalcSet and rewritten by the rent-day
     * dialog; fixedMonth -1 selects advanceType 1 in setLeaseDate.
     */
    private int advanceDay, fixedMonth, fixedDay;
    private boolean isDelay;           //  是否延期
    private String houseName, roomName, name, phone;
    private Context mContext;
    private GetRoomInfo roomInfo;                    // 预定或者关联房源用到
    private CustomerInfo customerInfo;               // 如果是之前租客信息 （修改） 会用到
    private LeaseInfo leaseInfo;
    // 需要保存的数据
    private int depositNum, rentNum, billBeginDay, reserveId, reserveRoomId, roomId; // 房间id
    private double rent;
    /**
     * images is the working photo list; copyImages holds the list read back right after saving
     * images at edit start, and getResImages compares the two.
     */
    private List<ImageInfo> copyImages = new ArrayList<>(), images = new ArrayList<>();
    private List<FileInfo> files = new ArrayList<>();
    /**
     * True when no customerInfo extra arrived; it decides next step versus save, and whether
     * defaults load from CalcSet.
     */
    private boolean isAddLease;
    /**
     * Request codes for startActivityForResult; only add_housemate is checked in onActivityResult,
     * while contract files use a result callback.
     */
    public static final int add_housemate = 0, add_contract_file = 1;
    private CustomerCardInfo contactInfo = new CustomerCardInfo(); // 需要显示在布局上的 联系人 信息
    private List<CustomerCardInfo> idCards = new ArrayList<>();    // 该客户下的所有 身份证
    private List<CustomerCardInfo> delCardInfo = new ArrayList<>();    // 已删除的 身份证
    /**
     * Card being edited in HousemateAddActivity, or null when adding; checkHousemate uses it to
     * choose between updating in place and appending.
     */
    private CustomerCardInfo updateCardInfo;
    /**
     * Set by reservationSelect so the next rent-change prompt uses the room-sync message; cleared
     * at the end of every checkRentChangesAndTurn call.
     */
    private boolean isCheckRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lease_add_step_o);
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        houseName = getIntent().getStringExtra("houseName");
        roomName = getIntent().getStringExtra("roomName");
        // Missing extras fall back to 0 for the ids, 1 for the deposit and rent counts, 0 for rent
        // and 2 for settlementUnit.
        roomId = getIntent().getIntExtra("roomId", 0);
        reserveRoomId = getIntent().getIntExtra("reserveRoomId", 0);
        reserveId = getIntent().getIntExtra("reserveId", 0);
        depositNum = getIntent().getIntExtra("depositNum", 1);
        rentNum = getIntent().getIntExtra("rentNum", 1);
        rent = getIntent().getDoubleExtra("rent", 0);
        settlementUnit = getIntent().getIntExtra("settlementUnit", 2);
        customerInfo = (CustomerInfo) getIntent().getSerializableExtra("customerInfo");
        billPeriods = getIntent().getIntExtra("billPeriods", 0);
        mContext = this;
        // A null customerInfo marks a new lease; this must be set before initTopBar and initView,
        // which both branch on it.
        isAddLease = customerInfo == null;
        initTopBar();
        initView();
        // Only new leases pull default billing-day settings; edits keep the values from the stored
        // lease.
        if (isAddLease) loadCalcSet();
    }

    private void initTopBar() {
        setRightText(isAddLease ? R.string.text_next : R.string.text_save);
        setTopBarTitle(isAddLease ? R.string.text_tenant_info : R.string.text_tenant_update);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Validation runs tenant fragment, then room, then invoice fragment; the first failure
        // stops the save.
        if (!peopleAddFragment.checkData()) return;
        if (roomId == 0) {
            ToolUtils.Toast_S("请选择房间");
            return;
        }
        if (!invoiceFragment.checkData()) {
            // Scrolls to a fixed offset of 2500 pixels toward the invoice fields that failed
            // validation.
            sv_content.scrollTo(0, 2500);
            return;
        }
        if (isAddLease) {
            add();
        } else {
            // Edits go through checkHasCleanBill, then checkLeaseEndDate, then update, each step
            // possibly asking for confirmation first.
            checkHasCleanBill();
        }
    }

    private void initView() {
        // Touching the scroll area closes any open swipe-delete row; returning false lets the
        // scroll view still handle the touch.
        sv_content.setOnTouchListener((v, event) -> {
            ItemDeleteUtils.resetSideDel();
            return false;
        });

        // 初始化view
        if (reserveRoomId != 0 || roomId != 0) {
            // A reservation room id takes priority over a plain room id when both are set.
            if (reserveRoomId != 0) {
                loadRoomData(reserveRoomId);
            } else {
                loadRoomData(roomId);
            }
            stv_about_house.setRightString(StringUtils.formatStr(R.string.text_line, houseName, roomName));
            stv_about_house.setLeftTextColor(CommonUtils.getColor(R.color.text_color2))
                    .setRightTextColor(CommonUtils.getColor(R.color.text_color2))
                    .setRightIcon(null);
            // With a room already fixed by the caller, the room picker is disabled and greyed out.
            stv_about_house.setEnabled(false);
        } else {
            stv_about_house.setEnabled(true);
        }
        stv_remind.setSwitchCheckedChangeListener((compoundButton, b) -> {
            stv_remind_time.setVisibility(b ? View.VISIBLE : View.GONE);
            if (b) {
                // The delay lets the remind-time row lay out before scrolling; content height
                // minus viewport height is the bottom-most scroll position.
                new Handler().postDelayed(() -> {
                    int off = sv_content.getChildAt(0).getHeight() - sv_content.getHeight();
                    sv_content.scrollTo(0, off);
                }, 100L);
            }
        });
        setData();
    }

    private void loadRoomData(int roomId) {
        // Binding to DESTROY drops the callback if the screen closes before the response arrives.
        RoomApi.getInstance().getRoomInfo(roomId).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        roomInfo = GetRoomInfo.objectFromData(data.toString());
                        // Without a reservation, deposit and rent counts, rent and unit come from
                        // the room; with one, the intent's rent and counts are kept and only the
                        // room id is taken from the room.
                        if (reserveRoomId == 0) {
                            depositNum = roomInfo.getDepositNum();
                            rentNum = roomInfo.getRentNum();
                            et_rent.setText(StringUtils.double2Str(roomInfo.getRent()));
                            int temp = roomInfo.getSettlementUnit();
                            // A room settlement unit of 4 is stored as 2; 1, 2 or 3 pass through
                            // unchanged.
                            settlementUnit = temp == 4 ? 2 : temp;
                        } else {
                            // Qualified with the outer instance because the method parameter
                            // roomId shadows the field.
                            LeaseAddStepOActivity.this.roomId = roomInfo.getRoomId();
                            et_rent.setText(StringUtils.double2Str(rent));
                        }
                        // Deposit uses the rent shown in the field times depositNum, e.g. rent 1500
                        // with depositNum 2 gives 3000.
                        et_deposit.setText(StringUtils.double2Str(et_rent.getDouble() * depositNum));
                        stv_payment_periods.setRightString(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
                        // The loaded room's names replace those from the intent, so getLeaseInfo
                        // later copies these into leaseInfo.
                        houseName = roomInfo.getHouseName();
                        roomName = roomInfo.getRoomName();
                        // Pairs with the showLoading in reservationSelect.
                        hideLoading();
                    }
                });
    }

    private void showGuide() {
        if (isAddLease && Config.getUserInfo().getTrial() == 1 && NewbieGuideManager.isNeverShowed(1003)) {
            new NewbieGuideManager(this, 1003).show();
        }
    }

    private void setData() {
        // In edit mode all tenant and lease fields come from customerInfo, and the property header
        // group is hidden.
        if (!isAddLease) {
            name = customerInfo.getCustomerName();
            phone = customerInfo.getPhone();
            idCards = customerInfo.getCards();
            images = customerInfo.getImages();
            // The photo list is saved and read straight back into copyImages, which getResImages
            // later treats as the photos present when editing began.
            BeanUtils.saveObject(mContext, (Serializable) images, "CustomerImages");
            copyImages = (List<ImageInfo>) BeanUtils.readObject(mContext, "CustomerImages");
            leaseInfo = customerInfo.getLease();
            files = leaseInfo.getPdf();
            group_top.setVisibility(View.GONE);
        }
        // 顺序不可以 变
        initTenant();
        initLeaseInfo();
        initNovice();
    }

    private void initTenant() {
        // 租客信息
        initCardInfo();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        peopleAddFragment = new PeopleAddFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isContact", true);
        bundle.putSerializable("cardInfo", contactInfo);
        peopleAddFragment.setArguments(bundle);
        transaction.replace(R.id.fl_content, peopleAddFragment);
        // commit is scheduled, not immediate, so the fragment's views may not exist yet when this
        // method returns.
        transaction.commit();
        PictureUtils.showImages(mContext, images, tv_photo_count, iv_image_add);
        // The summary shows the contract file count, e.g. 2 files gives "2个文件".
        stv_upload_contract.setRightString(files.size() == 0 ? "暂无合同" : files.size() + "个文件");
    }

    /**
     * Both fragments are created in setData and used by onRightClick, getCustomerInfo and
     * getLeaseInfo, so those calls assume setData has run.
     */
    InvoiceFragment invoiceFragment;
    PeopleAddFragment peopleAddFragment;


    // 身份信息
    private void initCardInfo() {
        // If several cards have customer type 1, the last one becomes contactInfo; that object
        // stays in idCards, so the name and phone set below also change that card.
        if (idCards.size() > 0) {
            for (int i = 0; i < idCards.size(); i++) {
                CustomerCardInfo info = idCards.get(i);
                if (info.getCustomerType() == 1) {
                    contactInfo = info;
                }
            }
            showHousemate();
        }
        contactInfo.setCustomerName(name);
        contactInfo.setTel(phone);
    }

    private void showHousemate() {
        // Rebuilds every row from idCards each time; addHousemateItem skips the contact card.
        ll_housemate.removeAllViews();
        for (CustomerCardInfo info : idCards) {
            addHousemateItem(info);
        }
    }

    private void addHousemateItem(CustomerCardInfo info) {
        // Type 1 is the contact shown by PeopleAddFragment, so it gets no row here.
        if (info.getCustomerType() == 1) return;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_house_mate, null);
        view.setTag(info);
        ConstraintLayout cl_content = view.findViewById(R.id.cl_content);
        ImageView iv_del = view.findViewById(R.id.iv_del);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_tel = view.findViewById(R.id.tv_tel);
        TextView tv_code = view.findViewById(R.id.tv_code);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        TextView tv_customer_type = view.findViewById(R.id.tv_customer_type);
        tv_name.setText(info.getCustomerName());
        tv_tel.setText(info.getTel());
        // Type 0 rows show the ID number; any other type shows the remark or a placeholder.
        tv_customer_type.setText(info.getCustomerType() == 0 ? "同住人" : "联系人");
        if (info.getCustomerType() == 0) {                // 身份证号
            if (!TextUtils.isEmpty(info.getCardNo()))
                tv_code.setText(info.getCardNo());
        } else {                                          // 其他信息
            tv_code.setText(TextUtils.isEmpty(info.getRemark()) ? "未填写其他信息" : info.getRemark());
        }
        // The delete icon slides the row open to reveal tv_delete, and tapping that text removes
        // the row.
        iv_del.setOnClickListener(v -> ItemDeleteUtils.startMove(cl_content, tv_delete));
        tv_delete.setOnClickListener(v -> {
            // Clears ItemDeleteUtils' current-row reference before the row leaves the layout.
            ItemDeleteUtils.ll_curr_item = null;
            ll_housemate.removeView(view);
            // The card comes from the view tag, the same object held in idCards, so remove finds
            // it.
            removeHousemate((CustomerCardInfo) view.getTag());
        });

        // Tapping a row opens it for editing with that same card object.
        cl_content.setOnClickListener(v -> actionHousemate((CustomerCardInfo) view.getTag()));

        ll_housemate.addView(view);
    }

    private void removeHousemate(CustomerCardInfo info) {
        // Cards never saved (card id 0) are only dropped; saved ones are also kept in delCardInfo
        // with status del so setCardsStatus can send the deletion.
        idCards.remove(info);
        // 是否在数据库中已经保存过
        boolean isAddBySave = checkDelCardInfo(info.getCardId());
        if (isAddBySave) {
            delCardInfo.add(info);
            info.setStatus("del");
        }
    }

    // 是否在数据库中已经保存过
    private boolean checkDelCardInfo(int cardId) {
        // Returns true only for a saved card (non-zero id) not already in delCardInfo, so a card
        // is never queued for deletion twice.
        if (cardId == 0) return false;
        for (CustomerCardInfo idCard : delCardInfo) {
            if (idCard.getCardId() == cardId) {
                return false;
            }
        }
        return true;
    }

    private void actionHousemate(CustomerCardInfo updateCardInfo) {
        // Pauses the tenant fragment's subscriptions while the housemate screen is open;
        // onActivityResult turns them back on for any result code.
        peopleAddFragment.setSubscribe(false);
        this.updateCardInfo = updateCardInfo;
        Intent intent = new Intent(mContext, HousemateAddActivity.class);
        Bundle bundle = new Bundle();
        // Adding passes an empty card; editing passes the existing object.
        bundle.putSerializable("cardInfo", updateCardInfo == null ? new CustomerCardInfo() : updateCardInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, add_housemate);
    }

    private void initLeaseInfo() {
        // Edit path: copies stored lease terms into fields and views, then loads the rent
        // adjustment history.
        if (leaseInfo != null) {
            houseName = leaseInfo.getHouseName();
            roomName = leaseInfo.getRoomName();
            rentNum = leaseInfo.getRentNum();
            depositNum = leaseInfo.getDepositNum();
            settlementUnit = leaseInfo.getSettlementUnit();
            // A rent day type of -1 forces billBeginDay to -1, which setLeaseDate shows as the
            // rent-day label.
            billBeginDay = leaseInfo.getRentDayType() == -1 ? -1 : leaseInfo.getBillBeginDay();
            advanceDay = leaseInfo.getAdvanceDays();
            fixedMonth = leaseInfo.getFixedMonth();
            isDelay = leaseInfo.getDelayMonth() == 1;
            fixedDay = leaseInfo.getFixedDay();
            remindD = leaseInfo.getRemindDays();
            remindH = leaseInfo.getRemindHour();
            remindM = leaseInfo.getRemindMinute();
            stv_lease_start_date.setRightString(leaseInfo.getLeaseBeginDate());
            stv_lease_end_date_n.setRightString(leaseInfo.getLeaseEndDate());
            tv_lease_end_date.setText(leaseInfo.getLeaseEndDate());
            roomId = leaseInfo.getRoomId();
            stv_about_house.setEnabled(false);
            stv_about_house.setLeftTextColor(CommonUtils.getColor(R.color.text_color2))
                    .setRightTextColor(CommonUtils.getColor(R.color.text_color2))
                    .setRightIcon(null);
            // The per-period hint is rent times rentNum, e.g. 1500 with rentNum 3 shows (每期4500).
            tv_rent_hint.setText("(每期" + StringUtils.double2Str(leaseInfo.getRent() * rentNum) + ")");
            et_rent.setText(StringUtils.double2Str(leaseInfo.getRent()));
            et_deposit.setText(StringUtils.double2Str(leaseInfo.getDeposit()));
            stv_bill_deposit_alone.setSwitchIsChecked(leaseInfo.getSplitDeposit() == 1);
            view_remark.setRemark(leaseInfo.getRemark());
            stv_remind.setSwitchIsChecked(leaseInfo.getRemindStatus() == 1);
            setLeaseDate();
            // Asynchronous; rentChanges stays empty until it returns, so rent-change checks before
            // then find nothing pending.
            loadRentUpdLog();

            stv_bill_deposit_alone.setVisibility(leaseInfo.isBillUnToAccount() ? View.VISIBLE : View.GONE);
        } else {
            // New path: a blank LeaseInfo, today as start, a 12-month end date with the one-year
            // shortcut highlighted, and a reminder default of 1 day at 20:00.
            leaseInfo = new LeaseInfo();
            stv_lease_start_date.setRightString(CalendarUtils.getDateStrByFormat());
            tv_lease_end_date.setText(CalendarUtils.getDateStrByFormat());
            remindD = 1;
            remindH = 20;
            remindM = 0;
            setLeaseEndDate(12);
            setSelectYearStatus(2);
        }
        stv_payment_periods.setRightString(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        // Watchers are attached after the initial setText calls, so loading stored values does not
        // raise rent-change prompts.
        et_rent.addTextChangedListener(rentMoneyWatch);
        // EditChangedUtils receives this field's id, the same value acceptRxBus matches as an
        // event key for deposit edits.
        et_deposit.addTextChangedListener(new EditChangedUtils(et_deposit.getId()));
        if (!TextUtils.isEmpty(houseName)) {
            stv_about_house.setRightString(StringUtils.formatStr(R.string.text_line, houseName, roomName));
        }

        // isBillUnToAccount decides which end-date control is shown: the editable group with quick
        // picks, or stv_lease_end_date_n; getLeaseInfo reads the matching one.
        group_lease.setVisibility(leaseInfo.isBillUnToAccount() ? View.VISIBLE : View.GONE);
        stv_lease_end_date_n.setVisibility(leaseInfo.isBillUnToAccount() ? View.GONE : View.VISIBLE);
        // Payment periods are hidden only when isBillUnToAccount is false and settlementUnit is 4.
        stv_payment_periods.setVisibility(leaseInfo.isBillUnToAccount() || settlementUnit != 4 ? View.VISIBLE : View.GONE);
        stv_remind_time.setRightString(getString(R.string.text_remind_time_tip, remindD, CalendarUtils.getDateStrByFormat(remindH + ":" + remindM, "HH:mm")));

        // The rent adjustment entry shows only when there are no to-account bills and permission
        // 53 is granted.
        item_rent_adjust.setVisibility(leaseInfo.getToAccountBillCount() == 0 && AuthorityUtils.checkPermissions(53) ? View.VISIBLE : View.GONE);

        // Settlement unit 1 hides the bill start day; changeSettlementUnit applies the same rule
        // after later changes.
        stv_bill_start_date.setVisibility(settlementUnit == 1 ? View.GONE : View.VISIBLE);


        // Maps each clickable view id to the label placed into the adjustment-clearing warning;
        // the four shortcuts share the lease-date label.
        cleanRentAdjustContent.put(R.id.stv_lease_start_date, getString(R.string.text_rent_start_date));
        cleanRentAdjustContent.put(R.id.tv_lease_end_date, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_month3, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_month6, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year1, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.tv_year2, getString(R.string.text_lease_date));
        cleanRentAdjustContent.put(R.id.stv_payment_periods, getString(R.string.text_rent_periods));
        cleanRentAdjustContent.put(R.id.stv_bill_start_date, getString(R.string.text_bill_start_date));
    }

    private void initNovice() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // leaseInfo is non-null here because initLeaseInfo ran first and creates one for new
        // leases.
        invoiceFragment = InvoiceFragment.newInstance(leaseInfo);
        transaction.replace(R.id.fl_invoice, invoiceFragment);
        transaction.commit();
    }

    private void setLeaseDate() {
        advanceType = fixedMonth == -1 ? 1 : 2;
        // billBeginDay -1 shows the rent-day text; otherwise allDays is indexed from 0, e.g.
        // billBeginDay 5 shows allDays[4].
        String rentBeginDate = billBeginDay == -1 ? CommonUtils.getString(R.string.text_rent_day) : allDays[billBeginDay - 1];
        stv_bill_start_date.setRightString(rentBeginDate);
        String rentCollDate = LeaseUtils.getRentCollDayStr(advanceType, advanceDay, isDelay, fixedMonth, fixedDay);
        stv_rent_collection_day.setRightString(rentCollDate);
    }

    private void loadRentUpdLog() {
        showLoading();
        LeaseApi.getInstance().getRaiseRentLog(leaseInfo.getLeaseId()).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_RAISE_RENT_BILL") {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // The list is refilled in place, and the last returned entry is dropped
                        // before the count is shown.
                        rentChanges.clear();
                        rentChanges.addAll((Collection<LeaseRentChange>) data);
                        if (rentChanges.size() > 0) {
                            rentChanges.remove(rentChanges.size() - 1);
                        }
                        setRenChange();
                    }
                });
    }


    private void add() {
        // Builds customerInfo and leaseInfo from the form; the next step receives them together
        // with roomInfo, which is null if no room was loaded.
        getCustomerInfo();
        Intent intent = new Intent(mContext, LeaseAddStepTActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerInfo", customerInfo);
        bundle.putSerializable("roomInfo", roomInfo);
        bundle.putSerializable("leaseInfo", leaseInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void checkHasCleanBill() {
        showLoading();
        LeaseApi.getInstance().getSettBillId(leaseInfo.getLeaseId(), 0).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.io_main()).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object data) {
                hideLoading();
                // A billId of 0 means the lease has no settlement bill; otherwise the user
                // confirms before the flow continues.
                int billId = AppApi.getIdByJson(data, "billId");
                if (billId == 0) {
                    checkLeaseEndDate();
                } else {
                    DialogUtils.ShowSelectDialog(mContext, R.string.text_dlg_title, R.string.text_del_clean_bill_tip, param -> {
                        checkLeaseEndDate();
                    });
                }
            }
        });
    }

    private void checkLeaseEndDate() {
        // 如果不是到期结束账单、还有未结束调租、
        if (!leaseInfo.isBillUnToAccount() && rentChangeIsClean()) {
            DialogUtils.ShowSelectDialog(mContext,
                    getString(R.string.text_dlg_title), getString(R.string.text_rent_adjust_content1), (result) -> update());
        } else {
            update();
        }
    }

    private void update() {
        // customerInfo is rebuilt from the current form before it is sent.
        getCustomerInfo();
        showLoading();
        LeaseApi.getInstance().updCustomer(customerInfo).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        RxBus.getDefault().post(new RxBusEvent<>(810, ""));
                        hideLoading();
                        finish();
                    }
                });
    }

    @OnClick({R.id.stv_house_mate_add, R.id.iv_image_add, R.id.stv_upload_contract, R.id.stv_about_house,
            R.id.stv_lease_start_date, R.id.stv_lease_end_date_n, R.id.tv_lease_end_date, R.id.tv_month3,
            R.id.tv_month6, R.id.tv_year1, R.id.tv_year2, R.id.stv_payment_periods, R.id.stv_bill_start_date,
            R.id.stv_rent_collection_day, R.id.item_rent_adjust, R.id.stv_remind_time})
    public void onClick(View view) {
        // Repeated quick taps are ignored.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.stv_about_house: // 快速选择房间
                actionSelRoom();
                break;
            case R.id.item_rent_adjust: // 租金调整
                actionRentAdjust();
                break;
            case R.id.iv_image_add:
                actionImageAdd();
                break;
            case R.id.stv_house_mate_add: // 添加同住人
                actionHousemate(null);
                break;
            case R.id.stv_lease_start_date: // 租期开始日期
            case R.id.tv_lease_end_date: // 租期结束日期
            case R.id.tv_month3: // 快捷租期选择   3个月
            case R.id.tv_month6: // 快捷租期选择   6个月
            case R.id.tv_year1: // 快捷租期选择   12个月
            case R.id.tv_year2: // 快捷租期选择   24个月
                // Lease date views use operation 0, payment periods 1 and bill start day 2; rent
                // edits use 3, from the text watcher.
                checkRentChangesAndTurn(0, view);
                break;
            // This end-date row opens its dialog without the adjustment check.
            case R.id.stv_lease_end_date_n: // 租期结束日期
                showLeaseEndDate();
                break;
            case R.id.stv_payment_periods: // 付款周期
                checkRentChangesAndTurn(1, view);
                break;
            case R.id.stv_bill_start_date: // 账单起始日
                checkRentChangesAndTurn(2, view);
                break;
            case R.id.stv_rent_collection_day: // 租金收取日
                showRentCollDay();
                break;
            case R.id.stv_upload_contract: // 上传合同
                uploadContract();
                break;
            case R.id.stv_remind_time: // 租期到期时提醒
                showRemindTime();
                break;
            default:
                break;
        }
    }

    private void actionImageAdd() {
        Intent intent = new Intent(mContext, PhotoListActivity.class);
        Bundle bundle = new Bundle();
        // PhotoListActivity receives the live list; this screen replaces its contents only on
        // RxBus event 535, through imageChange.
        bundle.putSerializable("images", (Serializable) images);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void uploadContract() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("files", (Serializable) files);
        // The callback refills files in place with the returned list and refreshes the count
        // label.
        startActivityForResult(FileListActivity.class, bundle, add_contract_file, data -> {
            files.clear();
            files.addAll((Collection<FileInfo>) data.getSerializableExtra("files"));
            stv_upload_contract.setRightString(files.size() == 0 ? "暂无合同" : files.size() + "个文件");
        });
    }

    private void actionSelRoom() {
        startActivity(new Intent(mContext, ReservationSelHActivity.class));
    }

    /**
     * Reminder days, hour and minute; the defaults 1, 20 and 0 match the new-lease values set in
     * initLeaseInfo.
     */
    int remindD = 1, remindH = 20, remindM = 0;

    /**
     * The dialog result is an int array ordered days, hour, minute.
     */
    DialogUtils.CallBack remindDateCb = result -> {
        int[] temp = (int[]) result;
        remindD = temp[0];
        remindH = temp[1];
        remindM = temp[2];
    };

    /**
     * Filled at the end of initLeaseInfo; a view id missing from the map yields a null label in
     * the warning.
     */
    Map<Integer, String> cleanRentAdjustContent = new HashMap<>();

    private void checkRentChangesAndTurn(int position, View view) {
        // Only pending adjustments (status 0) trigger the prompt; otherwise the action runs at
        // once.
        if (hasUnAdapterAdjust()) {
            if (mContext == null) return;
            // Without a view the change is a rent edit: room-sync wording after reservationSelect,
            // generic rent wording otherwise; a non-null view switches to its label from
            // cleanRentAdjustContent.
            String content = isCheckRoom ? "同步房间租金将清除未生效的【租金调整】,确定要同步吗？" :
                    getString(R.string.text_rent_adjust_content, "租金");
            if (view != null) content = getString(R.string.text_rent_adjust_content, cleanRentAdjustContent.get(view.getId()));
            DialogUtils.ShowSelectDialogUnCancel(mContext, "提醒", content, result -> {
                // Result 1 confirms: every status-0 adjustment is removed, the count label
                // refreshed, then the action runs; any other result runs the undo, which restores
                // only the rent for operation 3.
                if ((int) result == 1) {
                    Iterator<LeaseRentChange> it = rentChanges.iterator();
                    while (it.hasNext()) {
                        LeaseRentChange next = it.next();
                        if (next.getStatus() == 0) {
                            it.remove();
                        }
                    }
                    setRenChange();
                    rentChangesDoTurn(position, view);
                } else {
                    rentChangesUnDoTurn(position, view);
                }
            });
        } else {
            rentChangesDoTurn(position, view);
        }
        // Cleared right after the dialog is shown, not after the user answers it.
        isCheckRoom = false;
    }

    // 是否有 未到账的调租
    private boolean hasUnAdapterAdjust() {
        boolean status = false;
        for (int i = 0; i < rentChanges.size(); i++) {
            LeaseRentChange rentChange = rentChanges.get(i);
            if (rentChange.getStatus() == 0) {
                status = true;
                break;
            }
        }
        return status;
    }

    // 退租日 之后 是否有 清租金的调租
    private boolean rentChangeIsClean() {
        boolean status = false;
        for (int i = 0; i < rentChanges.size(); i++) {
            LeaseRentChange rentChange = rentChanges.get(i);
            // Counts adjustments with delStatus 1 whose bill date compares after the end date
            // currently shown in stv_lease_end_date_n.
            if (rentChange.getDelStatus() == 1 && CalendarUtils.compare(rentChange.getBillDate(),
                    stv_lease_end_date_n.getRightString()) > 0) {
                status = true;
                break;
            }
        }
        return status;
    }

    private void rentChangesDoTurn(int position, View view) {
        switch (position) {
            case 0:
                // Operation 0 dispatches again on the view id, so it needs a non-null view.
                switch (view.getId()) {
                    case R.id.stv_lease_start_date: // 租期开始日期
                        showLeaseStartDate();
                        break;
                    case R.id.tv_lease_end_date: // 租期结束日期
                        showLeaseEndDate();
                        break;
                    case R.id.tv_month3: // 快捷租期选择   3个月
                    case R.id.tv_month6: // 快捷租期选择   6个月
                    case R.id.tv_year1: // 快捷租期选择   12个月
                    case R.id.tv_year2: // 快捷租期选择   24个月
                        quickSelEndDate(view);
                        break;
                }
                break;
            case 1:
                showPaymentPeriods();
                break;
            case 2:
                showBillStartDate();
                break;
            case 3:
                changeMoney();
                break;
        }
    }

    private void rentChangesUnDoTurn(int position, View view) {
        switch (position) {
            case 3:
                // The watcher is detached while beforeMoney is restored, so the reset does not
                // raise another prompt.
                et_rent.removeTextChangedListener(rentMoneyWatch);
                et_rent.setText(StringUtils.double2Str(beforeMoney));
                et_rent.addTextChangedListener(rentMoneyWatch);
                break;
        }
    }

    // 租期开始时间
    private void showLeaseStartDate() {
        // The current end date text goes to the dialog; after a pick the quick-select highlight is
        // cleared, since the period no longer matches a shortcut.
        DialogUtils.ShowDateDialog(mContext, stv_lease_start_date.getRightView(),
                R.string.text_rent_start_date, 0, null, tv_lease_end_date.getText().toString(),
                param -> setSelectYearStatus(-1));
    }

    // 租期结束时间
    private void showLeaseEndDate() {
        // Which end-date view to edit follows the visibility chosen in initLeaseInfo.
        if (stv_lease_end_date_n.getVisibility() == View.GONE) {
            DialogUtils.ShowDateDialog(mContext, tv_lease_end_date,
                    R.string.text_lease_date, 0, StringUtils.getViewStr(stv_lease_start_date.getRightView()), param -> setSelectYearStatus(-1));
        } else {
            // Saved before the dialog writes the new date into the view, so it can be restored.
            String rollbackDate = stv_lease_end_date_n.getRightString();
            DialogUtils.ShowDateDialog(mContext, stv_lease_end_date_n.getRightView(),
                    R.string.text_lease_date, 0, leaseInfo.getBillEndDate(), param -> {
                        String leaseEndDate = param.toString();
                        // Picking exactly the bill end date asks for confirmation, and answer 0
                        // puts the earlier date back.
                        if (leaseEndDate.equals(leaseInfo.getBillEndDate())) {
                            DialogUtils.ShowSelectDialogUnCancel(mContext, getString(R.string.text_dlg_title),
                                    getString(R.string.text_del_uncollect_bill_tip), result -> {
                                        if ((int) result == 0) {
                                            stv_lease_end_date_n.setRightString(rollbackDate);
                                        }
                                    });
                        }
                    });
        }
    }

    // 快捷选择  租期结束时间
    private void quickSelEndDate(View view) {
        // Example: tv_year1 has index 2, so 12 months is applied and the third shortcut is
        // highlighted.
        int position = selectYears.indexOf(view);
        setLeaseEndDate(new int[]{3, 6, 12, 24}[position]);
        setSelectYearStatus(position);
    }

    // 选择租期高亮状态
    private void setSelectYearStatus(int position) {
        for (TextView textView : selectYears) {
            textView.setSelected(false);
        }
        // -1 clears every highlight without selecting one.
        if (position != -1) selectYears.get(position).setSelected(true);
    }

    // 快捷选择结束时间
    private void setLeaseEndDate(int months) {
        // The end date is the start date text plus the month count, then one day back through
        // addDay(-1).
        String date = CalendarUtils.addMonth(StringUtils.getViewStr(stv_lease_start_date.getRightView()), months);
        date = CalendarUtils.addDay(date, -1);
        tv_lease_end_date.setText(date);
    }


    List<LeaseRentChange> rentChanges = new ArrayList<>();

    /**
     * Shows the count, e.g. 2 adjustments gives "2个调整", or empty text when there are none.
     */
    private void setRenChange() {
        item_rent_adjust.setRightText(rentChanges.size() > 0 ? rentChanges.size() + "个调整" : "");
    }

    private void showPaymentPeriods() {
        // Leases with to-account bills use a separate dialog; both variants report through the
        // same callback.
        if (leaseInfo.billIsToAccount()) {
            DialogUtils.ShowPaymentPeriodsByBillIsToAccount(mContext, R.string.text_rent_periods,
                    stv_payment_periods.getRightView(), rentNum, depositNum, settlementUnit, PaymentPeriodsCallBack);
        } else {
            DialogUtils.ShowPaymentPeriods(mContext, R.string.text_rent_periods,
                    stv_payment_periods.getRightView(), rentNum, depositNum, settlementUnit, true, PaymentPeriodsCallBack);
        }
    }

    private void changeMoney() {
        // Read from the field, so it reflects the text just typed rather than the rent extra.
        double rent = et_rent.getDouble();
        tv_rent_hint.setText("(每期" + StringUtils.double2Str(rent * rentNum) + ")");
        if (depositNum == 0) return; // 押金期数不指定时不自动计算押金
        // Example: rent 2000 with depositNum 1 sets the deposit to 2000.
        et_deposit.setText(StringUtils.double2Str(rent * depositNum));
    }

    DialogUtils.CallBack PaymentPeriodsCallBack = (result) -> {
        // Result order is rentNum, depositNum, settlementUnit; the unit label and money fields are
        // then recomputed from the new counts.
        int[] times = (int[]) result;
        rentNum = times[0];
        depositNum = times[1];
        settlementUnit = times[2];
        changeSettlementUnit();
        changeMoney();
    };

    private void changeSettlementUnit() {
        tv_unit_label.setText(RoomUtils.getRentCycleUnit(settlementUnit));
        stv_bill_start_date.setVisibility(settlementUnit == 1 ? View.GONE : View.VISIBLE);
    }

    private void showBillStartDate() {
        DialogUtils.ShowBeginDay(mContext, R.string.text_bill_start_date,
                stv_bill_start_date.getRightView(), billBeginDay, (day) -> {
                    // A picked value of 1 becomes -1; others shift down by one, e.g. 5 becomes 4,
                    // which setLeaseDate would show as allDays[3].
                    billBeginDay = (int) day;
                    if (billBeginDay == 1) {
                        billBeginDay = -1;
                    } else {
                        billBeginDay -= 1;
                    }
                });
    }

    private void showRentCollDay() {
        DialogUtils.showRentDay(mContext, R.string.text_rent_date,
                stv_rent_collection_day.getRightView(), advanceType, isDelay, fixedMonth, fixedDay, advanceDay, param -> {
                    // Result order is advanceType, fixedMonth, fixedDay, advanceDay, then a delay
                    // flag where 1 means true.
                    int[] day = (int[]) param;
                    advanceType = day[0];
                    fixedMonth = day[1];
                    fixedDay = day[2];
                    advanceDay = day[3];
                    isDelay = day[4] == 1;
                });
    }

    private void actionRentAdjust() {
        Intent intent = new Intent(mContext, LeaseRentUpdListActivity.class);
        // Form values are written into leaseInfo first, so the adjustment list receives the
        // current terms.
        getLeaseInfo();
        intent.putExtra("leaseInfo", leaseInfo);
        startActivity(intent);
    }

    private void showRemindTime() {
        DialogUtils.ShowRemindDialog(mContext, R.string.text_remind_time,
                stv_remind_time.getRightView(), remindD, remindH, remindM, remindDateCb);
    }

    // 获取租客信息
    private void getCustomerInfo() {
        // New leases create customerInfo here; edits update the object received from the intent.
        if (customerInfo == null) customerInfo = new CustomerInfo();
        customerInfo.setRoomId(roomId);
        customerInfo.setReserveId(reserveId);
        // Add path is 1 when a reservation room id was passed, else 0.
        customerInfo.setAddPath(reserveRoomId == 0 ? 0 : 1);
        // Runs before reading the fragment so a contact card sits at the front of idCards.
        getContactInfo();
        contactInfo = peopleAddFragment.getInfo();
        customerInfo.setCustomerName(contactInfo.getCustomerName());
        customerInfo.setPhone(contactInfo.getTel());
        customerInfo.setCardNo(contactInfo.getCardNo());
        // Marks new cards and appends deleted ones, so the card list sent holds additions, kept
        // cards and deletions.
        setCardsStatus();
        customerInfo.setCards(idCards);
        customerInfo.setImages(getResImages());
        // Runs after contactInfo is refreshed, because getLeaseInfo copies its name into
        // leaseInfo.
        getLeaseInfo();
        customerInfo.setLease(leaseInfo);
    }

    // 获取联系人信息
    private void getContactInfo() {
        // Only the first card is checked; when it isn't a contact, contactInfo takes the
        // fragment's data and type 1 and is inserted at the front.
        if (!isHasContact()) {
            contactInfo.getNewInfo(peopleAddFragment.getInfo());
            contactInfo.setCustomerType(1);
            idCards.add(0, contactInfo);
        }
    }

    // 判断第一张身份信息是否为联系人
    private boolean isHasContact() {
        Iterator<CustomerCardInfo> iterator = idCards.iterator();
        return iterator.hasNext() && iterator.next().getCustomerType() == 1;
    }

    // 租客调整，身份证
    private void setCardsStatus() {
        for (CustomerCardInfo idCard : idCards) {
            // Any card with id 0 has never been saved.
            if (idCard.getCardId() == 0) idCard.setStatus("add");  // 未保存过的身份证标记为新增
        }
        if (delCardInfo.size() > 0) {
            // Deleted cards go to the end of the list.
            idCards.addAll(delCardInfo);
        }
    }

    private void getLeaseInfo() {
        leaseInfo.setLeaseBeginDate(StringUtils.getViewStr(stv_lease_start_date.getRightView()));
        // New leases and isBillUnToAccount leases read the editable end date; others read
        // stv_lease_end_date_n.
        leaseInfo.setLeaseEndDate(isAddLease || leaseInfo.isBillUnToAccount() ? StringUtils.getViewStr(tv_lease_end_date) : stv_lease_end_date_n.getRightString());
        // Settlement cycle and rent count both take rentNum.
        leaseInfo.setSettlementCycle(rentNum);
        leaseInfo.setSettlementUnit(settlementUnit);
        leaseInfo.setRentNum(rentNum);
        leaseInfo.setDepositNum(depositNum);
        leaseInfo.setRent(et_rent.getDouble());
        leaseInfo.setDeposit(et_deposit.getDouble());
        leaseInfo.setSplitDeposit(stv_bill_deposit_alone.getSwitchIsChecked() ? 1 : 0);
        leaseInfo.setBillBeginDay(billBeginDay);
        leaseInfo.setAdvanceDays(advanceDay);
        leaseInfo.setDelayMonth(isDelay ? 1 : 0);
        leaseInfo.setFixedMonth(fixedMonth);
        leaseInfo.setFixedDay(fixedDay);
        leaseInfo.setCustomerName(contactInfo.getCustomerName());
        leaseInfo.setHouseName(houseName);
        leaseInfo.setRoomName(roomName);
        // Room prefix and suffix are set only when a room was loaded.
        if (roomInfo != null) {
            leaseInfo.setRoomNamePrefixed(roomInfo.getPrefixed());
            leaseInfo.setRoomNameSuffix(roomInfo.getSuffix());
        }
        leaseInfo.setRemindStatus(stv_remind.getSwitchIsChecked() ? 1 : 0);
        leaseInfo.setRemindDays(remindD);
        leaseInfo.setRemindHour(remindH);
        leaseInfo.setRemindMinute(remindM);
        leaseInfo.setRemark(view_remark.getRemark());
        // Sends the list as currently trimmed by checkRentChangesAndTurn or replaced by RxBus
        // event 1003.
        leaseInfo.setRentChanges(rentChanges);
        leaseInfo.setPdf(files);
        invoiceFragment.getInvoice();
    }


    // 计算租客调整，图片类型
    private List<ImageInfo> getResImages() {
        // The result holds new photos (id 0) plus original photos whose id no longer appears in
        // the current list, e.g. originals 5 and 6, with current 6 and one new photo, give the new
        // photo and 5.
        List<ImageInfo> images = new ArrayList<>();
        for (ImageInfo image : this.images) {
            if (image.getImageId() == 0) images.add(image);
        }
        if (copyImages != null) {
            images.addAll(copyImages);
            for (ImageInfo images1 : copyImages) {
                for (ImageInfo image : this.images) {
                    if (image.getImageId() == images1.getImageId()) {
                        images.remove(images1);
                    }
                }
            }
        }
        return images;
    }

    /**
     * Rent before the current edit, captured by the watcher and restored by rentChangesUnDoTurn.
     */
    double beforeMoney;

    private TextWatcher rentMoneyWatch = new TextWatcher() {
        double afterMoney;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Parsed from the field before the edit lands.
            beforeMoney = et_rent.getDouble();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterMoney = StringUtils.toDouble(s.toString());
            // Only a change in the parsed value runs the check, as operation 3 with no view.
            if (beforeMoney != afterMoney) {
                checkRentChangesAndTurn(3, null);
            }
        }
    };

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 535:
                imageChange((List<ImageInfo>) event.getRxBusData());
                break;
            case 303: // 预定
                reservationSelect((RoomInfo) event.getRxBusData());
                break;
            case R.id.et_deposit: // 押金 !=租金x期数时，期数清为不指定
                // Compares formatted strings, e.g. rent 1500, depositNum 2 and deposit 2800: 2800
                // differs from 3000, so depositNum becomes 0 and the period label updates.
                if (!StringUtils.double2Str(et_deposit.getDouble()).equals(StringUtils.double2Str(et_rent.getDouble() * depositNum))) {
                    depositNum = 0;
                    stv_payment_periods.setRightString(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
                }
                break;
            case 803:
                finish();
                break;
            case 554: // 上传文件成功
                hideLoading();
                ToolUtils.Toast_S("上传成功");
                stv_upload_contract.setRightString("更改合同文件");
                break;
            case 555: // 上传文件失败
                hideLoading();
                ToolUtils.Toast_S(event.getRxBusData().toString());
                break;
            case 1003: // 获取调租信息成功
                // Replaces the list object, so later trims and saves work on the list from the
                // event.
                rentChanges = (List<LeaseRentChange>) event.getRxBusData();
                setRenChange();
                break;
        }
    }

    private void imageChange(List<ImageInfo> images) {
        // Keeps the same list object, which actionImageAdd passes on and getResImages reads.
        this.images.clear();
        this.images.addAll(images);
        PictureUtils.showImages(mContext, this.images, tv_photo_count, iv_image_add);
    }

    private void reservationSelect(RoomInfo roomInfo) {
        showLoading();
        // Marks the next rent prompt as a room sync; loadRoomData then writes the room's rent and
        // hides the loading indicator.
        isCheckRoom = true;
        roomId = roomInfo.getRoomId();
        loadRoomData(roomInfo.getRoomId());
        // Shown at once; houseName and roomName are updated when loadRoomData returns.
        stv_about_house.setRightString(roomInfo.getHouseName() + "-" + roomInfo.getRoomName());
    }

    private void loadCalcSet() {
        SettingApi.getInstance().getCalcSet().compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        CalcSet calcSet = CalcSet.objectFromData(data.toString());
                        // Defaults for the billing and collection days; setLeaseDate then
                        // refreshes both labels.
                        billBeginDay = calcSet.getBillBeginDay();
                        advanceDay = calcSet.getAdvanceDays();
                        fixedMonth = calcSet.getFixedMonth();
                        fixedDay = calcSet.getFixedDay();
                        isDelay = calcSet.getDelayMonth() == 1;
                        setLeaseDate();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subscriptions in the tenant fragment resume on any housemate result; the result itself
        // is handled only on OK.
        if (requestCode == add_housemate) peopleAddFragment.setSubscribe(true);
        if (resultCode == RESULT_OK && requestCode == add_housemate) {
            if (data != null) {
                CustomerCardInfo cardInfo = (CustomerCardInfo) data.getSerializableExtra("cardInfo");
                // Updates the card being edited or appends a new one, then redraws every housemate
                // row.
                checkHousemate(cardInfo);
                showHousemate();
            }
        }
    }

    private void checkHousemate(CustomerCardInfo cardInfo) {
        if (updateCardInfo != null) {
            // getNewInfo is applied to the existing card object, which is still the one held in
            // idCards.
            updateCardInfo.getNewInfo(cardInfo);
        } else {
            idCards.add(cardInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded in case the view was never bound.
        if (et_rent != null)
            et_rent.removeTextChangedListener(rentMoneyWatch);
    }
}
