/*
 * Shows one finance record by financialId and lets the user review or reverse it and edit its
 * remark. loadData parses the reply into Detail, and setData fills the views. Review and remark
 * edits call the server, then reload the record or patch what is shown. Clicks reach onItemClick
 * and are ignored until detail has loaded.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.RemarkEditActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.FinanceUtils;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.ToolUtils;
import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 流水详情：按 financialId 读取一条流水，可审核、反审和修改备注
 */
public class WasteBookDetailActivity extends BaseActivity {
    private Context mContext;
    private int financialId;
    /**
     * Null until the first reply arrives; onItemClick checks for this before using it.
     */
    private Detail detail;

    private TextView tv_fee_name, tv_money, tv_review;
    private LinearLayout ll_info;
    private SuperTextView stv_receipt_date, stv_receipt_path, stv_post_user, stv_review, stv_remark;

    /**
     * finance/getFinanceInfo 的回复中本页读取的字段
     */
    private static class Detail {
        /**
         * Gson fills these fields by matching JSON names to field names. Names missing from the
         * reply leave strings null and numbers 0, so a missing reviewStatus takes the status-0
         * branches below.
         */
        String feeName, houseName, roomName, customerName, receiptDate, receiptPathName, postUserName, remark, refuseReason;
        double totalMoney;
        int reviewStatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_waste_book_detail);
        mContext = this;
        // Without the extra the id is 0, and the request is still sent with that id.
        financialId = getIntent().getIntExtra("financialId", 0);
        setTopBarTitle("流水详情");
        initView();
        loadData();
    }

    private void initView() {
        tv_fee_name = findViewById(R.id.tv_fee_name);
        tv_money = findViewById(R.id.tv_money);
        tv_review = findViewById(R.id.tv_review);
        ll_info = findViewById(R.id.ll_info);
        stv_receipt_date = findViewById(R.id.stv_receipt_date);
        stv_receipt_path = findViewById(R.id.stv_receipt_path);
        stv_post_user = findViewById(R.id.stv_post_user);
        stv_review = findViewById(R.id.stv_review);
        stv_remark = findViewById(R.id.stv_remark);
    }

    private void loadData() {
        showLoading();
        FinanceApi.getInstance().getFinanceDetail(financialId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // Each reload builds a fresh Detail that replaces the previous one
                        // entirely.
                        detail = new Gson().fromJson(data.toString(), Detail.class);
                        setData();
                    }
                });
    }

    private void setData() {
        tv_fee_name.setText(detail.feeName);
        FinanceUtils.setItemMoney(tv_money, detail.totalMoney);
        // Rows are rebuilt from scratch so that reloading after a review does not duplicate them.
        ll_info.removeAllViews();
        // A space is added only when a room exists: "Block A" and "101" give "Block A 101", a room
        // alone gives " 101", and both empty give "", so no row is added.
        String house = (TextUtils.isEmpty(detail.houseName) ? "" : detail.houseName)
                + (TextUtils.isEmpty(detail.roomName) ? "" : " " + detail.roomName);
        if (!TextUtils.isEmpty(house)) {
            ll_info.addView(FinanceUtils.createSingleItem(mContext, "房产：" + house, R.color.text_color1, 14, 30));
        }
        if (!TextUtils.isEmpty(detail.customerName)) {
            ll_info.addView(FinanceUtils.createSingleItem(mContext, "租客：" + detail.customerName, R.color.text_color1, 14, 30));
        }
        stv_receipt_date.setRightString(detail.receiptDate);
        stv_receipt_path.setRightString(detail.receiptPathName);
        stv_post_user.setRightString(detail.postUserName);
        stv_review.setRightString(FinanceUtils.getReviewStatus(detail.reviewStatus, detail.refuseReason));
        stv_remark.setRightString(detail.remark);
        // 审核要权限 117，反审要 118
        tv_review.setText(FinanceUtils.getReviewStatusOp(detail.reviewStatus));
        // Status 0 needs the review permission and any other status needs the reverse one. Without
        // the permission the button is hidden, not disabled.
        tv_review.setVisibility(AuthorityUtils.checkPermissions(detail.reviewStatus == 0 ? 117 : 118) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Repeated taps, and taps before the record has loaded, are dropped.
        if (ToolUtils.isFastClick() || detail == null) return;
        switch (view.getId()) {
            case R.id.stv_remark:
                // 修改备注要权限 115
                if (!AuthorityUtils.checkPermissions(115)) return;
                Bundle bundle = new Bundle();
                bundle.putString("remark", detail.remark);
                // RemarkEditActivity receives the current remark and returns the edited one under
                // "remark", which updRemark saves.
                startActivityForResult(RemarkEditActivity.class, bundle, 1, data -> updRemark(data.getStringExtra("remark")));
                break;
            case R.id.tv_review:
                review();
                break;
        }
    }

    private void review() {
        showLoading();
        // The second argument is true exactly when the status is 0, so the server gets a review
        // when status is 0 and a reverse otherwise.
        FinanceApi.getInstance().reviewOp(financialId, detail.reviewStatus == 0)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("操作成功");
                        // Reloading instead of patching picks up the new status and its operation
                        // label from the server.
                        loadData();
                    }
                });
    }

    private void updRemark(String remark) {
        showLoading();
        FinanceApi.getInstance().updReserve(financialId, remark)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        ToolUtils.Toast_S("修改成功");
                        // Only the remark changed, so the record and its row are patched locally
                        // without a reload.
                        detail.remark = remark;
                        stv_remark.setRightString(remark);
                    }
                });
    }
}
