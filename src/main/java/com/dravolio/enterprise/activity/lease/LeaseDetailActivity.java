/*
 * Shows one lease's details as three tabbed fragments and sends edits, deletion, renewal, rent and
 * room changes, settlement, tenant binding and contract actions to other screens or API calls.
 * onCreate reads roomId and leaseId from the intent, builds the pager and listeners, and then
 * loadLeaseBean fetches the lease and fills the shared fields that every action reads. The first
 * successful load creates the fragments. Later loads, started by RxBus events in acceptRxBus, only
 * refresh the fragment on the current tab. The selected tab (curPos) and the lease status together
 * decide what the top-right button does and which bottom controls and permission-gated views are
 * shown.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.ElecContract.LeaseECListActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.adapter.FragmentAdapter;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.lease.LeaseEquipmentsFragment;
import com.dravolio.enterprise.fragment.lease.LeaseFeesFragment;
import com.dravolio.enterprise.fragment.lease.LeaseInfoFragment;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.model.CustomerInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FeeListInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.model.LeaseBean;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.CustomViewPager;
import com.dravolio.enterprise.widgets.lease.LeaseBottomOp;
import com.dravolio.enterprise.widgets.popupWindow.LeaseMorePopup;
import com.google.android.material.tabs.TabLayout;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaseDetailActivity extends BaseActivity {

    @BindView(R.id.table_layout)
    public TabLayout table_layout;
    @BindView(R.id.vp_show)
    public CustomViewPager vp_show;
    @BindView(R.id.op_bottom)
    public LeaseBottomOp op_bottom;
    @BindView(R.id.ll_his_bottom)
    public LinearLayoutCompat ll_his_bottom;
    @BindView(R.id.tv_revoke_checkout)
    public TextView tv_revoke_checkout;
    @BindView(R.id.tv_contact)
    public TextView tv_contact;

    private FragmentAdapter mAdapter;
    /**
     * Tab titles, in the same order as the fragments added in initFragment and the curPos values
     * 0, 1 and 2.
     */
    private String titles[] = {"租约信息", "费用清单", "家私清单"};
    /**
     * The adapter holds this same list, so adding the fragments to it and calling
     * notifyDataSetChanged is what fills the pager.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private Context mContext;
    /**
     * Created in initMoreOp during initView, so it exists before any load callback calls
     * showOperation on it.
     */
    LeaseMorePopup morePopup;
    private LeaseInfoFragment infoFragment;
    private LeaseFeesFragment feesFragment;
    private LeaseEquipmentsFragment equipmentsFragment;
    private int roomId;
    private int leaseId;
    /**
     * Index of the selected tab. It picks the edit action, the fragment to refresh and the
     * permission to check.
     */
    private int curPos = 0;
    /**
     * Set by some RxBus events so that the next successful load posts the new LeaseBean as event
     * 804. It is then cleared, so each such event leads to one post.
     */
    private boolean isNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lease_detail);
        // A missing extra reads as 0. Both ids go to getLeaseInfo and are then replaced by the
        // server's values.
        roomId = getIntent().getIntExtra("roomId", 0);
        leaseId = getIntent().getIntExtra("leaseId", 0);
        mContext = this;
        // initView must run before loadLeaseBean, because the load callback uses mAdapter,
        // morePopup and the bound views.
        initTopBar();
        initView();
        loadLeaseBean();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_lease_info);
        setRightText(R.string.text_update);
    }

    /**
     * Does nothing until a load has set leaseInfo. For status 0 the button edits whatever the
     * current tab shows. For any other status it deletes through leaseDel(true), which matches the
     * delete label that setAuthority gives it in that case.
     */
    @Override
    public void onRightClick() {
        if (leaseInfo == null) {
            return;
        }
        if (leaseInfo.getLeaseStatus() == 0) {
            switch (curPos) {
                case 0:
                    actionInfoModify();
                    break;

                case 1:
                    actionFeesModify();
                    break;

                case 2:
                    actionEquipmentsModify();
                    break;
            }
        } else {
            leaseDel(true);
        }
    }

    /**
     * Attaches images, cards and lease to the shared customerInfo, so the edit screen gets all of
     * them as one serialized "customerInfo" extra.
     */
    private void actionInfoModify() {
        if (leaseBean == null) {
            return;
        }
        Intent intent = new Intent(mContext, LeaseAddStepOActivity.class);
        customerInfo.setImages(images);
        customerInfo.setCards(customerCards);
        customerInfo.setLease(leaseInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerInfo", customerInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Passes the combined lease and fee data as a Parcelable, together with leaseId.
     */
    private void actionFeesModify() {
        Intent intent = new Intent(mContext, FeeListInfoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("feeListInfo", feeListInfo);
        bundle.putInt("leaseId", leaseId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void actionEquipmentsModify() {
        Intent intent = new Intent(mContext, EquipmentUpdateActivity.class);
        Bundle bundle = new Bundle();
        // The equipment list is cast to Serializable so it fits the bundle. leaseId goes straight
        // onto the intent, and the bundle extras are merged in after it.
        bundle.putSerializable("equipments", (Serializable) equipments);
        intent.putExtra("leaseId", leaseId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * isHis picks between two title and content string pairs. The request runs only after the user
     * confirms the dialog. On success the screen finishes, posts event 813 and shows a toast.
     */
    private void leaseDel(boolean isHis) {
        int title = isHis ? R.string.text_lease_del_title2 : R.string.text_lease_del_title1;
        int content = isHis ? R.string.text_lease_del_content2 : R.string.text_lease_del_content1;
        DialogUtils.showDelDialog(mContext, title, content, object -> {
            showLoading();
            // bindUntilEvent(DESTROY) ties the subscription to this activity's lifecycle.
            LeaseApi.getInstance().delLease(isHis, leaseInfo.getLeaseId())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .compose(RxSchedulers.io_main())
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object o) {
                            hideLoading();
                            finish();
                            RxBus.getDefault().post(new RxBusEvent(813, 0));
                            ToolUtils.Toast_S(R.string.text_del_lease_success);
                        }
                    });
        });
    }

    /**
     * The adapter is created over the still-empty mFragments. An offscreen limit of 3 with three
     * pages keeps every fragment alive, so initFragment can push data into whichever one is
     * current.
     */
    private void initView() {
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setOffscreenPageLimit(3);
        table_layout.setupWithViewPager(vp_show);
        table_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The bottom operation bar shows only on the info tab of a status 0 lease.
                // ll_his_bottom shows only on the info tab of a status 1 lease. Permissions are
                // then checked again for the new tab.
                curPos = tab.getPosition();
                op_bottom.setVisibility(curPos == 0 && leaseInfo.getLeaseStatus() == 0 ? View.VISIBLE : View.GONE);
                ll_his_bottom.setVisibility(curPos == 0 && leaseInfo.getLeaseStatus() == 1 ? View.VISIBLE : View.GONE);
                setAuthority();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        initMoreOp();
        iniBottom();
        tv_revoke_checkout.setOnClickListener((v) -> showRevokeCheckOut());
        tv_contact.setOnClickListener((v) -> actionEc());
    }

    /**
     * Sends clicks on the bottom bar's children to actions by view id. "More" opens the popup with
     * TOP gravity, anchored to the bar's more view.
     */
    private void iniBottom() {
        op_bottom.addItemClickListener(view -> {
            switch (view.getId()) {
                case R.id.tv_lease_renew:
                    actionLeaseRenew();
                    break;

                case R.id.tv_rent_change:
                    actionRentChange();
                    break;

                case R.id.tv_room_change:
                    actionRoomChange();
                    break;

                case R.id.tv_more:
                    morePopup
                            .setBackground(R.color.transparent_half1)
                            .setPopupGravity(Gravity.TOP)
                            .showPopupWindow(op_bottom.getMoreView());
                    break;

                case R.id.tv_throw_lease:
                    actionThrowLease();
                    break;
            }
        });
    }

    private void initMoreOp() {
        morePopup = new LeaseMorePopup(mContext);
        // Each popup item runs its action, and the popup is then dismissed for any id, including
        // ids not listed.
        morePopup.addViewClickListener(viewId -> {

            switch (viewId) {
                case R.id.tv_delete:
                    leaseDel(false);
                    break;

                case R.id.tv_invite_bind:
                    actionBind();
                    break;

                case R.id.tv_ec_sign:
                    actionEc();
                    break;
            }
            morePopup.dismiss();
        });
    }

    private void actionRentChange() {
        Intent intent = new Intent(mContext, LeaseRentUpdListActivity.class);
        // Sets an empty rent-change list on the shared leaseInfo before it is sent.
        leaseInfo.setRentChanges(new ArrayList<>());
        intent.putExtra("leaseInfo", leaseInfo);
        startActivity(intent);
    }

    /**
     * Asks the server for the lease's settlement bill id. If the returned billId is 0, a date
     * dialog starting at the lease begin date collects the real date and throwALeaseCb carries it
     * out. Otherwise that bill opens directly. For example, billId 37 opens BillDetailActivity for
     * bill 37 with no dialog.
     */
    private void actionThrowLease() {
        showLoading();
        LeaseApi.getInstance().getSettBillId(leaseInfo.getLeaseId(), 0)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        int billId = AppApi.getIdByJson(o, "billId");
                        if (billId == 0) {
                            DialogUtils.ShowDateDialog(mContext, null, R.string.text_throw_lease, R.string.text_real_throw_date, leaseInfo.getLeaseBeginDate(), throwALeaseCb);
                        } else {
                            openCleanBill(billId);
                        }
                    }
                });
    }

    /**
     * Receives the dialog's chosen value as a String and sends it with the lease id. The billId in
     * the response then opens the resulting bill.
     */
    DialogUtils.CallBack throwALeaseCb = object -> {
        showLoading();
        String content = (String) object;
        LeaseApi.getInstance().throwaLease(this.leaseInfo.getLeaseId(), content).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.io_main()).subscribe(new BaseObserver<String>(mContext) {
            @Override
            protected void onHandleSuccess(Object o) {
                hideLoading();
                ToolUtils.Toast_S(R.string.text_throw_lease_success);
                int billId = AppApi.getIdByJson(o, "billId");
                openCleanBill(billId);
            }
        });
    };

    /**
     * Posts event 808 with leaseId before opening the bill detail as billType 0, passing the
     * lease's wxBind value along.
     */
    private void openCleanBill(int billId) {
        RxBus.getDefault().post(new RxBusEvent(808, leaseId));
        Intent intent = new Intent(mContext, BillDetailActivity.class);
        intent.putExtra("billType", 0);
        intent.putExtra("billId", billId);
        intent.putExtra("wxBind", leaseInfo.getWxBind());
        startActivity(intent);
    }

    private void actionLeaseRenew() {
        Intent intent = new Intent(mContext, LeaseReNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseInfo", leaseInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * With wxBind 0 it opens TenantInActivity with leaseInfo, after copying the customer name into
     * it. Any other value unbinds instead.
     */
    private void actionBind() {
        if (leaseInfo.getWxBind() == 0) {
            Intent intent = new Intent(mContext, TenantInActivity.class);
            Bundle bundle = new Bundle();
            leaseInfo.setCustomerName(customerInfo.getCustomerName());
            bundle.putSerializable("info", leaseInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            unBind();
        }
    }

    /**
     * On success it clears wxBind locally and posts 541. acceptRxBus in this activity handles 541
     * by refreshing the popup and bottom buttons from that changed leaseInfo.
     */
    private void unBind() {
        LeaseApi.getInstance().unBind(leaseInfo.getLeaseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        leaseInfo.setWxBind(0);
                        RxBus.getDefault().post(new RxBusEvent(541, 0));
                        ToolUtils.Toast_S("解绑成功");
                    }
                });
    }

    /**
     * Returns while leaseId is still 0. isHisLease is true exactly when the lease status is 1.
     */
    private void actionEc() {
        if (leaseId == 0) {
            return;
        }
        Intent intent = new Intent(mContext, LeaseECListActivity.class);
        intent.putExtra("leaseId", leaseId);
        intent.putExtra("isHisLease", leaseInfo.getLeaseStatus() == 1);
        startActivity(intent);
    }

    /**
     * Hands the lease, its fees and its equipment to the room-change screen in one bundle.
     */
    private void actionRoomChange() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseInfo", leaseInfo);
        bundle.putSerializable("fees", (Serializable) fees);
        bundle.putSerializable("equipments", (Serializable) equipments);
        startActivity(RoomChangeCleanActivity.class, bundle);
    }

    /**
     * These are null until the first successful load and are all set together in loadLeaseBean.
     * The action methods read them.
     */
    LeaseBean leaseBean;
    CustomerInfo customerInfo;
    List<CustomerCardInfo> customerCards;
    List<ImageInfo> images;
    LeaseInfo leaseInfo;
    List<RoomEquipment> equipments;
    List<FeeInfo> fees;
    FeeListInfo feeListInfo;

    /**
     * On success, a response that does not parse into a LeaseBean finishes the activity. Otherwise
     * the ids are replaced by the server's, so later calls use real values even if the intent
     * carried 0. The shared fields are copied, feeListInfo is rebuilt from leaseInfo and fees, and
     * the fragments, popup, bottom bar and permissions are refreshed.
     */
    private void loadLeaseBean() {

        showLoading();
        LeaseApi.getInstance().getLeaseInfo(roomId, leaseId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        leaseBean = LeaseBean.objectFromData(o.toString());
                        if (leaseBean == null) {
                            finish();
                            return;
                        }

                        leaseId = leaseBean.getLease().getLeaseId();
                        roomId = leaseBean.getLease().getRoomId();
                        customerInfo = leaseBean.getCustomer();
                        customerCards = leaseBean.getCustomerCards();
                        images = leaseBean.getCustomerImages();
                        leaseInfo = leaseBean.getLease();
                        equipments = leaseBean.getLeaseEquipments();
                        fees = leaseBean.getLeaseFees();
                        feeListInfo = new FeeListInfo(leaseInfo, fees);
                        // canDel is carried on leaseInfo, the object handed to
                        // morePopup.showOperation and op_bottom.setBtnStatus below.
                        leaseInfo.setCanDel(leaseBean.getCanDel());
                        if(isNotice) {
                            RxBus.getDefault().post(new RxBusEvent(804, leaseBean));
                            isNotice = false;
                        }
                        initFragment();
                        morePopup.showOperation(leaseInfo);
                        // setBtnStatus takes morePopup.isEnabled(), so showOperation must run
                        // before it.
                        op_bottom.setBtnStatus(leaseInfo, morePopup.isEnabled());
                        setAuthority();
                    }
                });
    }

    /**
     * True until the first load has built the fragments. It makes initFragment create them only
     * once.
     */
    private boolean isFirst = true;

    /**
     * The first call builds the three fragments with argument bundles, adds them in tab order and
     * notifies the adapter. Later calls only push the new data into the fragment at curPos, so the
     * other tabs keep the data they already had.
     */
    private void initFragment() {
        if (isFirst) {
            isFirst = false;
            Bundle bundle = new Bundle();
            infoFragment = new LeaseInfoFragment();
            bundle.putSerializable("customerInfo", customerInfo);
            bundle.putSerializable("customerCards", (Serializable) customerCards);
            bundle.putSerializable("images", (Serializable) images);
            bundle.putSerializable("leaseInfo", leaseInfo);
            infoFragment.setArguments(bundle);

            Bundle feeBundle = new Bundle();
            feesFragment = new LeaseFeesFragment();
            feeBundle.putParcelable("feeListInfo", feeListInfo);
            feesFragment.setArguments(feeBundle);

            equipmentsFragment = new LeaseEquipmentsFragment();
            feeBundle.putSerializable("equipments", (Serializable) equipments);
            equipmentsFragment.setArguments(feeBundle);

            mFragments.add(infoFragment);
            mFragments.add(feesFragment);
            mFragments.add(equipmentsFragment);
            mAdapter.notifyDataSetChanged();
        } else {
            switch (curPos) {
                case 0:
                    infoFragment.setData(customerInfo, customerCards, images, leaseInfo);
                    break;

                case 1:
                    feesFragment.setData(feeListInfo);
                    break;

                case 2:
                    equipmentsFragment.setData(equipments);
                    break;
            }
        }
    }

    /**
     * The right text is hidden first and then shown only if allowed. For status 0, the current tab
     * checks permission 51, 59 or 60. For any other status, permission 52 shows it relabeled as
     * delete. Revoke checkout and contact each need status 1 plus their own permission (56 or
     * 257). For example, status 1 with 52 but not 56 shows delete and hides revoke.
     */
    private void setAuthority() {
        setRightTextVisible(false);
        if (leaseInfo.getLeaseStatus() == 0) {
            switch (curPos) {
                case 0:
                    setRightTextVisible(AuthorityUtils.checkPermissions(51));
                    break;

                case 1:
                    setRightTextVisible(AuthorityUtils.checkPermissions(59));
                    break;

                case 2:
                    setRightTextVisible(AuthorityUtils.checkPermissions(60));
                    break;
            }
        } else {
            if (AuthorityUtils.checkPermissions(52)) {
                setRightTextVisible(true);
                setRightText(R.string.text_del);
            }
        }

        tv_revoke_checkout.setVisibility(AuthorityUtils.checkPermissions(56)
                && leaseInfo.getLeaseStatus() == 1 ? View.VISIBLE : View.GONE);
        tv_contact.setVisibility(AuthorityUtils.checkPermissions(257) && leaseInfo.getLeaseStatus() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the confirm callback of the dialog runs the revoke request.
     */
    private void showRevokeCheckOut() {
        DialogUtils.ShowSelectDialog(mContext, R.string.text_revoke_checkout_tip, R.string.text_revoke_checkout_content, o -> doRevokeCheckOut());
    }

    /**
     * Success shows a toast, posts event 412 and closes the screen. An error shows the server
     * message in a dialog whose callback does nothing, and the screen stays open.
     */
    private void doRevokeCheckOut() {
        showLoading();
        BillApi.getInstance().billRevokeCheckOut(leaseId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        ToolUtils.Toast_S("撤销退租成功");
                        RxBus.getDefault().post(new RxBusEvent(412, ""));
                        finish();
                    }

                    @Override
                    protected void onHandleError(int code, String msg) {
                        hideLoading();
                        DialogUtils.ShowSelectDialog(mContext, getString(R.string.text_revoke_checkout_failure_tip),  msg, o -> {});
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 311:
            case 806:
            case 807:
            case 809:
            case 810:
            case 812:
                isNotice = true;
                loadLeaseBean();
                break;

            case 541:
                morePopup.showOperation(leaseInfo);
                op_bottom.setBtnStatus(leaseInfo, morePopup.isEnabled());
                break;

            case 543:
            case 805:
                loadLeaseBean();
                break;

            case 312:
            case 405:
            case 549:
                finish();
                break;
        }
    }
}
