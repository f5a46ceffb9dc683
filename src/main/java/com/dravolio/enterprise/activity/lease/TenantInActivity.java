/*
 * Screen that shows a lease's QR code for sharing and, after a check-in, the lease summary and
 * follow-up actions. The lease, the check-in flag and an optional QR URL come in as intent extras;
 * the check-in flag decides the title, the visibility of the summary rows, the operation bar and
 * the "complete" button. The QR image is drawn from the passed URL, or from the lease's cached URL
 * and then refreshed from the lease API. Sharing stores the rendered bitmap, asks for storage
 * permission and only then sends it through WXShareManager. Leaving through the complete button or
 * an operation item opens the next screen and finishes this one.
 */
package com.dravolio.enterprise.activity.lease;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.ElecContract.LeaseECDraftActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.TenantBillListActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.LeaseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.WXShareManager;
import com.dravolio.enterprise.model.LeaseInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ShareCodeView;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

public class TenantInActivity extends BaseActivity {
    private WXShareManager wxm;

    private LeaseInfo leaseInfo;
    private boolean checkIn;
    private Context mContext;

    private TextView tv_hint;
    private ShareCodeView share_code_view;

    private CustomSingleItem ctv_room, ctv_name, ctv_lease_date, ctv_rent;

    private LinearLayout ll_operation;
    private Bitmap bitmap;
    private String picPath;

    private String qrCodeUrl;

    /**
     * Reads the extras, then builds the views before requestQr, because requestQr draws into
     * share_code_view, which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tenant_in);

        leaseInfo = (LeaseInfo) this.getIntent().getSerializableExtra("info");
        checkIn = this.getIntent().getBooleanExtra("checkIn", false);
        qrCodeUrl = this.getIntent().getStringExtra("qrCodeUrl");
        mContext = this;

        // A missing "info" extra becomes an empty LeaseInfo, so the getters used in initView,
        // requestQr and the click handlers are called on an object rather than on null.
        if (leaseInfo == null) {
            leaseInfo = new LeaseInfo();
        }

        initTopBar();

        initView();
        requestQr();
    }


    private void initTopBar() {
        if (checkIn) {
            setTopBarTitle(R.string.text_tenant_add_success);
        } else {
            setTopBarTitle(R.string.text_invite_bind);
        }

        // The complete button is always given its text but is shown only after a check-in.
        setRightText(R.string.text_complete);
        setRightTextVisible(checkIn);
    }

    /**
     * Opens the tenant bill list for this lease and closes this screen, so going back does not
     * return here.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();

        Intent intent = new Intent(mContext, TenantBillListActivity.class);
        intent.putExtra("leaseId", leaseInfo.getLeaseId());

        startActivity(intent);
        finish();
    }


    private void initView() {
        tv_hint = findViewById(R.id.tv_hint);
        share_code_view = findViewById(R.id.share_code_view);

        ctv_room = findViewById(R.id.ctv_room);
        ctv_name = findViewById(R.id.ctv_name);
        ctv_lease_date = findViewById(R.id.ctv_lease_date);
        ctv_rent = findViewById(R.id.ctv_rent);

        ll_operation = findViewById(R.id.ll_operation);

        // Builds the room line from the house name and the prefixed room name, both formatted by
        // text_line, then appends the room suffix outside the formatted string.
        ctv_room.setRightText(getString(R.string.text_line, leaseInfo.getHouseName(), leaseInfo.getRoomNamePrefixed() + leaseInfo.getRoomName()) + leaseInfo.getRoomNameSuffix());
        ctv_name.setRightText(leaseInfo.getCustomerName());
        ctv_lease_date.setRightText(getString(R.string.text_to2, leaseInfo.getLeaseBeginDate(), leaseInfo.getLeaseEndDate()));
        ctv_rent.setRightText(StringUtils.double2Str(leaseInfo.getRent()));

        tv_hint.setVisibility(checkIn ? View.VISIBLE : View.GONE);

        // 微信分享
        wxm = WXShareManager.getInstance(mContext);
        // The bitmap and path are kept in fields because the permission callback runs later and
        // reads them from there; the loading indicator shown here is hidden in both permission
        // outcomes.
        share_code_view.addShareClickListenter((bitmap, picPath) -> {
            showLoading();
            this.bitmap = bitmap;
            this.picPath = picPath;
            checkContactsPermission();
        });

        // Operation bar and the four summary rows appear only for the check-in case; the
        // invite-only case shows just the QR code.
        ll_operation.setVisibility(checkIn ? View.VISIBLE : View.GONE);

        ctv_room.setVisibility(checkIn ? View.VISIBLE : View.GONE);
        ctv_name.setVisibility(checkIn ? View.VISIBLE : View.GONE);
        ctv_lease_date.setVisibility(checkIn ? View.VISIBLE : View.GONE);
        ctv_rent.setVisibility(checkIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through XXPermissions before sharing the stored bitmap and
     * path.
     */
    private void checkContactsPermission() {
        XXPermissions.with(mContext).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Shares only when every requested permission was granted; a partial grant
                        // just hides the loading indicator.
                        if (all) {
                            wxm.shareByWeixin(wxm.new ShareContentPic(bitmap, true, picPath), 0);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Hides loading before delegating to PermissionCallback's own denial
                        // handling.
                        hideLoading();
                        super.onDenied(permissions, never);
                    }
                });
    }


    /**
     * A QR URL passed in the intent wins and skips the network entirely.
     */
    private void requestQr() {
        if (!TextUtils.isEmpty(qrCodeUrl)) {
            share_code_view.createQr(qrCodeUrl);
            return;
        }

        // A URL already cached on the lease is drawn at once, but execution falls through, so the
        // server copy is still fetched and redrawn.
        if (!StringUtils.isEmpty(leaseInfo.getQrCodeUrl())) {
            share_code_view.createQr(leaseInfo.getQrCodeUrl());
        }

        // The request is bound to the DESTROY event, so no result reaches the view after the
        // activity is destroyed.
        LeaseApi.getInstance().getQr(leaseInfo.getLeaseId())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // The fetched URL is stored back on the lease before drawing, replacing
                        // any cached value.
                        leaseInfo.setQrCodeUrl(AppApi.getStrByJson(result, "qrCodeUrl"));
                        share_code_view.createQr(leaseInfo.getQrCodeUrl());
                    }
                });
    }


    /**
     * Debounces rapid taps, then routes the rent item to the bill list and the e-contract item to
     * the draft screen, both keyed by lease id, and finishes this activity after starting the
     * target.
     */
    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) {
            return;
        }
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tv_rent:
                intent = new Intent(mContext, TenantBillListActivity.class);
                // The bill list is told whether it was reached from a check-in.
                intent.putExtra("isCheckIn", checkIn);
                intent.putExtra("leaseId", leaseInfo.getLeaseId());
                break;
            case R.id.tv_ec_sign:
                intent = new Intent(mContext, LeaseECDraftActivity.class);
                intent.putExtra("leaseId", leaseInfo.getLeaseId());
                break;
        }
        startActivity(intent);
        finish();
    }

    /**
     * An event bus key of 541 switches the share view to its bound state via setBind.
     */
    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        if (event.getRxBusKey() == 541) {
            share_code_view.setBind();
        }
    }
}
