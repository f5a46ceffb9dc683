/*
 * Fetches one ApplyInfo record by the throwaLeaseId extra and fills a detail layout with its
 * poster, amount, status, review time, approver and description. onCreate reads three extras,
 * binds the views and then calls loadData. The fetch callback writes every text field and calls
 * checkVisible, which sets the progress step, the status colour, the review rows and the operation
 * bar. Clicks open the review screen, dial the record's phone or open its bill, and bus events
 * either reload the record or close the screen. info stays null until the first fetch succeeds.
 */
package com.dravolio.enterprise.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.api.ApplyApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ApplyInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.StepVerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class ThrowLeaseDetailActivity extends BaseActivity {
    private Context mContext;
    private ApplyInfo info;
    /**
     * Only a value of 1 lets the operation bar appear, and only together with status 1 and a
     * passing check of permission 70.
     */
    private int detailType;
    private int throwaLeaseId;
    /**
     * Decides at bind time whether the bill link shows, independent of the loaded record.
     */
    private boolean isThrow;
    /**
     * Status labels, indexed by status minus one.
     */
    private String[] applyStatus;
    private TextView tv_about_room;
    private TextView tv_tenant_name;
    private StepVerView svv_progress;
    private TextView tv_apply_cant;
    private TextView tv_apply_content;
    private TextView tv_check_bill;
    private TextView tv_commit_date;
    private TextView tv_cur_status;
    private LinearLayout ll_review_date;
    private TextView tv_review_date;
    private TextView tv_contact_phone;
    private TextView tv_approver;
    private LinearLayout ll_approver;
    private TextView tv_apply_suggest;
    private LinearLayout ll_apply_suggest;
    private LinearLayout ll_operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_apply_detail);
        mContext = this;
        detailType = getIntent().getIntExtra("detailType", 0);
        throwaLeaseId = getIntent().getIntExtra("throwaLeaseId", 0);
        isThrow = getIntent().getBooleanExtra("isThrow", false);
        setTopBarTitle(R.string.text_apply_detail);
        initView();
        loadData();
    }

    private void initView() {
        // The labels must be loaded before the fetch callback indexes them.
        applyStatus = CommonUtils.getStringArray(R.array.apply_status);
        tv_about_room = findViewById(R.id.tv_about_room);
        tv_tenant_name = findViewById(R.id.tv_tenant_name);
        svv_progress = findViewById(R.id.svv_progress);
        tv_apply_cant = findViewById(R.id.tv_apply_cant);
        tv_apply_content = findViewById(R.id.tv_apply_content);
        tv_check_bill = findViewById(R.id.tv_check_bill);
        tv_commit_date = findViewById(R.id.tv_commit_date);
        tv_cur_status = findViewById(R.id.tv_status);
        tv_review_date = findViewById(R.id.tv_review_date);
        tv_approver = findViewById(R.id.tv_approver);
        tv_apply_suggest = findViewById(R.id.tv_apply_suggest);
        ll_operation = findViewById(R.id.ll_operation);
        tv_check_bill.setVisibility(isThrow ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        ApplyApi.getInstance().getThrowaLeaseInfo(throwaLeaseId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {

                    @Override
                    protected void onHandleSuccess(Object t) {
                        info = ApplyInfo.objectFromData(t.toString());
                        tv_about_room.setText(StringUtils.formatStr(R.string.text_line, info.getHouseName(),
                                info.getRoomName()));
                        tv_tenant_name.setText(StringUtils.formatStr(R.string.text_colon,
                                getString(R.string.text_renter), info.getCustomerName()));
                        tv_commit_date.setText(info.getPostTime());
                        String postUserPhone = info.getPostUserName();
                        // Appends the poster's phone after two spaces unless the name is exactly
                        // "我" or the phone is empty. For example, name "A" with phone "123" gives
                        // "A  123".
                        if (!postUserPhone.equals("我")
                                && !TextUtils.isEmpty(info.getPostUserPhone())) {
                            postUserPhone += "  " + info.getPostUserPhone();
                        }
                        tv_apply_cant.setText(postUserPhone);
                        tv_apply_content.setText(StringUtils.formatStr(R.string.text_apply_detail_content,
                                StringUtils.double2Str(info.getTotalMoney())));
                        // Status is 1-based against the array, so status 1 reads entry 0 and
                        // status 3 reads entry 2. The status must therefore be between 1 and the
                        // array length.
                        tv_cur_status.setText(applyStatus[info.getThrowaLeaseStatus() - 1]);
                        tv_review_date.setText(info.getResponseTime());
                        String approvePhone = info.getResponseUserName();
                        // Uses the same rule as the poster line, but the literal is compared
                        // first, so a null responder name does not throw in the check.
                        if (!"我".equals(approvePhone) && !TextUtils.isEmpty(info.getResponseUserPhone())) {
                            approvePhone += "  " + info.getResponseUserPhone();
                        }
                        tv_approver.setText(approvePhone);
                        tv_apply_suggest.setText(info.getDescription());
                        checkVisible();
                    }
                });
    }

    private void checkVisible() {
        // Status 1 can only reveal the bar, and otherwise leaves it as it is. Any other status
        // moves the progress view to step 2 and hides the bar.
        if (info.getThrowaLeaseStatus() == 1) {
            if (detailType == 1) {
                if (AuthorityUtils.checkPermissions(70)) {
                    ll_operation.setVisibility(View.VISIBLE);
                }
            }
        } else {
            svv_progress.setCurStep(2);
            ll_operation.setVisibility(View.GONE);
        }
        // All three review rows are reset to visible first, so a reload that leaves status 1
        // brings them back. Case 1 then hides them again.
        tv_review_date.setVisibility(View.VISIBLE);
        tv_approver.setVisibility(View.VISIBLE);
        tv_apply_suggest.setVisibility(View.VISIBLE);
        // A status outside 1 to 3 keeps whatever text colour the status view already had.
        switch (info.getThrowaLeaseStatus()) {
            case 1:
                tv_review_date.setVisibility(View.GONE);
                tv_approver.setVisibility(View.GONE);
                tv_apply_suggest.setVisibility(View.GONE);
                tv_cur_status.setTextColor(CommonUtils.getColor(R.color.main_color));
                break;
            case 2:
                tv_cur_status.setTextColor(CommonUtils.getColor(R.color.state_color2));
                break;
            case 3:
                tv_cur_status.setTextColor(CommonUtils.getColor(R.color.text_color17));
                break;
        }
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_success://通过
                inReview(true);
                break;
            case R.id.tv_failure:
                inReview(false);
                break;
            case R.id.iv_phone:
                if (info == null) {
                    return;
                }
                DialogUtils.callPhoneByNumber(this, info.getPhone());
                break;
            case R.id.tv_check_bill:
                // The bill link is tappable once shown, which happens before the data loads, so
                // info may still be null here.
                if (info == null) {
                    return;
                }
                Intent intent = new Intent(mContext, BillDetailActivity.class);
                intent.putExtra("billId", info.getLeaseBillId());
                intent.putExtra("billType", 0);
                startActivity(intent);
                break;
        }
    }

    private void inReview(boolean success) {
        Intent intent = new Intent(mContext, ApplyInReviewActivity.class);
        intent.putExtra("isSuccess", success);
        // Only the id is passed, read from info, so a loaded record is needed. The buttons sit in
        // the operation bar, which checkVisible reveals only after a load.
        intent.putExtra("throwaLeaseId", info.getThrowaLeaseId());
        startActivity(intent);
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys 539, 540 and 543 refetch and redraw the screen, keys 407 and 549 close it, and any
        // other key is ignored.
        switch (event.getRxBusKey()) {
            case 539:
            case 540:
                loadData();
                break;
            case 407:
                finish();
                break;
            case 543:
                loadData();
                break;
            case 549:
                finish();
                break;
            default:
                break;
        }
    }
}
