/*
 * Shows one room's details across three tabs (room info, fee list, furniture list) and a bottom
 * bar of room operations, all fed by one room record fetched from RoomApi by the roomId extra.
 * onCreate builds an empty pager and then calls loadData. Each successful load either builds the
 * three fragments or refreshes them, and also refreshes the bottom bar and the more-popup from the
 * shared roomInfo. The selected tab index curPos decides both what the top-right edit button opens
 * and which permission controls whether that button shows. Popup status toggles change roomInfo in
 * place and send it back through updateRoomStatus, while RxBus events from other screens reload
 * this screen or close it.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.TenantBillListActivity;
import com.dravolio.enterprise.activity.lease.EquipmentUpdateActivity;
import com.dravolio.enterprise.activity.lease.FeeListInfoEditActivity;
import com.dravolio.enterprise.activity.lease.LeaseAddStepOActivity;
import com.dravolio.enterprise.activity.lease.LeaseDetailActivity;
import com.dravolio.enterprise.activity.lease.LeaseHisActivity;
import com.dravolio.enterprise.activity.owner.bill.OwnerBillListActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.lease.LeaseEquipmentsFragment;
import com.dravolio.enterprise.fragment.lease.LeaseFeesFragment;
import com.dravolio.enterprise.fragment.room.RoomInfoFragment;
import com.dravolio.enterprise.model.FeeListInfo;
import com.dravolio.enterprise.model.ReserveInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.model.RoomInfo;
import com.dravolio.enterprise.model.room.GetRoomInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.dravolio.enterprise.widgets.RoomOpView;
import com.dravolio.enterprise.widgets.popupWindow.RoomMorePopup;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoomDetailActivity extends BaseActivity {

    @BindView(R.id.table_layout)
    public TabLayout table_layout;
    @BindView(R.id.vp_show)
    public CustomViewPager vp_show;
    @BindView(R.id.view_op)
    public RoomOpView view_op;

    private Context mContext;
    private RoomInfoFragment infoFragment;//房间信息
    private LeaseFeesFragment feesFragment;//费用清单
    private LeaseEquipmentsFragment equipmentsFragment;//家私清单
    /**
     * The order of the titles must match the order in which initFragment adds the fragments and
     * the curPos cases in onRightClick and setAuthority.
     */
    private String[] titles = {"房间信息", "费用清单", "家私清单"};
    private int houseId;
    private int roomId;
    /**
     * Stays null until the first load succeeds, and is replaced on every later load; the click
     * handlers and popup actions read it.
     */
    private GetRoomInfo roomInfo;
    private FeeListInfo feeListInfo;//费用清单
    List<RoomEquipment> equipments;//设施清单
    /**
     * Set by some RxBus events so that the next successful load rebroadcasts the refreshed room as
     * event 307, then reset by that load.
     */
    private boolean isUpdate;
    private FragmentAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Index of the selected tab, 0 to 2; it starts at 0 to match the first tab shown.
     */
    private int curPos = 0;
    RoomMorePopup morePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_detail);
        mContext = this;
        // Both ids default to 0 when the extra is missing; roomId keys every request made here and
        // is attached to most screens started from here.
        houseId = getIntent().getIntExtra("houseId", 0);
        roomId = getIntent().getIntExtra("roomId", 0);
        initTopBar();
        initView();
        loadData();
        // Runs before any data arrives, so the edit button's visibility is set from the first
        // frame; loadData calls it again on success.
        setAuthority();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_room_info);
        setRightText(R.string.text_update);
    }

    @Override
    public void onRightClick() {
        // A position outside 0 to 2 opens nothing.
        switch (curPos) {
            case 0: //房间基本信息-修改
                actionInfoModify();
                break;
            case 1: //房间-费用清单-修改
                actionFeesModify();
                break;
            case 2://房间-设施设备-修改
                actionEquipmentsModify();
                break;
        }
    }

    private void actionInfoModify() {
        Intent intent = new Intent(mContext, RoomInfoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomInfo", roomInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void actionFeesModify() {
        Intent intent = new Intent(mContext, FeeListInfoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("feeListInfo", feeListInfo);
        bundle.putInt("roomId", roomId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void actionEquipmentsModify() {
        Intent intent = new Intent(mContext, EquipmentUpdateActivity.class);
        Bundle bundle = new Bundle();
        // The cast needs the list returned by the room record to be Serializable at runtime,
        // otherwise it throws ClassCastException.
        bundle.putSerializable("equipments", (Serializable) equipments);
        // roomId goes straight onto the intent and the list goes through the bundle; putExtras
        // merges the bundle in, so both extras arrive.
        intent.putExtra("roomId", roomId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initView() {
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        // With three pages, a limit of 3 keeps every fragment alive, so the setData refreshes in
        // initFragment reach all of them.
        vp_show.setOffscreenPageLimit(3);
        // Tab labels come from the adapter's titles, and tabs appear only once initFragment fills
        // mFragments and notifies the adapter.
        table_layout.setupWithViewPager(vp_show);
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //位置为 0的时候显示底部view_op
                view_op.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                // curPos must change before setAuthority, because setAuthority reads it to pick
                // the permission.
                curPos = tab.getPosition();
                setAuthority();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initBottomOp();
    }

    private void initBottomOp() {
        initMoreOp();
        view_op.addRoomOpClickListener(roomOpClickListener);
    }

    private void initMoreOp() {
        morePopup = new RoomMorePopup(mContext);
        // Each popup item id maps to one action; the popup is dismissed after every click,
        // including ids that match no case.
        morePopup.addViewClickListener(id -> {
            switch (id) {
                case R.id.tv_room_smart:
                    actionSmart();
                    break;
                case R.id.tv_lease_his:
                    actionLeaseHis();
                    break;
                case R.id.tv_room_del:
                    delRoom(roomId);
                    break;
                case R.id.tv_set_noRent:
                    // Flips the flag between 0 and 1: a value of 0 becomes 1, and any other value
                    // becomes 0.
                    roomInfo.setNoRenewStatus(roomInfo.getNoRenewStatus() == 0 ? 1 : 0);
                    break;
                case R.id.tv_set_remodel:
                    roomInfo.setRemodelStatus(roomInfo.getRemodelStatus() == 0 ? 1 : 0);
                    break;
                case R.id.tv_set_dirty:
                    roomInfo.setDirtyStatus(roomInfo.getDirtyStatus() == 0 ? 1 : 0);
                    break;
                case R.id.tv_set_noCheckin:
                    // When no-check-in is off, turning it on first asks for a date range and saves
                    // only once a result comes back; when it is on, clearing both dates and saving
                    // turns it off.
                    if (roomInfo.getNoCheckinStatus() == 0) {
                        setNoCheckInDate();
                    } else {
                        roomInfo.setNoCheckinBeginDate("");
                        roomInfo.setNoCheckinEndDate("");
                        updateRoomStatus();
                    }
                    break;
            }
            // The three plain toggles share this single save after the switch, while the
            // no-check-in branch saves on its own because it may first wait for picked dates.
            if (id == R.id.tv_set_dirty //脏房
                    || id == R.id.tv_set_remodel //改造房
                    || id == R.id.tv_set_noRent) {//不再续约
                updateRoomStatus();
            }
            morePopup.dismiss();
        });
    }


    //跳转房间智能设置
    private void actionSmart() {
        Bundle bundle = new Bundle();
        // Builds a small RoomInfo for the smart-settings screen: houseId comes from the launching
        // intent, and the names and room id come from the loaded record.
        RoomInfo roomInfo1 = new RoomInfo();
        roomInfo1.setHouseId(houseId);
        roomInfo1.setHouseName(roomInfo.getHouseName());
        roomInfo1.setRoomId(roomInfo.getRoomId());
        roomInfo1.setRoomName(roomInfo.getRoomName());
        bundle.putSerializable("room", roomInfo1);
        startActivity(RoomCustomSDActivity.class, bundle);
    }


    private void setNoCheckInDate() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("beginDate", roomInfo.getNoCheckinBeginDate());
        bundle.putString("endDate", roomInfo.getNoCheckinEndDate());
        intent.putExtras(bundle);
        // Uses request code 0; the callback copies the returned dates onto roomInfo and saves, so
        // nothing is saved if no result is delivered.
        startActivityForResult(RoomNoCheckInActivity.class, bundle, 0, data -> {
            roomInfo.setNoCheckinBeginDate(data.getStringExtra("beginDate"));
            roomInfo.setNoCheckinEndDate(data.getStringExtra("endDate"));
            updateRoomStatus();
        });
    }

    //更新房间状态
    private void updateRoomStatus() {
        showLoading();
        // Sends the whole roomInfo, so any local toggles made before this call go to the server
        // together.
        RoomApi.getInstance().updRoomStatus(roomInfo)
                .compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // noCheckinStatus is taken from the response, not flipped locally, so the
                        // next no-check-in click chooses its branch from the value the server
                        // returned.
                        roomInfo.setNoCheckinStatus(AppApi.getIdByJson(data, "noCheckinStatus"));
                        morePopup.setTextValue(roomInfo);
                        // Broadcasts the updated room as event 307 so other screens can update,
                        // then pushes it into the info tab directly.
                        RxBus.getDefault().post(new RxBusEvent<>(307, roomInfo));
                        infoFragment.setRoomInfo(roomInfo);
                    }
                });
    }

    //跳转到业主账单
    private void actionOwnerBills() {
        Bundle bundle = new Bundle();
        bundle.putInt("ownerLeaseId", roomInfo.getOwnerLeaseId());
        startActivity(OwnerBillListActivity.class, bundle);
    }

    private void showLeaseAddDialog(Intent intent) {
        new MaterialDialog.Builder(mContext)
                .title(R.string.text_dlg_title)
                .content("房间有预定信息,请选择租约类型")
                .negativeText("直接入住")
                .onNegative((dialog, which) -> {
                    // roomId is added only when the user picks direct check-in; the intent already
                    // carries the house and room names set by the caller.
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                })
                .positiveText("预定转入住")
                .onPositive((dialog, which) -> getReserveInfo())
                .show();
    }

    //获取预约详情
    private void getReserveInfo() {
        // On success this opens the lease wizard prefilled from the reservation, so the tenant,
        // deposit, rent and period carry over.
        HouseApi.getInstance().getReserveDetail(0, roomId).compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        ReserveInfo reserveInfo = ReserveInfo.objectFromData(data.toString());
                        Intent it = new Intent(mContext, LeaseAddStepOActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reserveInfo", reserveInfo);
                        it.putExtras(bundle);
                        it.putExtra("name", reserveInfo.getCustomerName());
                        it.putExtra("phone", reserveInfo.getPhone());
                        it.putExtra("houseName", reserveInfo.getHouseName());//房源名称
                        it.putExtra("roomName", reserveInfo.getRoomName());//房间名称
                        // The room id travels as reserveRoomId here, not as roomId as on the
                        // direct check-in path.
                        it.putExtra("reserveRoomId", reserveInfo.getRoomId());//房间id
                        it.putExtra("reserveId", reserveInfo.getReserveId());//预约id
                        it.putExtra("depositNum", reserveInfo.getDepositNum());//押金数量
                        it.putExtra("rentNum", reserveInfo.getRentNum());//租金数量
                        it.putExtra("settlementUnit", reserveInfo.getSettlementUnit());//租金周期
                        it.putExtra("rent", reserveInfo.getRent());//房租
                        it.putExtra("noCheckinStatus", reserveInfo.getNoCheckinStatus());//禁租
                        startActivity(it);
                    }
                });
    }


    //房间-出租历史
    private void actionLeaseHis() {
        Bundle bundle = new Bundle();
        bundle.putInt("roomId", roomId);
        startActivity(LeaseHisActivity.class, bundle);
    }


    /**
     * 删除房间
     *
     * @param id 房间id
     */
    private void delRoom(int id) {
        // A room that is rented or reserved (status 1) is refused with a toast before any dialog
        // shows.
        if (roomInfo.getRentalStatus() == 1) {
            ToolUtils.Toast_S("房间正在出租中，不能删除");
            return;
        }

        if (roomInfo.getReserveStatus() == 1) {
            ToolUtils.Toast_S("房间已被预定，不能删除");
            return;
        }

        // The delete request is sent only after the user confirms in the dialog.
        DialogUtils.ShowSelectDialog(mContext, getString(R.string.text_dlg_title),
                getString(R.string.dlg_del_room_hint),
                dialog -> {
                    showLoading();
                    RoomApi.getInstance().delRoom(id)
                            .compose(RxSchedulers.io_main())
                            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new BaseObserver<Object>(mContext) {
                                @Override
                                protected void onHandleSuccess(Object result) {
                                    // Event 310 is posted before the screen finishes, so listeners
                                    // learn that the room is gone.
                                    RxBus.getDefault().post(new RxBusEvent<>(310, ""));
                                    hideLoading();
                                    finish();
                                }
                            });
                });
    }

    //获取信息
    private void loadData() {
        showLoading();
        RoomApi.getInstance().getRoomInfo(roomId).compose(RxSchedulers.io_main())
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<Object>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // Each load replaces roomInfo and rebuilds feeListInfo from it, so the fee
                        // editor always gets data that matches the latest record.
                        roomInfo = GetRoomInfo.objectFromData(data.toString());
                        feeListInfo = new FeeListInfo(roomInfo); //费用清单点击编辑-复用
                        hideLoading();
                        // A reload triggered by one of the isUpdate events rebroadcasts the room
                        // once as event 307, then clears the flag so that plain reloads stay
                        // silent.
                        if (isUpdate) {
                            isUpdate = false;
                            RxBus.getDefault().post(new RxBusEvent<>(307, roomInfo));
                        }
                        // Must run after feeListInfo is rebuilt, because both of its branches read
                        // it.
                        initFragment();
                        //刷新底部控件
                        view_op.showBtn(roomInfo);
                        morePopup.setTextValue(roomInfo);
                        //设置右上角编辑的默认的显示状态
                        setAuthority();
                    }
                });
    }

    /**
     * True until the first successful load creates the fragments; after that, loads only refresh
     * them.
     */
    private boolean isFirst = true;

    private void initFragment() {
        // Refreshed on every load so that actionEquipmentsModify sends the latest list.
        equipments = roomInfo.getEquipments();
        if (isFirst) {
            isFirst = false;
            Bundle bundle;
            //房间基本信息
            infoFragment = new RoomInfoFragment();
            bundle = new Bundle();
            bundle.putSerializable("roomInfo", roomInfo);
            infoFragment.setArguments(bundle);
            //费用清单
            bundle = new Bundle();
            feesFragment = new LeaseFeesFragment();
            // houseId comes from the launching intent, and the refresh branch sets it again
            // because feeListInfo is a new object on each load.
            feeListInfo.setHouseId(houseId);
            bundle.putParcelable("feeListInfo", feeListInfo);
            feesFragment.setArguments(bundle);
            //家私清单，与费用清单共用同一个Bundle
            equipmentsFragment = new LeaseEquipmentsFragment();
            bundle.putSerializable("equipments", (Serializable) roomInfo.getEquipments());
            equipmentsFragment.setArguments(bundle);

            mFragments.add(infoFragment);
            mFragments.add(feesFragment);
            mFragments.add(equipmentsFragment);
            // The adapter was created with the empty list, so this notification makes the three
            // pages and their tabs appear.
            mAdapter.notifyDataSetChanged();
        } else {
            // Later loads push new data into the existing fragments instead of creating new ones.
            infoFragment.setRoomInfo(roomInfo);
            feeListInfo.setHouseId(houseId);
            feesFragment.setData(feeListInfo);
            equipmentsFragment.setData(equipments);
        }
    }


    //底部-操作点击事件
    RoomOpView.RoomOpClickListener roomOpClickListener = id -> {
        // Cases that open a screen only prepare intent here; it is started once after the switch,
        // and cases that act directly leave it null.
        Intent intent = null;
        switch (id) {

            case R.id.tv_room_del://删除
                delRoom(roomId);
                break;

            case R.id.tv_more:
                morePopup.setBackground(R.color.transparent_half1).setPopupGravity(Gravity.TOP).showPopupWindow(view_op.getMoreView());
                break;

            case R.id.tv_reservation_add://房间-预定
                intent = new Intent(mContext, ReservationAddActivity.class);
                intent.putExtra("houseName", roomInfo.getHouseName());
                intent.putExtra("roomName", roomInfo.getRoomName());
                intent.putExtra("roomId", roomId);
                break;

            case R.id.tv_reservation_check://房间-查看预定
                intent = new Intent(mContext, ReservationDetailActivity.class);
                break;

            case R.id.tv_lease_add://房间-新建租约
                // When no-check-in is set, the case breaks with intent still null, so only the
                // toast appears.
                if (roomInfo.getNoCheckinStatus() == 1) {
                    ToolUtils.Toast_S("此房间已设置禁租");
                    break;
                }
                intent = new Intent(mContext, LeaseAddStepOActivity.class);
                intent.putExtra("houseName", roomInfo.getHouseName());
                intent.putExtra("roomName", roomInfo.getRoomName());
                //跳转预定房间入住
                if (roomInfo.getReserveStatus() == 1) {
                    // A reserved room hands the prepared intent to the choice dialog and clears
                    // intent here, so it is not started twice.
                    showLeaseAddDialog(intent);
                    intent = null;
                }
                break;

            case R.id.tv_lease_check://房间-查看租约
                intent = new Intent(mContext, LeaseDetailActivity.class);
                intent.putExtra("roomId", roomId);
                break;

            case R.id.tv_owner_bills://房间-业主账单
                actionOwnerBills();
                break;

            case R.id.tv_check_bill://房间-租客账单
                intent = new Intent(mContext, TenantBillListActivity.class);
                break;
        }

        // Every intent started here gets roomId, which also covers the reservation detail and
        // tenant bill screens that set no other extras.
        if (intent != null) {
            intent.putExtra("roomId", roomId);
            startActivity(intent);
        }
    };

    /**
     * 设置权限
     */
    protected void setAuthority() {
        // Hidden first, so a curPos outside 0 to 2 leaves the button hidden.
        setRightTextVisible(false);
        switch (curPos) {
            case 0:
                setRightTextVisible(AuthorityUtils.checkPermissions(19));
                break;
            case 1:
                setRightTextVisible(AuthorityUtils.checkPermissions(59));
                break;
            case 2:
                setRightTextVisible(AuthorityUtils.checkPermissions(60));
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        //刷新页面
        switch (event.getRxBusKey()) {
            // These keys reload the room and also set isUpdate, so the refreshed record is
            // rebroadcast as event 307.
            case 301:
            case 302:
            case 308:
            case 312:
            case 404:
            case 405:
            case 408:
            case 412:
            case 803:
            case 813:
            case 805:
            case 806:
                isUpdate = true;
                loadData();
                break;
            // These keys reload the room without any rebroadcast.
            case 309:
            case 311:
            case 543:
            case 1005:
                loadData();
                break;

            // Key 549 closes this screen.
            case 549:
                finish();
                break;
        }
    }
}
