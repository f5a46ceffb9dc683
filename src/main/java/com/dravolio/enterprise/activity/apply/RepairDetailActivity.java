/*
 * Shows one repair request fetched by the repairId extra, and decides which step panels and action
 * buttons are visible from the record's fields and from the pageType extra. onCreate reads the
 * extras, binds the views and then calls loadData. The fetch callback stores the record in info
 * and calls setUIData, which finishes with setOperation. Clicks pass info on to other screens as a
 * serializable extra. Delete calls the server only after the user confirms, and bus events either
 * reload the record or close the screen. info is null until the first fetch succeeds.
 */
package com.dravolio.enterprise.activity.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.ApplyApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ApplyInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RepairStepView;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class RepairDetailActivity extends BaseActivity {
    private Context mContext;
    /**
     * Holds the record from the latest successful fetch. It is null before that and replaced on
     * every reload.
     */
    private ApplyInfo info;
    /**
     * Selects which action set setOperation shows and whether the title-bar text may appear. 0,
     * also the default when the extra is absent, gives delete/resend, and any other value gives
     * review/complete.
     */
    private int pageType;
    /**
     * Used both to fetch and to delete the record, and defaults to 0 when the extra is missing.
     */
    private int repairId;
    private TextView tv_about_room;
    private TextView tv_tenant_name;
    private ScrollView sc_content;
    private RepairStepView step_one;
    private RepairStepView step_two;
    private RepairStepView step_three;
    private ImageButton iv_phone;
    private LinearLayoutCompat ll_operation;
    private TextView tv_failure;
    private TextView tv_success;
    private TextView tv_repair;
    private TextView tv_send_again;
    private TextView tv_del;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_repair_detail);
        mContext = this;
        pageType = getIntent().getIntExtra("pageType", 0);
        repairId = getIntent().getIntExtra("repairId", 0);
        setTopBarTitle(R.string.text_apply_detail);
        // The right text is set here, but setUIData decides whether it shows once the status is
        // known.
        setRightText(R.string.text_update);
        initView();
        // initView must run first because the fetch callback writes straight into the bound views.
        loadData();
    }

    private void initView() {
        tv_about_room = findViewById(R.id.tv_about_room);
        tv_tenant_name = findViewById(R.id.tv_tenant_name);
        sc_content = findViewById(R.id.sc_content);
        step_one = findViewById(R.id.step_one);
        step_two = findViewById(R.id.step_two);
        step_three = findViewById(R.id.step_three);
        ll_operation = findViewById(R.id.ll_operation);
        iv_phone = findViewById(R.id.iv_phone);
        tv_failure = findViewById(R.id.tv_failure);
        tv_success = findViewById(R.id.tv_success);
        tv_send_again = findViewById(R.id.tv_send_again);
        tv_del = findViewById(R.id.tv_del);
        tv_repair = findViewById(R.id.tv_repair);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Opens the edit form in mode 3. The text is only visible after a load with status 1 and
        // pageType 0, so info is set by then.
        actionRepairAdd(3);
    }

    /**
     * Shared by the title-bar action (mode 3) and the resend button (mode 2). The target screen
     * receives the whole record plus the mode.
     */
    private void actionRepairAdd(int addType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        bundle.putInt("addType", addType);
        startActivity(RepairAddActivity.class, bundle);
    }

    private void loadData() {
        // Runs the request off the main thread and delivers on it. bindUntilEvent disposes the
        // subscription on DESTROY, so the callback does not touch views after the screen is gone.
        ApplyApi.getInstance().getRepairDetail(repairId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {

                    @Override
                    protected void onHandleSuccess(Object t) {
                        // The payload is turned back into text and parsed, replacing any earlier
                        // record.
                        info = ApplyInfo.objectFromData(t.toString());
                        setUIData();
                    }
                });
    }

    private void setUIData() {
        // The content area is revealed only once a record has arrived.
        sc_content.setVisibility(View.VISIBLE);
        // For example, status 1 with pageType 0 shows the edit text, while status 1 with pageType
        // 1, or status 3 with pageType 0, hides it.
        setRightTextVisible(info.getRepairStatus() == 1 && pageType == 0);
        tv_about_room.setText(StringUtils.formatStr(R.string.text_line, info.getHouseName(),
                info.getRoomName()));
        tv_tenant_name.setText(info.getCustomerName());
        tv_tenant_name.setVisibility(TextUtils.isEmpty(info.getCustomerName()) ? View.GONE : View.VISIBLE);
        iv_phone.setVisibility(TextUtils.isEmpty(info.getPhone()) ? View.GONE : View.VISIBLE);
        // addType 0 leaves steps one and two as they are and shows step three only when isRepair
        // is 1. Any other addType hides the first two steps and always shows the third.
        if (info.getAddType() == 0) {
            step_three.setVisibility(info.getIsRepair() == 1 ? View.VISIBLE : View.GONE);
        } else {
            step_one.setVisibility(View.GONE);
            step_two.setVisibility(View.GONE);
            step_three.setVisibility(View.VISIBLE);
        }
        // Every step view gets the full record, whether or not it is currently shown.
        step_one.setRepairInfo(info);
        step_two.setRepairInfo(info);
        step_three.setRepairInfo(info);
        setOperation();
    }

    /**
     * 根据报修状态操作按钮显示状态
     */
    private void setOperation() {
        // This branch tests for addType 1, while setUIData tests for 0. So addType 2 hides steps
        // one and two but still shows the operation bar.
        if (info.getAddType() == 1) {
            ll_operation.setVisibility(View.GONE);
        } else {
            ll_operation.setVisibility(View.VISIBLE);
            if (pageType == 0) {
                tv_success.setVisibility(View.GONE);
                tv_failure.setVisibility(View.GONE);
                tv_repair.setVisibility(View.GONE);
                // With pageType 0, status 1 shows only delete, status 3 shows only resend, and
                // status 2 shows neither.
                tv_del.setVisibility(info.getRepairStatus() == 1 ? View.VISIBLE : View.GONE);
                tv_send_again.setVisibility(info.getRepairStatus() == 3 ? View.VISIBLE : View.GONE);
            } else {
                // With any other pageType, status 1 shows both review buttons. Status 2 with
                // isRepair 0 shows the complete button, and status 2 with isRepair 1 shows
                // nothing.
                tv_success.setVisibility(info.getRepairStatus() == 1 ? View.VISIBLE : View.GONE);
                tv_failure.setVisibility(info.getRepairStatus() == 1 ? View.VISIBLE : View.GONE);
                tv_del.setVisibility(View.GONE);
                tv_send_again.setVisibility(View.GONE);
                tv_repair.setVisibility(info.getRepairStatus() == 2 && info.getIsRepair() == 0 ?
                        View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Taps that come too soon after the previous one are dropped before any action runs.
        if (ToolUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_failure:
                inReview(false);
                break;
            case R.id.tv_success:
                inReview(true);
                break;
            case R.id.iv_phone:
                // The phone icon can be tapped before the first fetch completes.
                if (info == null) {
                    return;
                }
                DialogUtils.callPhoneByNumber(this, info.getPhone());
                break;
            case R.id.tv_del:
                showDelDialog();
                break;
            case R.id.tv_send_again://重新报修
                actionRepairAdd(2);
                break;
            case R.id.tv_repair:
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", info);
                startActivity(RepairCompleteActivity.class, bundle);
                break;
        }
    }

    /**
     * Approve and reject share one review screen, which is told the outcome through a flag and
     * gets the whole record.
     */
    private void inReview(boolean success) {
        Intent intent = new Intent(mContext, ApplyInReviewActivity.class);
        intent.putExtra("isSuccess", success);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showDelDialog() {
        // The server call is made only from the confirm callback. On success it posts key 553 with
        // no payload and then finishes this screen.
        DialogUtils.ShowSelectDialog(mContext, "提示", "确认要删除这份报修吗？",
                view -> ApplyApi.getInstance().delRepair(repairId)
                        .compose(RxSchedulers.io_main())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new BaseObserver(mContext) {

                            @Override
                            protected void onHandleSuccess(Object t) {
                                RxBus.getDefault().post(new RxBusEvent<>(553, null));
                                RepairDetailActivity.this.finish();
                            }
                        }));
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys 539, 540, 543 and 550 refetch and redraw the whole screen, keys 553 and 549 close
        // it, and any other key is ignored.
        switch (event.getRxBusKey()) {
            case 539:
            case 540:
            case 543:
                loadData();
                break;
            case 553:
            case 549:
                finish();
                break;
            case 550:
                loadData();
                break;
            default:
                break;
        }
    }
}
